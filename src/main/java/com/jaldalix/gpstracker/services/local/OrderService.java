package com.jaldalix.gpstracker.services.local;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.jaldalix.gpstracker.data.CircleData;
import com.jaldalix.gpstracker.data.OrderData;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.OrderModel;
import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.network.RestService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the locally stored order to the server and returns the outcome through the ResultReceiver
 * taken from the intent.
 */
public class OrderService extends IntentService {

    private static final String TAG = "LocLite";

    public OrderService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With no receiver, nothing is sent, because there would be nowhere to report the result.
        // Receiver and order are kept per request, so a late reply still goes to its own caller.
        final ResultReceiver receiver = intent.getParcelableExtra("com.jaldalix.gpstracker.order.RECEIVER");
        String tokenData = intent.getStringExtra("com.jaldalix.gpstracker.order.TOKEN_DATA_EXTRA");
        if(receiver == null) Log.d(TAG, "No receiver received. There is nowhere to send the results.");
        else {
            // The token extra may be null and is stored as given.
            final OrderModel orderModel = new OrderData(this).getOrder();
            orderModel.setLogKey(tokenData);
            // Make the call
            Call<ResponseModel<CircleModel>> call = RestService.getInterface(this).orderUpdate(orderModel);
            // Call asynchronously
            call.enqueue(new Callback<ResponseModel<CircleModel>>() {
                @Override
                public void onResponse(Call<ResponseModel<CircleModel>> call, Response<ResponseModel<CircleModel>> response) {
                    ResponseModel<CircleModel> responseModel = response.body();
                    // body() is null on an HTTP error response, which counts as a rejection.
                    if (responseModel != null && responseModel.isStatus()) {
                        CircleModel payerCircle = responseModel.getResponse();
                        payerCircle.setPayer(true);
                        CircleData circleData = new CircleData(OrderService.this);
                        circleData.updateCirclePayment(payerCircle);
                        Log.d(TAG,"Circle payment response: " + payerCircle.toString());
                        OrderData orderData = new OrderData(OrderService.this);
                        orderData.deleteOrder(orderModel.getOrderCode()); // Delete the current order
                        // The Dashboard showing this circle redraws its plan badge.
                        sendBroadcast(new Intent("com.jaldalix.gpstracker.PAYMENT_COMPLETE")
                                .setPackage(getPackageName()).putExtra("orderResponse", payerCircle));
                        // Result code 0 means the payment was recorded and the local order
                        // deleted; 1 means the server rejected it or the call failed.
                        deliverResultToReceiver(receiver, 0, orderModel);
                    } else {
                        deliverResultToReceiver(receiver, 1, orderModel);
                    }
                }

                @Override
                public void onFailure(Call<ResponseModel<CircleModel>> call, Throwable t) {
                    deliverResultToReceiver(receiver, 1, orderModel);
                }
            });
        }
    }

    private void deliverResultToReceiver(ResultReceiver receiver, int resultCode, OrderModel orderModel) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.jaldalix.gpstracker.order.RESULT_DATA_KEY", orderModel);
        receiver.send(resultCode, bundle);
    }

}

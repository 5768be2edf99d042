/*
 * Declares the backend's HTTP endpoints as a Retrofit interface; RestService builds the
 * implementation against its base URL and hands it out through getInterface. Each method returns
 * an unexecuted Call that runs only on execute or enqueue, and a Call can be run once. Paths have
 * no leading slash, so each is appended to the base URL's path. POST methods send one model as the
 * JSON body through the Gson converter, GET methods send a Token and ids or times as query
 * parameters, and most replies parse into the ResponseModel wrapper.
 */
package com.jaldalix.gpstracker.network;

import com.jaldalix.gpstracker.models.AlertModel;
import com.jaldalix.gpstracker.models.BatteryModel;
import com.jaldalix.gpstracker.models.CheckInModel;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.EmergencyModel;
import com.jaldalix.gpstracker.models.EmergencyRequestModel;
import com.jaldalix.gpstracker.models.EnquiryModel;
import com.jaldalix.gpstracker.models.GeoMemberModel;
import com.jaldalix.gpstracker.models.HelpModel;
import com.jaldalix.gpstracker.models.LocateModel;
import com.jaldalix.gpstracker.models.MemberModel;
import com.jaldalix.gpstracker.models.OrderModel;
import com.jaldalix.gpstracker.models.PasswordModel;
import com.jaldalix.gpstracker.models.PlaceModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.PurchaseModel;
import com.jaldalix.gpstracker.models.RegisterModel;
import com.jaldalix.gpstracker.models.RemoveModel;
import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.models.ShareModel;
import com.jaldalix.gpstracker.models.SnapshotEntity;
import com.jaldalix.gpstracker.models.SpeedModel;
import com.jaldalix.gpstracker.models.StatusModel;
import com.jaldalix.gpstracker.models.SyncTokenModel;
import com.jaldalix.gpstracker.models.TimelineModel;
import com.jaldalix.gpstracker.models.TokenModel;
import com.jaldalix.gpstracker.models.UserExistModel;
import com.jaldalix.gpstracker.models.UserModel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RestApi {

    /**
     * Login and register reply in the ResponseModel wrapper, while signUp below parses the body
     * straight into a ProfileModel, so callers of each must read the result differently.
     */
    @POST(value = "auth/Login")
    Call<ResponseModel<ProfileModel>> login(@Body UserModel user);

    @POST(value = "auth/Signup")
    Call<ProfileModel> signUp(@Body UserModel user);

    @POST(value = "user/AccountDelete")
    Call<ResponseModel<Boolean>> deleteAccount(@Body UserModel user);

    @POST(value = "auth/Register")
    Call<ResponseModel<ProfileModel>> register(@Body RegisterModel user);

    /**
     * Both refresh and token send and receive a TokenModel, wrapped in ResponseModel on the way
     * back.
     */
    @POST(value = "auth/Refresh")
    Call<ResponseModel<TokenModel>> refresh(@Body TokenModel token);

    @POST(value = "auth/Token")
    Call<ResponseModel<TokenModel>> token(@Body TokenModel token);

    @POST(value = "user/ChangePassword")
    Call<ResponseModel<Boolean>> changePassword(@Body PasswordModel password);

    @POST(value = "user/requestOTP")
    Call<ResponseModel<Boolean>> requestOTP(@Body PasswordModel password);

    @POST(value = "user/ResetPassword")
    Call<ResponseModel<Boolean>> resetPassword(@Body PasswordModel password);

    @POST(value = "circle/Invite")
    Call<ResponseModel<Integer>> circleInvite(@Body CircleModel circle);

    /**
     * The reply parses as a raw map; with Gson's converter, JSON numbers in an Object-typed map
     * come back as Double, so an id must be cast and narrowed by the caller.
     */
    @POST(value = "circle/Join")
    Call<Map<String, Object>> circleJoin(@Body CircleModel circle);

    @POST(value = "user/UpdateProfile")
    Call<ResponseModel<ProfileModel>> profile(@Body UserModel profile);

    @POST(value = "circle/Remove")
    Call<ResponseModel<CircleModel>> circleRemove(@Body CircleModel circle);

    @POST(value = "circle/RemoveMember")
    Call<ResponseModel<CircleModel>> memberRemove(@Body RemoveModel remove);

    @POST(value = "circle/Status")
    Call<ResponseModel<CircleModel>> circleStatus(@Body CircleModel circle);

    @POST(value = "circle/Add")
    Call<ResponseModel<CircleModel>> circleAdd(@Body CircleModel circle);

    @POST(value = "circle/UpdateTitle")
    Call<ResponseModel<CircleModel>> circleTitle(@Body CircleModel circle);

    @POST(value = "circle/Leave")
    Call<ResponseModel<CircleModel>> circleLeave(@Body CircleModel circle);

    @POST(value = "place/Add")
    Call<ResponseModel<PlaceModel>> placeAdd(@Body PlaceModel place);

    @POST(value = "place/Update")
    Call<ResponseModel<PlaceModel>> placeUpdate(@Body PlaceModel place);

    @POST(value = "place/Remove")
    Call<ResponseModel<Boolean>> placeRemove(@Body PlaceModel place);

    @POST(value = "order/Update")
    Call<ResponseModel<CircleModel>> orderUpdate(@Body OrderModel order);

    @POST(value = "order/Purchase")
    Call<ResponseModel<CircleModel>> orderPurchase(@Body PurchaseModel purchase);

    @POST(value = "order/Grace")
    Call<ResponseModel<Boolean>> orderGrace(@Body CircleModel circle);

    @POST(value = "order/Active")
    Call<ResponseModel<Boolean>> orderActive(@Body CircleModel circle);

    /**
     * GET endpoints carry the token in a query parameter named Token with a capital T; Retrofit
     * leaves out a query parameter whose value is null, so a null token sends no Token at all.
     */
    @GET(value = "circle/GetJoinMembers")
    Call<ResponseModel<MemberModel>> joinMembers(@Query("Token") String token, @Query("code") String code);

    @POST(value = "contact/Enquiry")
    Call<ResponseModel<Boolean>> enquiry(@Body EnquiryModel enquiry);

    /**
     * Existence checks answer with a bare UserExistModel rather than the ResponseModel wrapper.
     */
    @GET(value = "auth/ExistEmail")
    Call<UserExistModel> emailExist(@Query("email") String email);

    /**
     * The country code and the mobile number go out as two separate query parameters.
     */
    @GET(value = "auth/ExistPhone")
    Call<UserExistModel> mobileExist(@Query("code") String code, @Query("mobile") String mobile);

    /**
     * Int and long query parameters are always sent, so a zero id goes out as 0 rather than being
     * dropped.
     */
    @GET(value = "circle/GetMembers")
    Call<ResponseModel<MemberModel>> circleMembers(@Query("Token") String token, @Query("circleId") int circleId);

    /**
     * Map replies are parsed into keys and values with no model, so field names are not checked at
     * compile time.
     */
    @POST(value = "global/SyncToken")
    Call<Map<String, Object>> syncToken(@Body SyncTokenModel user);

    @GET(value = "global/LocationDisabled")
    Call<Map<String, Object>> locationDisabled(@Query("Token") String token
    );

    /**
     * This path starts with an android/v1 segment, yet it is still resolved under the base URL's
     * path, not the host root.
     */
    @POST(value = "android/v1/geo/Process")
    Call<Map<String, Object>> locate(@Body LocateModel model);

    /**
     * InitCircle and InitPlace add an int circle parameter to the token, while InitCircles and
     * InitPlaces take only the token.
     */
    @GET(value = "global/InitCircles")
    Call<Map<String, Object>> initCircles(@Query("Token") String token
    );

    @GET(value = "global/InitCircle")
    Call<Map<String, Object>> initCircle(@Query("Token") String token, @Query("circle") int circle
    );

    @GET(value = "global/InitLife")
    Call<Map<String, Object>> initLife(@Query("Token") String token
    );

    @GET(value = "global/InitMember")
    Call<Map<String, Object>> initMember(@Query("Token") String token
    );

    @GET(value = "global/InitPlace")
    Call<Map<String, Object>> initPlace(@Query("Token") String token, @Query("circle") int circle
    );

    @GET(value = "global/InitPlaces")
    Call<Map<String, Object>> initPlaces(@Query("Token") String token
    );

    @GET(value = "global/InitSchedule")
    Call<Map<String, Object>> initSchedule(@Query("Token") String token
    );

    @GET(value = "global/InitSetting")
    Call<Map<String, Object>> initSetting(@Query("Token") String token
    );

    @GET(value = "geofence/GetMembers")
    Call<ResponseModel<GeoMemberModel>> fenceMembers(@Query("Token") String token, @Query("placeId") int placeId,
                                                     @Query("circleId") int circleId);

    /**
     * startTime and endTime are longs sent as decimal text in the query, so their units must match
     * what the server expects, since nothing is converted here.
     */
    @GET(value = "status/GetSnapshot")
    Call<ResponseModel<SnapshotEntity>> getSnapshot(@Query("Token") String token, @Query("memberId") int memberId,
                                                    @Query("startTime") long startTime, @Query("endTime") long endTime);

    @GET(value = "status/GetTimeline")
    Call<ResponseModel<TimelineModel>> getTimeline(@Query("Token") String token, @Query("circleId") int circleId,
                                                   @Query("memberId") int memberId, @Query("startTime") long startTime,
                                                   @Query("endTime") long endTime);

    /**
     * Posts the same GeoMemberModel type that fenceMembers returns.
     */
    @POST(value = "geofence/Update")
    Call<ResponseModel<Boolean>> fenceUpdate(@Body GeoMemberModel model);

    @GET(value = "battery/GetMembers")
    Call<ResponseModel<BatteryModel>> batteryMembers(@Query("Token") String token, @Query("circleId") int circleId);

    @POST(value = "battery/Update")
    Call<ResponseModel<Boolean>> batteryUpdate(@Body BatteryModel model);

    @POST(value = "speed/UpdateLimit")
    Call<ResponseModel<Boolean>> speedLimit(@Body SpeedModel model);

    @GET(value = "speed/GetMembers")
    Call<ResponseModel<SpeedModel>> speedMembers(@Query("Token") String token, @Query("circleId") int circleId);

    @POST(value = "speed/Update")
    Call<ResponseModel<Boolean>> speedUpdate(@Body SpeedModel model);

    @GET(value = "share/GetStatus")
    Call<ResponseModel<ShareModel>> shareMembers(@Query("Token") String token, @Query("circleId") int circleId);

    @POST(value = "share/Update")
    Call<ResponseModel<Boolean>> shareUpdate(@Body ShareModel model);

    /**
     * Sends one time value alongside the token, passed through unchanged as a long.
     */
    @GET(value = "alert/GetAlerts")
    Call<ResponseModel<AlertModel>> getAlerts(@Query("Token") String token, @Query("time") long time);

    /**
     * Adding an emergency returns the saved EmergencyModel, while removing and accepting return an
     * Integer in the wrapper.
     */
    @POST(value = "emergency/Add")
    Call<ResponseModel<EmergencyModel>> helpAdd(@Body EmergencyModel request);

    @POST(value = "emergency/Remove")
    Call<ResponseModel<Integer>> helpRemove(@Body EmergencyModel request);

    @POST(value = "emergency/Accepted")
    Call<ResponseModel<Integer>> helpAccepted(@Body EmergencyRequestModel request);

    @POST(value = "emergency/Trigger")
    Call<ResponseModel<Boolean>> helpTrigger(@Body HelpModel request);

    @GET(value = "status/GetStatus")
    Call<ResponseModel<StatusModel>> getStatus(@Query("Token") String token, @Query("userId") int userId,
                                               @Query("circleId") int circleId);

    @GET(value = "status/GetMembers")
    Call<ResponseModel<StatusModel>> getMembers(@Query("Token") String token, @Query("circleId") int circleId);

    @POST(value = "status/CheckIn")
    Call<ResponseModel<Boolean>> checkIn(@Body CheckInModel request);

    /**
     * OnDemand reuses RemoveModel as its body, and its reply parses into a map of string keys to
     * Boolean values, not the ResponseModel wrapper.
     */
    @POST(value = "status/OnDemand")
    Call<Map<String, Boolean>> demand(@Body RemoveModel request);

}

/*
 * Keeps purchase records in the local SQLite table "orders", keyed by the order code stored in the
 * id column. addOrder and addPurchase flatten an OrderModel or a PurchaseModel into the same
 * twelve columns, with the payload and original JSON passed in as strings. They insert only when
 * getOrderId finds no row with that code, so a repeated order is skipped rather than updated.
 * Readers rebuild OrderModel objects by column position and parse the stored payload and original
 * JSON text back into Payload and OriginalJson objects with Gson. The read and delete methods each
 * open their own handle and close it before returning.
 */
package com.jaldalix.gpstracker.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaldalix.gpstracker.models.OrderModel;
import com.jaldalix.gpstracker.models.OriginalJson;
import com.jaldalix.gpstracker.models.Payload;
import com.jaldalix.gpstracker.models.PurchaseModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class OrderData extends DataService {

    private final String TAG = "OrderData";
    public OrderData(Context context){
        super(context);
    }

    public void addOrder(OrderModel order, String payload, String json){
        try {
            // True when a row with this order code already exists. The lookup runs before the
            // writable handle is opened, because getOrderId closes the handle it uses.
            boolean id = getOrderId(order.getOrderCode());
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", order.getOrderCode());
            values.put("type", order.getItemType());
            values.put("package", order.getPackageName());
            values.put("code", order.getCode());
            values.put("sku", order.getSku());
            values.put("time", order.getPurchaseTime());
            values.put("state", order.getPurchaseState());
            // The payload and json columns hold the caller's strings as given; getOrder and
            // getOrders later parse them with Gson, so they must be JSON text those classes can
            // read.
            values.put("payload", payload);
            values.put("token", order.getToken());
            values.put("json", json);
            values.put("signature", order.getSignature());
            // The auto-renew flag is stored as 1 or 0 and read back as true when greater than
            // zero.
            values.put("renew", order.isAutoRenewing() ? 1 : 0);
            // Worked example: the first call with order code A inserts a row; a second call with
            // code A skips the insert and leaves the first stored payload, JSON and state
            // unchanged.
            if (!id){
                // Inserting order to rows
                long row = db.insert("orders", null, values);
                // Close database connection
                db.close();
                Log.d(TAG, "New order inserted into sqlite: " + row);
            }
        }
        catch (Exception e){
            // Failures are only logged; the caller receives no result or exception.
            Log.d(TAG, e.getMessage());
        }

    }

    /**
     * Applies the same columns and the same insert-once rule as addOrder, taking the fields from a
     * PurchaseModel. Orders from either model therefore share one table and are read back alike as
     * OrderModel.
     */
    public void addPurchase(PurchaseModel order, String payload, String json){
        try {
            boolean id = getOrderId(order.getOrderCode());
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", order.getOrderCode());
            values.put("type", order.getItemType());
            values.put("package", order.getPackageName());
            values.put("code", order.getCode());
            values.put("sku", order.getSku());
            values.put("time", order.getPurchaseTime());
            values.put("state", order.getPurchaseState());
            values.put("payload", payload);
            values.put("token", order.getToken());
            values.put("json", json);
            values.put("signature", order.getSignature());
            values.put("renew", order.isAutoRenewing() ? 1 : 0);
            if (!id){
                // Inserting order to rows
                long row = db.insert("orders", null, values);
                // Close database connection
                db.close();
                Log.d(TAG, "New order inserted into sqlite: " + row);
            }
        }
        catch (Exception e){
            Log.d(TAG, e.getMessage());
        }

    }


    /**
     * Despite its name, returns whether any row has this order code rather than an id. The code is
     * bound as a query argument; a null code is bound as the text "null".
     */
    private boolean getOrderId(String id){
        int count = 0;
        String countQuery = "SELECT COUNT(id) FROM orders WHERE id=?";
        SQLiteDatabase db = this.getReadableDatabase();
        // A missing code gives a count of 0, not an empty cursor, because the aggregate query
        // always returns one row.
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(id)});
        cursor.moveToFirst();
        if(cursor.getCount()>0){
            count = cursor.getInt(0);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        db.close();

        return count > 0;
    }

    public int getCount(){
        int count = 0;
        // Counts every stored order; an empty table yields 0.
        String countQuery = "SELECT COUNT(id) FROM orders";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        if(cursor.getCount()>0){
            count = cursor.getInt(0);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        db.close();
        Log.d(TAG, "Fetching order count from Sqlite");

        return count;
    }

    /**
     * Returns the first row SQLite yields, with no ORDER BY, so the order chosen is not tied to
     * purchase time. When the table is empty, a default OrderModel is returned, not null.
     */
    public OrderModel getOrder(){
        Gson gson = new Gson();
        OrderModel order = new OrderModel();
        String selectQuery = "SELECT * FROM orders LIMIT 1";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        if(cursor.getCount() > 0){
            // Column indexes follow the table order id, type, package, code, sku, time, state,
            // payload, token, json, signature, renew, the same set of columns addOrder and
            // addPurchase write.
            order.setOrderCode(cursor.getString(0));
            order.setItemType(cursor.getString(1));
            order.setPackageName(cursor.getString(2));
            order.setCode(cursor.getString(3));
            order.setSku(cursor.getString(4));
            order.setPurchaseTime(cursor.getLong(5));
            order.setPurchaseState(cursor.getInt(6));
            // Gson turns the stored payload text back into an object. A NULL column gives a null
            // Payload, and text that is not valid JSON throws here, because this method has no
            // catch.
            Payload payload = gson.fromJson(cursor.getString(7), Payload.class);
            order.setPayload(payload);
            order.setToken(cursor.getString(8));
            OriginalJson json = gson.fromJson(cursor.getString(9), OriginalJson.class);
            order.setOriginalJson(json);
            order.setSignature(cursor.getString(10));
            order.setAutoRenewing(cursor.getInt(11) > 0);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        db.close();
        Log.d(TAG, "Fetching order from Sqlite: "+ order.toString());
        return order;
    }


    /**
     * Maps every row the same way getOrder does, reusing one Gson instance across rows. An empty
     * table gives an empty list.
     */
    public List<OrderModel> getOrders(){
        Gson gson = new Gson();
        List<OrderModel> orders = new ArrayList<>();
        String selectQuery = "SELECT * FROM orders";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                OrderModel order = new OrderModel();
                order.setOrderCode(cursor.getString(0));
                order.setItemType(cursor.getString(1));
                order.setPackageName(cursor.getString(2));
                order.setCode(cursor.getString(3));
                order.setSku(cursor.getString(4));
                order.setPurchaseTime(cursor.getLong(5));
                order.setPurchaseState(cursor.getInt(6));
                Payload payload = gson.fromJson(cursor.getString(7), Payload.class);
                order.setPayload(payload);
                order.setToken(cursor.getString(8));
                OriginalJson json = gson.fromJson(cursor.getString(9), OriginalJson.class);
                order.setOriginalJson(json);
                order.setSignature(cursor.getString(10));
                order.setAutoRenewing(cursor.getInt(11) > 0);
                orders.add(order);
            } while (cursor.moveToNext());
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        db.close();
        Log.d(TAG, "Fetching orders from Sqlite");
        return orders;
    }


    /**
     * Delete order
     * */
    public void deleteOrder(String id) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Deletes by order code, the same value addOrder stores in the id column; an unknown code
        // deletes nothing.
        db.delete("orders", " id = ?",
                new String[]{id});
        db.close();

        Log.d(TAG, "Deleted order info from sqlite");
    }

    /**
     * Delete all orders
     * */
    public void deleteAllOrder() {
        SQLiteDatabase db = this.getWritableDatabase();

        // Delete All Rows
        db.delete("orders", null, null);
        db.close();

        Log.d(TAG, "Deleted all orders info from sqlite");
    }



}

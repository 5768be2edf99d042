/*
 * Generic envelope that pairs a message and a boolean status with a payload of type T, held either
 * as a single value or as a list of T. The two payload slots are independent, and either one can
 * be left null. It offers plain accessors only and has no Parcel support.
 */
package com.jaldalix.gpstracker.models;

import java.util.List;

public class ResponseModel<T> {
    private String Message;
    private boolean Status;
    private T Response;
    private List<T> ResponseArray;

    public String getMessage() {
        return Message;
    }
    public void setMessage(final String message) {
        this.Message = message;
    }
    public boolean isStatus() {
        return Status;
    }
    public void setStatus(final boolean status) {
        this.Status = status;
    }
    public List<T> getResponseArray() {
        return ResponseArray;
    }
    public void setResponseArray(final List<T> responseArray) {
        this.ResponseArray = responseArray;
    }
    public T getResponse() {
        return Response;
    }
    public void setResponse(final T response) {
        this.Response = response;
    }
}

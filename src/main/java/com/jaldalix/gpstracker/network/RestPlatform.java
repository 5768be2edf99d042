package com.jaldalix.gpstracker.network;

import android.content.Context;
import android.text.TextUtils;

import com.jaldalix.gpstracker.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class RestPlatform {

    protected static String baseUrl = null;

    /**
     * The base URL ends with a slash, as Retrofit requires for relative paths.
     */
    private static final String BASE_URL = "https://api.backend.example/api/api/";

    /**
     * Ignores the context and always returns the fixed URL.
     */
    protected static String getBaseUrl(Context context) {
        return BASE_URL;
    }

    /**
     * Always true, so RestService rebuilds the client on every call that passes a context.
     */
    protected boolean checkAuthToken(Context context) {
        return true;
    }

    public static RestException createApiException(Context context, Response errorResponse) {
        RestException exception = new RestException();
        return exception;
    }

    /**
     * Returns null on success; otherwise the server's errorMessage, or the generic server_fail
     * text when the body is unreadable, not JSON or has no message.
     */
    public static String getErrorMessage(Context context, Response response) {
        if (response.isSuccessful())
            return null;
        String message = null;
        try {
            JSONObject jsonObject = new JSONObject(response.errorBody().string());
            message = jsonObject.optString("errorMessage");
        } catch (IOException | JSONException e) {
        }
        if (TextUtils.isEmpty(message))
            return context.getString(R.string.server_fail);
        return message;
    }

}

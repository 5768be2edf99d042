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
     * Ignores the context; the URL is BASE_URL unless gpstracker.backend is set (see backendUrl).
     */
    protected static String getBaseUrl(Context context) {
        return backendUrl("/api/api/", BASE_URL);
    }

    /**
     * The JVM system property gpstracker.backend (e.g. http://127.0.0.1:8080) points the app at
     * another server, such as the stand-in backend, with the path added; unset, the given URL stays.
     */
    public static String backendUrl(String path, String given) {
        String backend = System.getProperty("gpstracker.backend");
        return backend == null ? given : backend + path;
    }

    /**
     * Always true, so RestService rebuilds the client on every call that passes a context.
     */
    protected boolean checkAuthToken(Context context) {
        return true;
    }

    public static RestException createApiException(Context context, Response errorResponse) {
        return new RestException();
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

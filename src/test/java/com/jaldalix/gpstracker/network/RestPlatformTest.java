package com.jaldalix.gpstracker.network;

import android.content.Context;


import com.jaldalix.gpstracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The message the screens show when a call fails.
 */
@RunWith(RobolectricTestRunner.class)
public class RestPlatformTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Response<Object> error(String body) {
        // A 400 reply with a JSON content type and the given body.
        return Response.error(400, ResponseBody.create(MediaType.parse("application/json"), body));
    }

    @Test
    public void errorMessageComesFromTheBodyOrFallsBack() {
        // A successful response has no error message.
        assertNull(RestPlatform.getErrorMessage(context, Response.success(new Object())));
        assertEquals("Bad token", RestPlatform.getErrorMessage(context, error("{\"errorMessage\":\"Bad token\"}")));
        String fallback = context.getString(R.string.server_fail);
        // A body that isn't JSON, and JSON without errorMessage, both fall back to server_fail.
        assertEquals(fallback, RestPlatform.getErrorMessage(context, error("<html>")));
        assertEquals(fallback, RestPlatform.getErrorMessage(context, error("{}")));
    }
}

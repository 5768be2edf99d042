package com.jaldalix.gpstracker;

import android.content.Context;
import android.os.Looper;

import com.jaldalix.gpstracker.data.PreferData;
import com.jaldalix.gpstracker.data.UserData;
import com.jaldalix.gpstracker.data.migrations.Restore;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.PreferModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.RegisterModel;
import com.jaldalix.gpstracker.models.TokenModel;
import com.jaldalix.gpstracker.network.RestApi;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.preferences.SessionManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests and the start: the backend replacement on a free loopback port, pointed at
 * by the gpstracker.backend setting, and waiting for network callbacks on the main looper.
 */
public final class Host {

    /**
     * Shared by every test in the JVM and never stopped here, so tests keep apart by using
     * different emails and phones.
     */
    private static BackendServer backend;

    private Host() {
    }

    /**
     * The running backend replacement; the first call starts it and points the app at it.
     */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            // Port 0 lets the system pick a free port, and url() then gives the real address.
            backend = BackendServer.start(0);
            // Set before signIn or launch makes any request, as the app finds the server through
            // this setting.
            System.setProperty("gpstracker.backend", backend.url());
        }
        return backend;
    }

    /**
     * A signed-in start: registers a user with this email and a circle titled "Family" on the
     * backend, then stores what the app stores after a login (profile, preferences with units in
     * km, the InitLife restore, the session flag) with that circle as the current one.
     */
    public static ProfileModel signIn(String email) throws Exception {
        backend();
        Context context = RuntimeEnvironment.getApplication();
        RestApi api = RestService.getInterface(context);
        // A phone number from the email, so users differ. An email hashing to -123456789 gives
        // 5550000000 + 56789 = 5550056789.
        String phone = String.valueOf(5550000000L + Math.abs(email.hashCode() % 100000));
        ProfileModel profile = api.register(new RegisterModel("+1", phone, "secret1", email, "Ann Lee",
                "", "", 0, 0, 80, "")).execute().body().getResponse();
        String token = profile.getAccessToken();
        CircleModel circle = api.circleAdd(new CircleModel(0, "", "Family", true, 0, token, "", false,
                0, 0, "", 0, false, 0)).execute().body().getResponse();
        new UserData(context).addProfile(profile, new TokenModel(token, "", profile.getExpiry()));
        // Units "1" is km. The tests read "0" as miles.
        new PreferData(context).addPrefer(new PreferModel(token, circle.getCode(), "1", "0", "PE"));
        // initLife answers with raw JSON text, and Restore takes only its Response object.
        JSONObject life = new JSONObject(api.initLife(token).execute().body());
        new Restore(context).Init(life.getJSONObject("Response"));
        new SessionManager(context).setLoggedIn(true);
        return profile;
    }

    /**
     * Runs the main looper until done answers true, for at most ten seconds; false if it never did.
     */
    public static boolean waitFor(Callable<Boolean> done) throws Exception {
        // A wall-clock limit of 10 s. Each round runs the queued main-looper tasks, then sleeps 20
        // ms so background threads can answer.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * The message of the dialog shown last (the app's DialogBuilder makes androidx AlertDialogs,
     * which ShadowAlertDialog does not track), or null when none has been shown.
     */
    public static String dialogMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // android.R.id.message is the message view of both the platform and the androidx
        // AlertDialog layouts.
        android.widget.TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}

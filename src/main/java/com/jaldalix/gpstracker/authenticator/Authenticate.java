package com.jaldalix.gpstracker.authenticator;

import android.content.Context;
import android.text.TextUtils;

import com.jaldalix.gpstracker.data.UserData;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.preferences.SessionManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Tells who is signed in and how long their access token has left.
 */
public class Authenticate {
    private Context context;

    public Authenticate(Context context) {
        this.context = context;
    }

    /**
     * The signed-in user's stored profile. Signed in means the session was marked logged in at the
     * end of login or registration and the stored profile has a token: the profile row is written
     * before the login's data restore, so the row alone does not mean signed in. Otherwise a blank
     * profile with no token comes back, which the callers read as signed out; it is never null,
     * because RefreshService reads it without a check.
     */
    public ProfileModel GetProfile() {
        if (new SessionManager(context).getLoggedIn()) {
            ProfileModel profile = new UserData(context).getUserDetails();
            if (!TextUtils.isEmpty(profile.getAccessToken()))
                return profile;
        }
        return new ProfileModel();
    }

    /**
     * Whole days from now until the expiry, 0 or less once it has passed. The server sends the
     * expiry in UTC as "yyyy-MM-dd'T'HH:mm:ss" (a plain date is also read); a missing or unreadable
     * expiry gives 0, so RefreshService tries a refresh.
     */
    public int expiryDays(String expiry) {
        if (TextUtils.isEmpty(expiry))
            return 0;
        // The full pattern must come first: parse ignores trailing text, so "yyyy-MM-dd" would
        // also accept a full timestamp and drop its time.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            // SimpleDateFormat is not thread-safe, so a new one is made per pattern and call;
            // Locale.US keeps parsing independent of the device's language.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Without UTC the expiry would be read in the device's time zone and be off by its
            // offset.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                long left = format.parse(expiry).getTime() - System.currentTimeMillis();
                // Truncated toward zero: 36 hours left gives 1, 12 hours past gives 0, 36 hours
                // past gives -1.
                return (int) (left / (24L * 60 * 60 * 1000));
            } catch (ParseException e) {
                // Try the next pattern.
            }
        }
        return 0;
    }
}

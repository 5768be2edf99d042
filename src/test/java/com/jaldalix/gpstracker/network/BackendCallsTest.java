package com.jaldalix.gpstracker.network;

import com.jaldalix.gpstracker.Host;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.RegisterModel;
import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.models.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app's own REST calls, as its screens make them, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendCallsTest {

    private RestApi api() {
        // The backend is fetched before RestService builds its interface, on every call.
        Host.backend();
        return RestService.getInterface(RuntimeEnvironment.getApplication());
    }

    private ProfileModel register(String email, String phone) throws Exception {
        // Registers with country code "+44" and password "secret1". The returned profile holds the
        // access token that the logins must match.
        return api().register(new RegisterModel("+44", phone, "secret1", email, "Bo Day", "", "", 0, 0, 90, ""))
                .execute().body().getResponse();
    }

    private ResponseModel<ProfileModel> login(String phone, String email, String password) throws Exception {
        // A null phone sends an empty country code and phone, so the login goes by email. A null
        // email sends an empty email.
        return api().login(new UserModel("phone", phone == null ? "" : "+44", phone == null ? "" : phone,
                password, email == null ? "" : email, "", "", "", "")).execute().body();
    }

    @Test
    public void registeredUserLogsInByPhoneOrEmailButNotWithAWrongPassword() throws Exception {
        ProfileModel profile = register("bo@example.com", "7700900123");
        ResponseModel<ProfileModel> byPhone = login("7700900123", null, "secret1");
        ResponseModel<ProfileModel> byEmail = login(null, "bo@example.com", "secret1");
        assertTrue(byPhone.isStatus());
        assertEquals(profile.getAccessToken(), byPhone.getResponse().getAccessToken());
        assertTrue(byEmail.isStatus());
        assertEquals(profile.getAccessToken(), byEmail.getResponse().getAccessToken());
        // A wrong password still gets a body, with status false.
        assertFalse(login(null, "bo@example.com", "wrong1").isStatus());
    }

    @Test
    public void circleIsCreatedAndJoinedByItsCode() throws Exception {
        ProfileModel owner = register("owner@example.com", "7700900200");
        // Id 0 and an empty code: the server assigns the circle's code.
        CircleModel circle = api().circleAdd(new CircleModel(0, "", "Home", true, 0, owner.getAccessToken(), "",
                false, 0, 0, "", 0, false, 0)).execute().body().getResponse();
        assertEquals(6, circle.getCode().length());

        ProfileModel joiner = register("joiner@example.com", "7700900300");
        // The code is joined as 2-2-2 with dashes, e.g. "QWERTY" becomes "QW-ER-TY", as a shared
        // link carries it.
        String link = circle.getCode().substring(0, 2) + "-" + circle.getCode().substring(2, 4) + "-" + circle.getCode().substring(4);
        Map<String, Object> joined = api().circleJoin(new CircleModel(0, link, "", true, 0, joiner.getAccessToken(), "",
                false, 0, 0, "", 0, false, 0L)).execute().body();
        assertEquals(Boolean.TRUE, joined.get("Status"));
        // Two members: the owner and the joiner.
        assertEquals(2, Host.backend().circle(circle.getCode()).members.size());
        // A code that no circle has is answered with status false, not an error.
        Map<String, Object> unknown = api().circleJoin(new CircleModel(0, "ZZZZZZ", "", true, 0, joiner.getAccessToken(), "",
                false, 0, 0, "", 0, false, 0L)).execute().body();
        assertEquals(Boolean.FALSE, unknown.get("Status"));
    }
}

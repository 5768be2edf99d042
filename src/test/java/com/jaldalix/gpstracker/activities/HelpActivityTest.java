package com.jaldalix.gpstracker.activities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;

import com.jaldalix.gpstracker.Host;
import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.authenticator.Authenticate;
import com.jaldalix.gpstracker.data.CircleData;
import com.jaldalix.gpstracker.data.HelpData;
import com.jaldalix.gpstracker.fragments.emergency.AddPeople;
import com.jaldalix.gpstracker.fragments.emergency.HelpAlert;
import com.jaldalix.gpstracker.fragments.emergency.LaunchEmergency;
import com.jaldalix.gpstracker.models.EmergencyModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.network.RestService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Emergency contacts from the drawer's nav_warning item.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ProfileModel profile;
    /**
     * Kept so leaveThenWait can end the last screen opened.
     */
    private ActivityController<HelpActivity> controller;

    /** Opens HelpActivity with the extras DashboardActivity's drawer puts in (nav_warning). */
    private HelpActivity open() throws Exception {
        // Read after the test signs in and kept, so a test can type the user's own email into the
        // add form.
        profile = new Authenticate(app).GetProfile();
        Intent intent = new Intent(app, HelpActivity.class);
        intent.putExtra("userProfile", profile);
        intent.putExtra("circleModel", new CircleData(app).getCircles().get(0));
        controller = Robolectric.buildActivity(HelpActivity.class, intent).setup();
        HelpActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A contact added on the server and stored locally, as AddPeople does. */
    private EmergencyModel addContact(String token, String first, String phone) throws Exception {
        // The request runs synchronously. The server's returned model, not the one sent, is
        // stored, so local rows carry the server's id and guid.
        EmergencyModel c = RestService.getInterface(app).helpAdd(new EmergencyModel(0, first, "Day", first + "@example.com",
                "+1", phone, 0, "", false, token)).execute().body().getResponse();
        new HelpData(app).addHelp(c);
        return c;
    }

    private Object current(HelpActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void type(HelpActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void listAsksTheServerWhichPendingContactsAcceptedAndMarksThem() throws Exception {
        ProfileModel owner = Host.signIn("help-list@example.com");
        EmergencyModel accepted = addContact(owner.getAccessToken(), "Cy", "2015550101");
        EmergencyModel pending = addContact(owner.getAccessToken(), "Di", "2015550102");
        // The contact is accepted only on the server and the local copy stays unaccepted, so the
        // flags checked below can only come from the screen asking the server.
        Host.backend().acceptContact(accepted.getGuid());

        final HelpActivity activity = open();
        assertTrue(current(activity) instanceof HelpAlert);
        // The adapter is set only once the server's reply is handled, so the test waits for the
        // list.
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) activity.findViewById(R.id.list)).getAdapter() != null;
            }
        }));
        assertEquals(2, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
        List<EmergencyModel> stored = new HelpData(app).getHelp();
        // Stored contacts keep the order they were added in.
        assertEquals(accepted.getEmergencyId(), stored.get(0).getEmergencyId());
        assertTrue(stored.get(0).getAccepted());
        assertEquals(pending.getEmergencyId(), stored.get(1).getEmergencyId());
        assertFalse(stored.get(1).getAccepted());
    }

    @Test
    public void addingAContactStoresItAndOpensTheSmsInvite() throws Exception {
        Host.signIn("help-add@example.com");
        // A US SIM makes the add form prefill the country code "+1".
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        final HelpActivity activity = open();
        // With no stored contacts the screen opens on LaunchEmergency rather than HelpAlert.
        assertTrue(current(activity) instanceof LaunchEmergency);
        activity.findViewById(R.id.btnAdContact).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(activity) instanceof AddPeople);
        assertEquals("+1", ((EditText) activity.findViewById(R.id.txtCode)).getText().toString());
        type(activity, R.id.txtFirstName, "Eve");
        type(activity, R.id.txtLastName, "Ray");
        type(activity, R.id.txtPhone, "2015550123");
        type(activity, R.id.txtUserEmail, "eve@example.com");
        activity.findViewById(R.id.btnSave).performClick();
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return current(activity) instanceof HelpAlert;
            }
        }));
        EmergencyModel stored = new HelpData(app).getHelp().get(0);
        assertEquals("2015550123", stored.getPhone());
        // The newest server contact is last in the list.
        Store.Contact contact = Host.backend().store().contacts.get(Host.backend().store().contacts.size() - 1);
        assertEquals(contact.guid, stored.getGuid());
        assertEquals("eve@example.com", contact.email);
        // The invite goes by SMS to the typed number, and its body carries the server's guid for
        // the contact.
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:2015550123", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains(contact.guid));
    }

    @Test
    public void removingAContactDeletesItOnTheServerAndLocally() throws Exception {
        ProfileModel owner = Host.signIn("help-remove@example.com");
        EmergencyModel contact = addContact(owner.getAccessToken(), "Fay", "2015550103");
        Host.backend().acceptContact(contact.getGuid());
        new HelpData(app).updateAccepted(contact.getEmergencyId());
        final HelpActivity activity = open();
        ListView list = activity.findViewById(R.id.list);
        // measure(0, 0) is UNSPECIFIED in both directions. The layout pass then creates the row
        // views that getChildAt reads.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).findViewById(R.id.btnRemove).performClick();
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Removing the only contact sends the screen back to LaunchEmergency.
                return current(activity) instanceof LaunchEmergency;
            }
        }));
        assertTrue(new HelpData(app).getHelp().isEmpty());
        for (Store.Contact c : Host.backend().store().contacts) {
            assertFalse(c.guid.equals(contact.getGuid()));
        }
    }

    @Test
    public void addFormRefusesBadInputAndTheUserThemselves() throws Exception {
        Host.signIn("help-self@example.com");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        HelpActivity activity = open();
        activity.findViewById(R.id.btnAdContact).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int before = Host.backend().store().contacts.size();
        type(activity, R.id.txtFirstName, "Gil");
        type(activity, R.id.txtLastName, "Ames");
        // A five-digit number is refused with a field error.
        type(activity, R.id.txtPhone, "12345");
        type(activity, R.id.txtUserEmail, "gil@example.com");
        activity.findViewById(R.id.btnSave).performClick();
        assertNotNull(((EditText) activity.findViewById(R.id.txtPhone)).getError());

        type(activity, R.id.txtPhone, "2015550124");
        type(activity, R.id.txtUserEmail, "not-an-email");
        activity.findViewById(R.id.btnSave).performClick();
        assertNotNull(((EditText) activity.findViewById(R.id.txtUserEmail)).getError());
        // Field errors show no dialog.
        assertNull(Host.dialogMessage());

        // The user's own address passes the format check but is refused with a dialog. Nothing
        // reaches the server or the local store.
        type(activity, R.id.txtUserEmail, profile.getEmail());
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("You cannot add yourself. Please add someone outside your circle.",
                Host.dialogMessage());
        // Runs any queued main-thread work, so a request started by the click would be counted
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, Host.backend().store().contacts.size());
        assertTrue(new HelpData(app).getHelp().isEmpty());
    }

    private static void failed() throws Exception {
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Error in processing your request!".equals(Host.dialogMessage());
            }
        }));
    }

    /** Ends the screen, as a rotation does, before the reply to the request just sent comes back. */
    private void leaveThenWait(Callable<Boolean> done) throws Exception {
        // Ends the activity in lifecycle order while the request is still in flight. The condition
        // waited for proves the reply still reaches stored data with no screen left.
        controller.pause().stop().destroy();
        assertTrue(Host.waitFor(done));
    }

    @Test
    public void addFormTakesTheTypedCodeShowsAFailedReplyAndKeepsALateOne() throws Exception {
        Host.signIn("help-late-add@example.com");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        HelpActivity activity = open();
        activity.findViewById(R.id.btnAdContact).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(activity, R.id.txtFirstName, "Hal");
        type(activity, R.id.txtLastName, "Bond");
        // Overrides the prefilled "+1". The stored code must be the typed one.
        type(activity, R.id.txtCode, "+44");
        type(activity, R.id.txtPhone, "7400123456");
        type(activity, R.id.txtUserEmail, "hal@example.com");
        Host.backend().failNext("emergency/Add", 500);
        activity.findViewById(R.id.btnSave).performClick();
        failed();
        assertTrue(current(activity) instanceof AddPeople);
        assertTrue(new HelpData(app).getHelp().isEmpty());

        // The form still holds the typed values after the failure, so this click resends them.
        activity.findViewById(R.id.btnSave).performClick();
        leaveThenWait(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !new HelpData(app).getHelp().isEmpty();
            }
        });
        assertEquals("+44", new HelpData(app).getHelp().get(0).getCode());
    }

    @Test
    public void listAndRemovalShowAFailedReplyAndKeepALateRemoval() throws Exception {
        ProfileModel owner = Host.signIn("help-late-remove@example.com");
        addContact(owner.getAccessToken(), "Ida", "2015550104");
        // Only the first open's accepted-contacts request fails. It must show the error, and the
        // second open below gets a normal reply.
        Host.backend().failNext("emergency/Accepted", 500);
        open();
        failed();
        final HelpActivity activity = open();
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) activity.findViewById(R.id.list)).getAdapter() != null;
            }
        }));
        ListView list = activity.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        Host.backend().failNext("emergency/Remove", 500);
        list.getChildAt(0).findViewById(R.id.btnRemove).performClick();
        failed();
        // A failed removal keeps the local row.
        assertEquals(1, new HelpData(app).getHelp().size());

        // open() replaced controller, so leaveThenWait destroys the screen this row belongs to,
        // not the first one opened.
        list.getChildAt(0).findViewById(R.id.btnRemove).performClick();
        leaveThenWait(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new HelpData(app).getHelp().isEmpty();
            }
        });
    }
}

package com.jaldalix.gpstracker.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The models as Intent extras: no false file-descriptor flag, every field through a Parcel, and the
 * JSON text of the typed request models.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    /**
     * Simple class names under com.jaldalix.gpstracker.models. Each needs a no-argument
     * constructor and must implement Parcelable, or the reflection or the cast fails.
     */
    private static final String[] MODELS = {"AlertModel", "BatteryModel", "CheckInModel", "CircleModel",
            "DispatcherModel", "DriveEntity", "EmergencyModel", "EmergencyRequestModel", "EnquiryModel",
            "EventModel", "FAQGroupModel", "FAQModel", "GeoMemberModel", "HelpModel", "HistoryModel",
            "LocateModel", "LocationModel", "MemberModel", "MonitorModel", "NearByModel", "NotifyModel",
            "OrderModel", "PasswordModel", "PlaceModel", "PlanDetailModel", "PlanEntity", "PreferModel",
            "ProfileModel", "PurchaseModel", "RegisterModel", "RemoveModel", "RestrictModel", "ScheduleModel",
            "SensorModel", "ShareModel", "SpeedModel", "StatusModel", "SyncTokenModel", "TimelineModel",
            "TokenModel", "TransitionModel", "UserModel"};

    @Test
    public void noModelClaimsAFileDescriptor() throws Exception {
        Bundle extras = new Bundle();
        for (String name : MODELS) {
            // Eight instances of each model, each under its own key: 42 models × 8 = 336 entries.
            for (int i = 0; i < 8; i++) {
                extras.putParcelable(name + i, (Parcelable) Class.forName("com.jaldalix.gpstracker.models." + name)
                        .getDeclaredConstructor().newInstance());
            }
        }
        // One model reporting the file-descriptor flag in describeContents is enough to make the
        // whole bundle report descriptors.
        assertFalse(extras.hasFileDescriptors());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Parcelable> T copy(T model) {
        Parcel parcel = Parcel.obtain();
        // writeParcelable writes the class name ahead of the fields, so readParcelable can build
        // the same type.
        parcel.writeParcelable(model, 0);
        // Rewinds before reading; otherwise reading starts at the end of what was written.
        parcel.setDataPosition(0);
        T copy = (T) parcel.readParcelable(model.getClass().getClassLoader());
        // The copy is fully read before the parcel goes back to the pool.
        parcel.recycle();
        return copy;
    }

    @Test
    public void everyFieldCrossesAParcel() throws Exception {
        // Speed is set after construction, so the check covers the setter's field as well as the
        // constructor's.
        DispatcherModel fix = new DispatcherModel(-75.0, 40.0, 0, 5, 0, 3, "gps", "", 1, 9000);
        fix.setSpeed(12.5);
        assertEquals(12.5, copy(fix).getSpeed(), 0);
        DriveEntity point = new DriveEntity(1, -75.0, 40.0, "", 50, 5, 10, 36, 0, 0, 0, 9000, "");
        point.setPhone(1);
        assertEquals(1, copy(point).getPhone());
        LocateModel locate = new LocateModel();
        locate.setOnline(true);
        assertTrue(copy(locate).getOnline());
        // A default HelpModel keeps a null latitude through the Parcel rather than turning it into
        // zero.
        HelpModel help = copy(new HelpModel());
        assertNull(help.getLatitude());
    }

    @Test
    public void typedTextStaysInsideItsJsonValue() throws Exception {
        PasswordModel password = new PasswordModel();
        // The quote and the backslash must be escaped in the JSON that toString writes. Otherwise
        // the text ends early or fails to parse.
        password.setNewPassword("a\"b\\c");
        assertEquals("a\"b\\c", new JSONObject(password.toString()).getString("NewPassword"));
        EnquiryModel enquiry = new EnquiryModel();
        // The newline must also stay inside the string value.
        enquiry.setQuestion("Why \"this\"?\nThanks");
        assertEquals("Why \"this\"?\nThanks", new JSONObject(enquiry.toString()).getString("Question"));
    }
}

package com.jaldalix.gpstracker.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.PreferModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The local SQLite layer that every job stores into: the schema and rows read back.
 */
@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void createsEveryDeclaredTable() throws Exception {
        SQLiteDatabase db = new DataService(context).getReadableDatabase();
        Set<String> tables = new HashSet<>();
        // sqlite_master holds one row of type 'table' per created table.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        // Every public TABLE_ constant must name a created table, so adding a constant without
        // creating its table fails here.
        for (Field field : Constants.class.getFields()) {
            // TABLE_TIMELINE names no table of its own: nothing creates or drops it.
            if (field.getName().startsWith("TABLE_") && !field.getName().equals("TABLE_TIMELINE")) {
                assertTrue(field.getName(), tables.contains((String) field.get(null)));
            }
        }
    }

    @Test
    public void circlePaymentUpdateReadsBack() {
        CircleData data = new CircleData(context);
        // Stored with code "ABC123" and guid "guid-7"; the update below finds the row by guid
        // alone.
        data.addCircle(new CircleModel(7, "ABC123", "Family", true, 2, "t", "guid-7", false, 0, 0, "", 0, false, 1000L));
        // Carries only the guid and payment fields. The read back shows id and title survive the
        // update and the count shows no second row was added.
        CircleModel paid = new CircleModel();
        paid.setGuid("guid-7");
        paid.setPayer(true);
        paid.setOrderId(9);
        paid.setPlanType(2);
        paid.setPlanCode("premium");
        paid.setBilling(12);
        paid.setExpiry(5000L);
        data.updateCirclePayment(paid);

        CircleModel stored = data.getCircleDetail("ABC123");
        assertEquals(7, stored.getCircleId());
        assertEquals("Family", stored.getTitle());
        assertTrue(stored.getPayer());
        assertEquals(2, stored.getPlanType());
        assertEquals("premium", stored.getPlanCode());
        assertEquals(5000L, stored.getExpiry());
        assertEquals(1, data.getCount());
    }

    @Test
    public void preferUnitIsKeptPerToken() {
        PreferData data = new PreferData(context);
        data.addPrefer(new PreferModel("token", "ABC123", "1", "normal", "1"));
        data.updateUnit("token", "0");
        assertEquals("0", data.getUnit("token"));
        // An unknown token reads as "", not null. Adding a row for it then gives its own unit.
        assertEquals("", data.getUnit("other"));
        data.addPrefer(new PreferModel("other", "XYZ789", "1", "normal", "1"));
        assertEquals("1", data.getUnit("other"));
    }
}

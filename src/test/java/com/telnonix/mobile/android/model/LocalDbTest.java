/*
 * Checks the three SQLite helpers on the device, FunctionDB, ArrayDB and TierDB, using
 * Robolectric's application context. Each test inserts rows through the helper, reads them back
 * with its queries, then deletes and confirms that the table is empty. function and value build
 * unsaved rows.
 */
package com.telnonix.mobile.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.telnonix.mobile.android.ui.FunctionDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The device's SQLite tables: functions, lookup lists and tier. */
@RunWith(RobolectricTestRunner.class)
public class LocalDbTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Functionality function(String code, String type) {
        Functionality function = new Functionality();
        function.setCode(code);
        function.setType(type);
        return function;
    }

    private static ArrayDataBaseClass value(String code, String name, String type) {
        ArrayDataBaseClass value = new ArrayDataBaseClass();
        value.setCode(code);
        value.setName(name);
        value.setType(type);
        return value;
    }

    @Test
    public void functionsAreFoundByTypeOrCodeUntilDeleted() {
        FunctionDB db = new FunctionDB(context);
        db.insertFunction(function("114", "0"));
        db.insertFunction(function("128", "1"));

        // getAllFunctions filters by type, so only the "0" row comes back.
        List<Functionality> topLevel = db.getAllFunctions("0");
        assertEquals(1, topLevel.size());
        assertEquals("114", topLevel.get(0).getCode());
        // getAllFunctionsCode filters by code instead, and an unknown code gives an empty list
        // rather than null.
        assertEquals(1, db.getAllFunctionsCode("128").size());
        assertEquals(0, db.getAllFunctionsCode("117").size());

        // Delete empties the whole table, not only one type.
        db.Delete();
        assertEquals(0, db.getAllFunctions("0").size());
    }

    @Test
    public void lookupValuesAreFoundByTypeAndCodesByName() {
        ArrayDB db = new ArrayDB(context);
        db.insertArrayValues(value("01", "Gauteng", "province"));
        db.insertArrayValues(value("02", "Limpopo", "province"));
        // Same code and name as the first row but a different type, so lookups by name return two
        // rows.
        db.insertArrayValues(value("01", "Gauteng", "region"));

        assertEquals(2, db.getArrayValues("province").size());
        // getArrayCode finds rows by name across all types.
        List<ArrayDataBaseClass> codes = db.getArrayCode("Gauteng");
        assertEquals(2, codes.size());
        assertEquals("01", codes.get(0).getCode());
        // The rows returned carry only the code, so getName is null even though a name was stored.
        assertNull(codes.get(0).getName());

        db.delete();
        assertEquals(0, db.getArrayValues("province").size());
    }

    @Test
    public void tierIsTheFirstRowAndEmptyAfterDelete() {
        TierDB db = new TierDB(context);
        TierClass tier = new TierClass();
        tier.setType("gold");
        tier.setName("Gold");
        db.insert(tier);
        // The same object is inserted again with a new type, so the table ends up with two rows.
        tier.setType("silver");
        db.insert(tier);

        // selectAll returns the first row inserted.
        assertEquals("gold", db.selectAll().getType());
        db.delete();
        // After delete, selectAll still returns an object, just with a null type, so callers read
        // getType without checking for null.
        assertNull(db.selectAll().getType());
    }
}

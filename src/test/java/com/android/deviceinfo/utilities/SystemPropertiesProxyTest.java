/*
 * Robolectric tests that each SystemPropertiesProxy getter, with and without a Context, reads a
 * value written by set and falls back to the caller's default when the key is absent.
 */
package com.android.deviceinfo.utilities;

import static com.android.deviceinfo.utilities.SystemPropertiesProxy.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemPropertiesProxyTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachGetterReadsTheSetValueWithAndWithoutContext() {
        set("test.number", "42");
        set(context, "test.flag", "true");
        // The numeric and boolean getters parse the stored string: "42" reads back as int 42 and
        // as long 42L, and "true" as true.
        assertEquals("42", get("test.number"));
        assertEquals("42", get(context, "test.number"));
        assertEquals("42", get(context, "test.number", "none"));
        assertEquals(42, getInt("test.number", 0));
        assertEquals(42, (int) getInt(context, "test.number", 0));
        assertEquals(42L, getLong("test.number", 0));
        assertEquals(42L, (long) getLong(context, "test.number", 0));
        assertTrue(getBoolean("test.flag", false));
        assertTrue(getBoolean(context, "test.flag", false));
    }

    @Test
    public void missingKeyGivesTheDefault() {
        // Both get forms that take no default return an empty string for an absent key; every
        // other getter returns the default it was given.
        assertEquals("", get("test.missing"));
        assertEquals("", get(context, "test.missing"));
        assertEquals("none", get(context, "test.missing", "none"));
        assertEquals(3, getInt("test.missing", 3));
        assertEquals(3, (int) getInt(context, "test.missing", 3));
        assertEquals(4L, getLong("test.missing", 4));
        assertEquals(4L, (long) getLong(context, "test.missing", 4));
        // The default true comes back, so an absent key is not read as false.
        assertTrue(getBoolean("test.missing", true));
        assertTrue(getBoolean(context, "test.missing", true));
    }
}

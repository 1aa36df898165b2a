/*
 * Checks that values set through the singleton helper persist in its private preferences file, by
 * reading them through a new instance and through the platform preferences directly.
 */
package com.caldedex.meditation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.caldedex.meditation.utility.SharedPreferenceHelper;
import com.caldedex.meditation.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings store keeps its values in one private preferences file. */
@RunWith(RobolectricTestRunner.class)
public class SharedPreferenceHelperTest {

    @Test
    public void valuesAreReadBackByALaterInstanceFromThePreferencesFile() {
        SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance();
        helper.setIntegerValue("sessions", 7);
        helper.setBooleanValue("reminder", true);
        helper.setStringValue("last_type", "Focus");

        // A separately constructed instance sees the same values, so they come from the file, not
        // from fields of the singleton.
        SharedPreferenceHelper later = new SharedPreferenceHelper();
        assertEquals(7, later.getIntegerValue("sessions", 0));
        assertTrue(later.getBooleanValue("reminder", false));
        assertEquals("Focus", later.getStringValue("last_type", null));
        // An unset key yields the caller's default.
        assertEquals("none", later.getStringValue("never_set", "none"));
        // Read straight from the file named Utility.FILE_NAME in private mode, the file the helper
        // must write.
        assertEquals(7, RuntimeEnvironment.getApplication()
                .getSharedPreferences(Utility.FILE_NAME, Context.MODE_PRIVATE).getInt("sessions", 0));
    }
}

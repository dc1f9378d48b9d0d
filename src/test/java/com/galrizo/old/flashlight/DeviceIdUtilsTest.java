/*
 * Tests how DeviceIdUtils picks a device identifier under Robolectric. With an Android id set, it
 * is expected to return the type name and the id. With none, it falls back to a generated id that
 * stays the same across calls. The chosen id is also expected to be appended to a URL's query.
 */
package com.galrizo.old.flashlight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.galrizo.old.flashlight.util.DeviceIdUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The phone's Android id: Android forwards a System read of it to Secure, Robolectric keeps both apart. */
    private void androidId(String id) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, id);
        Settings.System.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    @Test
    public void withoutPhonePermissionTheAndroidIdIsUsed() {
        androidId("9774d56d682e549c");
        // The app holds no phone permission here, and the expected result is the pair of type name
        // and id.
        assertArrayEquals(new String[]{"androidId", "9774d56d682e549c"}, DeviceIdUtils.getDeviceIdentifier(context));
    }

    @Test
    public void withoutAnAndroidIdAUuidIsMadeAndKept() {
        androidId(null);
        String[] first = DeviceIdUtils.getDeviceIdentifier(context);
        assertEquals("uuid", first[0]);
        // The generated id must be 32 lowercase hex characters, and a second call must return the
        // same pair.
        assertTrue(first[1], first[1].matches("[0-9a-f]{32}"));
        assertArrayEquals(first, DeviceIdUtils.getDeviceIdentifier(context));
    }

    @Test
    public void deviceParamsFollowTheUrl() {
        androidId("9774d56d682e549c");
        // The URL already has a query, so the id and its type are expected to follow the existing
        // parameter, joined with '&'.
        assertEquals("http://www.flashlight-app.example/api?a=1&uuid=9774d56d682e549c&idType=androidId",
                DeviceIdUtils.appendDeviceParams(context, "http://www.flashlight-app.example/api?a=1"));
    }
}

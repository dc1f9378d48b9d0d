/*
 * Checks two parts of the bundled statistics library under Robolectric. The sealed string from
 * l1.a must decrypt back to s1.a of the same bytes, and the a_2 id calls must match the values
 * HeliosManager holds for the app.
 */
package com.galrizo.old.flashlight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import com.baidu.helios.HeliosManager;
import com.baidu.mobstat.d4.a_2;
import com.baidu.mobstat.l1;
import com.baidu.mobstat.s1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The statistics SDK's own code in the app, over its stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BaiduSdkTest {

    @Test
    public void l1EncryptsTheCompressedDataWithItsKeyAndIv() throws Exception {
        byte[] data = "手电筒|event".getBytes(StandardCharsets.UTF_8);
        String sealed = l1.a(data);
        // The result must split on '|' into three Base64 fields; the test decrypts the first
        // field, using the second as the AES key and the third as the CBC IV.
        String[] fields = sealed.split("\\|");
        assertEquals(3, fields.length);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(fields[1], Base64.DEFAULT), "AES"),
                new IvParameterSpec(Base64.decode(fields[2], Base64.DEFAULT)));
        assertArrayEquals(s1.a(data), cipher.doFinal(Base64.decode(fields[0], Base64.DEFAULT)));
        // Two calls on the same input must give different strings, so the output is not fixed for
        // a given input.
        assertNotEquals(sealed, l1.a(data));
    }

    @Test
    public void idCallsGiveTheIdsTheServiceKeeps() {
        Context context = RuntimeEnvironment.getApplication();
        // A fixed Android id is written first, so the a_2.e result can be compared with a known
        // value.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        HeliosManager ids = HeliosManager.getInstance(context);
        assertEquals("9774d56d682e549c", a_2.e(context));
        // The instance id must equal what HeliosManager returns and must not be empty.
        assertEquals(ids.getIid(), a_2.c(context));
        assertFalse(a_2.c(context).isEmpty());
        // no oid yet: "", and the request makes one that the next call gives
        assertEquals("", a_2.d(context));
        assertEquals(ids.getLastCachedOid(), a_2.d(context));
        assertFalse(a_2.d(context).isEmpty());
        // no advertising id on this host, and the aid switch is off
        assertEquals("", a_2.b(context));
        assertEquals("", a_2.a(context));
    }
}

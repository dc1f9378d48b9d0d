// Stand-in for the Baidu statistics SDK's encoding helper (com.baidu.mobstat), which no registry
// here serves: Base64 with no line breaks.
package com.baidu.mobstat;

import android.util.Base64;

public class p1 {
    public static String b(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}

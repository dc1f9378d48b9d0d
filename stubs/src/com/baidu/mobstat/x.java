// Stand-in for the Baidu statistics SDK's event and page API (com.baidu.mobstat), which no registry
// here serves. It does what the app needs of it: it logs each event and each page start and end.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class x {
    private static final String TAG = "mobstat";

    /** An event with its label. */
    public static void a(Context context, String eventId, String label) {
        Log.i(TAG, "event " + eventId + " " + label + " in " + context.getClass().getSimpleName());
    }

    /** The page of this context starts. */
    public static void b(Context context) {
        Log.i(TAG, "page start " + context.getClass().getSimpleName());
    }

    /** The page of this context ends. */
    public static void a(Context context) {
        Log.i(TAG, "page end " + context.getClass().getSimpleName());
    }
}

// Stand-in for the Baidu device-id SDK (com.baidu.helios), which no registry here serves. The
// ssaid is the Android id; the aid, iid and oid are made once, kept in SharedPreferences and given
// to later calls; this host has no advertising id (gaid).
package com.baidu.helios;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public class HeliosManager {
    private static HeliosManager instance;
    private final Context context;
    private final SharedPreferences preferences;

    private HeliosManager(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences("helios_ids", Context.MODE_PRIVATE);
    }

    public static synchronized HeliosManager getInstance(Context context) {
        if (instance == null) {
            instance = new HeliosManager(context);
        }
        return instance;
    }

    public String getSsaid() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The aid made so far, or null. */
    public String getAid() {
        return preferences.getString("aid", null);
    }

    /** The iid, made on the first call. */
    public String getIid() {
        return make("iid");
    }

    /** The oid made so far, or null. */
    public String getLastCachedOid() {
        return preferences.getString("oid", null);
    }

    public void requestGaid(OnGetIdResultCallback<String> callback) {
        callback.onResult(null, -1);
    }

    public void requestAid(OnGetIdResultCallback<String> callback) {
        callback.onResult(make("aid"), 0);
    }

    public void requestOid(OnGetIdResultCallback<String> callback) {
        callback.onResult(make("oid"), 0);
    }

    private synchronized String make(String key) {
        String id = preferences.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(key, id).apply();
        }
        return id;
    }
}

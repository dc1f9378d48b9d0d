/*
 * Produces a device identifier with a type label and appends it to request URLs.
 * getDeviceIdentifier tries, in order, the IMEI (API 28 and below with READ_PHONE_STATE granted),
 * then ANDROID_ID, then a value cached in the "share_imei" preferences under "uuid", generating
 * and saving a random one when none is stored. appendDeviceParams turns that result into query
 * parameters.
 */
package com.galrizo.old.flashlight.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.UUID;

public class DeviceIdUtils {
    public static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Adds "&uuid=<id>&idType=<type>" with no URL encoding, so baseUrl should already contain a
     * query; e.g. "x?a=1" becomes "x?a=1&uuid=abc&idType=androidId".
     */
    public static String appendDeviceParams(Context context, String baseUrl) {
        //追加设备识别码
        String deviceParams = "";
        String[] deviceArray = getDeviceIdentifier(context);
        if (deviceArray != null && deviceArray.length > 1) {
            deviceParams = "&uuid=" + deviceArray[1] + "&idType=" + deviceArray[0];
        }
        return baseUrl + deviceParams;
    }

    public static String[] getDeviceIdentifier(Context context) {
        // Slot 0 receives the type label ("imei", "androidId" or "uuid") and slot 1 the identifier
        // itself.
        String[] arr = new String[2];
        String deviceId = "";
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                int permission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE);
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    deviceId = tm.getDeviceId();
                    //保存imei
                    SharedPreferences preferences = context.getSharedPreferences("share_imei", Context.MODE_MULTI_PROCESS);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("uuid", deviceId);
                    editor.apply();
                    arr[0] = "imei";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //获取失败，使用androidId
        if (TextUtils.isEmpty(deviceId) || deviceId.equals("0")) {
            // An IMEI of "0" counts as missing here, and a null ANDROID_ID is caught by the next
            // check because TextUtils.isEmpty treats null as empty.
            deviceId = getAndroidId(context);
            arr[0] = "androidId";
        }
        //androidId失败，尝试取缓存的id，如果没有，生成uuid
        if (TextUtils.isEmpty(deviceId)) {
            // The cached "uuid" entry may hold an IMEI saved by an earlier call, yet the type is
            // still reported as "uuid".
            SharedPreferences preferences = context.getSharedPreferences("share_imei", Context.MODE_MULTI_PROCESS);
            deviceId = preferences.getString("uuid", "");
            if (TextUtils.isEmpty(deviceId)) {
                // A random UUID with its hyphens stripped gives a 32-character hex string, saved
                // so later calls return the same value.
                deviceId =  UUID.randomUUID().toString().replaceAll("-", "");
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("uuid", deviceId);
                editor.apply();
            }
            arr[0] = "uuid";
        }
        arr[1] = deviceId;
        return arr;
    }
}

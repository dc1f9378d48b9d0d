/*
 * Five static lookups each return one device identifier as a string, taking it from HeliosManager,
 * or from v1.d().a() for the first. None of them returns null: a missing value or any Throwable
 * thrown during the lookup ends in the empty string. For b, a and d, an empty cached value also
 * starts an asynchronous request whose callback ignores its result, so the call that starts it
 * still returns empty. a is the only lookup with a precondition: it returns empty at once when
 * v1.d().a(false) is false.
 */
package com.baidu.mobstat.d4;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.helios.HeliosManager;
import com.baidu.helios.OnGetIdResultCallback;
import com.baidu.mobstat.v1;

public class a_2 {

    public static String b(final Context context) {
        String gaid = "";
        String cgaid = "";
        try {
            cgaid = v1.d().a();
            // The request runs only when the cached value is empty, and its callback does nothing
            // with the id it receives.
            if (TextUtils.isEmpty(cgaid)) {
                HeliosManager.getInstance(context).requestGaid(new OnGetIdResultCallback<String>() {
                    @Override
                    public void onResult(String s, int i) {
                    }
                });
            }
        } catch (Throwable e) {
        }
        // cgaid stays empty if v1.d().a() throws, and gaid then keeps its empty default.
        if (!TextUtils.isEmpty(cgaid)) {
            gaid = cgaid;
        }
        return gaid;
    }

    public static String a(final Context context) {
        // When this check is false, HeliosManager is never touched.
        if (!v1.d().a(false)) {
            return "";
        }
        String aid = "";
        try {
            aid = HeliosManager.getInstance(context).getAid();
            if (TextUtils.isEmpty(aid)) {
                HeliosManager.getInstance(context).requestAid(new OnGetIdResultCallback<String>() {
                    @Override
                    public void onResult(String s, int i) {

                    }
                });
            }
        } catch (Throwable e) {
        }
        // getAid returning null also ends up here as the empty string, since TextUtils.isEmpty
        // treats null as empty.
        return TextUtils.isEmpty(aid) ? "" : aid;
    }

    public static String d(final Context context) {
        String oid = "";
        String coid = "";
        try {
            coid = HeliosManager.getInstance(context).getLastCachedOid();
            if (TextUtils.isEmpty(coid)) {
                HeliosManager.getInstance(context).requestOid(new OnGetIdResultCallback<String>() {
                    @Override
                    public void onResult(String s, int i) {

                    }
                });
            }
        } catch (Throwable e) {
        }
        if (!TextUtils.isEmpty(coid)) {
            oid = coid;
        }
        return oid;
    }

    public static String c(final Context context) {
        String iid = "";
        try {
            // Unlike b, a and d, an empty value here starts no request.
            iid = HeliosManager.getInstance(context).getIid();
        } catch (Throwable e) {
        }
        return TextUtils.isEmpty(iid) ? "" : iid;
    }

    public static String e(final Context context) {
        String ssaid = "";
        try {
            ssaid = HeliosManager.getInstance(context).getSsaid();
        } catch (Throwable e) {
        }
        return TextUtils.isEmpty(ssaid) ? "" : ssaid;
    }

}

/*
 * Helpers for the first-run consent dialog, for user feedback submission and for the device
 * details sent with feedback. Consent state lives in the "doudou_privacy" preferences: the
 * dialog's accept button calls setUserNewFlag(false) and acceptProtocol, and isProtocolAccepted
 * reads the saved flag back. buildFeedbackParams assembles a form body, and sendFeedback posts it
 * on a worker thread and reports the outcome through a Handler.
 */
package com.galrizo.old.flashlight.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.galrizo.old.flashlight.Activity.WebViewActivity;
import com.galrizo.old.flashlight.R;
import com.galrizo.old.flashlight.StartActivity;
import com.galrizo.old.flashlight.b.ServerUrls;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ProtocolUtils {

    /**
     * Returns the TelephonyManager network type constant as a decimal string, or "unknown" when
     * the telephony service is absent.
     */
    public static String getNetworkType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            return String.valueOf(tm.getNetworkType());
        }
        return "unknown";
    }

    /**
     * Only content and contact are URL-encoded, each becoming "unknown" when empty or null; the
     * other fields are appended exactly as given. E.g. content "hi there" with an empty contact
     * yields "content=hi+there&contact=unknown&androidVersion=...".
     */
    public static String buildFeedbackParams(String content, String contact, String androidVersion,
                                             String apkname, String model, String operator,
                                             String appversion, String resolution, String netType) {
        try {
            String newContent = !TextUtils.isEmpty(content) ? URLEncoder.encode(content, "UTF-8") : "unknown";
            String newContact = !TextUtils.isEmpty(contact) ? URLEncoder.encode(contact, "UTF-8") : "unknown";
            return "content=" + newContent + "&contact="
                    + newContact
                    + "&androidVersion=" + androidVersion
                    + "&apkname=" + apkname
                    + "&model=" + model
                    + "&operator=" + operator
                    + "&appversion=" + appversion
                    + "&resolution=" + resolution
                    + "&netType=" + netType;
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // UTF-8 is a charset every Java platform must support, so this unencoded fallback is
        // normally unreachable.
        return "content=" + content + "&contact="
                + contact
                + "&androidVersion=" + androidVersion
                + "&apkname=" + apkname
                + "&model=" + model
                + "&operator=" + operator
                + "&appversion=" + appversion
                + "&resolution=" + resolution
                + "&netType=" + netType;
    }

    /**
     * Builds the consent dialog from R.layout.user_protocol: two links open policy pages in
     * WebViewActivity, accept records consent and notifies the callback, and return finishes the
     * activity.
     */
    public static void showPrivacyDialog(final Activity activity, Handler mHandler, final StartActivity.ProtocolCallback callback) {
        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.alertDialog).create();
        // The back key cannot dismiss the dialog, so the user has to accept or leave through the
        // return button.
        dialog.setCancelable(false);
        View view = LayoutInflater.from(activity).inflate(R.layout.user_protocol, null);
        view.findViewById(R.id.privacy_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The policy URL ends in "?", so the channel meta-data value and aidx become its
                // query string.
                String privacyUrl = ServerUrls.getPrivacyPolicyUrl() + "source=" + AppHelper.getMetaData(activity, "BaiduMobAd_CHANNEL") + "&aidx=36";
                WebViewActivity.start(activity, privacyUrl, "隐私政策");
                activity.overridePendingTransition(R.anim.enter_activity, R.anim.return_activity);
            }
        });
        view.findViewById(R.id.service_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String urlAddress = "http://www.flashlight-app.example/zhongli/userAgreement.html";
                WebViewActivity.start(activity, urlAddress, "用户服务协议");
                activity.overridePendingTransition(R.anim.enter_activity, R.anim.return_activity);
            }
        });
        view.findViewById(R.id.protocol_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are written before dismiss and the callback, so whatever the callback
                // starts already sees consent saved in the preferences.
                setUserNewFlag(activity, false);
                acceptProtocol(activity);
                dialog.dismiss();
                //流程结束，给StartActivity发消息
                if (callback != null) {
                    callback.onProtocolAccepted();
                }
            }
        });
        view.findViewById(R.id.protocol_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //结束应用
                activity.finish();
            }
        });

        dialog.setView(view);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // Width is 86% of the screen width, rounded; e.g. 1080 px gives 928.8, rounded to 929
            // px. It is applied to the window after show().
            params.width = Math.round(metrics.widthPixels * 0.86f);
            window.setAttributes(params);
        }
    }

    /**
     * Stores userNewFlag in the same "doudou_privacy" file that holds protocolFlag.
     */
    public static void setUserNewFlag(Activity activity, boolean newFlag) {
        SharedPreferences preferences = activity.getSharedPreferences("doudou_privacy", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("userNewFlag", newFlag);
        editor.apply();
    }

    /**
     * Posts params as a form body on a new thread. The Handler receives message 130 when the
     * server answers HTTP 200 with a body of exactly "true", and 131 for any other status, body or
     * exception; the messages are handled on whichever Looper the Handler is bound to.
     */
    public static void sendFeedback(final Handler mHandler, final String params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL("https://www.flashlight-app.example:8080/ddn_app/saveFeedBackInfo");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(60000);
                    conn.setReadTimeout(60000);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");
                    conn.setInstanceFollowRedirects(true);
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestProperty("Content-Length", String.valueOf(params.length()));
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    conn.connect();
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    wr.writeBytes(params);
                    wr.flush();
                    wr.close();
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = conn.getInputStream();
                        byte[] temp = new byte[1024];
                        int length;
                        StringBuilder result = new StringBuilder();
                        while ((length = inputStream.read(temp)) != -1) {
                            String s = new String(temp, 0, length);
                            result.append(s);
                        }
                        inputStream.close();
                        // Any other body, such as "false" or "true" with surrounding whitespace,
                        // falls through to message 131.
                        if ("true".equals(result.toString())) {
                            mHandler.sendEmptyMessage(130);
                            return;
                        }
                    }
                    mHandler.sendEmptyMessage(131);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(131);
                }
            }
        }).start();
    }

    /**
     * Defaults to false, so consent is reported as missing until acceptProtocol has stored the
     * flag.
     */
    public static boolean isProtocolAccepted(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("doudou_privacy", Context.MODE_PRIVATE);
        return preferences.getBoolean("protocolFlag", false);
    }

    /**
     * Returns the SIM operator code (MCC+MNC), or "unknown" when telephony is missing or no code
     * is available.
     */
    public static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String operator = tm.getSimOperator();
            if (!TextUtils.isEmpty(operator)) {
                return operator;
            }
        }
        return "unknown";
    }

    /**
     * Appends ServerUrls.qqServiceKey to a fixed deep-link prefix; if no installed app handles the
     * link, startActivity throws and a toast is shown instead.
     */
    public static void openQqContact(Activity activity) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" +
                ServerUrls.qqServiceKey));//此Url为固定格式，后面的key为客服申请的密钥
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            Toast.makeText(activity, activity.getString(R.string.feed_qq_check), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Formats the display size in pixels as width*height, e.g. "1080*2340".
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels; // 屏幕宽
        int screenHeight = dm.heightPixels; // 屏幕高
        return screenWidth + "*" + screenHeight;
    }

    /**
     * Writes protocolFlag=true, the value isProtocolAccepted reads.
     */
    public static void acceptProtocol(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("doudou_privacy", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("protocolFlag", true);
        editor.apply();
    }

    /**
     * Returns the package's versionCode, or 0 if the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

}

/*
 * Holds server endpoint strings: the getters return fixed URLs, the privacy one ending in "?" so
 * parameters can be appended, and public static fields such as qqServiceKey are read by other
 * classes.
 */
package com.galrizo.old.flashlight.b;

public class ServerUrls {
    public static String appApiUrl;
    public static String qqServiceKey;
    public static String extraParams;
    public static String getAppApiUrl() {
        return "http://www.flashlight-app.example:8080/ddn_app/doWhat";
    }
    public static String getPrivacyPolicyUrl() {
        return "http://www.flashlight-app.example/appchanneldata/zhongli_privacy?";
    }
}

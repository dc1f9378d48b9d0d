package com.galrizo.old.flashlight.b;

public class ServerUrls {
    public static String appApiUrl;
    public static String qqServiceKey;
    public static String extraParams;
    public static String getAppApiUrl() {

        String url = "http://www.flashlight-app.example:8080/ddn_app/doWhat";
        return url;
    }
    public static String getPrivacyPolicyUrl() {

        String url = "http://www.flashlight-app.example/appchanneldata/zhongli_privacy?";
        return url;
    }
}

// Stand-in for the Baidu statistics SDK's id settings (com.baidu.mobstat), which no registry here
// serves. This host has no advertising id, and nothing configures the SDK's aid switch, so the
// switch reads as the caller's default.
package com.baidu.mobstat;

public class v1 {
    private static final v1 INSTANCE = new v1();

    public static v1 d() {
        return INSTANCE;
    }

    /** The cached advertising id: "" when there is none. */
    public String a() {
        return "";
    }

    /** Whether the aid may be read; the argument is the default for an unset switch. */
    public boolean a(boolean defaultValue) {
        return defaultValue;
    }
}

// Stand-in for the Baidu statistics SDK's key encoding helper (com.baidu.mobstat), which no registry
// here serves: Base64 with no line breaks.
package com.baidu.mobstat;

public class w1 {
    public static String a(byte[] data) {
        return p1.b(data);
    }
}

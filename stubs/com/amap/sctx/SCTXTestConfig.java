// Stand-in for the driver-following SDK's test configuration switch.
package com.amap.sctx;

public class SCTXTestConfig {
    public static boolean testEnable;

    public static void setTestEnable(boolean enable, int type) {
        testEnable = enable;
    }
}

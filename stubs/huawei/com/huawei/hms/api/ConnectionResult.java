// Stand-in for Huawei's HMS Core SDK class of the same name (com.huawei.hms:base), which no
// registry here serves: only the constants the SDK reads.
package com.huawei.hms.api;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}

// Stand-in for Huawei's HMS Core SDK class of the same name (com.huawei.hms:base), which no
// registry here serves. The stand-in device has HMS Core: the check answers SUCCESS.
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}

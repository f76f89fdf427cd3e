// Stand-in for Huawei's HMS Core SDK class of the same name (com.huawei.hms:base), which no
// registry here serves. The device here (Robolectric) has no HMS Core installed: the check
// answers SERVICE_MISSING, so whether an app uses HMS push is left to the platform's
// configuration (harmonyEnabled), as on a device that gets it from the server.
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}

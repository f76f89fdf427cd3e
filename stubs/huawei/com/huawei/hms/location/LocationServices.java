// Stand-in for Huawei's HMS Location Kit class of the same name (com.huawei.hms:location), which no
// registry here serves.
package com.huawei.hms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}

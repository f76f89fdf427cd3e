// Stand-in for Huawei's HMS Location Kit class of the same name (com.huawei.hms:location), which no
// registry here serves. The location device is not rebuilt: a request starts nothing, and the
// updates are the broadcasts the host's HMS would send to its PendingIntent.
package com.huawei.hms.location;

import android.app.PendingIntent;
import android.content.Context;

public class FusedLocationProviderClient {

    FusedLocationProviderClient(Context context) {
    }

    public void requestLocationUpdates(LocationRequest request, PendingIntent callback) {
    }
}

// Stand-in for Huawei's HMS class of the same name (com.huawei.hms:opendevice), which no registry
// here serves. getToken gives this app and device a token: stable for the same app id on the same
// installation, kept in the app's private preferences.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /** The push token of this installation for [appId]; [scope] is "HCM" for push. */
    public String getToken(String appId, String scope) {
        SharedPreferences store = context.getSharedPreferences("hms.instance", Context.MODE_PRIVATE);
        String key = appId + "/" + scope;
        if (!store.contains(key)) {
            store.edit().putString(key, "HMS" + appId + UUID.randomUUID().toString().replace("-", "")).apply();
        }
        return store.getString(key, null);
    }
}

// Stand-in for Huawei's AppGallery Connect class of the same name (com.huawei.agconnect:agconnect-core),
// which no registry here serves. "client/app_id" is read from the host's manifest meta-data
// com.huawei.hms.client.appid ("appid=NNN"), where HMS apps declare it; other paths are unknown.
package com.huawei.agconnect;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AGConnectOptions {
    private final Context context;

    AGConnectOptions(Context context) {
        this.context = context;
    }

    public String getString(String path) {
        if (!"client/app_id".equals(path)) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String value = info.metaData == null ? null : info.metaData.getString("com.huawei.hms.client.appid");
            return value == null ? null : value.replace("appid=", "");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

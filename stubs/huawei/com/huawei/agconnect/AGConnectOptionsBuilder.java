// Stand-in for Huawei's AppGallery Connect class of the same name (com.huawei.agconnect:agconnect-core),
// which no registry here serves.
package com.huawei.agconnect;

import android.content.Context;

public class AGConnectOptionsBuilder {

    public AGConnectOptions build(Context context) {
        return new AGConnectOptions(context);
    }
}

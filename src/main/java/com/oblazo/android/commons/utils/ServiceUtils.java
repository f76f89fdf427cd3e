/*
 * Reports whether the device's mobile services are available by asking HuaweiApiAvailability for
 * their status and treating only a status of zero as available.
 */
package com.oblazo.android.commons.utils;

import android.content.Context;

import com.huawei.hms.api.HuaweiApiAvailability;

/**
 * Utility for service.
 *
 *
 */
public class ServiceUtils {

    public static boolean isHarmonyEnabled(Context context){
        boolean isEnable;
        int isServicesAvailable = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context);
        // 0 means Huawei Mobile Services are available
        isEnable = isServicesAvailable == 0;
        return isEnable;
    }

}

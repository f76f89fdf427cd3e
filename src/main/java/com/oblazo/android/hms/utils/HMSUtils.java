package com.oblazo.android.hms.utils;

import android.content.Context;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.push.RemoteMessage;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.Utils;
import com.oblazo.android.hms.models.HMSPush;
import com.oblazo.android.hms.models.HMSPushNotification;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class with generic methods with regard to pushing services
 */
public class HMSUtils {
    private static final String TAG = "[IND]HMSUtils";

    /**
     * Process Harmony data message
     * @param context Context to use
     * @param message RemoteMessage to process
     * @return True if message has been notified, False if is not oblazo notification
     * @throws JSONException Exception while parsing JSON
     */
    public static Boolean pushNotificationOblazo(final Context context, RemoteMessage message) throws JSONException {
        Log log = new Log(TAG, context);
        log.d(("From: " + message.getFrom() + "to " + message.getTo() + "").trim()).writeLog();
        // A malformed data payload throws JSONException to the caller here, whereas
        // showNotification catches its own JSON errors.
        return showNotification(context, new JSONObject(message.getData()));
    }

    /**
     * Builds an oblazo Push Notification and shows it
     * @param context Context to use
     * @param jsonObject JSONObject containing the push data
     * @return True if message has been showed, False if not
     */
    public static Boolean showNotification(final Context context, final JSONObject jsonObject){
        Log log = new Log(TAG, context);
        try {
            // The whole payload is logged, indented by 4 spaces.
            log.i("Data: " +jsonObject.toString(4)).writeLog();
            HMSPush push = new HMSPush(context, jsonObject);
            if (push.getAppKey() != null) {
                log.d("appKey: " +push.getAppKey()).writeLog();
                // Only pushes whose appKey equals the stored app key are shown. A missing or
                // different key returns false.
                if(push.getAppKey().equals(CorePreferenceUtils.getAppKey(context))){
                    new HMSPushNotification(push).showNotification(context);
                    return true;
                }
            }
        } catch (JSONException e) {
            // JSON errors from logging or from building the push are swallowed and reported as
            // false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Build and return the harmony capabilities. Harmony will work properly in case this method return true
     * @param context Context to use
     * @return True if harmony can be used, False if not
     */
    public static Boolean isHarmonyEnabled(Context context) {
        boolean isHUAWEIMobileServicesAvailable = false;
        HuaweiApiAvailability availability = HuaweiApiAvailability.getInstance();
        int result = availability.isHuaweiMobileServicesAvailable(context);
        // Every result other than SUCCESS counts as unavailable, including states that only need
        // an HMS update.
        if (result == ConnectionResult.SUCCESS) {
            isHUAWEIMobileServicesAvailable = true;
        }
        return isHUAWEIMobileServicesAvailable;
    }

    @SuppressWarnings("unused")
    public static void registerPushToken(Context context, String pushToken, int pushProvider){
        try {
            Utils utils = Utils.INSTANCE;
            Class<?> clazz = utils.isImplementedClass("com.oblazo.android.push.utils.ServiceUtils");
            if (clazz != null) {
                Method method = clazz.getDeclaredMethod("registerPushToken", Context.class, String.class, int.class);
                // The push module is optional, so ServiceUtils is looked up by reflection. Passing
                // the class as receiver requires registerPushToken to be static. Failures are only
                // printed.
                method.invoke(clazz, context, pushToken, pushProvider);
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

}

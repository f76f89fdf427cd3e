/*
 * Handles location updates for the registered app and reports moves to the server. It acts only
 * when the intent is present, the stored app key passes validation and a device id exists, and
 * only on ACTION_LOCATION_UPDATE. With Harmony enabled, it hands the intent by reflection to an
 * HMS helper class. Otherwise it reads the Google LocationResult and compares the newest fix with
 * the last stored point. If the move reaches the distance threshold, it posts a location event and
 * stores the fix as the new point.
 */
package com.oblazo.android.push.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.CoreValidations;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.Utils;
import com.oblazo.android.push.api.Client;
import com.oblazo.android.push.api.requests.EventRequest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LocationReceiver extends BroadcastReceiver {

  private static final String TAG = "LocationReceiver";
  public static final String ACTION_LOCATION_UPDATE = "LocationReceiver.Action.LOCATION_UPDATE";

  @Override
  public void onReceive(Context context, Intent intent) {

    Log log = new Log(TAG, context);

    if (intent != null
        && (CoreValidations.INSTANCE.isValidated(CorePreferenceUtils.getAppKey(context)))
        && CorePreferenceUtils.getDeviceId(context) != null) {

      String action = intent.getAction();
      if (ACTION_LOCATION_UPDATE.equals(action)) {

        if (CorePreferenceUtils.getHarmonyEnabled(context)) {
          // Procedemos a llamar al metodo para asi procesar el resultado de HMS obtenido por el intent
          try {
            // Loading the class by name avoids a compile-time reference to the HMS module. A null
            // result is logged as a missing class instead of being thrown.
            Class hmsServiceUtils = Utils.INSTANCE.isImplementedClass("com.oblazo.android.hms.utils.HMSServiceUtils");
            if (hmsServiceUtils != null) {
              Method methodHarmony = hmsServiceUtils.getDeclaredMethod("locationHarmony", Context.class, Intent.class, boolean.class);
              // The Class object is passed as the invoke target and false as the last argument.
              // Reflection failures are only printed, so that update is not processed.
              methodHarmony.invoke(hmsServiceUtils, context, intent, false);
            } else {
              log.e("HMS is not implemented correctly: hmsServiceUtils is not found").writeLog();
            }
          } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
          }
        } else {
          LocationResult result = LocationResult.extractResult(intent);
          if (result != null) {
            // The threshold is in meters, as Location.distanceTo returns meters. A stored distance
            // of 0 keeps the default of 100. A stored 250 means fixes closer than 250 m to the
            // stored point are not reported.
            int distance = 100;

            if (CorePreferenceUtils.getLocationDistance(context) != 0) {
              distance = CorePreferenceUtils.getLocationDistance(context);
            }

            // Rebuilds the last reported point from preferences. The provider name plays no part
            // in the distance calculation.
            Location newDeviceLocation = new Location("");
            newDeviceLocation.setLatitude(CorePreferenceUtils.getLocationLatitude(context));
            newDeviceLocation.setLongitude(CorePreferenceUtils.getLocationLongitude(context));

            Location lastLocation = result.getLastLocation();
            float distanceTo = lastLocation.distanceTo(newDeviceLocation);

            if (distanceTo >= distance) {
              log.d("Latitude: " + lastLocation.getLatitude() + " Longitude: " + lastLocation.getLongitude()).writeLog();
              EventRequest request = new EventRequest(context);
              request.setLocation(lastLocation.getLatitude(), lastLocation.getLongitude());
              Client.postEventLocation(request);
              // The stored point moves only when an event is sent, so small moves add up. Each
              // distance is measured from the last reported fix. Coordinates are stored as float,
              // which keeps only about 7 significant digits.
              CorePreferenceUtils.setLocationLatitude(context, (float) lastLocation.getLatitude());
              CorePreferenceUtils.setLocationLongitude(context, (float) lastLocation.getLongitude());
            } else {
              log.d("Location change is not significant").writeLog();
            }
          }
        }
        CorePreferenceUtils.getLocationEnabled(context);
      }
    }
  }
}

/*
 * Reports device moves from Google location updates, running on an IntentService worker thread.
 * For ACTION_LOCATION_UPDATE intents, it compares the newest fix with the last reported point kept
 * in preferences. When the move reaches the distance threshold, it posts a location event and
 * stores the fix as the new point. Unlike LocationReceiver, it checks neither the app key nor the
 * device id. Any exception is printed and swallowed.
 */
package com.oblazo.android.push.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.annotation.Nullable;

import com.google.android.gms.location.LocationResult;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.push.api.Client;
import com.oblazo.android.push.api.requests.EventRequest;

public class LocationService extends IntentService {

  private static final String TAG = "LocationService";
  public static final String ACTION_LOCATION_UPDATE = "LocationService.Action.LOCATION_UPDATE";


  /**
   * Sets an identifier for the service
   */
  public LocationService() {
    super(TAG);
  }

  @Override
  protected void onHandleIntent(@Nullable Intent intent) {

    try {
      Context context = this.getApplicationContext();
      Log log = new Log(TAG, context);
      if (intent != null) {

        String action = intent.getAction();
        if (ACTION_LOCATION_UPDATE.equals(action)) {

          LocationResult result = LocationResult.extractResult(intent);
          if (result != null) {
            // The threshold is in meters, matching Location.distanceTo. A stored 0 means unset and
            // keeps 100. With a stored 50, a move of 60 m is reported and a move of 40 m is not.
            int distance = 100;
            if (CorePreferenceUtils.getLocationDistance(context) != 0) {
              distance = CorePreferenceUtils.getLocationDistance(context);
            }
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
              CorePreferenceUtils.setLocationLatitude(context, (float) lastLocation.getLatitude());
              CorePreferenceUtils.setLocationLongitude(context, (float) lastLocation.getLongitude());
            }else {
              log.d("Location change is not significant").writeLog();
            }

          }
        }
      }
      CorePreferenceUtils.getLocationEnabled(context);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}

/*
 * Runs on any broadcast it receives, without checking the action. It fetches the application
 * settings from the server, builds a Configuration from the reply and passes it to ServiceUtils to
 * register the services. A failed request is dropped.
 */
package com.oblazo.android.push.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.push.Configuration;
import com.oblazo.android.push.api.Client;
import com.oblazo.android.push.api.requests.ApplicationRequest;
import com.oblazo.android.push.utils.ServiceUtils;

import org.json.JSONObject;

public class BootReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Client.getApplicationAll(new ApplicationRequest(context), new BaseCallback() {
      @Override
      public void onSuccess(JSONObject response) {
        Configuration configuration = new Configuration(response);
        ServiceUtils.registerServices(context, null, configuration);
      }

      // On failure nothing happens here: no services are registered and the request is not
      // retried.
      @Override
      public void onFail(ErrorModel error) {

      }
    });
  }
}

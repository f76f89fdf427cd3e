// Stand-in for Huawei's HMS Push Kit class of the same name (com.huawei.hms:push), which no
// registry here serves: the Service the host's HMS delivers tokens and messages to. Only the
// members the SDK overrides; HMS itself (the device side) is not rebuilt.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onTokenError(Exception exception) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}

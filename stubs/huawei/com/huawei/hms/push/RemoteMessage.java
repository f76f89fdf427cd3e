// Stand-in for Huawei's HMS Push Kit class of the same name (com.huawei.hms:push), which no
// registry here serves: a data message as HMS hands it over, from the Bundle it arrives in
// ("from", "to", and "data" as a JSON string).
package com.huawei.hms.push;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The message's data as a JSON string. */
    public String getData() {
        return bundle.getString("data");
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public String getTo() {
        return bundle.getString("to");
    }
}

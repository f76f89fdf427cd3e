// Stand-in for Huawei's HMS Location Kit class of the same name (com.huawei.hms:location), which no
// registry here serves: only the settings the SDK makes.
package com.huawei.hms.location;

public class LocationRequest {

    public LocationRequest setInterval(long interval) {
        return this;
    }

    public LocationRequest setFastestInterval(long fastestInterval) {
        return this;
    }

    public LocationRequest setMaxWaitTime(long maxWaitTime) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}

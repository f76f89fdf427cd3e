// Stand-in for Huawei's HMS Location Kit class of the same name (com.huawei.hms:location), which no
// registry here serves: only the settings the SDK makes.
package com.huawei.hms.location;

public class LocationRequest {
    private long interval;
    private long fastestInterval;
    private long maxWaitTime;
    private int priority;

    public LocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public LocationRequest setFastestInterval(long fastestInterval) {
        this.fastestInterval = fastestInterval;
        return this;
    }

    public LocationRequest setMaxWaitTime(long maxWaitTime) {
        this.maxWaitTime = maxWaitTime;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}

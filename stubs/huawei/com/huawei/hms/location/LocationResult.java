// Stand-in for Huawei's HMS Location Kit class of the same name (com.huawei.hms:location), which no
// registry here serves: the locations an update broadcast carries, as a list of Location under
// EXTRA_LOCATION_RESULT.
package com.huawei.hms.location;

import android.content.Intent;
import android.location.Location;

import java.util.List;

public class LocationResult {
    public static final String EXTRA_LOCATION_RESULT = "com.huawei.hms.location.EXTRA_LOCATION_RESULT";
    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    /** The result in an update broadcast, or null when it carries none. */
    public static LocationResult extractResult(Intent intent) {
        List<Location> locations = intent == null ? null : intent.getParcelableArrayListExtra(EXTRA_LOCATION_RESULT);
        return locations == null || locations.isEmpty() ? null : new LocationResult(locations);
    }

    public Location getLastLocation() {
        return locations.get(locations.size() - 1);
    }
}

/*
 * Holds SDK settings that come from two sources: a Builder the host app fills with keys and local
 * flags, and a constructor that reads the server's "configuration" JSON object. Either instance is
 * pushed into shared preferences through updateConfiguration. There, most values are written only
 * when nothing is stored yet or when forceUpdate is set. Oblazo.init runs this twice: first
 * unforced with the builder instance, then forced with a remote instance. Server values replace
 * stored ones on the second pass, while builder-only values survive it, because the remote
 * instance leaves them null or false and the method skips them.
 */
package com.oblazo.android;

import android.content.Context;

import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.inbox.models.InboxAuthMode;

import org.json.JSONException;
import org.json.JSONObject;

public class Configuration {
    private static final String CONFIGURATION_KEY         = "configuration";
    private static final String ENABLED_KEY               = "enabled";
    private static final String LOCATION_ENABLED_KEY      = "locationEnabled";
    private static final String LOCATION_ACCURACY_KEY     = "locationAccuracy";
    private static final String LOCATION_DISTANCE_KEY     = "locationDistance";
    private static final String LOCATION_UPDATE_MINUTES_KEY     = "locationUpdateMinutes";
    private static final String MAINTENANCE_WINDOW_KEY    = "maintenanceWindow";
    private static final String SERVICE_SYNC_TIME_KEY     = "serviceSyncTime";
    private static final String START_KEY                 = "start";
    private static final String END_KEY                   = "end";
    private static final String NETWORK_UPDATE_MINUTES_KEY = "networkUpdateMinutes";
    private static final String NETWORK_EVENTS_ENABLED_KEY = "networkEventsEnabled";
    private static final String IN_APP_ENABLED_KEY        = "inAppEnabled";
    private static final String INBOX_AUTH_MODE_KEY        = "inboxAuthMode";

    private String appKey;
    private String senderId;
    private String productName;
    private String productVersion;
    private String defaultActivity;
    private boolean autoRequestPermissionLocation;
    private boolean autoRequestPermissionTelephony;
    private boolean forceUpdate;

    /**
     * Kept as an int: 1 for JSON true, 0 for JSON false or a missing key. updateConfiguration
     * treats 0 as nothing to write.
     */
    private int enabled;
    private boolean locationEnabled;
    private int locationAccuracy;
    private int locationDistance;
    private int locationUpdateMinutes;
    /**
     * These defaults apply whenever the JSON lacks the key. The unforced builder pass also writes
     * them when nothing is stored yet.
     */
    private int serviceSyncTime = 1;
    private String maintenanceStart = "01:00";
    private String maintenanceEnd = "05:00";
    private boolean debug;
    private boolean inAppEnabled = false;
    private String inboxAuthMode = InboxAuthMode.NONE.getMode();
    private boolean networkEventsEnabled = false;
    private int networkUpdateMinutes = 0; // WiFi network minutes update
    /**
     * Set only through the Builder. An instance built from JSON always keeps false here.
     */
    private boolean wifiFilterEnabled = false;


    /**
     * Used only by the Builder. The JSON constructor does not call it, so a remote instance has
     * null product name and version, and updateConfiguration then skips both.
     */
    private Configuration() {
        this.productName = BuildConfig.PLATFORM;
        this.productVersion = BuildConfig.VERSION_NAME;
    }

    /**
     * A null argument, or one without a "configuration" object, leaves every field at its default.
     * Each key is read only when present. A JSONException from a wrong type ends parsing there:
     * earlier fields keep their parsed values and later ones keep their defaults. Example:
     * {"configuration":{"enabled":true,"serviceSyncTime":5}} gives enabled 1 and serviceSyncTime
     * 5, with the maintenance window left at "01:00"–"05:00".
     */
    public Configuration(JSONObject jsonApplication) {
        if (null != jsonApplication) {
            try {
                if (jsonApplication.has(CONFIGURATION_KEY)) {
                    JSONObject data = jsonApplication.getJSONObject(CONFIGURATION_KEY);
                    if (data.has(ENABLED_KEY))
                    {
                        this.enabled = data.getBoolean(ENABLED_KEY) ? 1 : 0;
                    }
                    if (data.has(LOCATION_ENABLED_KEY))
                    {
                        this.locationEnabled = data.getBoolean(LOCATION_ENABLED_KEY);
                    }
                    if (data.has(LOCATION_ACCURACY_KEY))
                    {
                        this.locationAccuracy = data.getInt(LOCATION_ACCURACY_KEY);
                    }
                    if (data.has(LOCATION_DISTANCE_KEY))
                    {
                        this.locationDistance = data.getInt(LOCATION_DISTANCE_KEY);
                    }
                    if (data.has(LOCATION_UPDATE_MINUTES_KEY))
                    {
                        this.locationUpdateMinutes = data.getInt(LOCATION_UPDATE_MINUTES_KEY);
                    }
                    if (data.has(SERVICE_SYNC_TIME_KEY))
                    {
                        this.serviceSyncTime = data.getInt(SERVICE_SYNC_TIME_KEY);
                    }
                    if (data.has(NETWORK_UPDATE_MINUTES_KEY))
                    {
                        this.networkUpdateMinutes = data.getInt(NETWORK_UPDATE_MINUTES_KEY);
                    }
                    if (data.has(NETWORK_EVENTS_ENABLED_KEY)) {
                        this.networkEventsEnabled = data.getBoolean(NETWORK_EVENTS_ENABLED_KEY);
                    }
                    if (data.has(MAINTENANCE_WINDOW_KEY))
                    {
                        // Start and end are read separately, so a window that has only one of them
                        // keeps the default for the other.
                        JSONObject window = data.getJSONObject(MAINTENANCE_WINDOW_KEY);
                        if (window.has(START_KEY))
                            this.maintenanceStart = window.getString(START_KEY);
                        if (window.has(END_KEY))
                            this.maintenanceEnd = window.getString(END_KEY);
                    }
                    if (data.has(IN_APP_ENABLED_KEY)) {
                        this.inAppEnabled = data.getBoolean(IN_APP_ENABLED_KEY);
                    }
                    if (data.has(INBOX_AUTH_MODE_KEY)) {
                        this.inboxAuthMode = data.getString(INBOX_AUTH_MODE_KEY);
                    }
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public boolean isAutoRequestPermissionLocation() {
        return autoRequestPermissionLocation;
    }

    public boolean isAutoRequestPermissionTelephony() {
        return autoRequestPermissionTelephony;
    }

    public boolean isNetworkEventsEnabled() {
        return networkEventsEnabled;
    }

    public String getDefaultActivity() {
        return defaultActivity;
    }

    public int getServiceSyncTime() {
        return serviceSyncTime;
    }

    public String getMaintenanceStart() {
        return maintenanceStart;
    }

    public String getMaintenanceEnd() {
        return maintenanceEnd;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * The flag is stored on the instance. Any later call to the one-argument overload on the same
     * object is therefore also forced.
     */
    public void updateConfiguration(Context context, boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
        this.updateConfiguration(context);
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public int getLocationAccuracy() {
        return locationAccuracy;
    }

    public int getLocationDistance() {
        return locationDistance;
    }

    public int getLocationUpdateMinutes() {
        return locationUpdateMinutes;
    }

    public void setDefaultActivity(String defaultActivity) {
        this.defaultActivity = defaultActivity;
    }

    public boolean isInAppEnabled() {
        return inAppEnabled;
    }

    public String getInboxauthMode() {
        return inboxAuthMode;
    }

    /**
     * Copies this instance into preferences. Default activity, product name, product version, sync
     * time and maintenance window are written only when the stored value is absent (null, or 0 for
     * sync time) or when forced. Location, network minutes, in-app and inbox mode are written only
     * when forced. App key and sender id are written whenever they are non-null.
     */
    public void updateConfiguration(Context context){
        if (null == PreferenceUtils.getDefaultActivity(context) || forceUpdate) {
            if (null != defaultActivity) {
                PreferenceUtils.setDefaultActivity(context, defaultActivity);
            }
        }
        // Written only if the stored API flag is already on or the pass is forced, and only with a
        // non-zero value. This method therefore never stores a zero here.
        if (PreferenceUtils.getApiEnabled(context) || forceUpdate) {
            if (0 != enabled) {
                PreferenceUtils.setApiEnabled(context, enabled);
            }
        }
        if (null != appKey) {
            PreferenceUtils.setAppKey(context, appKey);
        }
        if (null != senderId) {
            PreferenceUtils.setSenderId(context, senderId);
        }
        if (null == PreferenceUtils.getProductName(context) || forceUpdate) {
            if (null != productName) {
                PreferenceUtils.setProductName(context, productName);
            }
        }
        if (null == PreferenceUtils.getProductVersion(context) || forceUpdate) {
            if (null != productVersion) {
                PreferenceUtils.setProductVersion(context, productVersion);
            }
        }

        if (0 == PreferenceUtils.getServiceSyncTime(context) || forceUpdate)
        {
            PreferenceUtils.setServiceSyncTime(context, serviceSyncTime);
        }

        if (null == PreferenceUtils.getMaintenanceStart(context) || forceUpdate)
        {
            PreferenceUtils.setMaintenanceStart(context, maintenanceStart);
        }
        if (null == PreferenceUtils.getMaintenanceEnd(context) || forceUpdate)
        {
            PreferenceUtils.setMaintenanceEnd(context, maintenanceEnd);
        }

        // The unforced builder pass never touches these keys. They change only when server values
        // are applied.
        if (forceUpdate){
            PreferenceUtils.setLocationEnabled(context, locationEnabled);
            PreferenceUtils.setLocationAccuracy(context, locationAccuracy);
            PreferenceUtils.setLocationDistance(context, locationDistance);
            PreferenceUtils.setLocationUpdateMinutes(context, locationUpdateMinutes);
            PreferenceUtils.setNetworkUpdateMinutes(context, networkUpdateMinutes);
            PreferenceUtils.setInappEnabled(context, inAppEnabled);
            PreferenceUtils.setInboxAuthMode(context, inboxAuthMode);
        }

        //Updating network events enabled preference: enabled when the SDK wifi filter and the stored
        //network events flag are both on, or when the stored wifi filter and the app configuration flag are both on
        if (wifiFilterEnabled && PreferenceUtils.getNetworkEventsEnabled(context)) {
            PreferenceUtils.setNetworkEventsEnabled(context, true);
        } else {
            // On the builder pass, wifiFilterEnabled comes from the Builder and is checked against
            // the stored flag. On the remote pass, wifiFilterEnabled is always false, so this
            // branch runs and the outcome is the stored wifi filter AND the server flag. Example:
            // Builder wifiFilterEnabled(true) and server networkEventsEnabled true give true after
            // init.
            PreferenceUtils.setNetworkEventsEnabled(context, false);

            if (PreferenceUtils.getWifiFilterEnabled(context) && networkEventsEnabled){
                PreferenceUtils.setNetworkEventsEnabled(context, true);
            } else {
                PreferenceUtils.setNetworkEventsEnabled(context, false);
            }
        }

        // Saved only on the unforced pass, so the remote instance's false wifi filter and false
        // debug never overwrite the builder's values.
        if (!forceUpdate) {
            PreferenceUtils.setWifiFilterEnabled(context, wifiFilterEnabled);
            PreferenceUtils.setLogDebug(context, debug);
        }

    }

    /**
     * Every setter changes one shared Configuration, and build returns that same object. A setter
     * called after build still changes the built configuration.
     */
    public static class Builder {
        Configuration configuration;

        /**
         * Debug logging stays on unless setLogDebug(false) is called. A null appKey or senderId
         * makes Oblazo.init do nothing.
         */
        public Builder(String appKey, String senderId) {
            configuration = new Configuration();
            configuration.appKey = appKey;
            configuration.senderId = senderId;
            //Default value
            configuration.debug = true;
        }

        public Builder setProductName(String productName) {
            configuration.productName = productName;
            return this;
        }

        public Builder setProductVersion(String productVersion) {
            configuration.productVersion = productVersion;
            return this;
        }

        public Builder setAutoRequestPermissionLocation(boolean autoRequestPermissionLocation) {
            configuration.autoRequestPermissionLocation = autoRequestPermissionLocation;
            return this;
        }

        public Builder setAutoRequestPermissionTelephony(boolean autoRequestPermissionTelephony) {
            configuration.autoRequestPermissionTelephony = autoRequestPermissionTelephony;
            return this;
        }

        public Builder wifiFilterEnabled(boolean wifiFilterEnabled) {
            configuration.wifiFilterEnabled = wifiFilterEnabled;
            return this;
        }

        public Builder setDefaultActivity(String defaultActivity) {
            configuration.defaultActivity = defaultActivity;
            return this;
        }

        public Builder setLogDebug(boolean debug) {
            configuration.debug = debug;
            return this;
        }

        public Configuration build() {
            return configuration;
        }
    }
}

/*
 * Holds the push settings, built either by the Builder from values the host app supplies or by the
 * JSON constructor from a nested configuration object, and copies them into persistent preferences
 * through updateConfiguration. Builder instances carry the app key, sender id, URLs and local
 * flags, while JSON instances carry settings such as location, network events and secure sending.
 * updateConfiguration decides per setting whether to write: some only when nothing is stored yet,
 * some only under force, some only without it, and some on every call. The force flag set by the
 * two-argument overload stays on the instance and steers every later write.
 */
package com.oblazo.android.push;

import android.content.Context;

import com.oblazo.android.commons.CoreConfiguration;
import com.oblazo.android.commons.models.LayoutBasic;
import com.oblazo.android.commons.models.LogLevel;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.SecretDataUtils;
import com.oblazo.android.commons.utils.Utils;
import com.oblazo.android.push.utils.PushPreferenceUtils;
import com.oblazo.android.push.utils.ServiceUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class Configuration that extents CoreConfiguration
 *
 **/

public class Configuration extends CoreConfiguration {
    /**
     * Every key except the outer configuration key is looked up inside that nested object, and
     * start and end are looked up inside maintenanceWindow.
     */
    private static final String JSON_CONFIGURATION = "configuration";
    private static final String JSON_ENABLED = "enabled";
    private static final String JSON_LOCATION_ENABLED = "locationEnabled";
    private static final String JSON_LOCATION_ACCURACY = "locationAccuracy";
    private static final String JSON_LOCATION_DISTANCE = "locationDistance";
    private static final String JSON_LOCATION_UPDATE_MINUTES = "locationUpdateMinutes";
    private static final String JSON_MAINTENANCE_WINDOW = "maintenanceWindow";
    private static final String JSON_SERVICE_SYNC_TIME = "serviceSyncTime";
    private static final String JSON_START = "start";
    private static final String JSON_END = "end";
    private static final String JSON_NETWORK_UPDATE_MINUTES_EVENT = "networkUpdateMinutes";
    private static final String JSON_NETWORK_EVENTS_ENABLED = "networkEventsEnabled";
    private static final String JSON_INAPP_ENABLED = "inAppEnabled";
    private static final String JSON_INBOX_AUTH_MODE = "inboxAuthMode";
    private static final String JSON_SECURE_SENDING_ENABLED = "secureSendingEnabled";
    private static final String JSON_SECURE_SENDING_APP_PUBLICKEY = "secureSendingAppPublicKey";
    private static final String JSON_LAYOUT_BASIC = "layoutBasic";

    /**
     * sender id
     */
    private String senderId;

    /**
     * A flag indicating if network events are enabled
     */
    private boolean networkEventsEnabled = false;

    /**
     * node update minutes.  Number of minutes waiting for send network events
     */
    private int networkUpdateMinutes = 0;

    /**
     * on off filter wifi.
     */
    private boolean wifiFilterEnabled = false;

    /**
     * is inApp enabled
     */
    private boolean inAppEnabled = false;

    /**
     * Inbox auth mode
     */
    private String inboxAuthMode = null;

    //force
    private boolean force;

    /**
     * Secure sending APP Public Key
     */
    private String secureSendingAppPublicKey;

    /**
     * Secure sending enabled
     */
    private String secureSendingEnabled;

    /**
     * Inbox API url
     */
    private String urlInboxApi = "https://inbox-api.vendor.example/v1";
    
    /**
     * Layout basic for push
     */
    private LayoutBasic layoutBasic = null;

    /** A flag for start the application on initialization without user click */
    private boolean alwaysLaunchOnInit = false;

    /** A flag for requesting the push permission automatically */
    private Boolean autoRequestPushPermission = true;

    /**
     * Configuration default constructor
     */
    private Configuration() {
        // Only Builder instances get these product name and version values; the JSON constructor
        // does not call this constructor.
        setProductName("android");
        setProductVersion(BuildConfig.VERSION_NAME);
    }

    /**
     * The constructor
     * @param json  Json data of the configuration
     */
    public Configuration(JSONObject json) {
        // The platform defaults to enabled (1), so a null JSON, a missing configuration object or
        // a missing enabled key all leave it on; only an explicit false gives 0.
        setEnabled(1);
        if (json != null) {
            // Every key is optional, but a value that cannot be read as the requested type throws
            // and ends parsing at that key, so settings read before it keep their values and all
            // later ones stay at their defaults.
            try {
                if (json.has(JSON_CONFIGURATION)) {
                    JSONObject configuration = json.getJSONObject(JSON_CONFIGURATION);
                    //Enabled
                    if (configuration.has(JSON_ENABLED)) {
                        setEnabled(configuration.getBoolean(JSON_ENABLED) ? 1 : 0);
                    }

                    //locationEnabled
                    if (configuration.has(JSON_LOCATION_ENABLED)) {
                        setLocationEnabled(configuration.getBoolean(JSON_LOCATION_ENABLED));
                    }

                    //locationAccuracy
                    if (configuration.has(JSON_LOCATION_ACCURACY)) {
                        setLocationAccuracy(configuration.getInt(JSON_LOCATION_ACCURACY));
                    }

                    //locationDistance
                    if (configuration.has(JSON_LOCATION_DISTANCE)) {
                        setLocationDistance(configuration.getInt(JSON_LOCATION_DISTANCE));
                    }

                    //locationUpdateMinutes
                    if (configuration.has(JSON_LOCATION_UPDATE_MINUTES)) {
                        setLocationUpdateMinutes(configuration.getInt(JSON_LOCATION_UPDATE_MINUTES));
                    }

                    //serviceSyncTime
                    if (configuration.has(JSON_SERVICE_SYNC_TIME)) {
                        setServiceSyncTime(configuration.getInt(JSON_SERVICE_SYNC_TIME));
                    }

                    //networkUpdateMinutes
                    if (configuration.has(JSON_NETWORK_UPDATE_MINUTES_EVENT)) {
                        // These two values live in this class rather than in the base class, and
                        // they reach preferences only through updateConfiguration.
                        networkUpdateMinutes = configuration.getInt(JSON_NETWORK_UPDATE_MINUTES_EVENT);
                    }
                    //networkEventsEnabled
                    if (configuration.has(JSON_NETWORK_EVENTS_ENABLED)) {
                        networkEventsEnabled = configuration.getBoolean(JSON_NETWORK_EVENTS_ENABLED);
                    }

                    //maintenanceWindow
                    if (configuration.has(JSON_MAINTENANCE_WINDOW)) {
                        JSONObject maintenanceWindow = configuration.getJSONObject(JSON_MAINTENANCE_WINDOW);

                        //Start
                        if (maintenanceWindow.has(JSON_START)) {
                            setMaintenanceStart(maintenanceWindow.getString(JSON_START));
                        }

                        //End
                        if (maintenanceWindow.has(JSON_END)) {
                            setMaintenanceEnd(maintenanceWindow.getString(JSON_END));
                        }
                    }
                    //inAppEnabled
                    if (configuration.has(JSON_INAPP_ENABLED)) {
                        inAppEnabled = configuration.getBoolean(JSON_INAPP_ENABLED);
                    }
                    //inboxAuthMode
                    if (configuration.has(JSON_INBOX_AUTH_MODE)) {
                        inboxAuthMode = configuration.getString(JSON_INBOX_AUTH_MODE);
                    }
                    //secureSendingEnabled
                    if (configuration.has(JSON_SECURE_SENDING_ENABLED)) {
                        // Kept as a string so three states exist: null when the key is absent,
                        // which makes updateConfiguration leave the stored flag alone, and "true"
                        // or "false" otherwise.
                        secureSendingEnabled = (configuration.getBoolean(JSON_SECURE_SENDING_ENABLED)) ? "true" : "false";
                    }
                    //secureSendingAppPublicKey
                    if (configuration.has(JSON_SECURE_SENDING_APP_PUBLICKEY)) {
                        secureSendingAppPublicKey = configuration.getString(JSON_SECURE_SENDING_APP_PUBLICKEY);
                    }
                  //layoutBasic
                    if (configuration.has(JSON_LAYOUT_BASIC)) {
                        // Only the exact, case-sensitive name of the custom constant is accepted:
                        // "custom" sets it, while "Custom" or any other string leaves layoutBasic
                        // null, and then updateConfiguration writes nothing for it.
                        final LayoutBasic custom = LayoutBasic.custom;
                        if(configuration.getString(JSON_LAYOUT_BASIC).equals(custom.name())) {
                            layoutBasic = custom;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get sender id
     * @return id
     */
    public String getSenderId() {
        // Only the Builder assigns this, so JSON-built instances return null.
        return this.senderId;
    }

    /**
     * Is network events enabled
     * @return  Value indicating if network events are enabled
     */
    public boolean isNetworkEventsEnabled() {
        return this.networkEventsEnabled;
    }

    /**
     * Gets enabled platform
     * @return  Value indicating the platform is active
     */
    public boolean isPlatformEnabled() {
        // Any stored value other than 1 counts as disabled.
        return getEnabled() == 1;
    }

    /**
     * Update configuration
     * @param context   The application context
     * @param force     A flag indicating force configuration refresh
     */
    public void updateConfiguration(Context context, boolean force) {
        // The flag stays on this instance, so a later call to the one-argument updateConfiguration
        // reuses it, and isForce reports it.
        this.force = force;
        updateConfiguration(context);
    }

    /**
     * Is force update
     * @return  Value indicating if the update is forced or not
     */
    public boolean isForce() {
        // False until updateConfiguration(Context, boolean) sets it.
        return this.force;
    }
    /**
     * Is Location Enabled
     * @return  Value indicating if the location is Enabled
     */
    public boolean isLocationEnabled(){
        return getLocationEnabled();
    }
    /**
     * Is inApp Enabled
     * @return  A flag for check if inApp is enabled
     */
    public boolean isInAppEnabled(){
        return this.inAppEnabled;
    }
    /**
     * Inbox Auth Mode
     * @return  The inbox auth mode
     */
    public String getInboxauthMode(){
        // Null when the JSON held no inboxAuthMode key, and null for Builder instances, which
        // never set it.
        return this.inboxAuthMode;
    }
    /**
     * SecureSendingAppPublicKey
     * @return  The secure sending app public key
     */
    public String getSecureSendingAppPublicKey(){
        return this.secureSendingAppPublicKey;
    }

    /**
     * A Boolean rather than a boolean, so the public setter can store null and this getter then
     * returns null; the field starts as true, and the Builder's setter takes only a primitive.
     */
    public Boolean getAutoRequestPushPermission() {
        return autoRequestPushPermission;
    }

    public void setAutoRequestPushPermission(Boolean autoRequestPushPermission) {
        this.autoRequestPushPermission = autoRequestPushPermission;
    }

    @Override
    public void updateConfiguration(Context context) {
        Log log = new Log("[IND][CONFIG]", context);

        //DefaultActivity
        if ((getDefaultActivity() != null) && ((CorePreferenceUtils.getDefaultActivity(context) == null) || !CorePreferenceUtils.getDefaultActivity(context).equals(getDefaultActivity()))) {
            CorePreferenceUtils.setDefaultActivity(context, getDefaultActivity());
        }
        //IsConfigured
        if ((CorePreferenceUtils.getApiEnabled(context) || force) && (getEnabled() != 0)) {
            CorePreferenceUtils.setApiEnabled(context, getEnabled());
        }
        //AppKey
        if (getAppKey() != null) {
            // The app key and sender id are written on every call where they are non-null,
            // whatever the force flag.
            CorePreferenceUtils.setAppKey(context, getAppKey());
        }
        //SenderId
        if (this.senderId != null) {
            PushPreferenceUtils.Companion.setSenderId(context, this.senderId);
        }
        //Product name
        if (((CorePreferenceUtils.getProductName(context) == null) || force) && (getProductName() != null)) {
            if (!ServiceUtils.isGoogleServicesEnabled(context)) {
                Utils utils = Utils.INSTANCE;
                // Use reflection to avoid compile error
                Class<?> c = utils.isImplementedClass("com.oblazo.android.hms.utils.HMSUtils");

                if (c != null) {
                    try {
                        Method method = c.getDeclaredMethod("isHarmonyEnabled", new Class<?>[]{Context.class});
                        Boolean isHMSEnabledResult = (Boolean) method.invoke(c, context);
                        if (isHMSEnabledResult != null && isHMSEnabledResult) {
                            CorePreferenceUtils.setHarmonyEnabled(context, true);
                            // Changing the name on this instance before the write below makes the
                            // stored product name follow the detection; later calls on this
                            // instance also see the replaced name.
                            setProductName("harmony");
                        } else {
                            CorePreferenceUtils.setHarmonyEnabled(context, false);
                        }
                    } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                        e.printStackTrace();
                        CorePreferenceUtils.setHarmonyEnabled(context, false);
                    }
                }
            } else {
                CorePreferenceUtils.setHarmonyEnabled(context, false);
            }
            CorePreferenceUtils.setProductName(context, getProductName());
        }
        //Product version
        if ((CorePreferenceUtils.getProductVersion(context) == null || this.force) && (getProductVersion() != null)) {
            CorePreferenceUtils.setProductVersion(context, getProductVersion());
        }
        //ServiceSyncTime
        if (CorePreferenceUtils.getServiceSyncTime(context) == 0 || this.force) {
            CorePreferenceUtils.setServiceSyncTime(context, getServiceSyncTime());
        }
        //MaintenanceWindow
        if ((CorePreferenceUtils.getMaintenanceStart(context) == null) || this.force) {
            CorePreferenceUtils.setMaintenanceStart(context, getMaintenanceStart());
        }
        if ((CorePreferenceUtils.getMaintenanceEnd(context) == null) || this.force) {
            CorePreferenceUtils.setMaintenanceEnd(context, getMaintenanceEnd());
        }

        // Location settings, the network interval and the inbox auth mode change only on forced
        // updates; a non-forced call leaves their stored values as they are.
        if(this.force) {
            //LoactionEnabled
            CorePreferenceUtils.setLocationEnabled(context, getLocationEnabled());
            //LocationAccuracy
            CorePreferenceUtils.setLocationAccuracy(context, getLocationAccuracy());
            //LocationDistance
            CorePreferenceUtils.setLocationDistance(context, getLocationDistance());
            //LocationUpdateMinutes
            CorePreferenceUtils.setLocationUpdateMinutes(context, getLocationUpdateMinutes());
            //NetworkUpdateMinutes
            PushPreferenceUtils.Companion.setNetworkUpdateMinutes(context, this.networkUpdateMinutes);
            //InboxAuthMode
            CorePreferenceUtils.setInboxAuthMode(context, this.inboxAuthMode);
        }
        //NetworkEventsEnabled
        if(this.wifiFilterEnabled && PushPreferenceUtils.Companion.getNetworkEventsEnabled(context)) {
            PushPreferenceUtils.Companion.setNetworkEventsEnabled(context, true);
        } else {
            PushPreferenceUtils.Companion.setNetworkEventsEnabled(context, false);
            if(!PushPreferenceUtils.Companion.getWifiFilterEnabled(context) || !this.networkEventsEnabled) {
                PushPreferenceUtils.Companion.setNetworkEventsEnabled(context, false);
            } else {
                PushPreferenceUtils.Companion.setNetworkEventsEnabled(context, true);
            }
        }

        // Written only on non-forced calls, so a forced refresh keeps the stored wifi filter, log
        // level, both URLs, the launch flag and the AvoidCypher flag.
        if (!force) {
            // WifiEnabledFilter
            PushPreferenceUtils.Companion.setWifiFilterEnabled(context, this.wifiFilterEnabled);
            //LogLevel
            CorePreferenceUtils.setLogLevel(context, getLogLevel());
            //Url
            CorePreferenceUtils.setApiURL(context, getUrlDeviceApi());

            //Url Inbox
            CorePreferenceUtils.setInBoxApiURL(context, this.urlInboxApi);

            //Always launch on init
            PushPreferenceUtils.Companion.setAlwaysLaunchOnInit(context, alwaysLaunchOnInit);

            CorePreferenceUtils.setAvoidCypher(context, getAvoidCypher());
        }
        // A null layout never clears a stored one.
        if (this.layoutBasic != null) {
            PushPreferenceUtils.Companion.setLayoutBasic(context, this.layoutBasic);
        }
        // When the flag is "false", only the flag is stored and any saved key stays in place; when
        // it is "true" and a key came with it, the key passes through SecretDataUtils.cleanKey and
        // the cleaned form is stored.
        if (this.secureSendingEnabled != null) {
            CorePreferenceUtils.setSecuredDataEnabled(context, this.secureSendingEnabled.equals("true"));
            if(this.secureSendingEnabled.equals("true")){
                if(this.secureSendingAppPublicKey != null){
                    SecretDataUtils secretDataUtils = new SecretDataUtils();
                    String appPublicKeyCleared = secretDataUtils.cleanKey(this.secureSendingAppPublicKey);
                    log.d("updateConfiguration: " + appPublicKeyCleared).writeLog();
                    CorePreferenceUtils.setSecureSendingAppPublicKey(context, appPublicKeyCleared);
                }
            }
        }
    }

    /**
     * Public Builder for Configuration.
     *
     */
    public static class Builder {
        /**
         * Every setter changes this single instance, and build returns it without copying, so a
         * setter called after build still changes the returned configuration.
         */
        Configuration configuration;

        /**
         * Starts from the private constructor, so the product name and version it sets apply; the
         * log level starts at DEBUG until setLogDebug changes it.
         */
        public Builder(String appKey, String senderId) {
            this.configuration = new Configuration();
            configuration.setAppKey(appKey);
            configuration.senderId = senderId;
            //default vaue
            configuration.setLogLevel(LogLevel.DEBUG);
        }

        public Builder setProductName(String productName) {
            configuration.setProductName(productName);
            return this;
        }

        public Builder setProductVersion(String productVersion) {
            configuration.setProductVersion(productVersion);
            return this;
        }

        /**
         * Unlike the public setter, this one cannot store null.
         */
        public Builder setAutoRequestPushPermission(boolean isRequired) {
            configuration.autoRequestPushPermission = isRequired;
            return this;
        }

        public Builder setAutoRequestPermissionLocation(boolean isRequired) {
            configuration.setAutoRequestPermissionLocation(isRequired);
            return this;
        }

        public Builder setAutoRequestPermissionTelephony(boolean isRequired) {
            configuration.setAutoRequestPermissionTelephony(isRequired);
            return this;
        }

        /**
         * Only this method sets wifiFilterEnabled, so JSON-built instances keep it false.
         */
        public Builder wifiFilterEnabled(boolean enableWifiFilter) {
            configuration.wifiFilterEnabled = enableWifiFilter;
            return this;
        }

        public Builder setDefaultActivity(String defaultActivity) {
            configuration.setDefaultActivity(defaultActivity);
            return this;
        }
        public Builder setLogDebug(LogLevel logDebug) {
            configuration.setLogLevel(logDebug);
            return this;
        }
        public Builder setUrlDeviceApi(String urlDeviceApi) {
            configuration.setUrlDeviceApi(urlDeviceApi);
            return this;
        }
        /**
         * Replaces the default inbox URL held in the field; updateConfiguration writes it only on
         * non-forced calls.
         */
        public Builder setUrlInboxApi(String urlInboxApi) {
            configuration.urlInboxApi = urlInboxApi;
            return this;
        }
        public Builder setLayoutBasic(LayoutBasic layoutBasic) {
            configuration.layoutBasic = layoutBasic;
            return this;
        }
        public Builder setAlwaysLaunchOnInit(boolean alwaysLaunchOnInit) {
            configuration.alwaysLaunchOnInit = alwaysLaunchOnInit;
            return this;
        }

        public Builder setAvoidCypher(boolean avoidCypher) {
            configuration.setAvoidCypher(avoidCypher);
            return this;
        }
        public Configuration build() {
            return configuration;
        }
    }

}

/*
 * Models an external app entry (id, name, Android package code) and builds arrays of them from
 * JSON. The two array builders keep only object entries whose package is installed on the device,
 * which they check with the PackageManager. The put variant also turns plain number entries into
 * id-only apps. Stored apps are read back through the saved device JSON from PushPreferenceUtils
 * and Device.getExternalApps.
 */
package com.oblazo.android.push.models;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.push.utils.PushPreferenceUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExternalApp {

    /**
     * Log tag passed to the Log helper that both array builders use.
     */
    private static final String TAG = "[IND]ExternalApps";

    private static final String JSON_ID = "id";
    private static final String JSON_NAME = "name";
    private static final String JSON_ANDROID_CODE = "androidCode";

    private int id;
    private String name;
    private String androidCode;

    /**
     * Sets all three fields directly, with no JSON parsing and no package check.
     */
    public ExternalApp(int id, String name, String androidCode) {
        this.id = id;
        this.name = name;
        this.androidCode = androidCode;
    }

    /**
     * Create the external app from its JSON object
     *
     * @Params json external app data, may be null
     */
    public ExternalApp(JSONObject json) {
        // Any key that is missing, or a null json, leaves its field at the default: 0 for id and
        // null for name and androidCode.
        try {
            if (json != null) {
                if (json.has(JSON_ID)) {
                    // The id is accepted as a JSON string or a number, so "id":"7" and "id":7 both
                    // give 7.
                    id = json.get(JSON_ID) instanceof String ? Integer.valueOf(json.getString(JSON_ID)) : json.getInt(JSON_ID);
                }
                if (json.has(JSON_NAME)) {
                    name = json.getString(JSON_NAME);
                }
                if (json.has(JSON_ANDROID_CODE)) {
                    androidCode = json.getString(JSON_ANDROID_CODE);
                }
            }
        } catch (JSONException e) {
            // A JSONException is only printed, so fields read before the failure keep their values
            // and the object is still built.
            e.printStackTrace();
        }
    }

    /**
     * Filter the external apps in the device in order to load only those which be installed on device
     *
     * @Params Context context
     * @Params array apps that the customer want to load in UI
     * @return ExternalApp[] array of the apps that oblazo found on device
     */
    public static ExternalApp[] createArray(Context context, JSONArray array) throws JSONException {
        // Used only to log package codes that are not installed.
        Log log = new Log(TAG, context);
        ArrayList<ExternalApp> externalApps = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    // getJSONObject throws JSONException for an entry that is not an object, and
                    // since only NullPointerException is caught here, that exception leaves the
                    // method.
                    JSONObject json = array.getJSONObject(i);
                    // Entries without androidCode are skipped, because without a package name
                    // there is no install check.
                    if (json.has(JSON_ANDROID_CODE)) {
                        String androidCode = json.getString(ExternalApp.JSON_ANDROID_CODE);
                        PackageInfo packageInfo = null;
                        try {
                            // Flags 0 asks for basic package info only; an app that is not
                            // installed throws NameNotFoundException and leaves packageInfo null.
                            packageInfo = context.getPackageManager().getPackageInfo(androidCode, 0);
                        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                            log.w("Not found: " + androidCode).writeLog();
                        }
                        if (packageInfo != null) {
                            // The whole JSON object is parsed again by the JSON constructor, so id
                            // and name come from the same entry that passed the check.
                            externalApps.add(new ExternalApp(json));
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    // A null pointer ends the loop, and only the apps collected so far are
                    // returned.
                    break;
                }
            }
        }
        // Copies the list into an array in input order; with no matches, or a null input array,
        // the result is an empty array, not null.
        ExternalApp[] externalAppsArray = new ExternalApp[externalApps.size()];
        for (int i = 0; i < externalApps.size(); i++) {
            externalAppsArray[i] = externalApps.get(i);
        }
        return externalAppsArray;
    }

    /**
     * Works like createArray, but an entry that is not a JSON object is read as a bare app id. For
     * example, [5, {"id":2,"androidCode":"pkg"}] gives an app with id 5, and also id 2 if "pkg" is
     * installed.
     */
    public static ExternalApp[] createArrayToPutMethod(Context context, JSONArray array) throws JSONException {
        Log log = new Log(TAG, context);
        ArrayList<ExternalApp> externalApps = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    if (!(array.get(i) instanceof JSONObject)) {
                        // A null json leaves name and androidCode null, so only the id is set on
                        // this app.
                        ExternalApp app = new ExternalApp(null);
                        // getInt also turns numeric strings such as "5" into 5; a non-numeric
                        // value throws and is handled by the generic catch below.
                        app.id = array.getInt(i);
                        externalApps.add(app);
                    } else {
                        JSONObject json = array.getJSONObject(i);
                        if (json.has(JSON_ANDROID_CODE)) {
                            String androidCode = json.getString(ExternalApp.JSON_ANDROID_CODE);
                            PackageInfo packageInfo = null;
                            try {
                                // Same install check as createArray, except that missing packages
                                // are not logged here.
                                packageInfo = context.getPackageManager().getPackageInfo(androidCode, 0);
                            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                                // Package not installed on the device
                            }
                            if (packageInfo != null) {
                                externalApps.add(new ExternalApp(json));
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    log.w(e.getLocalizedMessage()).writeLog();
                    e.printStackTrace();
                    break;
                } catch (Exception e) {
                    // Any other failure, such as a bad id entry, is logged and ends the loop,
                    // keeping the apps gathered before it.
                    log.w(e.getLocalizedMessage()).writeLog();
                    e.printStackTrace();
                    break;
                }
            }
        }
        ExternalApp[] externalAppsArray = new ExternalApp[externalApps.size()];
        for (int i = 0; i < externalApps.size(); i++) {
            externalAppsArray[i] = externalApps.get(i);
        }
        return externalAppsArray;
    }

    /**
     * Reads the externalApps saved in the json device of the library
     *
     * @return ExternalApp[] Array of external apps
     */
    public static ExternalApp[] getExternalAppsArrayFromStorage(Context context) throws JSONException {
        // The stored device JSON is read twice, once for the null check and once to build the
        // Device; with nothing stored the method returns null instead of an empty array.
        Device device = PushPreferenceUtils.Companion.getDeviceJson(context) != null ? new Device(context, PushPreferenceUtils.Companion.getDeviceJson(context)) : null;
        return device != null ? device.getExternalApps() : null;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAndroidCode() {
        return androidCode;
    }

}

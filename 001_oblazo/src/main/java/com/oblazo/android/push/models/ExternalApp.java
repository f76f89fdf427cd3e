package com.oblazo.android.push.models;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.push.utils.PushPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Model of the entity of installed apps that can be sent to the server.</p>
 */
public class ExternalApp {

    private final static String TAG = "[IND]ExternalApps";
    private int id;
    private String name;
    private String androidCode;

    private final static String JSON_ID = "id";
    private final static String JSON_NAME = "name";
    private final static String JSON_ANDROID_CODE = "androidCode";


    /**
     * Contructor with parameters
     *
     * @param id          App's ID
     * @param name        App's name
     * @param androidCode App's identifier code
     */
    public ExternalApp(int id, String name, String androidCode) {
        this.id = id;
        this.name = name;
        this.androidCode = androidCode;
    }

    /**
     * Constructor from JSONObject
     *
     * @param objectData External app
     */
    public ExternalApp(JSONObject objectData) {
        // On JSONException, fields already read keep their values. Missing keys leave id at 0 and
        // name and androidCode null.
        try {
            if (null != objectData) {
                if (objectData.has(JSON_ID)) {
                    // The id is accepted either as a number or as a numeric string, so "12" and 12
                    // both give 12.
                    if (objectData.get(JSON_ID) instanceof String)
                        id = Integer.valueOf(objectData.getString(JSON_ID));
                    else
                        id = objectData.getInt(JSON_ID);
                }
                if (objectData.has(JSON_NAME)) {
                    name = objectData.getString(JSON_NAME);
                }
                if (objectData.has(JSON_ANDROID_CODE)) {
                    androidCode = objectData.getString(JSON_ANDROID_CODE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>Create an array of ExternalApp's from an array from json object.</p>
     * <p>Checks that the Android Code is installed in the device.</P>
     *
     * @param context   Context
     * @param arrayData External app array
     * @return ExternalApp[]
     * @throws JSONException
     */
    public static ExternalApp[] createArray(Context context, JSONArray arrayData) throws JSONException {
        Log log = new Log(TAG, context);
        List<ExternalApp> externalAppsList = new ArrayList<>();

        if (null != arrayData) {
            for (int i = 0; i < arrayData.length(); i++) {
                try {
                    JSONObject externalAppJSON = arrayData.getJSONObject(i);
                    // Entries without androidCode are skipped. A non-object entry makes
                    // getJSONObject throw JSONException, which leaves the method and discards the
                    // whole list.
                    if (externalAppJSON.has(JSON_ANDROID_CODE)) {
                        String androidCode = externalAppJSON.getString(JSON_ANDROID_CODE);
                        PackageInfo packageInfo = null;
                        try {
                            // Flags 0 only ask whether the package exists. NameNotFoundException
                            // means it is not installed, so the entry is logged and dropped.
                            packageInfo = context.getPackageManager().getPackageInfo(androidCode, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            log.w("Not found: " + androidCode).writeLog();
                        }
                        if (packageInfo != null) {
                            //Only apps installed on the device are added
                            ExternalApp externalApp = new ExternalApp(externalAppJSON);
                            externalAppsList.add(externalApp);
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    // A NullPointerException stops the loop, but apps collected before it are
                    // still returned.
                    break;
                }
            }
        }
        // A null or empty input gives an empty array, never null.
        ExternalApp[] externalAppsArray = new ExternalApp[externalAppsList.size()];
        for (int i = 0; i < externalAppsList.size(); i++) {
            externalAppsArray[i] = externalAppsList.get(i);
        }
        return externalAppsArray;
    }

    /**
     * <p>Create an array of ExternalApp's from an array from json object; entries that are not objects are taken as app ids.</p>
     * <p>Checks that the Android Code is installed in the device.</P>
     *
     * @param context   Context
     * @param arrayData External app array
     * @return ExternalApp[]
     * @throws JSONException
     */
    public static ExternalApp[] createArrayToPutMethod(Context context, JSONArray arrayData) throws JSONException {
        Log log = new Log(TAG, context);
        List<ExternalApp> externalAppsList = new ArrayList<>();

        if (null != arrayData) {
            for (int i = 0; i < arrayData.length(); i++) {
                try {
                    ExternalApp externalApp = null;
                    // Objects are kept only if their package is installed. Any other entry is
                    // taken as a bare id: 7 gives an app with id 7, null name and androidCode, and
                    // no install check.
                    if (arrayData.get(i) instanceof JSONObject) {
                        JSONObject externalAppJSON = arrayData.getJSONObject(i);
                        if (externalAppJSON.has(JSON_ANDROID_CODE)) {
                            String androidCode = externalAppJSON.getString(JSON_ANDROID_CODE);

                            PackageInfo packageInfo = null;
                            try {
                                // A package that is not installed is dropped silently, without the
                                // warning createArray writes.
                                packageInfo = context.getPackageManager().getPackageInfo(androidCode, 0);
                            } catch (PackageManager.NameNotFoundException e) {
                            }

                            //Only apps installed on the device are added
                            if (packageInfo != null) {
                                externalApp = new ExternalApp(externalAppJSON);
                            }
                        }
                    } else {
                        externalApp = new ExternalApp(null);
                        // getInt also accepts numeric strings. Anything else throws JSONException,
                        // which the general catch turns into the end of the loop.
                        externalApp.id = arrayData.getInt(i);
                    }

                    if (null != externalApp) {
                        externalAppsList.add(externalApp);
                    }
                } catch (NullPointerException e) {
                    log.w(e.getLocalizedMessage()).writeLog();
                    e.printStackTrace();
                    break;
                } catch (Exception e) {
                    // Any failure stops the loop, and entries added before it are still returned.
                    log.w(e.getLocalizedMessage()).writeLog();
                    e.printStackTrace();
                    break;
                }
            }
        }
        ExternalApp[] externalAppsArray = new ExternalApp[externalAppsList.size()];
        for (int i = 0; i < externalAppsList.size(); i++) {
            externalAppsArray[i] = externalAppsList.get(i);
        }
        return externalAppsArray;
    }

    /**
     * Obtain external apps from local storage
     *
     * @param context Context
     * @return ExternalApp
     * @throws JSONException
     */
    public static ExternalApp[] getExternalAppsArrayFromStorage(Context context) throws JSONException {
        // With no stored device JSON this returns null rather than an empty array, so callers must
        // check for null.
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

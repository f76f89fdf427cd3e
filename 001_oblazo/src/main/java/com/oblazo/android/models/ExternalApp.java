/*
 * Holds one external application, defined by id, name and Android package code. Instances are
 * built either directly or from a JSON object. createArray turns a JSON array into instances,
 * keeping only entries whose package is installed on the device and logging the rest as warnings.
 * Device uses createArray when restoring its externalApps and serializes only the ids.
 */
package com.oblazo.android.models;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.oblazo.android.commons.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase data para las aplicaciones externas del usuario.
 */
public class ExternalApp{

    private int id;
    private String name;
    private String androidCode;

    public ExternalApp(int id, String name, String androidCode) {
        this.id = id;
        this.name = name;
        this.androidCode = androidCode;
    }

    /**
     * A null object leaves every field at its default (id 0, name and code null). Each key is
     * optional.
     */
    public ExternalApp(JSONObject jsonObject) {
        if(jsonObject != null) {
            try {
                // The id may be a number or numeric text; for example, "42" and 42 both give 42.
                if (jsonObject.has(JSON_ID))
                    this.id = (jsonObject.get(JSON_ID) instanceof String)?Integer.valueOf(jsonObject.getString(JSON_ID)):jsonObject.getInt(JSON_ID);
                if (jsonObject.has(JSON_NAME)) {
                    this.name = jsonObject.getString(JSON_NAME);
                }
                if (jsonObject.has(JSON_ANDROID_CODE)) {
                    this.androidCode = jsonObject.getString(JSON_ANDROID_CODE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static final String TAG = "[IND]ExternalApps";

    private static final String JSON_ID = "id";
    private static final String JSON_NAME = "name";
    private static final String JSON_ANDROID_CODE = "androidCode";

    /**
     * The result keeps the input order.
     */
    public static ExternalApp[] createArray(Context context, JSONArray jsonArray) throws JSONException {
        Log log = new Log(TAG, context);
        final List<ExternalApp> externalAppsArray = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            final JSONObject jsonObject = jsonArray.getJSONObject(i);
            // Entries without androidCode are skipped without any log entry.
            if (jsonObject.has(ExternalApp.JSON_ANDROID_CODE)) {
                final String code = jsonObject.getString(ExternalApp.JSON_ANDROID_CODE);
                PackageInfo packageInfo = null;
                try {
                    // NameNotFoundException marks the package as not installed; it is logged and
                    // the entry is dropped.
                    packageInfo = context.getPackageManager().getPackageInfo(code, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    log.w("Not found: " + code).writeLog();
                }
                if (packageInfo != null) {
                    externalAppsArray.add(new ExternalApp(jsonObject));
                }
            }
        }

        // Copied into an array sized to the kept entries. For example, three inputs with one
        // lacking androidCode and one not installed give a length-1 array.
        ExternalApp[] externalApps = new ExternalApp[externalAppsArray.size()];
        for (int i = 0; i < externalAppsArray.size(); i++) {
            externalApps[i] = externalAppsArray.get(i);
        }
        return externalApps;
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

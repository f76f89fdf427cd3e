package com.oblazo.android.inapp.models;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the InApp object.
 */
public class InApp implements Serializable {
    /**
     * Keys shared by the JSON parser and toJson; renaming one breaks reading of JSON that was
     * written earlier.
     */
    private static final String INAPPID = "inAppId";
    private static final String LAST_VERSION_ID = "lastVersionId";
    private static final String SHOW_ONCE = "showOnce";
    private static final String CACHE_TTL = "cacheTtl";
    private static final String CREATION_DATE = "creationDate";
    private static final String EXPIRED_DATE = "expiredDate";

    public static final String EXTRA_INAPP = "com.oblazo.android.EXTRA_INAPP";
    public static final String EXTRA_INAPP_ACTION = "StatisticInAppService.EXTRA_ACTION";

    private static final String PROPERTIES = "properties";
    private static final String SCHEMA = "schema";

    //JSON Keys
    private static final String JSON_INAPP_ID = INAPPID;
    private static final String JSON_INAPP_VERSION = "inAppVersion";
    private static final String VERSION = "version";
    private static final String JSON_PROPERTIES = PROPERTIES;
    private static final String JSON_CUSTOM_DATA = "customData";
    private static final String JSON_INAPP_SHOW = "inAppShow";
    private static final String JSON_INAPP_FILTERS = "filters";
    private static final String JSON_INAPP_NAME = "name";


    private int inAppId;
    private int lastVersionId;
    private boolean showOnce;
    private InAppProperties properties;
    private String cacheTtl;
    private InAppSchema schema;
    private String creationDate;
    private String expiredDate;
    private boolean silent;
    /**
     * Starts empty so the JSON constructor can add the "version" entry and the customData pairs
     * into it.
     */
    private HashMap<String, String> customData = new HashMap<>();
    /**
     * The raw customData object, kept beside the flattened map. toJson writes this object, not the
     * map.
     */
    private transient JSONObject jsonCustomData;
    private InAppShow inAppShow;
    private InAppFilters filters;
    private String name = "";
    /**
     * Defaults to 0 when the JSON has no "version"; inAppVersion falls back to it.
     */
    private int version = 0;
    private int inAppVersion = 0;


    /**
     * Class constructor.
     *
     * @param jsonInApp JSON of the InApp object.
     * @throws JSONException .
     */
    public InApp(String jsonInApp) throws JSONException {
        // A null context is passed on to InAppFilters when the JSON carries filters.
        this(null, new JSONObject(jsonInApp));
    }

    /**
     * Class constructor
     *
     * @param jsonInApp JSON of the InApp object.
     * @param context   Context of the application.
     * @throws JSONException
     */
    public InApp(Context context, String jsonInApp) throws JSONException {
        this(context, new JSONObject(jsonInApp));
    }

    /**
     * Class constructor.
     *
     * @param inAppId       inApp id.
     * @param lastVersionId The last version id.
     * @param showOnce      True to show only once.
     * @param creationDate  Creation date.
     * @param expiredDate   Expiration date.
     * @param properties    InAppProperties object for the inApp.
     * @param cacheTtl      Cache time to live.
     * @param schema        InAppSchema object for the inApp.
     * @param inAppShow     InAppShow object for the inApp.
     */
    public InApp(int inAppId, int lastVersionId, boolean showOnce, String creationDate, String expiredDate, InAppProperties properties, String cacheTtl, InAppSchema schema, InAppShow inAppShow, HashMap<String, String> customData, int version, String name) {
        // The map is stored by reference, not copied. jsonCustomData and filters stay null and
        // inAppVersion stays 0, so toJson omits customData.
        this.inAppId = inAppId;
        this.lastVersionId = lastVersionId;
        this.showOnce = showOnce;
        this.creationDate = creationDate;
        this.expiredDate = expiredDate;
        this.properties = properties;
        this.cacheTtl = cacheTtl;
        this.schema = schema;
        this.inAppShow = inAppShow;
        this.customData = customData;
        this.version = version;
        this.name = name;
    }

    /**
     * Class constructor.
     *
     * @param context   The context.
     * @param jsonInApp JSON of the InApp object.
     * @throws JSONException .
     */
    public InApp(Context context, JSONObject jsonInApp) throws JSONException {
        // With null JSON every field keeps its default: ints 0, name "", everything else null,
        // inAppShow included. Any key that is absent keeps its default too.
        if (jsonInApp != null) {
            if (jsonInApp.has(JSON_INAPP_ID)) {
                this.inAppId = jsonInApp.getInt(JSON_INAPP_ID);
            }
            if (jsonInApp.has(LAST_VERSION_ID)) {
                this.lastVersionId = jsonInApp.getInt(LAST_VERSION_ID);
            }
            if (jsonInApp.has(CACHE_TTL)) {
                this.cacheTtl = jsonInApp.getString(CACHE_TTL);
            }
            if (jsonInApp.has(SCHEMA)) {
                // The raw value is passed as is. toJson writes schema as its string form, so after
                // a round trip this receives a String, not a JSONObject.
                Object schemaData = jsonInApp.get(SCHEMA);
                this.schema = new InAppSchema(schemaData);
            }
            if (jsonInApp.has(PROPERTIES)) {
                Object propertiesData = jsonInApp.get(PROPERTIES);
                this.properties = new InAppProperties(propertiesData);
            }
            if (jsonInApp.has(SHOW_ONCE)) {
                this.showOnce = jsonInApp.getBoolean(SHOW_ONCE);
            }
            if (jsonInApp.has(CREATION_DATE)) {
                this.creationDate = jsonInApp.getString(CREATION_DATE);
            }
            if (jsonInApp.has(EXPIRED_DATE)) {
                this.expiredDate = jsonInApp.getString(EXPIRED_DATE);
            }
            // Whenever JSON is given, inAppShow is non-null even without the key. A nested object
            // is handed over as its JSON text.
            this.inAppShow = new InAppShow("");
            if (jsonInApp.has(JSON_INAPP_SHOW)) {
                Object inAppShowData = jsonInApp.get(JSON_INAPP_SHOW);
                this.inAppShow = new InAppShow(inAppShowData.toString());
            }
            // Put before the customData loop, so a "version" key inside customData overwrites this
            // entry. Example: {"version":3} gives the map {"version":"3"}.
            if (jsonInApp.has(VERSION)) {
                this.version = jsonInApp.getInt(VERSION);
                this.customData.put(VERSION, String.valueOf(this.version));
            }
            if (jsonInApp.has(JSON_CUSTOM_DATA)) {
                // Throws JSONException if customData is not a nested object.
                JSONObject customDataAux = jsonInApp.getJSONObject(JSON_CUSTOM_DATA);
                this.jsonCustomData = customDataAux;
                Iterator iterator = customDataAux.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    customData.put(key, customDataAux.getString(key));
                }
            }
            // Filters may come as JSON text, which is what toJson writes, or as a nested object.
            // Any other type leaves filters null.
            if (jsonInApp.has(JSON_INAPP_FILTERS)) {
                if (jsonInApp.get(JSON_INAPP_FILTERS) instanceof String) {
                    this.filters = new InAppFilters(context, new JSONObject(jsonInApp.getString(JSON_INAPP_FILTERS)));
                } else if (jsonInApp.get(JSON_INAPP_FILTERS) instanceof JSONObject) {
                    this.filters = new InAppFilters(context, jsonInApp.getJSONObject(JSON_INAPP_FILTERS));
                }

            }
            if (jsonInApp.has(JSON_INAPP_NAME)) {
                this.name = jsonInApp.getString(JSON_INAPP_NAME);
            }
            // Without inAppVersion it mirrors version. toJson writes inAppVersion, so it survives
            // a round trip.
            if (jsonInApp.has(JSON_INAPP_VERSION)) {
                this.inAppVersion = jsonInApp.getInt(JSON_INAPP_VERSION);
            } else {
                this.inAppVersion = this.version;
            }
        }
    }

    /**
     * Initialization method.
     *
     * @return InApp.
     */
    public static InApp initialization() {
        // Returns null if building fails. Properties, schema and inAppShow are set to empty
        // objects, while filters stays null.
        InApp inApp = null;
        try {
            inApp = new InApp(null, new JSONObject());
            inApp.properties = new InAppProperties(new JSONObject());
            inApp.schema = new InAppSchema(new JSONObject());
            inApp.inAppShow = new InAppShow("");
        } catch (
                JSONException e) {
            e.printStackTrace();
        }
        return inApp;
    }

    /**
     * Gets the inAppId of a JSON.
     *
     * @param json The JSON with the content.
     * @return The inAppId
     * @throws JSONException
     */
    public static int getInAppIdFromJson(JSONObject json) throws JSONException {
        // Returns 0 when the key is absent; the value must be an int.
        int inAppId = 0;
        if (json.has(JSON_INAPP_ID)) {
            inAppId = json.getInt(JSON_INAPP_ID);
        }
        return inAppId;
    }

    /**
     * Gets the properties of a JSON.
     *
     * @param json The JSON with the content.
     * @return The properties content.
     * @throws JSONException
     */
    public static String getPropertiesFromJson(JSONObject json) throws JSONException {
        // Returns null without the key. The properties value must be a nested object; the string
        // form written by toJson makes getJSONObject throw.
        String content = null;
        if (json.has(JSON_PROPERTIES)) {
            content = InAppProperties.getContentUrlFromJson(json.getJSONObject(JSON_PROPERTIES));
        }
        return content;
    }

    /**
     * Gets the serialized class.
     *
     * @return String representation of the class.
     */
    @NonNull
    @Override
    public String toString() {
        // Falls back to "{}" only on JSONException. toJson catches that itself and returns the
        // keys written so far.
        JSONObject json = new JSONObject();
        try {
            json = toJson();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Obtain the JSON.
     *
     * @return JSONObject with the content.
     * @throws JSONException
     */
    public JSONObject toJson() throws JSONException {
        // Schema and properties must be non-null: their toString is called here, and the
        // resulting NullPointerException is not caught.
        JSONObject json = new JSONObject();
        try {
            json.put(JSON_INAPP_ID, this.inAppId);
            json.put(LAST_VERSION_ID, this.lastVersionId);
            json.put(SHOW_ONCE, this.showOnce);
            // With org.json a null value removes the key, so a null cacheTtl, date or customData
            // is simply absent from the output.
            json.put(CACHE_TTL, this.cacheTtl);
            json.put(SCHEMA, this.schema.toString());
            json.put(PROPERTIES, this.properties.toString());
            json.put(CREATION_DATE, this.creationDate);
            json.put(EXPIRED_DATE, this.expiredDate);
            json.put(JSON_INAPP_SHOW, this.inAppShow);
            json.put(VERSION, this.version);
            json.put(JSON_INAPP_VERSION, this.inAppVersion);
            // Entries changed through setCustomData or the map, including the "version" entry, are
            // not written.
            json.put(JSON_CUSTOM_DATA, this.jsonCustomData);
            json.put(JSON_INAPP_FILTERS, this.filters != null ? this.filters.toString() : null);
            json.put(JSON_INAPP_NAME, this.name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Sets the last version id.
     *
     * @param lastVersionId The last version id.
     */
    public void setLastVersionId(int lastVersionId) {
        this.lastVersionId = lastVersionId;
    }

    /**
     * Sets whether it is shown only once.
     *
     * @param showOnce true to show only once.
     */
    public void setShowOnce(boolean showOnce) {
        this.showOnce = showOnce;
    }

    /**
     * Sets the properties.
     *
     * @param properties The inApp properties.
     */
    public void setProperties(InAppProperties properties) {
        this.properties = properties;
    }

    /**
     * Sets the cache time to live.
     *
     * @param cacheTtl Cache time to live.
     */
    public void setCacheTtl(String cacheTtl) {
        this.cacheTtl = cacheTtl;
    }

    /**
     * Sets the schema.
     *
     * @param schema The inApp schema.
     */
    public void setSchema(InAppSchema schema) {
        this.schema = schema;
    }

    /**
     * Gets the inAppId.
     *
     * @return inApp id.
     */
    public int getInAppId() {
        return inAppId;
    }

    /**
     * Sets the inAppId.
     *
     * @param inAppId inApp id.
     */
    public void setInAppId(int inAppId) {
        this.inAppId = inAppId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Gets the last version id.
     *
     * @return The last version id.
     */
    public int getLastVersionId() {
        return this.lastVersionId;
    }

    /**
     * Gets whether it is shown only once.
     *
     * @return true to show only once.
     */
    public boolean isShowOnce() {
        return this.showOnce;
    }

    /**
     * Gets the properties.
     *
     * @return The inApp properties.
     */
    public InAppProperties getProperties() {
        return this.properties;
    }

    /**
     * Gets the cache time to live.
     *
     * @return the cache time to live.
     */
    public String getCacheTtl() {
        return this.cacheTtl;
    }

    /**
     * Sets the creation date.
     *
     * @param creationDate The creation date.
     */
    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    /**
     * Sets the expiration date.
     *
     * @param expiredDate The expiration date.
     */
    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    /**
     * Gets the schema.
     *
     * @return The schema or null if not set previously.
     */
    public InAppSchema getSchema() {
        return this.schema;
    }

    /**
     * Gets the creation date.
     *
     * @return The creation date.
     */
    public String getCreationDate() {
        return this.creationDate;
    }

    /**
     * Gets the expiration date.
     *
     * @return The expiration date or null if not set previously.
     */
    public String getExpiredDate() {
        return this.expiredDate;
    }

    /**
     * Gets if the show is silent or not.
     *
     * @return True if silent.
     */
    public boolean isSilent() {
        return this.silent;
    }

    /**
     * Gets the custom data.
     *
     * @return The custom data map.
     */
    public HashMap<String, String> getCustomData() {
        // Returns the live map, so changes by callers alter this InApp.
        return this.customData;
    }

    /**
     * Gets the custom data as JSON.
     *
     * @return The custom data JSON.
     */
    public JSONObject getJsonCustomData() {
        return jsonCustomData;
    }

    /**
     * Not synced with the customData map; toJson writes only this object.
     */
    public void setJsonCustomData(JSONObject jsonCustomData) {
        this.jsonCustomData = jsonCustomData;
    }

    /**
     * Sets the custom data.
     *
     * @param customData The custom data map.
     */
    public void setCustomData(HashMap<String, String> customData) {
        // Does not update jsonCustomData, so toJson ignores these entries.
        this.customData = customData;
    }

    /**
     * Gets the inAppShow.
     *
     * @return InAppShow
     */
    public InAppShow getInAppShow() {
        return this.inAppShow;
    }

    /**
     * Sets the inApp show.
     *
     * @param inAppShow inApp show.
     */
    public void setInAppShow(InAppShow inAppShow) {
        this.inAppShow = inAppShow;
    }

    /**
     * Get the inApp filters.
     *
     * @return the inApp filters.
     */
    public InAppFilters getFilters() {
        return filters;
    }

    /**
     * Set the inApp filters.
     *
     * @param filters the inApp filters.
     */
    public void setFilters(InAppFilters filters) {
        this.filters = filters;
    }

    /**
     * Get the inApp name.
     *
     * @return the inApp name.
     */
    public String getName() {
        return name;
    }

    /**
     * Set the inApp name.
     *
     * @param name the inApp name.
     */
    public void setName(String name) {
        this.name = name;
    }

    public int getInAppVersion() {
        return inAppVersion;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(jsonCustomData != null ? jsonCustomData.toString() : null);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String raw = (String) in.readObject();
        if (raw != null) {
            try {
                jsonCustomData = new JSONObject(raw);
            } catch (JSONException e) {
                throw new InvalidObjectException(e.getMessage());
            }
        }
    }
}

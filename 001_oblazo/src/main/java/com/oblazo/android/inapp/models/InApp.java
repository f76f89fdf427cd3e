package com.oblazo.android.inapp.models;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable in-app model built from JSON. Each key is read only when present, so a missing key
 * keeps its default: 0, false or null, except name, which starts as "".
 */
public class InApp implements Serializable {

	private static final String CACHE_TTL = "cacheTtl";
	private static final String PROPERTIES = "properties";
	private static final String SHOW_ONCE = "showOnce";
	private static final String CREATION_DATE = "creationDate";
	private static final String EXPIRED_DATE = "expiredDate";
	private static final String SCHEMA = "schema";
	private static final String LAST_VERSION_ID = "lastVersionId";
	private static final String INAPPID = "inAppId";

	private int inAppId;
	private int lastVersionId;
	private boolean showOnce;
	private String cacheTtl;
	private InAppProperties properties;
	private String creationDate;
	private String expiredDate;
	private InAppSchema schema;
	private boolean silent;
	private static final String JSON_INAPP_ID = "inAppId";
	private static final String INAPP_VERSION = "inAppVersion";
	private static final String VERSION = "version";
	private static final String JSON_PROPERTIES = "properties";
	private static final String JSON_CUSTOM_DATA = "customData";
	private static final String JSON_INAPP_SHOW = "inAppShow";
	private static final String JSON_INAPP_FILTERS = "filters";
	private static final String JSON_INAPP_NAME = "name";
	/**
	 * Starts empty. The JSON constructor puts "version" first and then every customData entry, so
	 * a customData key named "version" overwrites it.
	 */
	private HashMap<String, String> customData = new HashMap<>();
	private JSONObject jsonCustomData;
	private InAppShow inAppShow;
	private InAppFilters filters;
	private String name = "";
	public static final String EXTRA_INAPP = "com.oblazo.android.EXTRA_INAPP";
	private int version = 0;

	/**
	 * Parses without a context, so filters are built with a null context; invalid JSON throws
	 * JSONException.
	 */
	public InApp(final String inApp) throws JSONException {
		this(null, new JSONObject(inApp));
	}

	public InApp(final Context context, final String inApp) throws JSONException {
		this(context, new JSONObject(inApp));
	}

	/**
	 * Instantiates a new Inapp model.
	 *
	 * @param inAppId       the in app id
	 * @param lastVersionId the last version id
	 * @param showOnce      the show once
	 * @param creationDate  the creation date
	 * @param expiredDate   the expired date
	 * @param properties    the properties
	 * @param cacheTtl      the cache ttl
	 * @param schema        the schema
	 * @param inAppShow     the inAppShow model
	 * @param customData    the customData
	 * @param version       the version
	 * @param name          the name
	 */
	public InApp(final int inAppId,
				     final int lastVersionId,
				     final boolean showOnce,
				     final String creationDate,
				     final String expiredDate,
				     final InAppProperties properties,
				     final String cacheTtl,
				     final InAppSchema schema,
				     final InAppShow inAppShow,
					 final HashMap<String, String> customData,
					 final int version,
					 final String name) {
		// Stores the given references as they are; the customData map is shared with the caller,
		// and filters and jsonCustomData stay null.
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
	 * Instantiates a new Inapp model.
	 *
	 * @param obj the json
	 * @throws JSONException the json exception
	 */
	public InApp(final Context context, final JSONObject obj) throws JSONException {
		// A null obj leaves every field at its default, so properties, schema and inAppShow stay
		// null.
		if (obj != null) {
			if (obj.has(INAPPID)) {
				inAppId = obj.getInt(INAPPID);
			}
			if (obj.has(LAST_VERSION_ID)) {
				lastVersionId = obj.getInt(LAST_VERSION_ID);
			}
			if (obj.has(CACHE_TTL)) {
				cacheTtl = obj.getString(CACHE_TTL);
			}
			if (obj.has(SCHEMA)) {
				// The raw value is passed on whatever its JSON type, unlike filters below.
				schema = new InAppSchema(obj.get(SCHEMA));
			}
			if (obj.has(PROPERTIES)) {
				properties = new InAppProperties(obj.get(PROPERTIES));
			}
			if (obj.has(SHOW_ONCE)) {
				showOnce = obj.getBoolean(SHOW_ONCE);
			}
			if (obj.has(CREATION_DATE)) {
				creationDate = obj.getString(CREATION_DATE);
			}
			if (obj.has(EXPIRED_DATE)) {
				expiredDate = obj.getString(EXPIRED_DATE);
			}
			// With a non-null obj, inAppShow is never null: an InAppShow built from "" stands in
			// when the key is missing.
			inAppShow = new InAppShow("");
			if(obj.has(JSON_INAPP_SHOW)){
				inAppShow = new InAppShow(obj.get(JSON_INAPP_SHOW).toString());
			}
			if (obj.has(VERSION)) {
				version = obj.getInt(VERSION);
				// The version is also kept as text in customData, e.g. version 3 gives {"version":
				// "3"}.
				customData.put(VERSION, String.valueOf(version));
			}
			if (obj.has(JSON_CUSTOM_DATA)){
				// Must be a JSON object; any other type throws JSONException and aborts the whole
				// parse.
				jsonCustomData = obj.getJSONObject(JSON_CUSTOM_DATA);
				for (Iterator<String> iter = jsonCustomData.keys(); iter.hasNext();) {
					String key = iter.next();
					// Values go into the map as strings; the original object stays available in
					// jsonCustomData.
					customData.put(key, jsonCustomData.getString(key));
				}
			}
			if (obj.has(JSON_INAPP_FILTERS)){
				// Filters may arrive as a JSON object or as a string holding one; any other type
				// leaves filters null.
				if (obj.get(JSON_INAPP_FILTERS) instanceof String){
					filters = new InAppFilters(context, new JSONObject(obj.getString(JSON_INAPP_FILTERS)));
				} else if (obj.get(JSON_INAPP_FILTERS) instanceof JSONObject) {
					filters = new InAppFilters(context, obj.getJSONObject(JSON_INAPP_FILTERS));
				}
			}
			if (obj.has(JSON_INAPP_NAME)) {
				name = obj.getString(JSON_INAPP_NAME);
			}
		}
	}

	/**
	 * Initialization in app model.
	 *
	 * @return the in app model
	 */
	public static InApp initialization() {
		// Returns a model whose properties, schema and inAppShow are non-null, or null only if one
		// of these constructors throws JSONException.
		InApp inAppModel = null;
		try {
			inAppModel = new InApp(null, new JSONObject());
			inAppModel.properties = new InAppProperties(new JSONObject());
			inAppModel.schema = new InAppSchema(new JSONObject());
			inAppModel.inAppShow = new InAppShow("");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return inAppModel;
	}

	/**
	 * Gets inApp id from json.
	 *
	 * @param json the json
	 * @return the inApp id from json
	 * @throws JSONException the json exception
	 */
	public static int getInAppIdFromJson(final JSONObject json) throws JSONException {
		// Returns 0 when the key is missing; a value that is not an integer throws JSONException.
		int inAppId = 0;
		if (json.has(INAPPID)) {
			inAppId = json.getInt(INAPPID);
		}
		return inAppId;
	}

	/**
	 * Gets the contentUrl from properties from json.
	 *
	 * @param json the json
	 * @return the contentUrl
	 * @throws JSONException the json exception
	 */
	public static String getPropertiesFromJson(final JSONObject json) throws JSONException {
		// Returns null when there are no properties. Here "properties" must be a JSON object,
		// whereas the constructor accepts any value for it.
		String contentUrl = null;
		if (json.has(PROPERTIES)) {
			contentUrl = InAppProperties.getContentUrlFromJson(json.getJSONObject(PROPERTIES));
		}
		return contentUrl;
	}

	/**
	 * Override of the toString method.
	 *
	 * @return The InApp parsed as a string.
	 */
	@NonNull
	@Override
	public String toString() {
		// Returns "{}" if toJson throws a JSONException.
		JSONObject json = new JSONObject();
		try {
			json = toJson();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * To json model in json.
	 *
	 * @return the json
	 */
	public JSONObject toJson() throws JSONException {
		// schema and properties must be non-null here; they and filters are written as their string
		// forms, and filters is left out when null. Only jsonCustomData is written, so entries added
		// straight to the customData map, including the version copy, are not serialized.
		final JSONObject json = new JSONObject();
		try {
			json.put(INAPPID, inAppId);
			json.put(LAST_VERSION_ID, lastVersionId);
			json.put(SHOW_ONCE, showOnce);
			json.put(CACHE_TTL, cacheTtl);
			json.put(SCHEMA, schema.toString());
			json.put(PROPERTIES, properties.toString());
			json.put(CREATION_DATE, creationDate);
			json.put(EXPIRED_DATE, expiredDate);
			json.put(JSON_INAPP_SHOW, inAppShow);
			json.put(VERSION, version);
			json.put(JSON_CUSTOM_DATA, jsonCustomData);
			json.put(JSON_INAPP_FILTERS, filters != null ? filters.toString() : null);
			json.put(JSON_INAPP_NAME, name);
		} catch(JSONException e){
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Sets last version id.
	 *
	 * @param lastVersionId the last version id
	 */
	public void setLastVersionId(int lastVersionId) {
		this.lastVersionId = lastVersionId;
	}

	/**
	 * Sets show once.
	 *
	 * @param showOnce the show once
	 */
	public void setShowOnce(boolean showOnce) {
		this.showOnce = showOnce;
	}

	/**
	 * Sets properties.
	 *
	 * @param properties the properties
	 */
	public void setProperties(InAppProperties properties) {
		this.properties = properties;
	}

	/**
	 * Sets cache ttl.
	 *
	 * @param cacheTtl the cache ttl
	 */
	public void setCacheTtl(String cacheTtl) {
		this.cacheTtl = cacheTtl;
	}

	/**
	 * Sets schema.
	 *
	 * @param schema the schema
	 */
	public void setSchema(InAppSchema schema) {
		this.schema = schema;
	}

	/**
	 * Gets in app id.
	 *
	 * @return the in app id
	 */
	public int getInAppId() {
		return inAppId;
	}

	/**
	 * Sets in app id.
	 *
	 * @param inAppId the in app id
	 */
	public void setInAppId(final int inAppId) {
		this.inAppId = inAppId;
	}


	/**
	 * Gets version.
	 *
	 * @return the version
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * Sets version.
	 *
	 * @param version the version
	 */
	public void setVersion(final int version) {
		this.version = version;
	}

	/**
	 * Gets last version id.
	 *
	 * @return the last version id
	 */
	public int getLastVersionId() {
		return lastVersionId;
	}

	/**
	 * Gets show once.
	 *
	 * @return the show once
	 */
	public boolean isShowOnce() {
		return showOnce;
	}

	/**
	 * Gets properties.
	 *
	 * @return the properties
	 */
	public InAppProperties getProperties() {
		return properties;
	}

	/**
	 * Gets cache ttl.
	 *
	 * @return the cache ttl
	 */
	public String getCacheTtl() {
		return cacheTtl;
	}

	/**
	 * Sets creation date.
	 *
	 * @param creationDate the creation date
	 */
	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	/**
	 * Sets expired date.
	 *
	 * @param expiredDate the expired date
	 */
	public void setExpiredDate(String expiredDate) {
		this.expiredDate = expiredDate;
	}

	/**
	 * Gets schema.
	 *
	 * @return the schema
	 */
	public InAppSchema getSchema() {
		return schema;
	}

	/**
	 * Gets creation date.
	 *
	 * @return the creation date
	 */
	public String getCreationDate() {
		return creationDate;
	}

	/**
	 * Gets expired date.
	 *
	 * @return the expired date
	 */
	public String getExpiredDate() {
		return expiredDate;
	}

	/**
	 * Is silent boolean.
	 *
	 * @return the boolean
	 */
	public boolean isSilent() {
		return silent;
	}

	/**
	 * Get custom map.
	 *
	 * @return the hashmap
	 */
	public HashMap<String, String> getCustomData() {
		// Returns the live map, so changes to it change this model.
		return customData;
	}

	/**
	 * Get custom data.
	 *
	 * @return the JsonObject
	 */
	public JSONObject getJsonCustomData() {
		return jsonCustomData;
	}

	/**
	 * Set custom data.
	 *
	 * @param jsonCustomData set the data
	 */
	public void setJsonCustomData(final JSONObject jsonCustomData) {
		this.jsonCustomData = jsonCustomData;
	}

	/**
	 * Set custom map.
	 *
	 * @param customData set the map
	 */
	public void setCustomData(final HashMap<String, String> customData) {
		this.customData = customData;
	}

	/**
	 * Gets inapp show.
	 *
	 * @return the inapp show
	 */
	public InAppShow getInAppShow() {
		return inAppShow;
	}

	/**
	 * Sets InAppShow.
	 *
	 * @param inAppShow the inAppShow
	 */
	public void setInAppShow(final InAppShow inAppShow) {
		this.inAppShow = inAppShow;
	}

	/**
	 * Gets filter.
	 *
	 * @return the inapp filters
	 */
	public InAppFilters getFilters() {
		return filters;
	}

	/**
	 * Sets filters.
	 *
	 * @param filters the InAppFilters filters
	 */
	public void setFilters(final InAppFilters filters) {
		this.filters = filters;
	}

	/**
	 * Gets name.
	 *
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets name.
	 *
	 * @param name the name
	 */
	public void setName(String name) {
		this.name = name;
	}
}

package com.oblazo.commons.models;

import a.a.a.c.AppInfo;
import a.a.a.c.Intents;
import a.a.a.c.Strings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modelo de datos Acción base.
 */
public class BaseAction {

    /**
     * Las acciones que tienen asociadas.
     */
    public enum Type {
        /**
         * Each constant holds the wire string that toString writes to "type" and that the
         * constructor reads back.
         */
        APP("app"),
        URL("url"),
        CALL("call"),
        MARKET("market"),
        SHARE("share"),
        NOACTION("no_action"),

        WALLET("wallet");

        private final String type;

        Type(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return this.type;
        }
    }

    /**
     * These must match the Type strings; the constructor's switch needs compile-time constants, so
     * Type.toString() cannot be used there.
     */
    private static final String TYPE_APP = "app";
    private static final String TYPE_URL = "url";
    private static final String TYPE_CALL = "call";
    private static final String TYPE_MARKET = "market";
    private static final String TYPE_SHARE = "share";
    private static final String TYPE_NO_ACTION = "no_action";
    private static final String TYPE_WALLET = "wallet";
    private static final String DESTROY = "destroy";
    private static final String TOPICS = "topics";
    private static final String TYPE = "type";
    private boolean destroy;
    private String[] topics;
    private Type type;
    private String app;
    private String url;
    private String call;
    private String market;
    private String share;
    private String no_action;
    private String wallet;
    /**
     * Constructor de la clase
     *
     * @param actionObject
     * @throws JSONException
     */
    public BaseAction(Object actionObject) {
        // A null argument leaves every field at its default, so type stays null.
        if (actionObject != null) {
            try {
            JSONObject actionJSON;
            // Accepts either JSON text or an already parsed JSONObject; any other object fails the
            // cast with ClassCastException.
            if (actionObject instanceof String) {
                actionJSON = new JSONObject((String) actionObject);
            } else {
                actionJSON = (JSONObject) actionObject;
            }

            if (actionJSON.has(DESTROY)) {
                this.destroy = actionJSON.getBoolean(DESTROY);
            }
            if (actionJSON.has(TOPICS)) {
                Object topics = actionJSON.get(TOPICS);
                JSONArray arr;
                // "topics" may be a JSON array, a string holding a JSON array, or one plain
                // string. For example, "news" becomes ["news"] and "[\"a\",\"b\"]" becomes two
                // topics. Only a leading "[" picks the array branch.
                if (topics instanceof String) {
                    if (((String) topics).startsWith("[")) {
                        arr = new JSONArray((String) topics);
                    } else {
                        // Un único topic se envuelve en un array
                        arr = new JSONArray().put(topics);
                    }
                } else {
                    arr = (JSONArray) topics;
                }
                if (arr != null) {
                    this.topics = new String[arr.length()];
                    for (int i = 0; i < arr.length(); i++) {
                        this.topics[i] = arr.getString(i);
                    }
                }
            }
            // "app" and any unknown value both map to APP; when "type" is absent, type stays null.
            if (actionJSON.has(TYPE)) {
                String aType = actionJSON.getString(TYPE);
                switch (aType) {
                    case TYPE_URL:
                        this.type = Type.URL;
                        break;
                    case TYPE_CALL:
                        this.type = Type.CALL;
                        break;
                    case TYPE_MARKET:
                        this.type = Type.MARKET;
                        break;
                    case TYPE_SHARE:
                        this.type = Type.SHARE;
                        break;
                    case TYPE_NO_ACTION:
                        this.type = Type.NOACTION;
                        break;
                    case TYPE_WALLET:
                        this.type = Type.WALLET;
                        break;
                    case TYPE_APP:
                    default:
                        this.type = Type.APP;
                        break;
                }
            }
            // Every payload field is read whatever the type is, but toString writes back only the
            // one matching the type.
            if (actionJSON.has(TYPE_APP)) {
                this.app = actionJSON.getString(TYPE_APP);
            }
            if (actionJSON.has(TYPE_URL)) {
                this.url = actionJSON.getString(TYPE_URL);
            }
            if (actionJSON.has(TYPE_CALL)) {
                this.call = actionJSON.getString(TYPE_CALL);
            }
            if (actionJSON.has(TYPE_MARKET)) {
                this.market = actionJSON.getString(TYPE_MARKET);
            }
            if (actionJSON.has(TYPE_SHARE)) {
                this.share = actionJSON.getString(TYPE_SHARE);
            }
            if (actionJSON.has(TYPE_NO_ACTION)) {
                this.no_action = actionJSON.getString(TYPE_NO_ACTION);
            }
            if (actionJSON.has(TYPE_WALLET)) {
                this.wallet = actionJSON.getString(TYPE_WALLET);
            }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Método que devuelve el objeto en formato String
     *
     * @return objeto notifcación String
     */
    @Override
    public String toString() {
        JSONObject notJSON = new JSONObject();
        try {
            notJSON.put(DESTROY, this.destroy);
            if (this.topics != null) {
                // Topics are nested as a JSON array in string form, and the constructor's "["
                // branch parses them back.
                notJSON.put(TOPICS, topicsToString());
            }
            // The type is written only when it is set.
            if (this.type != null) {
                notJSON.put(TYPE, this.type.toString());
            }
            // Only the field named by the current type is serialized, so the other payload fields
            // are lost on a round trip.
            if (this.type == Type.APP) {
                notJSON.put(TYPE_APP, this.app);
            } else if (this.type == Type.CALL) {
                notJSON.put(TYPE_CALL, this.call);
            } else if (this.type == Type.MARKET) {
                notJSON.put(TYPE_MARKET, this.market);
            } else if (this.type == Type.SHARE) {
                notJSON.put(TYPE_SHARE, this.share);
            } else if (this.type == Type.URL) {
                notJSON.put(TYPE_URL, this.url);
            } else if (this.type == Type.NOACTION) {
                notJSON.put(TYPE_NO_ACTION, this.no_action);
            } else if (this.type == Type.WALLET) {
                notJSON.put(TYPE_WALLET, this.wallet);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return notJSON.toString();
    }

    /**
     * Método para pasar a JSONArray en String el array de topics
     *
     * @return array en String
     */
    public String topicsToString() {
        JSONArray array = new JSONArray();
        // Requires topics to be non-null; toString checks this before calling.
        for (String topic : topics) {
            array.put(topic);
        }
        return array.toString();
    }

    /**
     * Método que indica si se destruye a la interacción
     *
     * @return Indica si destruye
     */
    public boolean isDestroy() {
        return this.destroy;
    }

    /**
     * Método que devuelve la lista de topics
     *
     * @return Lista de topics
     */
    public String[] getTopics() {
        return this.topics;
    }

    /**
     * Obtener el tipo de la acción
     *
     * @return Enum Tipo de la acción
     */
    public Type getType() {
        return this.type;
    }

    /**
     * Obtener la app de la acción
     *
     * @return Nombre de la app
     */
    public String getApp() {
        return this.app;
    }

    /**
     * Obtener la url de la acción
     *
     * @return String de la url
     */
    public String getUrl() {
        return this.url;
    }

    /**
     * Obtener el número de la acción call
     *
     * @return String del número de teléfono
     */
    public String getCall() {
        return this.call;
    }

    /**
     * Obtener la url de la acción market
     *
     * @return String de la url del market
     */
    public String getMarket() {
        return this.market;
    }

    /**
     * Obtener el texto de la acción share
     *
     * @return String de la acción share
     */
    public String getShare() {
        return this.share;
    }

    /**
     * Obtener el no_action
     *
     * @return String de la acción no_action
     */
    public String getNo_action() {
        return this.no_action;
    }

    /**
     * Construye el intent asociado a la acción.
     * @param context contexto de la aplicación.
     * @return Intent de la acción o null.
     */
    public Intent getIntent(Context context) {
        // Stays null for NOACTION and for a URL action whose url is not valid.
        Intent intent = null;
        if (this.getType() == null) {
            return null;
        }
        switch (this.getType()) {
            case APP:
                String activityName = null;
                // The activity name comes from AppInfo first, then from the "oblazo.activity"
                // manifest meta-data. A missing package or a missing meta-data bundle leaves it
                // null.
                if (AppInfo.getActivityName(context) != null) {
                    activityName = AppInfo.getActivityName(context);
                } else {
                    try {
                        activityName = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("oblazo.activity");
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                if (getApp() != null && getApp().matches("^[A-Za-z0-9]*+\\:\\/\\/.*")) {
                    intent = Intents.createUriIntent(getApp());
                } else {
                    intent = Intents.createAppIntent(context, activityName);
                }
                break;
            case URL:
                if (Strings.isValid(getUrl())) {
                    intent = Intents.createUriIntent(getUrl());
                }
                break;
            case CALL:
                intent = Intents.createCallIntent(getCall());
                break;
            case MARKET:
                intent = Intents.createMarketIntent(context, getMarket());
                // When the market value is valid, a plain URI intent built from it replaces the
                // market intent.
                if (Strings.isValid(getMarket())) {
                    intent = Intents.createUriIntent(getMarket());
                }
                break;
            case SHARE:
                intent = Intents.createShareIntent(context, getShare());
                break;
            case WALLET:
                intent = Intents.createWalletIntent(context, this.wallet);
                break;
        }
        return intent;
    }

}

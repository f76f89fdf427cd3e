/*
 * Turns a JSON action, given as a string or a JSONObject, into a destroy flag, an optional list of
 * topics, an action Type and one payload string per type, and turns it back into JSON with toJson.
 * getIntent then builds the Android Intent for the chosen type through IntentUtils. For the types
 * that open an activity, the target comes from createActivityName, which tries a stored preference
 * first and then manifest metadata.
 */
package com.oblazo.android.commons.models;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.oblazo.android.commons.utils.AppUtils;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.IntentUtils;
import com.oblazo.android.commons.utils.URLUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase encargada de definir el tipo de acción a realizar.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class CoreAction {

    // Each TYPE_* string has two uses: it is the wire value of the "type" key, and it is also the
    // JSON key that holds that type's payload.
    private static final String DESTROY = "destroy";
    private static final String TOPICS = "topics";

    private static final String TYPE = "type";
    private static final String TYPE_APP = "app";
    private static final String TYPE_URL = "url";
    private static final String TYPE_WEBVIEW = "webview";
    private static final String TYPE_CALL = "call";
    private static final String TYPE_MARKET = "market";
    private static final String TYPE_SHARE = "share";
    private static final String TYPE_NO_ACTION = "no_action";
    private static final String TYPE_WALLET = "wallet";

    // Defaults to true, and only an explicit falsy value in the input clears it.
    private boolean destroy = true;
    private String[] topics;
    /**
     * Tipo de la acción
     */
    private CoreAction.Type type = CoreAction.Type.APP;
    private String app;
    private String url;
    private String webview;
    private String call;
    private String market;
    /**
     * Mensaje a compartir
     */
    private String share;
    private String no_action;
    private String wallet;

    // A null argument leaves every default in place. A String is parsed as JSON, and any other
    // object is cast to JSONObject. A malformed string throws JSONException before any field is
    // set.
    public CoreAction(Object obj) throws JSONException {
        JSONObject data;
        if (obj != null) {
            if (obj instanceof String) {
                data = new JSONObject((String) obj);
            } else {
                data = (JSONObject) obj;
            }
            if (data.has(DESTROY)) {
                // Boolean.parseBoolean is true only for "true" in any case, so a string such as
                // "yes" or "0" clears destroy while "TRUE" keeps it. An integer 1 keeps it, and a
                // non-integer number such as 0.0 falls through all three tests and also keeps it.
                if (data.get(DESTROY) instanceof Boolean && !data.getBoolean(DESTROY) ||
                    (data.get(DESTROY) instanceof String && !Boolean.parseBoolean(data.getString(DESTROY))) ||
                    (data.get(DESTROY) instanceof Integer && data.getInt(DESTROY) == 0)) {
                    this.destroy = false;
                }
            }
            if (data.has(TOPICS)) {
                JSONArray dataTopics = null;
                // A string that starts with "[" is parsed as a JSON array, which is how toJson
                // writes topics back out. Any other string becomes a single topic, so "news" gives
                // the array ["news"].
                if (data.get(TOPICS) instanceof String) {
                    String d = (String) data.get(TOPICS);
                    if (d.startsWith("[")) {
                        dataTopics = new JSONArray(d);
                    } else {
                        dataTopics = new JSONArray("[\"" + d + "\"]");
                    }
                } else {
                    dataTopics = (JSONArray) data.get(TOPICS);
                }
                if (dataTopics != null) {
                    topics = new String[dataTopics.length()];
                    for (int i = 0; i < dataTopics.length(); i++) {
                        topics[i] = dataTopics.getString(i);
                    }
                }
            }
            if (data.has(TYPE)) {
                String type = data.getString(TYPE);
                // An unrecognised type string falls back to APP. When the key is absent, the field
                // keeps its APP default.
                switch (type) {
                    case CoreAction.TYPE_APP:
                        this.type = CoreAction.Type.APP;
                        break;
                    case CoreAction.TYPE_URL:
                        this.type = CoreAction.Type.URL;
                        break;
                    case CoreAction.TYPE_CALL:
                        this.type = CoreAction.Type.CALL;
                        break;
                    case CoreAction.TYPE_WEBVIEW:
                        this.type = CoreAction.Type.WEBVIEW;
                        break;
                    case CoreAction.TYPE_MARKET:
                        this.type = CoreAction.Type.MARKET;
                        break;
                    case CoreAction.TYPE_SHARE:
                        this.type = CoreAction.Type.SHARE;
                        break;
                    case CoreAction.TYPE_NO_ACTION:
                        this.type = CoreAction.Type.NOACTION;
                        break;
                    case CoreAction.TYPE_WALLET:
                        this.type = CoreAction.Type.WALLET;
                        break;
                    default:
                        this.type = CoreAction.Type.APP;
                        break;
                }
            }
            // Every payload key is read whatever the type, so one action can hold several
            // payloads. Only the payload matching type is used later by toJson and getIntent.
            if (data.has(TYPE_APP)) {
                app = data.getString(TYPE_APP);
            }
            if (data.has(TYPE_URL)) {
                url = data.getString(TYPE_URL);
            }
            if (data.has(TYPE_WEBVIEW)) {
                webview = data.getString(TYPE_WEBVIEW);
            }
            if (data.has(TYPE_CALL)) {
                call = data.getString(TYPE_CALL);
            }
            if (data.has(TYPE_MARKET)) {
                market = data.getString(TYPE_MARKET);
            }
            if (data.has(TYPE_SHARE)) {
                share = data.getString(TYPE_SHARE);
            }
            if (data.has(TYPE_NO_ACTION)) {
                no_action = data.getString(TYPE_NO_ACTION);
            }
            if (data.has(TYPE_WALLET)) {
                wallet = data.getString(TYPE_WALLET);
            }
        }
        else{
            this.type = Type.APP;
        }
    }

    // Returns null when there is no stored default and no "oblazo.activity" metadata. A
    // NullPointerException during the metadata lookup is printed, and the method also returns null
    // in that case.
    private String createActivityName(Context context) {
        String activity = null;

        // A stored default activity takes precedence over the "oblazo.activity" manifest
        // metadata.
        if (CorePreferenceUtils.getDefaultActivity(context) != null) {
            activity = CorePreferenceUtils.getDefaultActivity(context);
        } else {
            try {
                Bundle metada = AppUtils.INSTANCE.getAppMetada(context);
                if (metada != null) {
                    activity = metada.getString("oblazo.activity");
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        return activity;
    }

    // Writes destroy and type, topics only when present, and then only the payload for the current
    // type. For example, a URL action that also carries an app value produces
    // {"destroy":true,"type":"url","url":...}, and the app value is dropped.
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(CoreAction.DESTROY, destroy);
            if (topics != null) {
                // Topics are stored as a JSON-array string rather than a nested array; the
                // constructor's "[" check turns it back into a list.
                obj.put(CoreAction.TOPICS, this.topicsToString());
            }
            // Type.toString returns the lowercase wire value, so the constructor's switch maps it
            // back to the same constant.
            obj.put(CoreAction.TYPE, type.toString());
            if (type == Type.APP) {
                obj.put(CoreAction.TYPE_APP, app);
            } else if (type == Type.CALL) {
                obj.put(CoreAction.TYPE_CALL, call);
            } else if (type == Type.MARKET) {
                obj.put(CoreAction.TYPE_MARKET, market);
            } else if (type == Type.SHARE) {
                obj.put(CoreAction.TYPE_SHARE, share);
            } else if (type == Type.URL) {
                obj.put(CoreAction.TYPE_URL, url);
            } else if (type == Type.WEBVIEW) {
                obj.put(CoreAction.TYPE_WEBVIEW, webview);
            } else if (type == Type.NOACTION) {
                obj.put(CoreAction.TYPE_NO_ACTION, no_action);
            } else if (type == Type.WALLET) {
                obj.put(CoreAction.TYPE_WALLET, wallet);
            }
        } catch (JSONException e) {
            // A JSONException is only printed, and the partly filled object is still returned.
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public String toString() {
        return this.toJson().toString();
    }

    // Expects topics to be non-null, because iterating a null array throws NullPointerException;
    // toJson checks for null before calling this.
    public String topicsToString() {
        JSONArray aux = new JSONArray();
        for (String item : topics) {
            aux.put(item);
        }
        return aux.toString();
    }

    public boolean isDestroy() {
        return destroy;
    }

    public String[] getTopics() {
        return topics;
    }

    public Type getType() {
        return type;
    }

    public String getApp() {
        return app;
    }

    public String getUrl() {
        return url;
    }

    public String getWebview() {
        return webview;
    }

    public String getCall() {
        return call;
    }

    public String getMarket() {
        return market;
    }

    public String getShare() {
        return share;
    }

    public String getNo_action() {
        return no_action;
    }

    // The activity name is resolved before the switch, even for types that never use it. The
    // result is null for NOACTION, for a URL that fails isValidURL, and for a webview value
    // without a scheme.
    public Intent getIntent(Context context) {
        String activity = createActivityName(context);

        switch (type) {
            case APP:
                if (app != null && app.matches("^[A-Za-z0-9]*+\\:\\/\\/.*")) {
                    return IntentUtils.getOpenURLIntent(app);
                } else {
                    return IntentUtils.getAppIntent(context, activity);
                }
            case URL:
                if (URLUtils.INSTANCE.isValidURL(url)) {
                    return IntentUtils.getOpenURLIntent(url);
                }
                break;
            case CALL:
                return IntentUtils.getCallIntent(call);
            case MARKET:
                // A market value that passes isValidURL replaces the market intent with a plain
                // URL intent.
                Intent intent = IntentUtils.getMarketIntent(context, market);
                if (URLUtils.INSTANCE.isValidURL(market)) {
                    intent = IntentUtils.getOpenURLIntent(market);
                }
                return intent;
            case SHARE:
                return IntentUtils.getShareIntent(context, share);
            case WEBVIEW:
                if (webview != null && webview.matches("^[A-Za-z0-9]*+\\:\\/\\/.*")) {
                    // Only the scheme check uses the webview value. The intent itself targets the
                    // resolved activity, just as for APP.
                    return IntentUtils.getAppIntent(context, activity);
                }
                break;
            case WALLET:
                return IntentUtils.getWalletIntent(context, wallet);
            default:
            // default is placed together with NOACTION, so any unhandled type also leaves the
            // switch and returns null.
            case NOACTION:
                break;
        }

        return null;
    }

    // Each constant keeps its wire string, and toString returns that string instead of the
    // constant name, so NOACTION prints as "no_action".
    public enum Type {
        APP(CoreAction.TYPE_APP),
        URL(CoreAction.TYPE_URL),
        WEBVIEW(CoreAction.TYPE_WEBVIEW),
        CALL(CoreAction.TYPE_CALL),
        MARKET(CoreAction.TYPE_MARKET),
        SHARE(CoreAction.TYPE_SHARE),
        NOACTION(CoreAction.TYPE_NO_ACTION),
        WALLET(CoreAction.TYPE_WALLET);

        private final String type;

        Type(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return this.type;
        }
    }
}

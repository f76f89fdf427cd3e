/*
 * Models a notification action read from JSON, given either as text or as a JSONObject, and turns
 * it into an Android Intent. The constructor fills destroy, topics, type and every per-type
 * payload field it finds. toString writes back destroy, topics, type and only the payload that
 * matches type, in a form the constructor can read again. getIntent switches on type and builds
 * the Intent through IntentUtils; for the APP case it draws on PreferenceUtils and the app's
 * manifest meta-data.
 */
package com.oblazo.android.commons.models;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.oblazo.android.commons.utils.IntentUtils;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.commons.utils.URLUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseAction {
    /**
     * Each constant carries its wire name. toString returns that name, and serialization writes it
     * under the "type" key.
     */
    public enum Type {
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

    private static final String TOPICS = "topics";

    private static final String DESTROY = "destroy";
    private static final String TYPE = "type";

    /**
     * The switch labels below need compile-time constant strings, so the Type names are repeated
     * here. The same strings also serve as payload keys; for example, a URL action keeps its
     * address under "url".
     */
    private static final String TYPE_APP = "app";
    private static final String TYPE_URL = "url";
    private static final String TYPE_CALL = "call";
    private static final String TYPE_MARKET = "market";
    private static final String TYPE_SHARE = "share";
    private static final String TYPE_NO_ACTION = "no_action";
    private static final String TYPE_WALLET = "wallet";

    /**
     * Defaults to true; only an explicit false-like value in the JSON clears it.
     */
    private boolean destroy = true;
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
     * Accepts a JSON string or a JSONObject; any other non-null type throws ClassCastException. A
     * null argument yields type APP, destroy true and all payload fields null.
     */
    public BaseAction(Object jsonAction) throws JSONException {
        if (jsonAction != null) {
            JSONObject object = jsonAction instanceof String ? new JSONObject((String) jsonAction) : (JSONObject) jsonAction;
            if (object.has(DESTROY)) {
                // destroy is cleared by boolean false, by integer 0, or by any string other than
                // "true" in any case, so "no" also clears it. By contrast, 1 or "TRUE" keep it
                // true.
                if ((object.get(DESTROY) instanceof Boolean && !object.getBoolean(DESTROY))
                        || (object.get(DESTROY) instanceof String && !Boolean.parseBoolean(object.getString(DESTROY)))
                        || (object.get(DESTROY) instanceof Integer && object.getInt(DESTROY) == 0)) {
                    destroy = false;
                }
            }
            if (object.has(TOPICS)) {
                JSONArray array = null;
                Object objectTopics = object.get(TOPICS);
                // A string starting with "[" is parsed as a JSON array, and any other string
                // becomes a one-element array, e.g. "news" gives ["news"]. Values that are neither
                // a string nor an array throw ClassCastException.
                if (objectTopics instanceof String) {
                    if (((String) objectTopics).startsWith("["))
                        array = new JSONArray((String) objectTopics);
                    else
                        array = new JSONArray("[\"" + objectTopics + "\"]");
                } else {
                    array = (JSONArray) objectTopics;
                }
                if (array != null) {
                    topics = new String[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        topics[i] = array.getString(i);
                    }

                }
            }

            // An absent "type" key leaves type null, which makes getIntent return null. An unknown
            // value such as "video" falls back to APP.
            if (object.has(TYPE)) {
                String typeString = object.getString(TYPE);
                switch (typeString) {
                    case TYPE_URL:
                        type = Type.URL;
                        break;
                    case TYPE_APP:
                        type = Type.APP;
                        break;
                    case TYPE_CALL:
                        type = Type.CALL;
                        break;
                    case TYPE_MARKET:
                        type = Type.MARKET;
                        break;
                    case TYPE_SHARE:
                        type = Type.SHARE;
                        break;
                    case TYPE_NO_ACTION:
                        type = Type.NOACTION;
                        break;
                    case TYPE_WALLET:
                        type = Type.WALLET;
                        break;
                    default:
                        type = Type.APP;
                }
            }

            // Payloads are read for every kind, not just the chosen type; getIntent uses only the
            // one that matches type.
            if (object.has(TYPE_APP)) {
                app = object.getString(TYPE_APP);
            }
            if (object.has(TYPE_URL)) {
                url = object.getString(TYPE_URL);
            }
            if (object.has(TYPE_CALL)) {
                call = object.getString(TYPE_CALL);
            }
            if (object.has(TYPE_MARKET)) {
                market = object.getString(TYPE_MARKET);
            }
            if (object.has(TYPE_SHARE)) {
                share = object.getString(TYPE_SHARE);
            }
            if (object.has(TYPE_NO_ACTION)) {
                no_action = object.getString(TYPE_NO_ACTION);
            }
            if (object.has(TYPE_WALLET)) {
                wallet = object.getString(TYPE_WALLET);
            }
        } else {
            type = Type.APP;
        }
    }

    @Override
    public String toString() {
        // Only the payload of the current type is written, and a null payload makes put drop its
        // key. Topics go out as JSON array text, which the constructor parses back because it
        // starts with "[".
        JSONObject object = new JSONObject();
        try {
            object.put(DESTROY, this.destroy);
            if (this.topics != null) {
                object.put(TOPICS, this.topicsToString());
            }
            if (type != null) {
                object.put(TYPE, type.toString());
            }
            if (type == Type.APP) {
                object.put(TYPE_APP, this.app);
            } else if (type == Type.CALL) {
                object.put(TYPE_CALL, this.call);
            } else if (type == Type.MARKET) {
                object.put(TYPE_MARKET, this.market);
            } else if (type == Type.SHARE) {
                object.put(TYPE_SHARE, this.share);
            } else if (type == Type.URL) {
                object.put(TYPE_URL, this.url);
            } else if (type == Type.NOACTION) {
                object.put(TYPE_NO_ACTION, this.no_action);
            } else if (type == Type.WALLET) {
                object.put(TYPE_WALLET, this.wallet);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Requires topics to be non-null; toString checks this before calling.
     */
    public String topicsToString() {
        JSONArray array = new JSONArray();
        for (String topic : topics) {
            array.put(topic);
        }
        return array.toString();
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

    /**
     * Returns null when type is absent, for NOACTION, and for URL when url is not a valid URL.
     */
    public Intent getIntent(Context context) {
        Intent intent = null;
        String defaultActivityName;
        if (type == null) {
            return null;
        }
        switch (type) {
            case CALL:
                intent = IntentUtils.getCallIntent(call);
                break;
            case APP:
                defaultActivityName = null;
                // A stored default activity takes precedence over the manifest meta-data entry
                // "oblazo.activity".
                if (PreferenceUtils.getDefaultActivity(context) != null) {
                    defaultActivityName = PreferenceUtils.getDefaultActivity(context);
                } else {
                    // When the manifest has no meta-data, the bundle is null. The caught
                    // NullPointerException, like a missing package, leaves defaultActivityName
                    // null.
                    try {
                        Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                        defaultActivityName = bundle.getString("oblazo.activity");
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                if (app != null && app.matches("^[A-Za-z0-9]*+\\:\\/\\/.*")) {
                    intent = IntentUtils.getOpenURLIntent(app);
                } else {
                    intent = IntentUtils.getAppIntent(context, defaultActivityName);
                }
                break;
            case URL:
                if (URLUtils.isValidURL(url)) {
                    intent = IntentUtils.getOpenURLIntent(url);
                }
                break;
            case SHARE:
                intent = IntentUtils.getShareIntent(context, share);
                break;
            case MARKET:
                // The market intent is built first and then replaced by a plain URL intent when
                // market holds a valid URL.
                intent = IntentUtils.getMarketIntent(context, market);
                if (URLUtils.isValidURL(market)) {
                    intent = IntentUtils.getOpenURLIntent(market);
                }
                break;
            case WALLET:
                intent = IntentUtils.getWalletIntent(context, wallet);
                break;
        }
        return intent;
    }
}

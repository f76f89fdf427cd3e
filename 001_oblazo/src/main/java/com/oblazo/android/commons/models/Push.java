/*
 * Parses a push message from JSON text or a JSONObject into typed fields, and toString writes it
 * back as JSON. The constructor stops early when appKey is missing. Otherwise it reads each
 * optional key, builds a PushAction and a PushButton array from the action and button data, and
 * resolves the layout. Only when a Context is supplied does it fill securedData, decrypting it
 * through SecretDataUtils when a securedKey accompanies it. Every constructor overload funnels
 * into the Context/JSONObject one, passing a null context for the forms without one.
 */
package com.oblazo.android.commons.models;

import android.content.Context;

import com.oblazo.android.commons.utils.SecretDataUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Push {
    public static final String EXTRA_PUSH = "com.oblazo.android.EXTRA_PUSH";
    private static final String ID = "id";
    private static final String APP_KEY = "appKey";
    private static final String TITLE = "title";
    private static final String BODY = "body";
    private static final String ICON = "icon";
    private static final String IMAGE = "image";
    private static final String GIF = "gif";
    private static final String LAYOUT = "layout";
    private static final String DATA = "data";
    private static final String SILENT = "silent";
    private static final String SECUREDDATA = "securedData";
    private static final String SECUREDKEY = "securedKey";
    private static final String ISDISPOSABLE = "isDisposable";
    private static final String SENDING_ID = "sendingId";
    private static final String JOURNEY_STATE_ID = "journeyStateId";
    private static final String CAMPAIGN_ID = "campaignId";
    private static final String PUSH_ID = "pushId";
    private static final String ACTION = "action";
    private static final String BUTTONS = "buttons";

    private int id;
    private String appKey;
    private String title;
    private String body;
    private String icon;
    private String image;
    private String[] gif;
    /**
     * Stays true unless the JSON sets it, including when appKey is missing.
     */
    private boolean isDisposable = true;
    private PushAction action;
    private PushButton[] buttons;
    private Layout layout;
    private String data;
    private boolean silent;
    private String securedData;
    private String sendingId;
    private String campaignId;
    private int pushId;
    private int journeyStateId;

    public Push(String messagePush) throws JSONException {
        this(new JSONObject(messagePush));
    }

    public Push(Context context, String messagePush) throws JSONException {
        this(context, new JSONObject(messagePush));
    }

    public Push(JSONObject json) throws JSONException {
        this(null, json);
    }

    /**
     * A null json, or one without appKey, leaves every field at its default: action and layout
     * null, isDisposable true, silent false.
     */
    public Push(Context context, JSONObject json) throws JSONException {
        if (json != null) {
            if (!json.has(APP_KEY)) {
                //Message without appkey
                return;
            }
            this.appKey = json.getString(APP_KEY);
            if (json.has(ID)) {
                // Both id and pushId take the "id" value, but a "pushId" key read later overrides
                // pushId alone. For example, {"id":5,"pushId":9} ends with id 5 and pushId 9.
                this.id = json.getInt(ID);
                this.pushId = json.getInt(ID);
            }

            if (json.has(TITLE)) {
                this.title = json.getString(TITLE);
            }
            if (json.has(BODY)) {
                this.body = json.getString(BODY);
            }
            if (json.has(ICON)) {
                this.icon = json.getString(ICON);
            }
            if (json.has(IMAGE)) {
                this.image = json.getString(IMAGE);
            }
            if (json.has(ISDISPOSABLE)){
                this.isDisposable = json.getBoolean(ISDISPOSABLE);
            }

            if (json.has(GIF)) {
                JSONArray array = null;
                Object objectGif = json.get(GIF);
                // A string starting with "[" is parsed as an array, and any other string is
                // wrapped as a single entry, e.g. "a.gif" becomes ["a.gif"]. Values that are
                // neither a string nor an array throw ClassCastException.
                if (objectGif instanceof String) {
                    if (((String) objectGif).startsWith("["))
                        array = new JSONArray((String) objectGif);
                    else
                        array = new JSONArray().put(objectGif);
                } else {
                    array = (JSONArray) objectGif;
                }
                if (array != null) {
                    this.gif = new String[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        this.gif[i] = array.getString(i);
                    }
                }
            }

            // Whenever appKey is present an action is built, from null when the key is absent, so
            // getAction is non-null for such messages.
            if (json.has(ACTION)) {
                this.action = new PushAction(json.get(ACTION));
            } else {
                this.action = new PushAction(null);
            }

            if (json.has(BUTTONS)) {
                JSONArray jsonArrayButtons = null;
                Object object = json.get(BUTTONS);
                // Unlike gif, a string value here must be JSON array text, or JSONArray throws.
                // Each element, string or object, is handed to PushButton, keeping the array
                // order.
                if (object instanceof String) {
                    jsonArrayButtons = new JSONArray((String) object);
                } else {
                    jsonArrayButtons = (JSONArray) object;
                }
                if (jsonArrayButtons != null) {
                    this.buttons = new PushButton[jsonArrayButtons.length()];
                    for (int i = 0; i < jsonArrayButtons.length(); i++) {
                        this.buttons[i] = new PushButton(jsonArrayButtons.get(i));
                    }
                }
            }

            // Starts from layout_native so that a missing key keeps the default.
            this.layout = Layout.layout_native;
            if (json.has(LAYOUT)) {
                this.layout = parseLayout(json.getString(LAYOUT));
            }

            if (json.has(DATA)) {
                this.data = json.getString(DATA);
            }

            // silent is true for boolean true, the string "true" in any case, or a nonzero integer
            // such as 1. It is false for 0, "yes", any other type, or a missing key.
            if (json.has(SILENT) && ((json.get(SILENT) instanceof Boolean && json.getBoolean(SILENT))
                    || (json.get(SILENT) instanceof String && Boolean.parseBoolean(json.getString(SILENT)))
                    || (json.get(SILENT) instanceof Integer && json.getInt(SILENT) != 0))) {
                this.silent = true;
            } else {
                this.silent = false;
            }

            // Without a context, securedData stays null even when present, so the context-free
            // constructors never fill it. With a securedKey, the value is decrypted using the
            // private key obtained from the context; otherwise it is taken as is.
            if (json.has(SECUREDDATA) && context != null) {
                if (json.has(SECUREDKEY)) {
                    this.securedData = new SecretDataUtils().decryptPush(new SecretDataUtils().getPrivateKey(context), json.getString(SECUREDKEY), json.getString(SECUREDDATA));
                } else {
                    this.securedData = json.getString(SECUREDDATA);
                }
            }

            if (json.has(SENDING_ID)) {
                this.sendingId = json.getString(SENDING_ID);
            }
            if (json.has(CAMPAIGN_ID)) {
                this.campaignId = json.getString(CAMPAIGN_ID);
            }
            if (json.has(PUSH_ID)) {
                this.pushId = json.getInt(PUSH_ID);
            }

            // The null check keeps getInt from throwing on an explicit JSON null; journeyStateId
            // then stays 0.
            if (json.has(JOURNEY_STATE_ID) && !json.isNull(JOURNEY_STATE_ID)) {
                this.journeyStateId = json.getInt(JOURNEY_STATE_ID);
            }
        }
    }

    /**
     * Matches the exact, case-sensitive enum name: "full_width" gives full_width, while
     * "FULL_WIDTH" or "grid" give layout_native.
     */
    private Layout parseLayout(String layoutName) {
        if (Layout.half_width.name().equals(layoutName)) {
            return Layout.half_width;
        }
        if (Layout.full_width.name().equals(layoutName)) {
            return Layout.full_width;
        }
        if (Layout.custom.name().equals(layoutName)) {
            return Layout.custom;
        }
        return Layout.layout_native;
    }

    @Override
    public String toString() {
        // Action and each button are written as JSON text strings rather than nested objects. The
        // buttons read back because the constructor hands string elements to PushButton. Null
        // strings, such as a missing title or securedData, are dropped by put.
        JSONObject object = new JSONObject();
        try {
            object.put(APP_KEY, this.appKey);
            object.put(ID, this.id);
            object.put(TITLE, this.title);
            object.put(BODY, this.body);
            object.put(ISDISPOSABLE, this.isDisposable);
            if (this.icon != null) {
                object.put(ICON, this.icon);
            }
            if (this.image != null) {
                object.put(IMAGE, this.image);
            }
            if (this.gif != null) {
                JSONArray array = new JSONArray();
                for (String g : this.gif) {
                    array = array.put(g);
                }
                object.put(GIF, array);
            }
            if (this.action != null) {
                object.put(ACTION, this.action.toString());
            }
            if (this.buttons != null) {
                JSONArray array = new JSONArray();
                for (PushButton button : this.buttons) {
                    array.put(button.toString());
                }
                object.put(BUTTONS, array);
            }
            // For a message built without appKey, layout is null, so this key is omitted.
            object.put(LAYOUT, this.layout);
            if (this.data != null) {
                object.put(DATA, this.data);
            }
            object.put(SILENT, this.silent);
            object.put(SECUREDDATA, this.securedData);
            object.put(SENDING_ID, this.sendingId);
            object.put(CAMPAIGN_ID, this.campaignId);
            object.put(PUSH_ID, this.pushId);
            object.put(JOURNEY_STATE_ID, this.journeyStateId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public int getId() {
        return id;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getIcon() {
        return icon;
    }

    public String getImage() {
        return image;
    }

    public String[] getGif() {
        return gif;
    }

    public boolean isDisposable() {
        return isDisposable;
    }

    public PushAction getAction() {
        return action;
    }

    public PushButton[] getButtons() {
        return buttons;
    }

    public Layout getLayout() {
        return layout;
    }

    public String getData() {
        return data;
    }

    public boolean isSilent() {
        return silent;
    }

    public String getSecuredData() {
        return securedData;
    }

    public String getSendingId() {
        return sendingId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public int getPushId() {
        return pushId;
    }

    public int getJourneyStateId() {
        return journeyStateId;
    }
}

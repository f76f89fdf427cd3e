/*
 * Turns a push message, given as JSON text or a JSONObject, into a model and writes it back as
 * JSON text. The constructor reads each known key only when it is present. It hands the action to
 * PushAction and each button to PushButton, and normalises gif into a string array. A message
 * without appKey keeps every field at its default, including a null layout. toString emits the
 * nested action and buttons as JSON strings, which both nested constructors accept, so its output
 * can be fed to Push(String) again.
 */
package com.oblazo.commons.models;

import a.a.a.c.SecureCipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modelo de datos push.
 */
public class Push {

    /**
     * Push extra.
     */
    public static final String EXTRA_PUSH = "com.oblazo.android.EXTRA_PUSH";

    /**
     * JSON keys read by the constructor and, except securedKey, written again by toString.
     */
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
    private static final String ACTION = "action";
    private static final String BUTTONS = "buttons";
    /**
     * Stays 0 when the message carries no id key.
     */
    private int id;
    private String appKey;
    private String title;
    private String body;
    private String icon;
    private String image;
    private String[] gif;
    private PushAction action;
    private PushButton[] buttons;
    private Layout layout;
    private String data;
    private boolean silent;
    /**
     * Holds the result of SecureCipher.decrypt when a securedKey came with the message, otherwise
     * the raw securedData value.
     */
    private String securedData;

    /**
     * Matches the layout name exactly and case-sensitively; null, unknown names and other casings
     * such as "HALF_WIDTH" all fall back to basic_native.
     */
    private Layout parseLayout(String layout) {
        if (Layout.half_width.name().equals(layout)) {
            return Layout.half_width;
        }
        if (Layout.full_width.name().equals(layout)) {
            return Layout.full_width;
        }
        if (Layout.custom.name().equals(layout)) {
            return Layout.custom;
        }
        return Layout.basic_native;
    }

    /**
     * Constructor de la clase a partir de un String JSON.
     *
     * @param objectPush Push.
     */
    public Push(final String objectPush) {
        // Parse errors in the text are not caught here and reach the caller.
        this(new JSONObject(objectPush));
    }

    /**
     * A null object leaves every field at its default, as a missing appKey does; type errors from
     * the getters are not caught and reach the caller.
     */
    public Push(final JSONObject objectPush) {
        JSONArray arr;
        if (objectPush != null) {
            // appKey is the one required key; returning here also skips the layout default, so
            // getLayout then returns null.
            if (!objectPush.has(APP_KEY)) {
                return;
            }
            this.appKey = objectPush.getString(APP_KEY);
            if (objectPush.has(ID)) {
                this.id = objectPush.getInt(ID);
            }
            if (objectPush.has(TITLE)) {
                this.title = objectPush.getString(TITLE);
            }
            if (objectPush.has(BODY)) {
                this.body = objectPush.getString(BODY);
            }
            if (objectPush.has(ICON)) {
                this.icon = objectPush.getString(ICON);
            }
            if (objectPush.has(IMAGE)) {
                this.image = objectPush.getString(IMAGE);
            }
            if (objectPush.has(GIF)) {
                // gif may be a JSON array, a string holding array text, or one plain string:
                // "a.gif" becomes ["a.gif"], while "[\"a.gif\",\"b.gif\"]" gives two entries.
                Object gif = objectPush.get(GIF);
                if (gif instanceof String) {
                    if (((String) gif).startsWith("[")) {
                        arr = new JSONArray((String) gif);
                    } else {
                        // Un único gif se envuelve en un array
                        arr = new JSONArray().put(gif);
                    }
                } else {
                    // Any value that is neither a string nor an array fails this cast.
                    arr = (JSONArray) gif;
                }
                if (arr != null) {
                    this.gif = new String[arr.length()];
                    for (int i = 0; i < arr.length(); i++) {
                        this.gif[i] = arr.getString(i);
                    }
                }
            }
            if (objectPush.has(ACTION)) {
                // The raw value is passed on, since BaseAction accepts either a JSONObject or its
                // text.
                this.action = new PushAction(objectPush.get(ACTION));
            }
            if (objectPush.has(BUTTONS)) {
                Object buttons = objectPush.get(BUTTONS);
                JSONArray arr2;
                // Unlike gif, a string here must hold array text; a single button is not wrapped.
                if (buttons instanceof String) {
                    arr2 = new JSONArray((String) buttons);
                } else {
                    arr2 = (JSONArray) buttons;
                }
                if (arr2 != null) {
                    this.buttons = new PushButton[arr2.length()];
                    for (int i = 0; i < arr2.length(); i++) {
                        // Each element may be an object or JSON text, matching the strings that
                        // toString writes.
                        this.buttons[i] = new PushButton(arr2.get(i));
                    }
                }
            }
            // Covers a missing layout key; parseLayout covers a present but unknown value.
            this.layout = Layout.basic_native;
            if (objectPush.has(LAYOUT)) {
                this.layout = parseLayout(objectPush.getString(LAYOUT));
            }
            if (objectPush.has(DATA)) {
                this.data = objectPush.getString(DATA);
            }
            // Only a real JSON boolean counts, so "silent": "true" given as a string leaves silent
            // false.
            if (objectPush.has(SILENT) && objectPush.get(SILENT) instanceof Boolean) {
                this.silent = objectPush.getBoolean(SILENT);
            } else {
                this.silent = false;
            }

            if (objectPush.has(SECUREDDATA)) {
                // The key is used for this one call and is not kept on the object.
                if(objectPush.has(SECUREDKEY)){
                    SecureCipher secureCipher = new SecureCipher();
                    this.securedData = secureCipher.decrypt(objectPush.getString(SECUREDKEY),objectPush.getString(SECUREDDATA));
                }else {
                    this.securedData = objectPush.getString(SECUREDDATA);
                }
            }
        }
    }

    /**
     * Método que devuelve el objeto en formato String
     *
     * @return objeto push String
     */
    @Override
    public String toString() {
        JSONObject objectPush = new JSONObject();
        // Both names refer to the same JSONObject, so writes through either land in one object.
        JSONObject objectPush2 = objectPush;
        try {
            // JSONObject.put with a null value removes the key, so an unset title or body is
            // simply absent from the output.
            objectPush2.put(APP_KEY, this.appKey);
            objectPush2.put(ID, this.id);
            objectPush2.put(TITLE, this.title);
            objectPush2.put(BODY, this.body);
            if (this.icon != null) {
                objectPush.put(ICON, this.icon);
            }
            if (this.image != null) {
                objectPush.put(IMAGE, this.image);
            }
            if (this.gif != null) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < this.gif.length; i++) {
                    array = array.put(this.gif[i]);
                }
                objectPush.put(GIF, array);
            }
            if (this.action != null) {
                // Nested as a JSON string rather than an object; on a later parse, PushAction
                // receives that string and parses it.
                objectPush.put(ACTION, this.action.toString());
            }
            if (this.buttons != null) {
                JSONArray array = new JSONArray();
                for (PushButton button : buttons) {
                    // Each button goes in as its own JSON text, which the constructor turns back
                    // into a PushButton.
                    array.put(button.toString());
                }
                objectPush.put(BUTTONS, array);
            }

            // A null layout, left when appKey was missing, is dropped here like any other null
            // value.
            objectPush.put(LAYOUT, this.layout);
            if (this.data != null) {
                objectPush.put(DATA, this.data);
            }
            objectPush.put(SILENT, this.silent);
            // Writes the already decrypted text without securedKey, so parsing this output again
            // keeps it unchanged through the branch without a key.
            objectPush.put(SECUREDDATA, this.securedData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objectPush.toString();
    }

    /**
     * Método que devuelve el id.
     *
     * @return Id.
     */
    public int getId() {
        return this.id;
    }

    /**
     * Método que devuelve la app.
     *
     * @return App key.
     */
    public String getAppKey() {
        return this.appKey;
    }

    /**
     * Método que devuelve el título.
     *
     * @return Título.
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * Método que devuelve el cuerpo del mensaje.
     *
     * @return Body.
     */
    public String getBody() {
        return this.body;
    }

    /**
     * Método que devuelve el icon.
     *
     * @return Icon.
     */
    public String getIcon() {
        return this.icon;
    }

    /**
     * Método que devuelve el valor de la imagen.
     *
     * @return Imagen.
     */
    public String getImage() {
        return this.image;
    }

    /**
     * Devuelve listado de GIF.
     *
     * @return Array de GIF
     */
    public String[] getGif() {
        // Returns the field itself, so changes made by a caller alter this push.
        return gif;
    }

    /**
     * Método que devuelve action.
     *
     * @return Acción.
     */
    public PushAction getAction() {
        return this.action;
    }

    /**
     * Obtener el listado de botones.
     *
     * @return Array de botones
     */
    public PushButton[] getButtons() {
        // Returns the field itself, so changes made by a caller alter this push.
        return this.buttons;
    }

    /**
     * Método que devuelve el layout del mensaje.
     *
     * @return Layout.
     */
    public Layout getLayout() {
        // basic_native unless another known layout name was given; null only when appKey was
        // missing.
        return this.layout;
    }

    /**
     * Datos adicionales de la push.
     *
     * @return Datos.
     */
    public String getData() {
        return this.data;
    }


    /**
     * Indica si la push es silenciosa.
     *
     * @return True si es silenciosa.
     */
    public boolean isSilent() {
        return this.silent;
    }

    /**
     * Datos encriptados
     *
     * @return Datos encriptados.
     */
    public String getSecuredData() {
        return this.securedData;
    }
}

/*
 * Builds a push notification model from a JSON payload and turns it back into JSON. Every
 * constructor that takes a string or an object ends in the (context, json) constructor, which
 * copies the keys it recognises onto the inherited fields. Along the way it builds PushAction and
 * PushButton objects for the nested action and buttons. toString writes the same keys back out,
 * with the buttons as JSON strings that PushButton can read again. A context is needed only for
 * secured data, which is decrypted while parsing.
 */
package com.oblazo.android.push.models

import android.content.Context
import com.oblazo.android.commons.models.CorePush
import com.oblazo.android.commons.models.Layout
import com.oblazo.android.commons.utils.SecretDataUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Esta clase modela una notificación push y todo sus atributos y composiciones
 *
 * @param context contexto de la aplicación
 * @param jsonString string con la información a parsear
 */
class Push : CorePush {

    companion object {
        const val EXTRA_PUSH = "com.oblazo.android.EXTRA_PUSH"

        const val PUSH_RECEIVED = ".action.PUSH_RECEIVED"
        const val PUSH_ACK_RECEIVED = ".PUSH_ACK_RECEIVED"

        private const val ACTION = "action"
        private const val BUTTONS = "buttons"
    }

    constructor() : super()

    /**
     * A malformed string makes JSONObject throw JSONException before any field is set, and a null
     * string leaves every field at its default.
     */
    constructor(context: Context, jsonString: String?) : this(context, if (jsonString != null) JSONObject(jsonString) else null)

    constructor(jsonString: String?) : this(if (jsonString != null) JSONObject(jsonString) else null)

    /**
     * Without a context, any securedData in the payload is skipped.
     */
    constructor(json: JSONObject?) : this(null, json)

    constructor(context: Context?, json: JSONObject?) : super() {
        json?.let {
            // A payload without appKey is ignored entirely, so the object keeps its defaults and
            // action stays null rather than an empty PushAction.
            if (!it.has("appKey")) {
                return
            }
            this.appKey = it.getString("appKey")
            // The id key fills both id and pushId, and a later pushId key overrides pushId alone,
            // so {"id":5,"pushId":9} gives id 5 and pushId 9.
            if (it.has("id")) {
                id = it.getInt("id")
                this.pushId = it.getInt("id")
            }
            if (it.has("title")) {
                title = it.getString("title")
            }
            if (it.has("body")) {
                body = it.getString("body")
            }
            if (it.has("icon")) {
                icon = it.getString("icon")
            }
            if (it.has("image")) {
                image = it.getString("image")
            }
            if (it.has("isDisposable")) {
                isDisposable = it.getBoolean("isDisposable")
            }
            if (it.has("gif")) {
                // gif may be an array, a string holding a JSON array, or one plain string: "a.gif"
                // becomes a list of one entry, while "[\"a\",\"b\"]" becomes two. An empty array
                // leaves gif null.
                val gifData: Any = it.get("gif")
                var gif = JSONArray()
                if (gifData is String) {
                    gif = if (gifData.startsWith("[")) {
                        JSONArray(gifData)
                    } else {
                        JSONArray().put(gifData)
                    }
                } else {
                    gif = gifData as JSONArray
                }
                if (gif.length() > 0) {
                    this.gif = ArrayList()
                    for (i in 0 until gif.length()) {
                        this.gif?.add(gif.getString(i))
                    }
                }
            }
            // Once appKey is present, action is never null, because a missing key still yields
            // PushAction(null).
            action = if (it.has(ACTION)) {
                PushAction(it[ACTION])
            } else {
                PushAction(null)
            }
            if (it.has(BUTTONS)) {
                // Unlike gif, a string here must hold a JSON array. Each element, string or
                // object, is parsed by PushButton, and an empty array leaves buttons null.
                val buttons: Any = it[BUTTONS]
                var btns = JSONArray()
                if (buttons is String) {
                    btns = JSONArray(buttons)
                } else {
                    btns = buttons as JSONArray
                }
                if (btns.length() > 0) {
                    this.buttons = ArrayList()
                    for (i in 0 until btns.length()) {
                        this.buttons?.add(PushButton(btns[i]))
                    }
                }
            }
            // A missing layout key, or a name that parseLayout does not match, leaves
            // layout_native.
            layout = Layout.layout_native
            if (it.has("layout")) {
                val layoutStr = it.getString("layout")
                layout = parseLayout(layoutStr)
            }
            if (it.has("data")) {
                data = it.getString("data")
            }
            // silent accepts true, the string "true" in any letter case, or a non-zero integer. So
            // 1 and "TRUE" give true, while 0, "yes" or a decimal such as 1.0 give false.
            silent = if (it.has("silent") && ((it["silent"] is Boolean && it.getBoolean("silent")) || (it["silent"] is String && it.getString("silent")
                            .toBoolean()) || (it["silent"] is Int && it.getInt("silent") != 0))
            ) true else false
            // Secured data is read only when a context is given. With securedKey present, the
            // private key from SecretDataUtils is passed with securedKey and securedData to
            // decryptPush. Without securedKey, the value is stored as sent.
            if (it.has("securedData") && context != null) {

                val securedData: String? =
                    if (it.has("securedKey")) {
                        val secretUtils = SecretDataUtils()
                        val key = SecretDataUtils().getPrivateKey(context)
                        secretUtils.decryptPush(
                            key,
                            it.getString("securedKey"),
                            it.getString("securedData")
                        )
                    } else {
                        it.getString("securedData")
                    }
                this.securedData = securedData
            }
            if (it.has("sendingId")) {
                sendingId = it.getString("sendingId")
            }
            if (it.has("campaignId")) {
                campaignId = it.getString("campaignId")
            }
            if (it.has("pushId")) {
                this.pushId = it.getInt("pushId")
            }
            // This id and the three after it accept an integer or a numeric string such as "42". A
            // non-numeric string makes toInt throw NumberFormatException out of the constructor,
            // and values of other types are ignored.
            if (it.has("journeyStateId")) {
                if (it["journeyStateId"] is Int) {
                    journeyStateId = it.getInt("journeyStateId")
                } else if (it["journeyStateId"] is String) {
                    journeyStateId = it.getString("journeyStateId").toInt()
                }
            }
            if (it.has("cjCurrentStateId")) {
                if (it["cjCurrentStateId"] is Int) {
                    cjCurrentStateId = it.getInt("cjCurrentStateId")
                } else if (it["cjCurrentStateId"] is String) {
                    cjCurrentStateId = it.getString("cjCurrentStateId").toInt()
                }
            }
            if (it.has("journeyExecution")) {
                if (it["journeyExecution"] is Int) {
                    journeyExecution = it.getInt("journeyExecution")
                } else if (it["journeyExecution"] is String) {
                    journeyExecution = it.getString("journeyExecution").toInt()
                }
            }
            if (it.has("sendEventAck")) {
                sendEventAck = it.getBoolean("sendEventAck")
            }
            if (it.has("applicationId")) {
                if (it["applicationId"] is Int) {
                    applicationId = it.getInt("applicationId")
                } else if (it["applicationId"] is String) {
                    applicationId = it.getString("applicationId").toInt()
                }
            }
        }
    }

    var action: PushAction? = null

    var buttons: ArrayList<PushButton>? = null

    /**
     * Builds a JSON object with the keys the constructor reads, and JSONObject.put drops keys
     * whose value is null. A JSONException is printed, and the keys put before it are still
     * returned.
     */
    override fun toString(): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("appKey", appKey)
            jsonObject.put("id", id)
            jsonObject.put("title", title)
            jsonObject.put("body", body)
            jsonObject.put("isDisposable", isDisposable)
            if (icon != null)
                jsonObject.put("icon", icon)
            if (image != null)
                jsonObject.put("image", image)
            gif?.let {
                var gifs = JSONArray()
                for (gif in it) {
                    gifs = gifs.put(gif)
                }
                jsonObject.put("gif", gifs)
            }

            action?.let { jsonObject.put(ACTION, it.toString()) }
            buttons?.let {
                val buttonsJson = JSONArray()
                for (button in it) {
                    buttonsJson.put(button.toString())
                }
                jsonObject.put(BUTTONS, buttonsJson)
            }
            jsonObject.put("layout", layout)
            if (data != null)
                jsonObject.put("data", data)
            jsonObject.put("silent", silent)
            // securedData is written already decrypted and without securedKey, so parsing the
            // result again with a context keeps it as plain text.
            jsonObject.put("securedData", securedData)
            jsonObject.put("sendingId", sendingId)
            jsonObject.put("campaignId", campaignId)
            jsonObject.put("pushId", pushId)
            jsonObject.put("journeyStateId", journeyStateId)
            jsonObject.put("journeyExecution", journeyExecution)
            jsonObject.put("cjCurrentStateId", cjCurrentStateId)
            jsonObject.put("sendEventAck", sendEventAck)
            jsonObject.put("applicationId", applicationId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject.toString()
    }

    /**
     * Metodo para setear el layout a partir del field del push
     *
     * @param str string con el layout en el push
     * @return Layout con el layout configurado
     */
    fun parseLayout(str: String): Layout? {
        // Matching is exact against the enum names, so "Full_Width" falls back to layout_native,
        // and null is never returned.
        return if (Layout.half_width.name == str) {
            Layout.half_width
        } else if (Layout.full_width.name == str) {
            Layout.full_width
        } else if (Layout.custom.name == str) {
            Layout.custom
        } else {
            Layout.layout_native
        }
    }
}

/*
 * Turns a JSON description of a notification action into a typed object and back, and builds the
 * Android Intent that carries the action out. The constructor parses a JSONObject or a JSON string
 * into the type, the flags, the topics and the per-type payload fields. toJson writes them back in
 * a form the constructor can read again. getIntent picks an IntentUtils builder from the type and
 * its matching payload field. When no default activity is stored, it falls back to the activity
 * named in the app metadata.
 */
package com.oblazo.android.commons.models

import android.content.Context
import android.content.Intent

import com.oblazo.android.commons.Constants
import com.oblazo.android.commons.utils.AppUtils
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.IntentUtils
import com.oblazo.android.commons.utils.URLUtils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

open class CoreAction {
    /**
     * Each constant's toString gives its wire string, and the same string is the JSON key under
     * which that type's payload field is stored.
     */
    enum class Type(private val type: String) {
        APP(TYPE_APP),
        URL(TYPE_URL),
        WEBVIEW(TYPE_WEBVIEW),
        CALL(TYPE_CALL),
        MARKET(TYPE_MARKET),
        SHARE(TYPE_SHARE),
        NOACTION(TYPE_NO_ACTION),
        WALLET(TYPE_WALLET);

        override fun toString(): String {
            return type
        }
    }

    /**
     * Starts true; only the constructor can clear it, and toJson always writes it.
     */
    private var destroy = true
    /**
     * -1 means unset; toJson writes the key only when the value is 0 or more.
     */
    var clickedButton = -1
    var topics: Array<out String?>? = null
    var type: Type? = null

    var app: String? = null

    var url: String? = null

    var webview: String? = null

    var call: String? = null

    var market: String? = null

    var share: String? = null

    var no_action: String? = null

    var wallet: String? = null

    /**
     * @param obj JSON string or JSONObject describing the action; null means an app action
     */
    constructor(obj: Any?) {
        if (obj != null) {
                // Any value other than a String or a JSONObject throws ClassCastException, and a
                // malformed string throws JSONException out of the constructor.
                val json = if (obj is String) JSONObject(obj) else obj as JSONObject
                // destroy turns false for a boolean false, a string that parseBoolean reads as
                // false (anything but "true" in any case, so "no" counts), or the integer 0; it
                // stays true for anything else, including a missing key.
                if (json.has(DESTROY) && (json[DESTROY] is Boolean && !(json.getBoolean(DESTROY))
                            || json[DESTROY] is String && !(java.lang.Boolean.parseBoolean(json.getString(
                                DESTROY))
                                    ) || json[DESTROY] is Int && json.getInt(DESTROY) == 0)
                ) {
                    destroy = false
                }
                if (json.has(CLICKED_BUTTON)) {
                    clickedButton = json.getInt(CLICKED_BUTTON)
                }
                if (json.has(TOPICS)) {
                    val objTopics = json[TOPICS]
                    // A plain string becomes a one-element array, so "news" gives ["news"], while
                    // a string starting with "[" is parsed as a whole array, e.g. "[\"a\",\"b\"]"
                    // gives two topics.
                    val jsonArray: JSONArray = if (objTopics is String) {
                        if (objTopics.startsWith("[")) JSONArray(objTopics) else JSONArray("[\"$objTopics\"]")
                    } else {
                        objTopics as JSONArray
                    }
                    // An empty array leaves topics null, so toJson then omits the key.
                    if (jsonArray.length() > 0) {
                        topics = Array(jsonArray.length()) {index ->
                            jsonArray.getString(index)
                        }
                    }
                }
                if (json.has(TYPE)) {
                    // An unknown type string maps to APP, but a missing type key leaves type null,
                    // and getIntent then returns null.
                    type = when (json.getString(TYPE)) {
                        TYPE_URL -> Type.URL
                        TYPE_WEBVIEW -> Type.WEBVIEW
                        TYPE_CALL -> Type.CALL
                        TYPE_MARKET -> Type.MARKET
                        TYPE_SHARE -> Type.SHARE
                        TYPE_NO_ACTION -> Type.NOACTION
                        TYPE_WALLET -> Type.WALLET
                        TYPE_APP -> Type.APP
                        else -> Type.APP
                    }
                }
                // Every payload field is read whatever the type is, so a single JSON object can
                // fill several of them.
                if (json.has(TYPE_APP)) {
                    app = json.getString(TYPE_APP)
                }
                if (json.has(TYPE_URL)) {
                    url = json.getString(TYPE_URL)
                }
                if (json.has(TYPE_WEBVIEW)) {
                    webview = json.getString(TYPE_WEBVIEW)
                }
                if (json.has(TYPE_CALL)) {
                    call = json.getString(TYPE_CALL)
                }
                if (json.has(TYPE_MARKET)) {
                    market = json.getString(TYPE_MARKET)
                }
                if (json.has(TYPE_SHARE)) {
                    share = json.getString(TYPE_SHARE)
                }
                if (json.has(TYPE_NO_ACTION)) {
                    no_action = json.getString(TYPE_NO_ACTION)
                }
                if (json.has(TYPE_WALLET)) {
                    wallet = json.getString(TYPE_WALLET)
                }
        } else {
            type = Type.APP
        }
    }

    /**
     * Only the payload field that matches type is written, so the other stored fields are lost in
     * a round trip. A JSONException is printed, and the object built up to that point is returned.
     */
    open fun toJson(): JSONObject {
        val json = JSONObject()
        try {
            json.put(DESTROY, destroy)
            if (topics != null) {
                // Topics are stored as a JSON array inside a string; the constructor reads that
                // back because the string starts with "[".
                json.put(TOPICS, topicsToString())
            }
            if (clickedButton >= 0) {
                json.put(CLICKED_BUTTON, clickedButton)
            }
            json.put(TYPE, type.toString())
            when (type) {
                Type.APP -> {
                    json.put(TYPE_APP, app)
                }
                Type.CALL -> {
                    json.put(TYPE_CALL, call)
                }
                Type.MARKET -> {
                    json.put(TYPE_MARKET, market)
                }
                Type.SHARE -> {
                    json.put(TYPE_SHARE, share)
                }
                Type.URL -> {
                    json.put(TYPE_URL, url)
                }
                Type.WEBVIEW -> {
                    json.put(TYPE_WEBVIEW, webview)
                }
                Type.NOACTION -> {
                    json.put(TYPE_NO_ACTION, no_action)
                }
                Type.WALLET -> {
                    json.put(TYPE_WALLET, wallet)
                }
                else -> {}
            }
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
        return json
    }

    override fun toString(): String {
        return toJson().toString()
    }

    /**
     * topics must be non-null here; toJson calls this only after checking.
     */
    fun topicsToString() : String? {
        val jsonArrayTopics = JSONArray()
        for (topic in topics!!) {
            jsonArrayTopics.put(topic)
        }
        return jsonArrayTopics.toString()
    }

    fun isDestroy(): Boolean {
        return destroy
    }

    /**
     * Activity to open: the stored default one, otherwise the one declared in the app metadata.
     */
    private fun createActivityName(context: Context): String? {
        var activityName: String? = null
        // A stored default activity wins, and otherwise the metadata property is used; a
        // NullPointerException while reading the metadata leaves the name null.
        if (CorePreferenceUtils.getDefaultActivity(context) != null) {
            activityName = CorePreferenceUtils.getDefaultActivity(context)
        } else {
            try {
                val metaData = AppUtils.getAppMetada(context)
                if (metaData != null) {
                    activityName = metaData.getString(Constants.PROPERTY_ACTIVITY)
                }
            } catch (ex: NullPointerException) {
                ex.printStackTrace()
            }
        }
        return activityName
    }

    /**
     * Returns null when type is null, NOACTION or WEBVIEW without a webview value, or URL with an
     * invalid url.
     */
    fun getIntent(context: Context): Intent? {
        var resultIntent: Intent? = null
        val activityName = createActivityName(context)
        when (type) {
            Type.WEBVIEW -> {
                if (webview != null) {
                    Regex("^[A-Za-z0-9\\-\\_]*+\\:\\/\\/.*").matches(webview!!)
                    resultIntent = IntentUtils.getAppIntent(context, activityName)
                }
            }
            Type.APP -> {
                resultIntent = if (app != null) {
                    if (Regex("^[A-Za-z0-9\\-\\_]*+\\:\\/\\/.*").matches(app!!)) {
                        IntentUtils.getOpenURLIntent(app)
                    } else {
                        IntentUtils.getAppIntent(context, activityName)
                    }
                } else {
                    IntentUtils.getAppIntent(context, activityName)
                }
            }
            Type.URL -> {
                if (URLUtils.isValidURL(url)) {
                    resultIntent = IntentUtils.getOpenURLIntent(url)
                }
            }
            Type.CALL -> {
                resultIntent = IntentUtils.getCallIntent(call)
            }
            Type.MARKET -> {
                // A market value that is a valid URL replaces the market intent with a plain
                // open-URL intent.
                resultIntent = IntentUtils.getMarketIntent(context, market)
                if (URLUtils.isValidURL(market)) {
                    resultIntent = IntentUtils.getOpenURLIntent(market)
                }
            }
            Type.SHARE -> {
                resultIntent = IntentUtils.getShareIntent(context, share)
            }
            Type.WALLET -> {
                resultIntent = IntentUtils.getWalletIntent(context, wallet)
            }
            else -> {}
        }
        return resultIntent
    }

    companion object {
        val TOPICS = "topics"
        val TYPE = "type"
        val TYPE_APP = "app"
        val TYPE_URL = "url"
        val TYPE_WEBVIEW = "webview"
        val TYPE_CALL = "call"
        val TYPE_MARKET = "market"
        val TYPE_SHARE = "share"
        val TYPE_NO_ACTION = "no_action"
        val TYPE_WALLET = "wallet"
        val DESTROY = "destroy"
        const val CLICKED_BUTTON = "clickedButton"
    }
}

/*
 * Models an HMS push notification read from JSON, filling the CorePush fields plus an action and a
 * button list. All secondary constructors funnel into the String primary constructor, which keeps
 * the raw text and a parsed JSONObject. The Context/JSONObject constructor then calls push to copy
 * the recognized keys into fields. toString writes the fields back out as JSON text. Only a path
 * that supplies a Context can decrypt securedData, because the private key is read through it.
 */
package com.oblazo.android.hms.models

import android.content.Context
import com.oblazo.android.commons.models.CorePush
import com.oblazo.android.commons.models.Layout
import com.oblazo.android.commons.utils.SecretDataUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Built from a String alone, only jsonString and json are set; push does not run, so the other
 * fields are not filled from the JSON.
 */
class HMSPush(
  _json: String?
) : CorePush() {
  
  companion object {
    const val EXTRA_PUSH = "com.oblazo.android.EXTRA_PUSH"
    private const val ACTION = "action"
    private const val BUTTONS = "buttons"
  }
  
  /**
   * For the JSONObject-based constructors this holds that object's toString output, not the
   * caller's original text.
   */
  private val jsonString: String?
  var json: JSONObject? = null
  var action: HMSPushAction? = null
  var buttons: ArrayList<HMSPushButton>? = null
  
  /**
   * Runs for every constructor, since all of them delegate here; malformed text makes JSONObject
   * throw JSONException.
   */
  init {
    jsonString = _json
    if (_json != null) {
      json = JSONObject(_json)
    }
  }
  
  constructor(
    context: Context,
    _json: String?
  ) : this(context, if (_json != null) JSONObject(_json) else null)
  
  /**
   * Passes a null context, so push runs but securedData is skipped.
   */
  constructor(
    json: JSONObject?
  ) : this(null, json)
  
  /**
   * Turns the object back into a String for the primary constructor, then fills the fields from
   * the same JSONObject through push.
   */
  constructor(
    context: Context?,
    _json: JSONObject?
  ) : this(_json?.toString()) {
    push(
      context = context,
      json = _json
    )
  }
  
  /**
   * A null json does nothing. A missing appKey returns before any other key is read, leaving every
   * field as it was. Absent keys otherwise keep their previous values, but action, layout and
   * silent are always reassigned.
   */
  fun push(context: Context?, json: JSONObject?) {
    if (json != null) {
      if (json.has("appKey")) {
        appKey = json.getString("appKey")
      }
      else {
        return
      }
      if (json.has("id")) {
        id = json.getInt("id")
        // pushId starts from id; a separate pushId key read later overrides it.
        pushId = json.getInt("id")
      }
      if (json.has("title")) {
        title = json.getString("title")
      }
      if (json.has("body")) {
        body = json.getString("body")
      }
      if (json.has("icon")) {
        icon = json.getString("icon")
      }
      if (json.has("image")) {
        image = json.getString("image")
      }
      if (json.has("isDisposable")) {
        isDisposable = json.getBoolean("isDisposable")
      }
      if (json.has("gif")) {
        // gif may be a JSONArray, a string beginning with [ that is parsed as an array, or a
        // single string; any other type makes the cast below throw ClassCastException.
        val gifs = json["gif"]
        var jsonArray = JSONArray()
        if (gifs is String) {
          // A plain string is wrapped as a one-element array
          jsonArray =
            if (gifs.startsWith("[")) JSONArray(gifs)
            else JSONArray().put(gifs)
        }
        else {
          jsonArray = gifs as JSONArray
        }
        // An empty array leaves gif unchanged instead of setting an empty list.
        if (jsonArray.length() > 0) {
          gif = ArrayList()
          for (i in 0 until jsonArray.length()) {
            gif?.add(jsonArray.getString(i))
          }
        }
      }
      // action is never null after push: without the key, an HMSPushAction built from null is
      // stored.
      action =
        if (json.has(ACTION)) HMSPushAction(json[ACTION])
        else HMSPushAction(null)
      if (json.has(BUTTONS)) {
        val actions = json[BUTTONS]
        var jsonArray = JSONArray()
        // Unlike gif, a string here must hold a whole JSON array; each element goes to
        // HMSPushButton, which takes a JSONObject or its string form.
        jsonArray =
          if (actions is String) JSONArray(actions)
          else actions as JSONArray
        if (jsonArray.length() > 0) {
          buttons = ArrayList()
          for (i in 0 until jsonArray.length()) {
            buttons?.add(HMSPushButton(jsonArray[i]))
          }
        }
      }
      // Reset to layout_native first; parseLayout also maps unknown names to it.
      layout = Layout.layout_native
      if (json.has("layout")) {
        layout = parseLayout(json.getString("layout"))
      }
      if (json.has("data")) {
        data = json.getString("data")
      }
      // True for a Boolean true, the string "true" in any letter case, or a non-zero Int; for
      // example 0, "yes" or 1.5 all give false.
      silent =
        json.has("silent") && (
            (json["silent"] is Boolean && json.getBoolean("silent")) ||
                (json["silent"] is String && json.getString("silent").toBoolean()) ||
                (json["silent"] is Int && json.getInt("silent") != 0)
        )
      // With securedKey present, securedData is decrypted using the private key from context;
      // otherwise the text is stored as is. Without a context the field is not touched.
      if (json.has("securedData") && context != null) {
        securedData =
          if (json.has("securedKey")) SecretDataUtils().decryptPush(
            SecretDataUtils().getPrivateKey(context),
            json.getString("securedKey"),
            json.getString("securedData")
          )
          else json.getString("securedData")
      }
      
      if (json.has("sendingId")) sendingId = json.getString("sendingId")
      if (json.has("campaignId")) campaignId = json.getString("campaignId")
      if (json.has("pushId")) pushId = json.getInt("pushId")
      if (json.has("journeyStateId")) {
        // Accepts an Int or a numeric string, so "42" gives 42; a non-numeric string throws
        // NumberFormatException, and values of other types are ignored.
        when (json["journeyStateId"]) {
          is Int -> journeyStateId = json.getInt("journeyStateId")
          is String -> journeyStateId = json.getString("journeyStateId").toInt()
        }
      }
      if (json.has("cjCurrentStateId")) {
        when (json["cjCurrentStateId"]) {
          is Int -> cjCurrentStateId = json.getInt("cjCurrentStateId")
          is String -> cjCurrentStateId = json.getString("cjCurrentStateId").toInt()
        }
      }
      if (json.has("journeyExecution")) {
        when (json["journeyExecution"]) {
          is Int -> journeyExecution = json.getInt("journeyExecution")
          is String -> journeyExecution = json.getString("journeyExecution").toInt()
        }
      }
    }
  }
  
  /**
   * A JSONException is printed, and whatever was put before it is still returned. Putting a null
   * value drops that key, so null fields are left out of the text.
   */
  override fun toString(): String {
    val jsonToSend = JSONObject()
    try {
      jsonToSend.put("appKey", appKey)
      jsonToSend.put("id", id)
      jsonToSend.put("title", title)
      jsonToSend.put("body", body)
      jsonToSend.put("isDisposable", isDisposable)
      if (icon != null) {
        jsonToSend.put("icon", icon)
      }
      if (image != null) {
        jsonToSend.put("image", image)
      }
      if (gif != null) {
        var gifArr = JSONArray()
        for (i in gif!!) {
          gifArr = gifArr.put(i)
        }
        jsonToSend.put("gif", gifArr)
      }
      if (action != null) {
        jsonToSend.put("action", action.toString())
      }
      if (buttons != null) {
        val jsonArray = JSONArray()
        for (button in buttons!!) {
          jsonArray.put(button.toString())
        }
        jsonToSend.put("buttons", jsonArray)
      }
      // The enum is written as its name, which parseLayout maps back when the text is read again.
      jsonToSend.put("layout", layout)
      if (data != null) {
        jsonToSend.put("data", data)
      }
      jsonToSend.put("silent", silent)
      jsonToSend.put("securedData", securedData)
      jsonToSend.put("sendingId", sendingId)
      jsonToSend.put("campaignId", campaignId)
      jsonToSend.put("pushId", pushId)
      jsonToSend.put("journeyStateId", journeyStateId)
      jsonToSend.put("journeyExecution", journeyExecution)
      jsonToSend.put("cjCurrentStateId", cjCurrentStateId)
    }
    catch (e: JSONException) {
      e.printStackTrace()
    }
    return jsonToSend.toString()
  }
  
  /**
   * Matches exact enum names only; any other text, including a different letter case, yields
   * layout_native, so the result is never null despite the nullable type.
   */
  fun parseLayout(str: String): Layout? {
    return when (str) {
      Layout.half_width.name -> Layout.half_width

      Layout.full_width.name -> Layout.full_width

      Layout.custom.name -> Layout.custom

      else -> Layout.layout_native
    }
  }
}

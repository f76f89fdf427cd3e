/*
 * Builds an inbox notification model from a push JSON payload, filling fields inherited from
 * CorePush. All parsing happens in the init block, and only when the payload is non-null and has
 * "appKey". Otherwise the inherited fields keep their defaults and action and buttons stay null.
 * Nested values are handed to InboxPushAction and InboxPushButton, which accept either a JSON
 * string or an already parsed value. The layout name goes through parseLayout, and secured data
 * needs the context to be decrypted.
 */
package com.oblazo.android.inbox.models

import android.content.Context
import com.oblazo.android.commons.models.CorePush
import com.oblazo.android.commons.models.Layout
import com.oblazo.android.commons.utils.SecretDataUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * This class parse the push payload to [CorePush]
 */
class InboxPush(
  context: Context?,
  val json: JSONObject?
) : CorePush() {
  
  /**
   * Set whenever the appKey check passes, built from null if "action" is absent, so it is null
   * only when parsing was skipped.
   */
  var action: InboxPushAction? = null
  /**
   * Stays null when "buttons" is absent or an empty array, so callers never see an empty list.
   */
  var buttons: ArrayList<InboxPushButton>? = null
  
  init {
    if (json != null && json.has("appKey")) {
      appKey = json.getString("appKey")
      
      if (json.has("id")) {
        // "id" fills both id and pushId, but a "pushId" key read later overrides pushId; for
        // example {"id":5,"pushId":9} gives id 5 and pushId 9.
        id = json.getInt("id")
        pushId = json.getInt("id")
      }
      
      if (json.has("title")) title = json.getString("title")
      if (json.has("body")) body = json.getString("body")
      if (json.has("icon")) icon = json.getString("icon")
      if (json.has("image")) image = json.getString("image")
      if (json.has("isDisposable")) isDisposable = json.getBoolean("isDisposable")
      
      // "gif" may be a JSON array, a string holding an array, or a plain string; "a.gif" becomes a
      // one-element list.
      if (json.has("gif")){
        var gifs : JSONArray = JSONArray()
        val gif = json.get("gif");
        if (gif is String) {
          gifs = if (gif.startsWith("[")) {
            JSONArray(gif)
          }else{
            JSONArray().put(gif)
          }
        }else{
          gifs = gif as JSONArray
        }
        // An empty array leaves gif unassigned rather than an empty list.
        if (gifs!!.length()>0){
          this.gif = ArrayList()
          for (i in 0 until gifs.length()){
            this.gif!!.add(gifs.getString(i))
          }
        }
      }
      
      action = if (json.has(InboxPushAction.ACTION)) InboxPushAction(json.get(
          InboxPushAction.ACTION)) else InboxPushAction(null)
      
      if (json.has(InboxPushButton.BUTTONS)) {
        var jsonButtons: JSONArray = JSONArray()
        val buttonValue = json.get(InboxPushButton.BUTTONS);
        // A string value here is always parsed as an array, so a string that is not array text
        // throws JSONException.
        if (buttonValue is String) {
          jsonButtons = JSONArray(buttonValue)
        }else{
          jsonButtons = buttonValue as JSONArray
        }
        if (jsonButtons.length()>0){
          this.buttons = ArrayList()
          for (i in 0 until jsonButtons.length()){
            this.buttons!!.add(InboxPushButton(jsonButtons.get(i)))
          }
        }
      }
      
      // Native is the default, and parseLayout also falls back to it for unknown names.
      layout = Layout.layout_native
      if (json.has("layout")) {
        val layout = json.getString("layout")
        this.layout = parseLayout(layout)
      }
      
      if (json.has("data")) data = json.getString("data")
      
      // True for boolean true, a string equal to "true" ignoring case, or a nonzero int; the
      // string "1" gives false.
      silent = json.has("silent") &&
          (json.get("silent")is Boolean && json.getBoolean("silent")
              || json.get("silent")is String && json.getString("silent").toBoolean()
              || json.get("silent")is Int && json.getInt("silent") != 0)
      
      // With "securedKey" the data is decrypted with the context's private key, otherwise stored
      // as received; without a context the field is never set.
      if (json.has("securedData") && context != null) {
        securedData = if (json.has("securedKey")) {
          SecretDataUtils()
              .decryptPush(
                  SecretDataUtils().getPrivateKey(context),
                  json.getString("securedKey"),
                  json.getString("securedData")
              )
        }else{
          json.getString("securedData")
        }
      }
      
      if (json.has("sendingId")) sendingId = json.getString("sendingId")
      if (json.has("campaignId")) campaignId = json.getString("campaignId")
      if (json.has("pushId")) pushId = json.getInt("pushId")
      
      // These ids accept an int or a numeric string, and other types leave the field unchanged.
      if (json.has("journeyStateId")) {
        if (json.get("journeyStateId") is Int){
          journeyStateId = json.getInt("journeyStateId")
        }else if (json.get("journeyStateId") is String){
          journeyStateId = json.getString("journeyStateId").toInt()
        }
      }
      
      if (json.has("cjCurrentStateId")) {
        if (json.get("cjCurrentStateId") is Int){
          cjCurrentStateId = json.getInt("cjCurrentStateId")
        }else if (json.get("cjCurrentStateId") is String){
          cjCurrentStateId = json.getString("cjCurrentStateId").toInt()
        }
      }
      
      if (json.has("journeyExecution")) {
        if (json.get("journeyExecution") is Int){
          journeyExecution = json.getInt("journeyExecution")
        }else if (json.get("journeyExecution") is String){
          journeyExecution = json.getString("journeyExecution").toInt()
        }
      }
      if (json.has("sendEventAck")) sendEventAck = json.getBoolean("sendEventAck")
    }
  }
  
  /**
   * Parse the layout string
   * @return Layout
   */
  fun parseLayout(str : String): Layout? {
    // Matching is exact and case-sensitive, so "FULL_WIDTH" yields layout_native; the result is
    // never null.
    return when (str) {
      Layout.half_width.name -> Layout.half_width
      Layout.full_width.name -> Layout.full_width
      Layout.custom.name -> Layout.custom
      else -> Layout.layout_native
    }
  }
}

/*
 * Builds a push button from a JSONObject or its string form, reading an optional label, action and
 * topic list into the CorePushButton fields.
 */
package com.oblazo.android.hms.models

import com.oblazo.android.commons.models.CorePushButton
import org.json.JSONArray
import org.json.JSONObject

class HMSPushButton(obj: Any?) : CorePushButton() {
  
  companion object {
    const val BUTTONS = "buttons"
  }
  
  var action: HMSPushAction? = null
  
  init {
    if (obj != null) {
      var json: JSONObject? = JSONObject()
      // Any other type of obj throws ClassCastException, and a malformed string throws
      // JSONException.
      json = (if (obj is String) JSONObject(obj) else obj) as JSONObject
      if (json.has("label")) {
        label = json.getString("label")
      }
      if (json.has(HMSPushAction.ACTION)) {
        action = HMSPushAction(json[HMSPushAction.ACTION])
      }
      if (json.has("topics")) {
        val topicsArray = json["topics"]
        var jsonTopicsArray = JSONArray()
        // A string starting with [ is parsed as a JSON array; any other string, such as news,
        // becomes a one-element array.
        jsonTopicsArray =
          if (topicsArray is String) {
            if (topicsArray.startsWith("[")) JSONArray(topicsArray)
            else JSONArray("[\"$topicsArray\"]")
          }
          else topicsArray as JSONArray
        // An empty array leaves topics unset instead of setting an empty array.
        if (jsonTopicsArray.length() > 0) {
          topics = Array(jsonTopicsArray.length()) { "" }
          for (i in 0 until jsonTopicsArray.length()) {
            topics?.set(i, jsonTopicsArray.getString(i))
          }
        }
      }
    }
  }
}

/*
 * Builds one inbox button from a JSON object or its string form, reading label, action and topics.
 * A null input leaves every field unset.
 */
package com.oblazo.android.inbox.models

import com.oblazo.android.commons.models.CorePushButton
import org.json.JSONArray
import org.json.JSONObject

/**
 * Class to manage the info of a button in the inbox
 */
class InboxPushButton (obj: Any?) : CorePushButton() {
  
  var action : InboxPushAction? = null
  
  init {
    if (obj != null){
      var json : JSONObject = JSONObject()
      if (obj is String){
        json = JSONObject(obj)
      }else{
        json = obj as JSONObject
      }
      if (json.has("label")) this.label = json.getString("label")
      
      if (json.has("action")) this.action = InboxPushAction(json.get("action"))
      
      if (json.has("topics")) {
        var topics = JSONArray()
        val ts = json.get("topics");
        if (ts is String) {
          topics = if (ts.startsWith("[")) {
            JSONArray(ts)
          }else{
            // A string not starting with "[" is a single topic, so "news" becomes ["news"].
            JSONArray("[\"" + ts + "\"]")
          }
        }else{
          topics = ts as JSONArray
        }
        // An empty topics array leaves topics null.
        if (topics.length()>0){
          this.topics = Array(topics.length()) { "" }
          for (i in 0 until topics.length()){
            this.topics!![i] = topics.getString(i)
          }
        }
      }
      
      
    }
  }
  
  companion object {
    const val BUTTONS = "buttons";
  }
}

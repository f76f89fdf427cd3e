/*
 * Holds one push button parsed from a JSON object or a JSON string: its label, an optional
 * PushAction and a list of topics. Parsing happens in init, and toString writes the same three
 * keys back as JSON text.
 */
package com.oblazo.android.push.models

import com.oblazo.android.commons.models.CorePushButton
import org.json.JSONArray
import org.json.JSONObject

/**
 * clase para el manejo de datos de un boton de un push
 *
 * @param obj objeto con la información a parsear
 */
class PushButton(obj: Any?) : CorePushButton() {

    companion object {

        const val BUTTONS = "buttons"
    }

    var action: PushAction? = null

    init {

        // A null obj leaves every field unset. Any failure, such as a malformed string or a value
        // of an unexpected type, is printed and stops parsing, keeping the fields that were set
        // before it.
        obj?.let {
            try {

                val json: JSONObject
                if (it is String) {
                    json = JSONObject(it)
                } else {
                    json = it as JSONObject
                }
                if (json.has("label")) {
                    label = json.getString("label")
                }
                if (json.has("action")) {
                    action = PushAction(json["action"])
                }
                if (json.has("topics")) {
                    val topics: Any = json["topics"]
                    var top = JSONArray()
                    if (topics is String) {
                        // A topic string is read as a JSON array when it starts with "[", and
                        // otherwise it becomes a single topic, so "news" gives ["news"]. An empty
                        // array leaves topics null.
                        top = if (topics.startsWith("[")) {
                            JSONArray(topics)
                        } else {
                            JSONArray("[\"" + topics + "\"]")
                        }
                    } else {
                        top = topics as JSONArray
                    }
                    if (top.length() > 0) {
                        this.topics = Array(top.length()) { "" }
                        for (i in 0 until top.length()) {
                            this.topics?.set(i, top.getString(i))
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun toString(): String {
        val mask = JSONObject()
        mask.put("label", label)
        mask.put("action", action.toString())
        // When topics is null, JSONObject.put drops the key.
        mask.put("topics", topics?.let { JSONArray(it.toList()) })
        return mask.toString()
    }
}

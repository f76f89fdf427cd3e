/*
 * Holds the display settings of an in-app message layout. Body, type, image, size, padding and
 * corner radius are plain text fields, while title, button and background color are each parsed as
 * nested InAppLayoutFeatures. The JSON constructor copies every key that is present and leaves
 * absent keys null. Nested values are taken as raw objects and passed through
 * InAppModelUtils.convertToJsonObject before being parsed. toString writes back only non-null
 * fields.
 */
package com.oblazo.android.inapp.models

import com.oblazo.android.inapp.Utils.InAppModelUtils
import org.json.JSONObject

class InAppLayout(
    var body: String? = null,
    var type: String? = null,
    var image: String? = null,
    var title: InAppLayoutFeatures? = null,
    var width: String? = null,
    var button: InAppLayoutFeatures? = null,
    var height: String? = null,
    var padding: String? = null,
    var borderRadius: String? = null,
    var backgroundColor: InAppLayoutFeatures? = null,
) {

    constructor(jsonObject: JSONObject?) : this() {
        // A null object leaves every field null.
        if (jsonObject != null) {
            if (jsonObject.has(Companion.BODY)) {
                body = jsonObject.getString(Companion.BODY)
            }

            if (jsonObject.has(Companion.TYPE)) {
                type = jsonObject.getString(Companion.TYPE)
            }

            if (jsonObject.has(Companion.IMAGE)) {
                image = jsonObject.getString(Companion.IMAGE)
            }

            if (jsonObject.has(Companion.TITLE)) {
                // get returns the raw value whatever its JSON type, and convertToJsonObject
                // decides how it becomes the JSONObject that the features class reads.
                val jInAppTitle = jsonObject.get(Companion.TITLE)
                title = InAppLayoutFeatures(InAppModelUtils.convertToJsonObject(jInAppTitle))
            }

            if (jsonObject.has(Companion.WIDTH)) {
                width = jsonObject.getString(Companion.WIDTH)
            }

            if (jsonObject.has(Companion.HEIGHT)) {
                height = jsonObject.getString(Companion.HEIGHT)
            }

            if (jsonObject.has(Companion.PADDING)) {
                padding = jsonObject.getString(Companion.PADDING)
            }

            if (jsonObject.has(Companion.BORDER_RADIUS)) {
                borderRadius = jsonObject.getString(Companion.BORDER_RADIUS)
            }

            if (jsonObject.has(Companion.BUTTON)) {
                val jInApBtn = jsonObject.get(Companion.BUTTON)
                button = InAppLayoutFeatures(InAppModelUtils.convertToJsonObject(jInApBtn))
            }

            // Background color is parsed only when its text form has more than seven characters: a
            // bare hex string such as "#FFFFFF" is exactly seven long, so it is ignored and
            // backgroundColor stays null, while a JSON object holding a color has longer text and
            // passes.
            if (jsonObject.has(Companion.BACKGROUND_COLOR) &&
                jsonObject.get(Companion.BACKGROUND_COLOR).toString().length > 7
            ) {
                val jInAppBgColor = jsonObject.get(Companion.BACKGROUND_COLOR)
                backgroundColor = InAppLayoutFeatures(
                    InAppModelUtils.convertToJsonObject(jInAppBgColor)
                )
            }
        }
    }

    override fun toString(): String {
        val json = JSONObject()

        body?.let { json.put(Companion.BODY, it) }
        type?.let { json.put(Companion.TYPE, it) }
        image?.let { json.put(Companion.IMAGE, it) }
        // Nested features are put as their toString text, so in the output they are string values
        // rather than nested JSON objects.
        title?.let { json.put(Companion.TITLE, it.toString()) }
        width?.let { json.put(Companion.WIDTH, it) }
        height?.let { json.put(Companion.HEIGHT, it) }
        padding?.let { json.put(Companion.PADDING, it) }
        borderRadius?.let { json.put(Companion.BORDER_RADIUS, it) }
        button?.let { json.put(Companion.BUTTON, it.toString()) }
        backgroundColor?.let { json.put(Companion.BACKGROUND_COLOR, it.toString()) }

        return json.toString()
    }

    companion object {
        private var BODY = "body"
        private var TYPE = "type"
        private var IMAGE = "image"
        private var TITLE = "title"
        private var WIDTH = "width"
        private var HEIGHT = "height"
        private var PADDING = "padding"
        private var BORDER_RADIUS = "borderRadius"
        private var BUTTON = "button"
        private var BACKGROUND_COLOR = "backgroundColor"
    }
}

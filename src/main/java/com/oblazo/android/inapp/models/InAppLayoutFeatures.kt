/*
 * Holds a layout element's size, its text and the a, b, g and r colour channels as strings. The
 * JSON constructor fills these fields from a server object, and toString writes them back out as
 * JSON text.
 */
package com.oblazo.android.inapp.models

import org.json.JSONObject

class InAppLayoutFeatures(
        var size: String? = null,
        var text: String? = null,
        var a: String? = null,
        var b: String? = null,
        var g: String? = null,
        var r: String? = null
) {
    companion object{
        private const val SIZE = "size"
        private const val TEXT = "text"
        private const val COLOR = "color"
        private const val A = "a"
        private const val B = "b"
        private const val G = "g"
        private const val R = "r"
    }
    /**
     * Writes only non-null fields, each as a flat key, so the channels appear at top level and not
     * nested under "color".
     */
    override fun toString(): String {
        val json = JSONObject()
        size?.apply{json.put(SIZE, this)}
        text?.apply{json.put(TEXT, this)}
        a?.apply{json.put(A, this)}
        b?.apply{json.put(B, this)}
        g?.apply{json.put(G, this)}
        r?.apply{json.put(R, this)}
        return json.toString()
    }

    /**
     * Absent keys stay null, and a "color" value that is not an object is ignored. getString turns
     * numbers into text, so {"size":12,"color":{"r":255}} gives size "12" and r "255".
     */
    constructor(
            jsonObject: JSONObject?
    ) : this() {
        if(jsonObject != null){
            if(jsonObject.has(SIZE))
                size = jsonObject.getString(SIZE)
            if(jsonObject.has(TEXT))
                text = jsonObject.getString(TEXT)
            if(jsonObject.has(COLOR)){
                val color = jsonObject.get(COLOR)
                if(color != null && color is JSONObject){
                    if(color.has(A))
                        a = color.getString(A)
                    if(color.has(B))
                        b = color.getString(B)
                    if(color.has(G))
                        g = color.getString(G)
                    if(color.has(R))
                        r = color.getString(R)
                }
            }

        }
    }
}

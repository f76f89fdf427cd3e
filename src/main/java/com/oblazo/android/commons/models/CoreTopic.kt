/*
 * Represents a topic with visibility and subscription flags that can be passed through a Parcel,
 * with its JSON key names kept in the companion. The companion is also the CREATOR that Android's
 * Parcelable mechanism uses to rebuild instances and arrays.
 */
package com.oblazo.android.commons.models

import android.os.Parcel
import android.os.Parcelable

open class CoreTopic() : Parcelable {

    companion object CREATOR : Parcelable.Creator<CoreTopic> {
        const val JSON_TOPICS = "topics"
        const val JSON_DATA = "data"
        const val JSON_CODE = "code"
        const val JSON_NAME = "name"
        const val JSON_VISIBLE = "visible"
        const val JSON_SUBSCRIBED = "subscribed"
        const val JSON_PARENT_CODE = "parentCode"
        const val JSON_CHANNEL = "channel"

        override fun createFromParcel(parcel: Parcel): CoreTopic {
            return CoreTopic(parcel)
        }

        override fun newArray(size: Int): Array<CoreTopic?> {
            return arrayOfNulls(size)
        }
    }

    var code: String? = null
    var name: String? = null
    var visible: Boolean = false
    var subscribed: Boolean = false
    var parentCode: String? = null
    /**
     * Defaults to PUSH for every new instance, including those rebuilt from a Parcel, because the
     * Parcel constructor calls this() first.
     */
    var channel: Channel? = Channel.PUSH

    /**
     * Reads the fields in the same order that writeToParcel writes them and decodes each Boolean
     * from a byte, where 1 means true. Changing the order on either side corrupts the result.
     */
    constructor(parcel: Parcel) : this() {
        code = parcel.readString()
        name = parcel.readString()
        visible = parcel.readByte() == 1.toByte()
        subscribed = parcel.readByte() == 1.toByte()
        parentCode = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(code)
        dest.writeString(name)
        dest.writeByte(if (visible) 1 else 0)
        dest.writeByte(if (subscribed) 1 else 0)
        dest.writeString(parentCode)
    }

    open fun isVisible(): Boolean {
        return visible
    }

    open fun isSubscribed(): Boolean {
        return subscribed
    }
}

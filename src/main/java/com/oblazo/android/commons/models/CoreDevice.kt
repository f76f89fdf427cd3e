/*
 * Holds a device's description as mutable, nullable properties, with a companion constant for each
 * JSON key so that code mapping the properties to and from JSON shares one set of names. The class
 * is open to subclassing, and every field starts as null except enabled.
 */
package com.oblazo.android.commons.models

open class CoreDevice {

    companion object {
        const val JSON_ENABLED = "enabled"
        const val JSON_PLATFORM = "platform"
        const val JSON_VERSION = "version"
        const val JSON_PRODUCT_NAME = "productName"
        const val JSON_PRODUCT_VERSION = "productVersion"
        const val JSON_OS_NAME = "osName"
        const val JSON_OS_VERSION = "osVersion"
        const val JSON_DEVICE_BRAND = "deviceBrand"
        const val JSON_DEVICE_MODEL = "deviceModel"
        const val JSON_OPERATOR = "operator"
        const val JSON_DEVICE_TYPE = "deviceType"
        const val JSON_APP_VERSION = "appVersion"
        const val JSON_LOCALE = "locale"
        const val JSON_TIME_ZONE = "timeZone"
        const val JSON_TIME_OFFSET = "timeOffset"
        const val JSON_EXTERNAL_CODE = "externalCode"
    }

    /**
     * Starts false, so a device counts as disabled until this is set explicitly.
     */
    var enabled: Boolean = false
    var platform: String? = null
    var version: String? = null
    var productName: String? = null
    var productVersion: String? = null
    var osName: String? = null
    var osVersion: String? = null
    var deviceBrand: String? = null
    var deviceModel: String? = null
    var operator: String? = null
    var deviceType: String? = null
    var appVersion: String? = null
    val persistentCode: String? = null
    var locale: String? = null
    var timeZone: String? = null
    var timeOffset: Int? = null
    var externalCode: String? = null
}

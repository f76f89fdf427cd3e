/*
 * Defines a fixed set of in-app and popup error kinds, each carrying a short readable message in
 * its nullable errorMessage property.
 */
package com.oblazo.android.inapp.models

/**
 * inApp error messages
 *
 * @property errorMessage readable text of the error
 */
enum class InAppErrorMessage(val errorMessage: String?) {
    INAPP_ERROR("inApp error"),
    INAPP_NOT_APPKEY("AppKey was not configurated"),
    INAPP_CONTENT_MESSAGE("InApp error with content"),
    INAPP_CAMPAIGN_NOT_EXIST("Campaign doesn't exist with the code"),
    INAPP_SHOW_INAPP_ERROR("show inApp error"),
    INAPP_POPUP_ERROR("popup error"),
    INAPP_SHOW_POPUP_ERROR("show popup error"),
    /**
     * The expired, shown-many-times and clicked-many-times kinds appear under both the INAPP_ and
     * POPUP_ prefixes.
     */
    INAPP_WAS_EXPIRED("InApp was expired"),
    INAPP_WAS_SHOWN_MANY_TIMES("InApp was shown many times"),
    INAPP_WAS_CLICKED_MANY_TIMES("InApp was clicked many times"),
    INAPP_FORM_TYPE_NOT_CORRECT("Input type is not correct"),
    INAPP_FORM_FIELD_IS_EMPTY("Field is empty"),
    POPUP_WAS_EXPIRED("Popup was expired"),
    POPUP_WAS_SHOWN_MANY_TIMES("Popup was shown many times"),
    POPUP_WAS_CLICKED_MANY_TIMES("Popup was clicked many times"),
    /**
     * Only the popup group has a dismissed-forever kind; no in-app counterpart is listed.
     */
    POPUP_DISMISSED_FOREVER("Popup was dismissed forever")
}

package com.oblazo.android.inapp.models

/**
 * inApp error codes, in the same order as InAppErrorMessage (messages are looked up by ordinal)
 *
 * @property errorId number of the error
 */
enum class InAppErrorCode(val errorId: Int) {
    INAPP_ERROR(2000),
    INAPP_NOT_APPKEY(2001),
    INAPP_CONTENT_MESSAGE(2002),
    INAPP_CAMPAIGN_NOT_EXIST(2003),
    INAPP_SHOW_INAPP_ERROR(2004),
    INAPP_POPUP_ERROR(2200),
    INAPP_SHOW_POPUP_ERROR(2201),
    INAPP_WAS_EXPIRED(2005),
    INAPP_WAS_SHOWN_MANY_TIMES(2006),
    INAPP_WAS_CLICKED_MANY_TIMES(2007),
    INAPP_FORM_TYPE_NOT_CORRECT(2008),
    INAPP_FORM_FIELD_IS_EMPTY(2009),
    POPUP_WAS_EXPIRED(2202),
    POPUP_WAS_SHOWN_MANY_TIMES(2203),
    POPUP_WAS_CLICKED_MANY_TIMES(2204),
    POPUP_DISMISSED_FOREVER(2205)
}

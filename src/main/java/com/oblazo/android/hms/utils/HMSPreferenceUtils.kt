package com.oblazo.android.hms.utils

import android.content.Context
import com.oblazo.android.commons.models.LayoutBasic
import com.oblazo.android.commons.utils.CorePreferenceUtils

/**
 * Class Preferencias en Memoria
 */
class HMSPreferenceUtils : CorePreferenceUtils() {

    companion object {
        private const val PREFS_NAME = "com.oblazo.push.prefs"
        /**
         * Every key is prefixed with PREFS_NAME, for example
         * "com.oblazo.push.prefs.pushToken".
         */
        private const val PREFS_PUSH_TOKEN = "$PREFS_NAME.pushToken"
        private const val PREFS_LAYOUT_CUSTOM = "$PREFS_NAME.layoutCustom"

        /**
         * Obtener el token push
         */
        fun getPushToken(context: Context?): String? {
            return getString(context, PREFS_PUSH_TOKEN)
        }

        /**
         * guardar el token push
         */
        fun setPushToken(context: Context?, value: String?) {
            // apply() writes asynchronously. When no editor is available, such as with a null
            // context, nothing is saved.
            getEditor(context)?.putString(PREFS_PUSH_TOKEN, value)?.apply()
        }

        /**
         * Obtener el layout de la notificación
         */
        fun getLayoutBasic(context: Context?): LayoutBasic? {
            val layoutId: Int? = getInt(context, PREFS_LAYOUT_CUSTOM)
            // Any stored value other than custom, including a missing one, gives basic_native.
            return if (layoutId != null && layoutId == LayoutBasic.custom.value) {
                return LayoutBasic.custom
            } else {
                LayoutBasic.basic_native
            }
        }

        /**
         * Save the layout notification
         */
        fun setLayoutBasic(context: Context?, value: LayoutBasic): Boolean {
            // Throws a NullPointerException when the layout's value is null.
            return setInt(context, PREFS_LAYOUT_CUSTOM, value.value!!)
        }
    }

}

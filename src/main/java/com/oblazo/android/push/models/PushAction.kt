package com.oblazo.android.push.models

import com.oblazo.android.commons.models.CorePushAction

/**
 * Esta clase incluye la información relativa a la acción de un botón en un push
 *
 * @param obj objeto con la información a parsear
 */
class PushAction(obj: Any?) : CorePushAction(obj) {

    /**
     * All parsing of obj happens in CorePushAction; this class only adds the key.
     */
    companion object {
        /**
         * Constante del campo "action"
         */
        const val ACTION = "action"
    }

}

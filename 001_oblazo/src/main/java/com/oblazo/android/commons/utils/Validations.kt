package com.oblazo.android.commons.utils

object Validations {

    /**
     * Validate the device if on has a valid format
     *
     * @param deviceId
     * @return [Boolean]
     */
    @JvmStatic
    fun isDeviceIdFormat(deviceId: String?): Boolean {
        // Returns true only when all three checks pass.
        return !deviceId.isNullOrBlank() && deviceId != "null" && (deviceId?.length ?: 0) >= 8
    }

}

package com.oblazo.android.customer.callbacks

import android.content.Context
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.customer.models.CustomerField
import org.json.JSONObject

/**
 * Base class for get a customer fields.
 *
 * @property context the context class.
 */
abstract class CustomerFieldCallback(
    val context: Context
) : BaseCallback() {
    //<editor-fold desc="Methods">
    //<editor-fold desc="Inherited methods">
    override fun onSuccess(json: JSONObject?) {
        val customerFieldArray = ArrayList<CustomerField>()
        json?.let {
            // getJSONArray throws JSONException when the key is missing or is not an array, and
            // nothing here catches it.
            val fields = json.getJSONArray(CustomerField.CUSTOMER_FIELD_TAG)
            for (i in 0 until fields.length()) {
                val fieldName = fields.getString(i)
                // Only names come back, so every value is null.
                val customerField = CustomerField(fieldName, null)
                customerFieldArray.add(customerField)
            }
        }
        // A null response gives an empty list, not an error.
        this.onSuccess(customerFieldArray)
    }

    /**
     * Executes the fail callback.
     *
     * @param errorModel the error model with information about the error response.
     */
    override fun onFail(errorModel: ErrorModel?) {
        this.onError(errorModel)
    }
    //</editor-fold>

    /**
     * Executes the success callback.
     *
     * @param customerField Array [CustomerField] instance.
     */
    abstract fun onSuccess(customerField: ArrayList<CustomerField>)

    /**
     * Executes the fail callback.
     *
     * @param errorModel a [ErrorModel] instance.
     */
    abstract fun onError(errorModel: ErrorModel?)
    //</editor-fold>
}

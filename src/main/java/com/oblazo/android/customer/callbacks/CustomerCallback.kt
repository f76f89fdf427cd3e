package com.oblazo.android.customer.callbacks

import android.content.Context
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.customer.models.Customer
import org.json.JSONObject

/**
 * Base class for a customer status response.
 *
 * @property context the context class.
 */
abstract class CustomerCallback(
    val context: Context
) : BaseCallback() {
    //<editor-fold desc="Methods">
    //<editor-fold desc="Inherited methods">
    override fun onSuccess(json: JSONObject?) {
        // A null response still yields a Customer, filled from the stored externalId and
        // applicationId.
        var customer = Customer(context)
        if (json != null) {
            // Parsing also saves the response applicationId to preferences.
            customer = Customer(context, json)
        }
        this.onSuccess(customer)
    }

    /**
     * Executes the fail callback.
     *
     * @param errorModel the error model with information about the error response.
     */
    override fun onFail(errorModel: ErrorModel?) {
        // Forwards the error unchanged to the subclass hook.
        this.onError(errorModel)
    }
    //</editor-fold>

    /**
     * Executes the success callback.
     *
     * @param customer a [Customer] instance.
     */
    abstract fun onSuccess(customer: Customer)

    /**
     * Executes the fail callback.
     *
     * @param errorModel a [ErrorModel] instance.
     */
    abstract fun onError(errorModel: ErrorModel?)
    //</editor-fold>
}

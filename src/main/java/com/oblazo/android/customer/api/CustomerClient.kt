package com.oblazo.android.customer.api

import android.content.Context

import com.oblazo.android.commons.api.BaseClient
import com.oblazo.android.commons.models.ErrorCode
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.CoreValidations
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.customer.api.requests.CustomerRequest
import com.oblazo.android.customer.api.responses.CustomerResponse
import com.oblazo.android.customer.callbacks.CustomerCallback
import com.oblazo.android.customer.callbacks.CustomerFieldCallback

object CustomerClient : BaseClient() {

    // devices constants
    private const val URL_DEVICE_API = "https://device-api.platform.example/v2"
    private const val ENDPOINT_CUSTOMER = "/customer"
    private const val ENDPOINT_CUSTOMER_FIELD = "/customer/field"
    private const val ENDPOINT_CUSTOMER_LINK = "/customer/link"

    private fun getApiURL(context: Context): String {
        var url: String = if(null != CorePreferenceUtils.getApiURL(context)) {
            CorePreferenceUtils.getApiURL(context)
        } else {
            URL_DEVICE_API
        }
        var last = url.substring(url.length - 1)
        if ("/" == last) {
            url = url.substring(0, url.length - 1)
        }
        url = url.replace("v1", "v2")
        return url
    }

    /**
     * Method to get a customer on the platform
     */
    fun getCustomer(request: CustomerRequest, callback: CustomerCallback?){
        // When validation fails, no request is sent and the callback gets BAD_REQUEST_SERVER_ERROR
        // straight away on the caller's thread. With a null callback, the call ends silently.
        if(CoreValidations.isExternalIdFormat(request.context)){
            val url = StringBuilder()
                .append(getApiURL(request.context))
                .append(ENDPOINT_CUSTOMER).toString()
            get(url, request.getCustomerRequest(), CustomerResponse(request.context, callback))
        } else {
            // Notifies the failure if the requirements are not met
            callback?.onFail(ErrorUtils.showError(ErrorCode.BAD_REQUEST_SERVER_ERROR, null))
        }
    }

    /**
     * Method to get a custom customer field on the platform
     */
    fun getCustomerField(request: CustomerRequest, callback: CustomerFieldCallback?){
        if(CoreValidations.isExternalIdFormat(request.context)){
            val url = StringBuilder()
                .append(getApiURL(request.context))
                .append(ENDPOINT_CUSTOMER_FIELD).toString()
            get(url, request.getCustomerFieldRequest(), CustomerResponse(request.context, callback))
        } else {
            // Notifies the failure if the requirements are not met
            callback?.onFail(ErrorUtils.showError(ErrorCode.BAD_REQUEST_SERVER_ERROR, null))
        }
    }

    /**
     * Method to associate custom customer fields and values on the platform
     */
    fun putCustomerField(request: CustomerRequest, callback: CustomerCallback?){
        if(CoreValidations.isExternalIdFormat(request.context)){
            val url = StringBuilder()
                .append(getApiURL(request.context))
                .append(ENDPOINT_CUSTOMER_FIELD).toString()
            // The body comes from the request's fields object through putCustomerFieldRequest, not
            // from customerRequest as in the get calls.
            put(url, request.putCustomerFieldRequest(), CustomerResponse(request.context, callback))
        } else {
            // Notifies the failure if the requirements are not met
            callback?.onFail(ErrorUtils.showError(ErrorCode.BAD_REQUEST_SERVER_ERROR, null))
        }
    }

    /**
     * Method to delete custom customer fields and values on the platform
     */
    fun deleteCustomerField(request: CustomerRequest, callback: CustomerCallback?){
        if(CoreValidations.isExternalIdFormat(request.context)){
            val url = StringBuilder()
                .append(getApiURL(request.context))
                .append(ENDPOINT_CUSTOMER_FIELD).toString()
            // DELETE carries a body built from fieldNames, so the server learns which field values
            // to clear from that body, not from the URL.
            delete(url, request.deleteCustomerFieldRequest(), CustomerResponse(request.context, callback))
        } else {
            // Notifies the failure if the requirements are not met
            callback?.onFail(ErrorUtils.showError(ErrorCode.BAD_REQUEST_SERVER_ERROR, null))
        }
    }

    /**
     * Method to associate a channel to a customer on the platform
     */
    fun postCustomerLink(request: CustomerRequest, callback: CustomerCallback?){
        // Linking needs a valid app key as well as a valid external id, while the field calls
        // check only the external id.
        if(CoreValidations.isExternalIdFormat(request.context) && CoreValidations.isAppKeyFormat(request.context)){
            val url = StringBuilder()
                .append(getApiURL(request.context))
                .append(ENDPOINT_CUSTOMER_LINK).toString()
            post(url, request.postAndDeleteCustomerLinkRequest(), CustomerResponse(request.context, callback))
        } else {

            // Notifies the failure if the requirements are not met
            callback?.onFail(ErrorUtils.showError(ErrorCode.BAD_REQUEST_SERVER_ERROR, null))
        }
    }

    /**
     * Method to disassociate a channel from a customer on the platform
     */
    fun deleteCustomerLink(request: CustomerRequest, callback: CustomerCallback?){
        if(CoreValidations.isExternalIdFormat(request.context) && CoreValidations.isAppKeyFormat(request.context)){
            val url = StringBuilder()
                .append(getApiURL(request.context))
                .append(ENDPOINT_CUSTOMER_LINK).toString()
            // The body is the same one postCustomerLink sends, so link and unlink differ only by
            // HTTP method.
            delete(url, request.postAndDeleteCustomerLinkRequest(), CustomerResponse(request.context, callback))
        } else {
            // Notifies the failure if the requirements are not met
            callback?.onFail(ErrorUtils.showError(ErrorCode.BAD_REQUEST_SERVER_ERROR, null))
        }
    }
}

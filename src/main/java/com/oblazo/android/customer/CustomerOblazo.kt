package com.oblazo.android.customer

import android.content.Context

import com.oblazo.android.commons.models.Channel
import com.oblazo.android.customer.api.CustomerClient
import com.oblazo.android.customer.api.requests.CustomerRequest
import com.oblazo.android.customer.callbacks.CustomerCallback
import com.oblazo.android.customer.callbacks.CustomerFieldCallback

import java.util.ArrayList

import org.json.JSONObject

/**
 * Entry point for customer calls. Each method builds a new CustomerRequest from the context and
 * hands it to CustomerClient; results arrive only through the callback, so a null callback drops
 * both success and failure.
 */
object CustomerOblazo {

    /**
     * Method to get all customer data stored in the platform
     */
    fun getCustomer(context: Context, callback: CustomerCallback?) {
        CustomerClient.getCustomer(CustomerRequest(context), callback)
    }
    /**
     * Method to obtain the values from a field in the platform
     * @param fieldNames A list of fields to be got from customer
     */
    fun getCustomerInformation(context: Context, fieldNames: ArrayList<String>?, callback: CustomerFieldCallback?) {
        val request: CustomerRequest = CustomerRequest(context)
        // A null list leaves the request's own fieldNames as set by CustomerRequest, so the call
        // still goes out instead of failing.
        if(fieldNames != null) request.fieldNames = fieldNames
        CustomerClient.getCustomerField(request, callback)
    }

    /**
     * Method to update values from customer fields in the platform
     * @param fields fields and values to be updated from customer
     */
    fun updateValueToCustomerFields(context: Context, fields: JSONObject, callback: CustomerCallback?) {
        val request: CustomerRequest = CustomerRequest(context)
        request.fields = fields
        CustomerClient.putCustomerField(request, callback)
    }

    /**
     * Method to delete values from customer fields in the platform
     * @param fieldNames names of the fields whose values are deleted from customer
     */
    fun deleteValuesFromCustomerFields(context: Context, fieldNames: ArrayList<String>, callback: CustomerCallback?) {
        val request: CustomerRequest = CustomerRequest(context)
        request.fieldNames = fieldNames
        CustomerClient.deleteCustomerField(request, callback)
    }

    /**
     * Method to associate a channel with a customer in the platform
     * @param channel a Channel with type, value and countryCode to be associated with a customer
     */
    fun link(context: Context, channel: Channel, callback: CustomerCallback?) {
        val request: CustomerRequest = CustomerRequest(context)
        request.channel = channel
        CustomerClient.postCustomerLink(request, callback)
    }

    /**
     * Method to disassociate a channel from a customer in the platform
     * @param channel a Channel with type, value and countryCode to be disassociated from a customer
     */
    fun unlink(context: Context, channel: Channel, callback: CustomerCallback?) {
        // The request is built the same way as in link; CustomerClient sends the same link body,
        // and only the HTTP method differs.
        val request: CustomerRequest = CustomerRequest(context)
        request.channel = channel
        CustomerClient.deleteCustomerLink(request, callback)
    }
}

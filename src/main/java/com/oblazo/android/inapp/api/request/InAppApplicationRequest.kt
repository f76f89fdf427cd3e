/*
 * Builds the base application request with a one-item list holding "inapp".
 */
package com.oblazo.android.inapp.api.request

import android.content.Context

import com.oblazo.android.commons.api.requests.BaseApplicationRequest

class InAppApplicationRequest (context: Context) : BaseApplicationRequest(context, listOf("inapp"))

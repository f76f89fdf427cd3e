/*
 * Implementers expose a read-only authConfig as an org.json JSONObject.
 */
package com.oblazo.android.inbox.Utils

import org.json.JSONObject

interface InboxAuthListener {

    val authConfig: JSONObject;

}

package com.oblazo.android.commons.api.responses;

import android.content.Context;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client response.
 */
public class BaseResponse {

    /**
     * Tag for log.
     */
    private static final String TAG = "[IND]api.Response";
    /**
     * Response field statusCode.
     */
    private static final String KEY_STATUS_CODE = "statusCode";
    /**
     * Response field message.
     */
    private static final String KEY_MESSAGE = "message";
    /**
     * Response field data.
     */
    private static final String KEY_DATA = "data";
    /**
     * Android context.
     */
    protected Context context;
    /**
     * Response callback.
     */
    protected BaseCallback callback;
    /**
     * Http response status code.
     */
    protected int statusCode;
    /**
     * Http response status message.
     */
    protected String message;
    /**
     * Http response data.
     */
    protected JSONObject data;

    /**
     * Constructor with parameters.
     *
     * @param context  Android context.
     * @param callback Response callback.
     */
    protected BaseResponse(Context context, BaseCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Process a response.
     *
     * @param statusCode  Http response status code.
     * @param message     Http response status message.
     * @param dataJsonObj Http response data.
     */
    public void processData(int statusCode, String message, JSONObject dataJsonObj) {
        this.statusCode = statusCode;
        this.message = message;
        // Data is reset to an empty object on every call, so it is never null afterwards, even
        // when dataJsonObj is null.
        this.data = new JSONObject();
        Log log = new Log(TAG, context);
        if (dataJsonObj != null)
            try {
                // statusCode and message fields in the body override the HTTP code and message
                // passed in.
                if (dataJsonObj.has(KEY_STATUS_CODE)) this.statusCode = dataJsonObj.getInt(KEY_STATUS_CODE);
                if (dataJsonObj.has(KEY_MESSAGE))
                    this.message = dataJsonObj.getString(KEY_MESSAGE);
                if (dataJsonObj.has(KEY_DATA)) {
                    Object dataObject = dataJsonObj.get(KEY_DATA);
                    // When data is an array, the whole body is kept so the array stays reachable
                    // under "data". When it is an object, the nested object itself becomes data.
                    if (dataObject instanceof JSONArray)
                        this.data = dataJsonObj;
                    else if (dataObject instanceof JSONObject) this.data = (JSONObject) dataObject;
                }
            } catch (JSONException e) {
                // Fields set before the failing read keep their new values, and the rest keep the
                // HTTP values. This method only stores the result; callback is not invoked here.
                log.e(ErrorUtils.INSTANCE.pushError(ErrorCode.GENERAL_ERROR.getErrorId(), e.getLocalizedMessage()));
                e.printStackTrace();
            }
    }
}

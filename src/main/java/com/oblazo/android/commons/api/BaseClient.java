package com.oblazo.android.commons.api;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.api.responses.BaseResponse;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client to make GET, POST, PUT and DELETE requests.
 */
public class BaseClient {

    /**
     * Tag for log.
     */
    private static final String TAG = "[IND]api.BaseClient";

    /**
     * GET request.
     */
    private static final String METHOD_GET = "GET";

    /**
     * POST request.
     */
    private static final String METHOD_POST = "POST";

    /**
     * PUT request.
     */
    private static final String METHOD_PUT = "PUT";

    /**
     * DELETE request.
     */
    private static final String METHOD_DELETE = "DELETE";

    /**
     * Single background thread for the EXECUTOR_RUNNABLE and EXECUTOR_THREAD types.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Call a request (get, post, put, delete).
     *
     * @param method   Request type.
     * @param path     Request path.
     * @param request  Client request.
     * @param response Client response.
     */
    public static void call(final String method, final String path, final BaseRequest request, final BaseResponse response) {
        // The Log is created on the calling thread. The request itself runs later.
        final Log log = new Log(TAG, request.getContext());
        // The request runs on the executor that the stored ExecutorType names, so call returns at
        // once. The response callback runs on that background thread, not the main thread.
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // Placeholders in path are substituted first, then the query is appended. For
                    // example "/x/ID" with ID mapped to "7" and appKey "k" gives "/x/7?appKey=k".
                    URL requestUrl = new URL(request.getPath(path) + request.getParams());
                    URLConnection urlConnection;
                    // Only HTTPS URLs go further. Anything else is logged as a warning, and the
                    // response is never notified.
                    if((urlConnection = requestUrl.openConnection()) instanceof HttpsURLConnection) {
                        // connection
                        HttpsURLConnection connection = (HttpsURLConnection) urlConnection;
                        connection.setRequestMethod(method);
                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setRequestProperty("x-app-android", request.getPackageName());
                        // add headers
                        String[] headers = request.addHeaders();
                        if (headers != null) {
                            // At most one extra header is sent: the first one with a value, as
                            // returned by addHeaders.
                            connection.setRequestProperty(headers[0], headers[1]);
                        }
                        // A body can only be written once output is enabled.
                        connection.setDoOutput(!METHOD_GET.equals(method));
                        try {
                        connection.connect();
                        // write body
                        if (!METHOD_GET.equals(method)) {
                            OutputStream out = new BufferedOutputStream(connection.getOutputStream());
                            // Every non-GET method writes a body, DELETE included. A null body
                            // writes zero bytes.
                            out.write(request.getBody().getBytes());
                            out.flush();
                        }
                        // check response
                        String response_line = "";
                        // Reading the status code waits for the server's reply.
                        int response_code = connection.getResponseCode();
                        String response_message = connection.getResponseMessage();
                        JSONObject response_body = null;
                        // Any status outside 200 to 299 counts as an error. The body is not read,
                        // and response_body stays null, so processData receives null data.
                        if (response_code < HttpsURLConnection.HTTP_OK || response_code >= HttpsURLConnection.HTTP_MULT_CHOICE) {
                            log.i("Method: "+method+"\nURL: "+requestUrl.toString()+"\n")
                                    .d(!METHOD_GET.equals(method) ? "Request Body: " + request.getBody() + "\n" : "")
                                    .i("Response Code: " + response_code + "\nError: " + response_message + "\n")
                                    .writeLog();
                        } else {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                            StringBuilder responseOutput = new StringBuilder();
                            while ((response_line = reader.readLine()) != null) {
                                // Each line gets a trailing newline, so a multi-line body is
                                // rebuilt line by line.
                                responseOutput.append(response_line).append("\n");
                            }
                            reader.close();
                            // obtain response body
                            response_line = "";
                            try {
                                // A body that is not a JSON object, including an empty one,
                                // becomes an empty JSONObject. A successful call therefore never
                                // hands null data to processData.
                                response_body = new JSONObject(responseOutput.toString());
                                // The body is indented by 4 for the log only. On a parse failure,
                                // response_line stays "", so the log shows an empty body.
                                response_line = response_body.toString(4);
                            } catch (JSONException e) {
                                response_body = new JSONObject();
                            }
                            log.i("Method: "+method+"\nURL: "+requestUrl.toString()+"\n")
                                    .d(!METHOD_GET.equals(method) ? "Request Body: " + request.getBody() + "\n" : "")
                                    .i("Response Code: " + response_code + "\nResponse Message: " + response_message + "\n")
                                    .d("Response Body: " + response_line)
                                    .writeLog();
                        }
                        // The body is already fully read into memory, so disconnecting before the
                        // callback loses nothing.
                        connection.disconnect();
                        // The response may be null, as get allows. The request is then sent and
                        // logged without a callback.
                        if (response != null) {
                            response.processData(response_code, response_message, response_body);
                        }
                        } finally {
                            connection.disconnect();
                        }
                    } else {
                        log.w("Is not a HttpsConnection: "+requestUrl.toString()).writeLog();
                    }
                } catch (MalformedURLException e) {
                    // Failures are logged only. processData is not called, so the caller gets no
                    // callback for this request.
                    log.e(ErrorUtils.INSTANCE.pushError(ErrorCode.GENERAL_ERROR.getErrorId(), e.getLocalizedMessage())).writeLog();
                } catch (IOException e) {
                    log.e(ErrorUtils.INSTANCE.pushError(ErrorCode.GENERAL_ERROR.getErrorId(), e.getLocalizedMessage())).writeLog();
                }
            }
        };
        switch (CorePreferenceUtils.getExecutorType(request.getContext())) {
            case THREAD:
                new Thread(task).start();
                break;
            case ASYNC_RUNNABLE:
                // the shared serial executor: requests run one after another
                AsyncTask.execute(task);
                break;
            case ASYNC_BACKGROUND:
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        task.run();
                        return null;
                    }
                }.execute();
                break;
            case ASYNC_EXECUTOR:
                AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
                break;
            case EXECUTOR_RUNNABLE:
                EXECUTOR.execute(task);
                break;
            default:
                // EXECUTOR_THREAD, also the unset value: requests run one after another
                EXECUTOR.execute(new Thread(task));
                break;
        }
    }

    /**
     * GET request.
     *
     * @param path     Request path.
     * @param request  Client request.
     * @param response Client response.
     */
    protected static void get(String path, BaseRequest request, @Nullable BaseResponse response) {
        call(METHOD_GET, path, request, response);
    }

    /**
     * POST request.
     *
     * @param path     Request path.
     * @param request  Client request.
     * @param response Client response.
     */
    protected static void post(String path, BaseRequest request, BaseResponse response) {

        call(METHOD_POST, path, request, response);
    }

    /**
     * PUT request.
     *
     * @param path     Request path.
     * @param request  Client request.
     * @param response Client response.
     */
    protected static void put(String path, BaseRequest request, BaseResponse response) {
        call(METHOD_PUT, path, request, response);
    }

    /**
     * DELETE request.
     *
     * @param path     Request path.
     * @param request  Client request.
     * @param response Client response.
     */
    protected static void delete(String path, BaseRequest request, BaseResponse response) {
        call(METHOD_DELETE, path, request, response);
    }

}

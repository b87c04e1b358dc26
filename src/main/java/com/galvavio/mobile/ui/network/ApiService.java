/*
 * Sends JSON GET requests through Volley, using one queue for the whole process that is created
 * lazily from the application context. Success passes the parsed object on. Failure passes
 * Volley's message and the HTTP status, or -1 when there is none.
 */
package com.galvavio.mobile.ui.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

/**
 * JSON GET requests over one shared Volley queue. Answers arrive on the main thread.
 */
public class ApiService {

    /**
     * Both values are handed to NetworkRetryPolicy for every request.
     */
    private static final int TIMEOUT_MS = 10000;
    private static final int MAX_RETRIES = 2;

    private static RequestQueue requestQueue;

    public interface AsyncHTTPJSONResponseHandler {
        void onSuccess(JSONObject response);

        void onFailure(String errorString, int code);
    }

    /**
     * Synchronized so that two first calls can't create two queues. The application context keeps
     * the queue from holding on to an activity.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static void getJSONObjectAsync(String url, Context context, AsyncHTTPJSONResponseHandler handler) {
        if (context == null || url == null || url.isEmpty()) {
            // This failure is reported at once on the caller's thread, and no request is made.
            // handler itself must not be null.
            handler.onFailure("no context or url", -1);
            return;
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                handler::onSuccess,
                error -> {
                    // -1 when no response arrived, for example on a timeout. A null message
                    // becomes the text "null".
                    int code = error.networkResponse != null ? error.networkResponse.statusCode : -1;
                    handler.onFailure(String.valueOf(error.getMessage()), code);
                });
        request.setRetryPolicy(new NetworkRetryPolicy(TIMEOUT_MS, MAX_RETRIES, 1f));
        getRequestQueue(context).add(request);
    }
}

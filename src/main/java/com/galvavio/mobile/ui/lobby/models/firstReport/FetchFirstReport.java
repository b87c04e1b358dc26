/*
 * Sends an asynchronous JSON GET as soon as it is constructed, builds a LobbyFirstReport from the
 * response's "PrimaryReport" object, and passes it to the caller's handler. A missing object and a
 * failed request both end in onFailure, so the caller cannot tell them apart.
 */
package com.galvavio.mobile.ui.lobby.models.firstReport;

import android.content.Context;

import com.galvavio.mobile.ui.network.ApiService;

import org.json.JSONObject;

/*
    Get first report.
 */
public class FetchFirstReport {

    // region Interfaces

    public interface ResponseHandler{
        void onSuccess(LobbyFirstReport lobbyFirstReport);

        /**
         * Takes no arguments, so the HTTP error text and code from the request are not passed on.
         */
        void onFailure();
    }

    // endregion

    // region Life Cycle

    public FetchFirstReport(Context context, String url, ResponseHandler handler){

        ApiService.getJSONObjectAsync(url, context, new ApiService.AsyncHTTPJSONResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {

                        // Init.
                        JSONObject firstReportJSONObject = response.optJSONObject("PrimaryReport");
                        // optJSONObject returns null when the key is absent or is not an object,
                        // so that case is treated as a failure rather than building an empty
                        // model.
                        if (firstReportJSONObject == null) {
                            handler.onFailure();
                            return;
                        }
                        LobbyFirstReport lobbyFirstReport = new LobbyFirstReport(firstReportJSONObject);

                        // Callback.
                        handler.onSuccess(lobbyFirstReport);
                    }

                    @Override
                    public void onFailure(String errorString, int code) {

                        // Callback.
                        handler.onFailure();
                    }
                });
    }

    // endregion

}

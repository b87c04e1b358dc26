/*
 * Loads the lobby items JSON asynchronously. On the home page, while the main header is visible,
 * it then requests the first report before answering. The handler's two-argument onSuccess gets
 * the raw items response plus either the report or null. Only a failed items request reaches
 * onFailure. All handler methods default to no-ops, so callers override only what they need.
 */
package com.galvavio.mobile.ui.lobby.models.items;

import android.content.Context;
import android.util.Log;

import com.galvavio.mobile.ui.configs.MainConfig;
import com.galvavio.mobile.ui.header.Header;
import com.galvavio.mobile.ui.header.HeaderVisibility;
import com.galvavio.mobile.ui.lobby.models.firstReport.FetchFirstReport;
import com.galvavio.mobile.ui.lobby.models.firstReport.LobbyFirstReport;
import com.galvavio.mobile.ui.network.ApiService;

import org.json.JSONObject;

/*
    Get items.
 */
public class FetchItems {


    // region Interfaces

    public interface ResponseHandler{
        default void onSuccess(JSONObject response, LobbyFirstReport lobbyFirstReport){};

        /**
         * FetchItems never calls this overload, so it does nothing unless code elsewhere invokes
         * it.
         */
        default void onSuccess(){};

        default void onFailure(){};
    }

    // endregion

    // region Life Cycle

    public FetchItems(final Context context, String url, final boolean isHomePage, final ResponseHandler handler){

        Log.d("FetchItems", "url: " + url);

        ApiService.getJSONObjectAsync(url, context, new ApiService.AsyncHTTPJSONResponseHandler() {

                    @Override
                    public void onSuccess(final JSONObject response) {

                        // The shared MainConfig.main is read when the response arrives, so the
                        // header state at that moment decides whether the report is fetched.
                        Header header = MainConfig.main.getHeader();

                        // If HomePage.
                        if(isHomePage && header.getHeaderPosition() == HeaderVisibility.VISIBLE){

                            // Init.
                            String firstReportApi = MainConfig.main.getCurrentSource("firstReportApi");
                            // The items response is held in this closure until the report call
                            // completes, so the caller gets one callback that carries both
                            // results.
                            new FetchFirstReport(context, firstReportApi, new FetchFirstReport.ResponseHandler() {

                                @Override
                                public void onSuccess(LobbyFirstReport lobbyFirstReport) {

                                    // Callback.
                                    handler.onSuccess(response, lobbyFirstReport);
                                }

                                // A failed report still delivers the items, with a null report, so
                                // the lobby can load without its first report.
                                @Override
                                public void onFailure() {

                                    // Callback.
                                    handler.onSuccess(response, null);
                                }
                            });

                            // Done.
                            return;
                        }

                        // Callback.
                        handler.onSuccess(response, null);
                    }

                    // A failed items request skips the report fetch completely.
                    @Override
                    public void onFailure(String errorString, int code) {

                        // Callback.
                        handler.onFailure();
                    }
                }
        );
    }


    // endregion
}

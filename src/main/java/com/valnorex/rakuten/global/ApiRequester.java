/*
 * Fetches the user's point value and ticket list from the USERPOINT endpoint and stores them in
 * Prefs. Both requestAPIUserPoint overloads hand requestProcess a callback, and requestProcess
 * builds the parameters and starts a background request through Connects. On a response whose
 * result equals Values.JSON_CODE_OK, the callback parses the raw json with Gson and writes Prefs.
 * It then uses runOnUiThread either to call setUserCPtoView or to run the caller's moveActivity.
 * Failures, timeouts, null responses and other result codes are ignored.
 */
package com.valnorex.rakuten.global;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.Activity_Game;
import com.valnorex.rakuten.JsonParse.ResponseBase;
import com.valnorex.rakuten.JsonParse.UserPointApiResponse;
import com.google.gson.Gson;

import java.util.HashMap;

public class ApiRequester {

    public static void requestAPIUserPoint(final Globals globals, final Activity_Game activity) {

        requestProcess(globals, activity, new Connects.HttpCallback() {

            @Override
            public void onHttpFinished(URLs method, ResponseBase response, String json) {
                new StringBuilder().append("requestAPIUserPoint json :: ").append(json.toString());
                if (response == null) return;

                if (response.result == Values.JSON_CODE_OK) {

                    UserPointApiResponse user_status = new Gson().fromJson(json,UserPointApiResponse.class);
                    try {
                        new StringBuilder().append("requestAPIUserPoint :: ").append(user_status.user_point);
                        // While the campaign-booth-with-point flag in GlobalData is set, the
                        // stored point value is left as it is, but the ticket list is still
                        // replaced.
                        if (!GlobalData.getInstance().getIsCampaingBoothWithPoint())
                            globals.prefs.setUserCP(user_status.user_point);
                        globals.prefs.setUserTicketList(user_status.getUserTicketInfoList());
                        // The view refresh is posted only after both Prefs writes, so it reads the
                        // new values.
                        activity.runOnUiThread(() -> activity.setUserCPtoView());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override public void onHttpFailed(URLs method, String errorMessage, String failedDetail, ResponseBase response) {

            }
            @Override public void onHttpTimeout(URLs method, String errorMessage) {
            }
        });
    }






    /**
     * Shared by both overloads. It sends user_id, partner_code and user_key with no progress
     * indicator and no cancel option, and turns the user id and partner code into strings by
     * concatenating them with an empty string.
     */
    private static void requestProcess(Globals globals, Activity_Base activity, Connects.HttpCallback callback) {
        URLs urlMethod = URLs.USERPOINT;

        HashMap<String, String> httpParams = new HashMap<>();
        httpParams.put("user_id", "" + globals.prefs.getUserId());
        httpParams.put("partner_code", "" + Activity_Base.getPartnerCode());
        httpParams.put("user_key", globals.prefs.getUserKey());
        boolean indicate = false;
        boolean isCancellable = false;
        boolean isIt2222infra = false;
        globals.connects.getDataBackground(activity, urlMethod, httpParams, indicate, isCancellable, isIt2222infra, callback);

    }

    public static void requestAPIUserPoint(final Globals globals, final Activity_Base activity, final moveActivityCallback callback) {

        requestProcess(globals, activity, new Connects.HttpCallback() {

            @Override
            public void onHttpFinished(URLs method, ResponseBase response, String json) {
                if (response == null) return;

                if (response.result == Values.JSON_CODE_OK) {

                    UserPointApiResponse user_status = new Gson().fromJson(json,UserPointApiResponse.class);
                    try {
                        // Unlike the Activity_Game overload, this one writes the point value
                        // whatever the campaign flag says.
                        globals.prefs.setUserCP(user_status.user_point);
                        globals.prefs.setUserTicketList(user_status.getUserTicketInfoList());
                        // A null callback still saves the data but skips the UI-thread step.
                        if (null != callback)
                            activity.runOnUiThread(() -> callback.moveActivity());


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override public void onHttpFailed(URLs method, String errorMessage, String failedDetail, ResponseBase response) {

            }
            @Override public void onHttpTimeout(URLs method, String errorMessage) {
            }
        });
    }

    public interface moveActivityCallback {
        public void moveActivity();
    }
}

/*
 * Reads the intro settings response into shared state and decides whether the user may continue,
 * and separately turns the store's update status into an update prompt, a toast, or an endpoint
 * switch. setData parses the JSON body, copies content settings into globals.contents, stores the
 * user's identity in prefs and the analytics SDKs, and stores the JWT values. It then branches on
 * the user level: it notifies the listener on the UI thread or shows a blocking alert.
 * procAppUpdate is static and runs on its own, and its return value tells the caller whether a
 * forced update dialog now owns the flow.
 */
package com.valnorex.rakuten.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.braze.Braze;
import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.JsonParse.IntroSetting;
import com.valnorex.rakuten.JsonParse.MarketStatus;
import com.valnorex.rakuten.JsonParse.ResponseBase;
import com.valnorex.rakuten.JsonParse.TickerNewsList;
import com.valnorex.rakuten.dialog.Dialog_Alert;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.GlobalData;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.global.Values;
import com.valnorex.rakuten.utils.DebugInfo;
import com.valnorex.rakuten.utils.LangUtil;
import com.valnorex.rakuten.utils.SUPPORT_COUNTRY;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroSettingHelper {
    /**
     * onSuccess is posted to the UI thread only when the returned user level is 1 or 4.
     */
    public interface IntroSettingListener {
        void onSuccess();
        void onFail();
    }
    private Activity_Base activity;
    private Globals globals;
    private IntroSettingListener introSettingListener;

    public IntroSettingHelper(Activity_Base activity) {
        this.activity = activity;
        globals = Globals.getInstance(activity);
    }

    /**
     * Builds a two-button alert and shows it before returning, so callers only attach listeners to
     * a dialog that is already visible.
     */
    private static Dialog_Alert createDialog(Activity activity, Globals globals, String msg, String confirm, String cancel) {
        Dialog_Alert dialog = new Dialog_Alert(activity);
        dialog.setMsg(msg);
        dialog.setConfirmTitle(confirm);
        dialog.setCancelTitle(cancel);
        dialog.setIsUseCancelBtn(true);
        // The popHelper rectangle is a 100dp square centred on the screen; for example a
        // 1080px-wide screen at 3x density gives 50dp = 150px, so left = 540 - 150 = 390 and width
        // = 300px.
        dialog.popHelper.setViewLeft(globals.methods.getScreenWidth()/2 - globals.methods.convertDPtoPX(50));
        dialog.popHelper.setViewTop(globals.methods.getScreenHeight()/2 - globals.methods.convertDPtoPX(50));
        dialog.popHelper.setViewWidth(globals.methods.convertDPtoPX(100));
        dialog.popHelper.setViewHeight(globals.methods.convertDPtoPX(100));
        dialog.show();
        return dialog;
    }

    /**
     * Returns true only for update_type 1, where a dialog now waits on the user; types 2 and 3 and
     * any other value return false, so the caller goes on.
     */
    public static boolean procAppUpdate(Activity activity, Globals globals, MarketStatus marketStatus) {
        if( marketStatus == null )
            return false;

        Dialog_Alert.AlertResultListener alertResultListener = new Dialog_Alert.AlertResultListener() {
            @Override
            public void onConfirmAlertResult() {
                // Confirm opens update_url in a new task and finishes this activity; an empty URL
                // leaves the activity open and only shows a toast.
                String url = marketStatus.update_url;
                if( !TextUtils.isEmpty(url) ) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    globals.makeToast("updateUrl is empty");
                }
            }

            @Override
            public void onCancelAlertResult() {
                // This listener is attached only in the update_type 1 branch, so in practice
                // cancel also finishes the activity.
                if( marketStatus.update_type == 1 ) {
                    activity.finish();
                }
            }
        };

        // Type 1 shows the dialog, type 2 only shows the localized update message as a toast, and
        // type 3 rewrites the static host and login constants.
        if( marketStatus.update_type == 1 ) {
            // 업데이트 팝업 띄우기
            Dialog_Alert dialog = createDialog(activity, globals, MLString.localized("#intro_update_msg"), MLString.localized("#intro_update"), MLString.localized("#intro_cancel"));
            dialog.setAlertListener(alertResultListener);
            dialog.show();

            return true;
        }
        else if( marketStatus.update_type == 2 ) {
            // Toast 메시지 띄우기
            globals.makeToast( MLString.localized("#intro_update_msg") );
        }
        else if( marketStatus.update_type == 3 ) // stag
        {
            // These assignments change static fields in Constants, so they only affect requests
            // built after this call.
            Constants.HOST = "https://stag-api.game-service.example";
            Constants.WEBVIEW_HOST = "https://stag.game-service.example";
            Constants.INFO_HOST = "ssl://stag-info.game-service.example:50000";

            DebugInfo.isSubmit =  true;

            Constants.BNID_URL_OAUTH = "https://www.bandainamcoid.com/v2/oauth2/auth?client_id=YOUR_CLIENT_ID&scope=GbGroupAll&prompt=login&redirect_uri=https%3A%2F%2Fstag.game-service.example%2Flogin%2Fbnid%2Fcallback";
            Constants.BNID_URL_OAUTH_CALLBACK = "https://stag.game-service.example/login/bnid/callback";
            Constants.BNID_API_OAUTH_TOKEN = "https://api.bandainamcoid.com/api/v2/oauth2/token";
            Constants.BNID_URL_MEMBER_DESCRIBE = "https://api.bandainamcoid.com/api/oauth2/member.describe";

            // Type 3 also sets DebugInfo.isSubmit and turns off the Braze SDK for this app.
            Braze.disableSdk(activity);
        }

        return false;
    }

    /**
     * Posted with runOnUiThread so it can be called from a response callback; both buttons finish
     * the activity, so the listener is never reached for these levels.
     */
    private void showAlert( final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog_Alert alert = new Dialog_Alert(activity);
                alert.setMsg(msg);
                alert.setConfirmTitle( MLString.localized("#btn_confirm"));
                alert.setIsUseCancelBtn(false);
                alert.popHelper.setViewLeft(globals.methods.getScreenWidth()/2 - globals.methods.convertDPtoPX(50));
                alert.popHelper.setViewTop(globals.methods.getScreenHeight()/2 - globals.methods.convertDPtoPX(50));
                alert.popHelper.setViewWidth(globals.methods.convertDPtoPX(100));
                alert.popHelper.setViewHeight(globals.methods.convertDPtoPX(100));
                alert.show();

                alert.setAlertListener(new Dialog_Alert.AlertResultListener() {
                    @Override
                    public void onConfirmAlertResult() {
                        activity.finish();
                    }

                    @Override
                    public void onCancelAlertResult() {
                        activity.finish();
                    }
                });
            }
        });
    }


    /**
     * Nothing happens unless Values.isSuccessHttp accepts the result code; all work below also
     * depends on the body parsing.
     */
    public void setData(ResponseBase response, String result) {
        if( Values.isSuccessHttp( response.result ) ) {
            IntroSetting data = null;

            try {
                // The body's "data" member is read as a string and mapped by Gson onto
                // IntroSetting; a JSONException only prints the trace and leaves data null, so
                // nothing is stored and no listener fires.
                JSONObject jdata = new JSONObject( result );
                Gson gson = new Gson();
                data = gson.fromJson(jdata.getString( "data"), IntroSetting.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //초기 설정 값들을 저장한다라.
            if( data != null )
            {
                // newsList is replaced even when the response has no list, so a missing news_list
                // clears it.
                globals.contents.newsList = data.news_list;
                ArrayList<String> bonusTimeList = data.login_bonus;
                // bonusLoginTime is rebuilt as a new list only when login_bonus is present;
                // otherwise the previous list stays as it was.
                if(bonusTimeList != null){
                    globals.contents.bonusLoginTime = new ArrayList<String>();
                    for( String pointStr : bonusTimeList)
                        globals.contents.bonusLoginTime.add(pointStr);
                }

                globals.popup_news = data.popup_news;
                globals.contents.banner_width= data.banner_width;
                globals.contents.banner_height= data.banner_height;
                globals.contents.product_img_width= data.product_img_width;
                globals.contents.product_img_height= data.product_img_height;
                globals.contents.event_no = data.event_no;
                globals.contents.notice_no = data.notice_no;
                globals.contents.delivery_no = data.delivery_no;
                //user_info가 남아있을 때만 유저 정보 세팅
                ArrayList<IntroSetting.UserInfo> userInfos = data.user_info;
                globals.contents.agreement_list = data.agreement_list;
                // User fields are written only when user_info is present; a null list skips
                // identity setup and the level check, so the listener is not notified.
                if(userInfos != null){

                    //유저 정보
                    IntroSetting.UserInfo userInfo = userInfos.get(0);

                    globals.prefs.setUserId(userInfo.user_id);
                    globals.prefs.setUserKey(userInfo.user_key);
                    globals.prefs.setUserNick(userInfo.user_name);
                    globals.prefs.setUserCP(userInfo.user_point);

                    Braze.getInstance( activity ).changeUser(String.valueOf(userInfo.user_id ));

                    // The id is read back through Prefs.getInstance() after it is stored above,
                    // and Crashlytics gets it only when it is positive; AppsFlyer below gets the
                    // same value even when it is zero.
                    int userId  = Prefs.getInstance().getUserId();
                    if( userId > 0)
                        FirebaseCrashlytics.getInstance().setUserId( String.valueOf( userId ));
                    FirebaseCrashlytics.getInstance().setCustomKey("isLogin", true);

                    int level = userInfo.user_level;
                    // The level is turned into a string and matched as "1", "4", "2" or "3"; any
                    // other level stores the user but neither notifies nor alerts.
                    String level_str =  Integer.toString( level );

                    globals.prefs.setMailAddress(userInfo.user_email);
                    globals.prefs.setDigitsPhoneNumber(userInfo.user_phone);

                    globals.prefs.setUserLang(LangUtil.SUPPORT_LANG.toEnum(userInfo.user_locale));
                    globals.prefs.setUserCountry(SUPPORT_COUNTRY.codeToEnum(userInfo.user_country));
                    GlobalData.getInstance().setLogin(true);

                    AppsFlyerLib.getInstance().setCustomerUserId(String.valueOf(userId));

                    if(level_str.equals("1") ) //정상
                    {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 초기 설정 정보와 유저 정보를 받아왔으므로 게임 이어하기
                                if( introSettingListener != null )
                                    introSettingListener.onSuccess();
                            }
                        });
                    }
                    else if( level_str.equals("4") ) //정상 (게스트)
                    {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //게스트 설정 정보와 유저 정보를 받아왔으므로 게임 이어하기
                                if( introSettingListener != null )
                                    introSettingListener.onSuccess();
                            }
                        });
                    }
                    else if( level_str.equals("2") ) //이용정지
                    {
                        showAlert( MLString.localized("#intro_stop_id"));
                    }
                    else if( level_str.equals( "3" ) ) //영구탈퇴
                    {
                        showAlert( MLString.localized("#intro_exit_id"));
                    }
                }
                // The JWT values are stored whether or not user info came back.
                globals.prefs.setJwtRandStr(data.jwt.get("rand_str"));
                globals.prefs.setJwtAccessToken(data.jwt.get("access_token"));
            }
        }

    }

    /**
     * The listener is read when the posted runnable runs, not when setData is called, so a null
     * listener makes success silent.
     */
    public void setIntroSettingListener( IntroSettingListener introSettingListener ) {
        this.introSettingListener = introSettingListener;
    }

    /**
     * Unlike setData, this accepts only exactly HTTP 200 and maps the whole body, not a "data"
     * member, onto TickerNewsList before replacing newsList.
     */
    public void setTickerData(ResponseBase response, String result) {
        if( response.result == HttpURLConnection.HTTP_OK ) {
            Gson gson = new Gson();
            TickerNewsList data = gson.fromJson(result, TickerNewsList.class);
            if( data != null )
            {
                globals.contents.newsList = data.news_list;
            }
        }
    }
}

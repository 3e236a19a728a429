/*
 * Base activity that the app's screens extend. It runs a shared progress dialog through a
 * main-looper handler gated by isActive, and loads images with Glide. It also drives login:
 * tryAutoLogin picks one of BNID token refresh, simple-key login, SNS OAuth login, email/password
 * login or the join-input web screen, and each request goes through globals.connects with a shared
 * callback that routes to Activity_Main or an Activity_Web screen. Lifecycle hooks keep sound,
 * fullscreen mode, the MQTT reservation banner and app visibility in step, and onCreate must run
 * first because it sets globals, soundHelper and the analytics instance that the other instance
 * methods use.
 */
package com.valnorex.rakuten;

import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import okhttp3.Response;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valnorex.rakuten.JsonParse.BNIDOauthResponse;
import com.valnorex.rakuten.JsonParse.MachineInfo;
import com.valnorex.rakuten.JsonParse.MarketStatus;
import com.valnorex.rakuten.JsonParse.ResponseBase;
import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.OAuth.BNIDLogin;
import com.valnorex.rakuten.Service.MQTTService;
import com.valnorex.rakuten.Service.SocketNetworkService;
import com.valnorex.rakuten.component.GameAlert;
import com.valnorex.rakuten.component.ReserveStatus;
import com.valnorex.rakuten.dialog.DialogNoticeWebpage;
import com.valnorex.rakuten.dialog.Dialog_Alert;
import com.valnorex.rakuten.global.Connects;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.GameAlertType;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.MultiLangDictionary;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.global.PrefsTorumo;
import com.valnorex.rakuten.global.SNSLoginType;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.global.Values;
import com.valnorex.rakuten.helper.IntroSettingHelper;
import com.valnorex.rakuten.helper.SoundHelper;
import com.valnorex.rakuten.helper.WebViewHelper;
import com.valnorex.rakuten.utils.ApiCrypter;
import com.valnorex.rakuten.utils.DebugInfo;
import com.valnorex.rakuten.utils.Infomation;
import com.valnorex.rakuten.utils.LangUtil;
import com.valnorex.rakuten.utils.UtilLog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * タイトルの移動と認証情報の管理
 * 各アクティビティはこれを継承する
 */
public class Activity_Base extends AppCompatActivity {

    /**
     * Result code above RESULT_FIRST_USER, so it cannot collide with the platform's RESULT_OK (-1)
     * or RESULT_CANCELED (0).
     */
    public static final int RESULT_ERR = 2;
    /**
     * Created lazily by initSound; onPause and onResume call it without a null check, so initSound
     * in onCreate must run before them.
     */
    public SoundHelper soundHelper;
    /**
     * Set from the configuration in onCreate and onConfigurationChanged; the fullscreen logic here
     * queries the configuration directly instead of reading this flag.
     */
    protected boolean isLandscape = false;

    /**
     * Assigned in onCreate, so every instance method that reaches prefs, connects or methods
     * through it depends on onCreate having run.
     */
    public Globals globals;
    /**
     * Created by onCreateDialog on the first showViewProgress call; disconnectedAlertCallback can
     * replace it with an alert, and later show or dismiss messages then act on whichever dialog
     * the field holds.
     */
    public SweetAlertDialog sweetAlertDialog;
    /**
     * True from onStart until onPause; while false, the progress handler dismisses the dialog
     * instead of showing it.
     */
    private boolean isActive = false;

    public static DialogNoticeWebpage popupDialog;

    public InputMethodManager imm;

    /**
     * Shared across activities; the login callbacks reload its view after an SNS-link success, and
     * only when it is non-null.
     */
    public static WebViewHelper webViewHelper;

    /**
     * Last market status stored by setMarketStatus and shared by all activities through static
     * access.
     */
    private static int marketStatus;
    /**
     * Raised by setMarketStatus when the value actually changes and cleared each time the static
     * getMarketStatus() reads the status.
     */
    private static boolean isChangeMarketStatus;

    /**
     * Set in onCreate and used by addTracker.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Dismissed by notReserved when it is showing.
     */
    public Dialog_Alert reserve_alert;

    /**
     * Attaches the dismiss listener before show() so that every dismissal is reported, and returns
     * the dialog so the caller can keep a handle to it.
     */
    public static DialogNoticeWebpage ShowPopup(Activity_Base activityBase, String url, DialogInterface.OnDismissListener listener) {
        DialogNoticeWebpage dialog = new DialogNoticeWebpage(activityBase, url);
        dialog.setOnDismissListener(listener);
        dialog.show();
        return dialog;
    }

    /**
     * Same as ShowPopup but passes the frameless background drawable to the dialog.
     */
    public static DialogNoticeWebpage ShowPopupNoFrame(Activity_Base activityBase, String url, DialogInterface.OnDismissListener listener) {
        DialogNoticeWebpage dialog = new DialogNoticeWebpage(activityBase, url, R.drawable.crane_pop_webpage_noframe);
        dialog.setOnDismissListener(listener);
        dialog.show();
        return dialog;
    }

    /**
     * Handle Dialog Progress
     */
    @SuppressLint("HandlerLeak")
    public Handler viewProgressHandler = new Handler(Looper.getMainLooper()) {
        // Message protocol: what 0 shows the dialog and what 1 dismisses it; any other value is
        // ignored. Because the handler runs on the main looper, HTTP callbacks on worker threads
        // can request either action.
        @Override
        public void handleMessage(Message msg) {
            if (sweetAlertDialog == null || msg == null) {
                return;
            }
            // After onPause every message dismisses, so a show request that arrives while the
            // activity is in the background never brings the dialog up.
            if (!isActive) {
                if (sweetAlertDialog != null) {
                    sweetAlertDialog.dismiss();
                }
                return;
            }
            if (msg.what == 0) {
                // Shows only when the dialog has a window and is not already visible, so repeated
                // show requests are harmless.
                if (sweetAlertDialog.getWindow() != null && !sweetAlertDialog.isShowing()) {
                    sweetAlertDialog.show();
                }
            }
            else if (msg.what == 1) {    //dismiss
                if (sweetAlertDialog.isShowing() && sweetAlertDialog.getWindow() != null) {
                    sweetAlertDialog.dismiss();
                }
            }
        }
    };

    /**
     * アクティビティ上でLandscape or portrait の判定
     *
     * @return true : landscape, false : otherwise
     */
    private boolean checkLandscapeOrientation() {
        // Reads the live configuration; onCreate uses it to initialise isLandscape.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * ローディング（プログレス）
     */
    public void dismissViewProgress() {
        // No-op until the dialog has been created; otherwise it posts a dismiss through the
        // handler, so it can be called from HTTP callback threads.
        if (sweetAlertDialog == null) {
            return;
        }
        viewProgressHandler.sendEmptyMessage(1);
    }

    /**
     * 画像表示
     *
     * @param imageView 画像を表示する「ImageView」オブジェクト
     * @param url       画像の「URL」
     */
    public void displayImage(final ImageView imageView, final String url) {
        // Null view, empty URL and a finishing activity each skip the load and leave the view's
        // current image untouched.
        if (imageView == null) return;
        if (TextUtils.isEmpty(url)) return;
        if (isFinishing()) return;

        runOnUiThread(() -> {
            // The no_image drawable covers both loading and failure, and the disk cache keeps the
            // original and the decoded result for repeat loads.
            Glide.with(imageView).asBitmap()
                    .load(url)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.no_image)
                            .error(R.drawable.no_image)
                            .dontAnimate()
                            .dontTransform()
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(imageView);
        });
    }

    /**
     * Unlike displayImage, an empty URL sets no_image right away, and it does so even when the
     * activity is finishing, because the finishing check comes after it.
     */
    public void displayImageForPrize(final ImageView imageView, final String url, String addStr) {
        if (imageView == null) return;
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.no_image);
            return;
        }
        // addStr is appended verbatim with no separator, so any delimiter it needs must be part of
        // addStr.
        final String result = url + addStr;
        if (isFinishing()) return;

        runOnUiThread(() -> {
            // GranularRoundedCorners takes top-left, top-right, bottom-right and bottom-left
            // radii, so (25, 25, 0, 0) rounds only the two top corners.
            Glide.with(imageView).asBitmap()
                    .load(result)
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GranularRoundedCorners(25f, 25f, 0f, 0f))
                    .into(imageView);
        });
    }

    /**
     * Has no placeholder or error image, so the view keeps its previous content until the load
     * succeeds.
     */
    public void displayImageGameType(final ImageView imageView, final String url) {
        if (imageView == null) return;
        if (TextUtils.isEmpty(url)) return;
        if (isFinishing()) return;

        runOnUiThread(() -> {
            // All four corners get a 28-pixel radius.
            Glide.with(imageView).asBitmap()
                    .load(url)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GranularRoundedCorners(28f, 28f, 28f, 28f))
                    .into(imageView);
        });
    }

    /**
     * Virtual method : 各アクティビティで実装
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the request and result codes; subclasses override it to handle results.
        super.onActivityResult(requestCode, resultCode, data);
        UtilLog.v("Activity_Base reqeustCode :: " + requestCode + ", resultCode :: " + resultCode);
    }

    /**
     * Virtual method : 各アクティビティで実装
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The flag is updated from the new configuration before super runs; the status-bar choice
        // below re-reads the configuration through isLandscapeOrientation.
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        super.onConfigurationChanged(newConfig);
        // Sounds are re-initialised after each configuration change.
        initSound();
        // Landscape hides the status bar (fullscreen), portrait shows it; onCreate and onResume
        // apply the same rule.
        if (isLandscapeOrientation()) {
            statusbarVisibility(false);
        } else {
            statusbarVisibility(true);
        }
    }

    // FirebaseAnalytics
    public void addTracker(String screenName) {
        // Logs a CHANGE_SCREEN event carrying the screen name, the stored user id and the app
        // version; it needs globals and mFirebaseAnalytics from onCreate.
        int userId = globals.prefs.getUserId();
        String version = globals.methods.getAppVersion();
        Bundle bundle = new Bundle();
        bundle.putString("SCREEN_NAME", screenName);
        bundle.putInt("USER_ID", userId);
        bundle.putString("APP_VER", version);
        mFirebaseAnalytics.logEvent("CHANGE_SCREEN", bundle);
    }

    /**
     * Just create parameters and Return it.
     */
    public static HashMap<String, String> createLoginRequestParam(Activity_Base activityBase) {
        // Builds the fields every password or OAuth login sends. Integers go through + "" so they
        // travel as strings, for example partner_code "8" and user_route "5".
        HashMap<String, String> param = new HashMap<>();
        SharedPreferences preference = MyApplication.application_context.getSharedPreferences("RCATCH",
                Prefs.PRIVATE_MODE);
        String adid = Prefs.getInstance().getADID();

        param.put("user_route", getUserRoute() + "");
        param.put("partner_code", getPartnerCode() + "");
        param.put("user_os", Build.VERSION.RELEASE);
        param.put("app_ver", Infomation.getAppVersionCode(activityBase) + "");
        param.put("uuid", Infomation.getAndroidID(activityBase));
        param.put("afid", AppsFlyerLib.getInstance().getAppsFlyerUID(activityBase));
        // The link flag comes from the RCATCH preference file and defaults to false, giving the
        // string "false"; requestApiOAuthLogin later overwrites this key.
        param.put("link", String.valueOf(preference.getBoolean("PREF_KEY_LINK", false)));
        param.put("user_device", Infomation.getQnaModelBrand());
        // Whatever FCM token prefs hold at this point; onCreate stores it only when Firebase's
        // asynchronous token task succeeds.
        param.put("fcm_token", Globals.getInstance(activityBase).prefs.getFCMToken());
        // adid is added only when non-empty, so the key is absent rather than blank when there is
        // no ad id.
        if (!TextUtils.isEmpty(adid)) param.put("adid", adid);
        return param;
    }

    public static HashMap<String, String> createSimpleLoginRequestParam(Activity_Base activityBase, String simpleLoginKey) {
        // Same device fields as createLoginRequestParam plus user_key, but with no fcm_token.
        HashMap<String, String> param = new HashMap<>();
        SharedPreferences preference = MyApplication.application_context.getSharedPreferences("RCATCH",
                Prefs.PRIVATE_MODE);
        String adid = Prefs.getInstance().getADID();

        param.put("user_key", simpleLoginKey);
        param.put("partner_code", getPartnerCode() + "");
        param.put("user_route", getUserRoute() + "");
        param.put("uuid", Infomation.getAndroidID(activityBase));
        param.put("user_device", Infomation.getQnaModelBrand());
        param.put("user_os", Build.VERSION.RELEASE);
        param.put("app_ver", Infomation.getAppVersionCode(activityBase) + "");
        param.put("afid", AppsFlyerLib.getInstance().getAppsFlyerUID(activityBase));
        param.put("link", String.valueOf(preference.getBoolean("PREF_KEY_LINK", false)));
        if (!TextUtils.isEmpty(adid)) param.put("adid", adid);
        return param;
    }

    /**
     * パートナコード
     *
     * @return partner_code値
     */
    public static int getPartnerCode() {
        // Fixed value; callers append "" to send it as the string "8".
        return 8;
    }

    /**
     * ユーザ路線
     *
     * @return user_route値
     */
    public static int getUserRoute() {
        // Fixed value; it is sent as user_route in both login parameter maps.
        return 5;
    }

    /**
     * ユーザデバイス
     *
     * @return user_device値
     */
    public static int getUserDevice() {
        return 5;
    }

    public static Connects.HttpCallback createLoginRequestCallback(final Activity_Base activityBase, final Globals globals) {
        // Shared completion handler for email, simple-key and OAuth login. Every outcome first
        // dismisses the progress dialog and clears the stored link flag, so the next request
        // starts with link off.
        return new Connects.HttpCallback() {

            @Override
            public void onHttpFinished(URLs url, ResponseBase responseBase, String resultJson) {
                activityBase.dismissViewProgress();
                Prefs.getInstance().setLink(false);
                UtilLog.info("Result : " + responseBase.result);

                int result = responseBase.result;
                IntroSettingHelper helper = new IntroSettingHelper(activityBase);
                // OK hands the response to IntroSettingHelper.setData; its onSuccess sets the
                // auto-login flag and opens the main screen only while the app is visible.
                if (result == Values.JSON_CODE_OK) {
                    IntroSettingHelper.IntroSettingListener listener = new IntroSettingHelper.IntroSettingListener() {

                        @Override
                        public void onSuccess() {
                            globals.prefs.setAutoLoginFlag(true);
                            if (MyApplication.isActivityVisible()) moveMain(activityBase);
                        }

                        @Override
                        public void onFail() {
                        }
                    };
                    helper.setIntroSettingListener(listener);
                    helper.setData(responseBase, resultJson);
                }
                else if (result == Values.JSON_CODE_OK_AGREEMENT) {
                    IntroSettingHelper.IntroSettingListener listener = new IntroSettingHelper.IntroSettingListener() {

                        @Override
                        public void onSuccess() {
                            globals.prefs.setAutoLoginFlag(true);

                            // 利用同意画面
                            ArrayList<String> list = globals.contents.agreement_list;
                            // A null or empty agreement list goes straight to the main screen.
                            if (list != null && list.size() != 0) {
                                activityBase.startActivity(Activity_Web.createCallIntentAgreement(activityBase));
                            }
                            else {
                                moveMain(activityBase);
                            }
                        }

                        @Override
                        public void onFail() {
                        }
                    };
                    helper.setIntroSettingListener(listener);
                    helper.setData(responseBase, resultJson);
                }
                else if (result == Values.JSON_CODE_SNS_LINK_OK) {
                    // An SNS link success only reloads the shared web view; the link-failure code
                    // falls through every branch and does nothing.
                    if (webViewHelper != null) webViewHelper.view.reload();
                }
                else if (result != Values.JSON_CODE_SNS_LINK_FAIL) {
                    activityBase.runOnUiThread(() -> {
                        globals.makeToast(MLString.localized("#autologin_fail") + "\n" + responseBase.message);
                        globals.prefs.setAutoLoginFlag(false);
                        activityBase.startActivity(Activity_Web.createCallIntentSelectLogin(activityBase));
                    });
                }
            }

            @Override
            public void onHttpFailed(URLs url, String memo, String resultCode, ResponseBase responseBase) {
                activityBase.dismissViewProgress();
                Prefs.getInstance().setLink(false);
                UtilLog.info("Failed");
                UtilLog.v("code=" + resultCode);

                // The server memo is shown first whenever there is one, whatever the result code.
                if (!TextUtils.isEmpty(memo)) {
                    globals.makeToastUIThread(activityBase, memo);
                }
                if (!TextUtils.isEmpty(resultCode)) {
                    UtilLog.v("resultCode: " + resultCode);
                    // A non-empty resultCode must be numeric, because parseInt throws
                    // NumberFormatException otherwise.
                    int result = Integer.parseInt(resultCode);

                    // For the not-joined code, a memo containing "COG" clears cookies, opens the
                    // COG login screen and finishes this activity; any other memo clears cookies
                    // and opens the new-login screen while keeping this activity.
                    if (result == Values.JSON_CODE_SNS_NO_JOIN) {
                        activityBase.runOnUiThread(() -> {
                            UtilLog.v("Login 2006 Error msg=" + memo);
                            if (memo.contains("COG")) {
                                activityBase.removeAllCookies();
                                activityBase.startActivity(Activity_Web.createCallIntentCOGLogin(activityBase));
                                activityBase.finish();
                            }
                            else {
                                activityBase.removeAllCookies();
                                activityBase.startActivity(Activity_Web.createCallIntentNewLogin(activityBase));
                            }
                        });
                    }
                    else if (result == Values.JSON_CODE_BANACCOUNT) {
                        activityBase.removeAllCookies();
                        activityBase.startActivity(Activity_Web.createBanAcount(activityBase));
                    }
                    else if (result == Values.JSON_CODE_SNS_LINK_OK) {
                        if (webViewHelper != null) webViewHelper.view.reload();
                    }
                    else if (result != Values.JSON_CODE_SNS_LINK_FAIL) {
                        activityBase.removeAllCookies();
                        activityBase.runOnUiThread(() -> activityBase.startActivity(Activity_Web.createCallIntentJoinInput(activityBase)));
                    }
                }
            }

            @Override
            public void onHttpTimeout(URLs url, final String memo) {
                // A timeout toasts the memo and finishes the current activity.
                activityBase.dismissViewProgress();
                Prefs.getInstance().setLink(false);
                UtilLog.info("Timeout");

                globals.makeToastUIThread(activityBase, memo);
                activityBase.finish();
            }
        };
    }

    private void showReserveCancelAlert() {
        GameAlert.getInstance().show(GameAlertType.RERESERVATION);
    }

    /**
     * メインへ移動
     *
     * @param activity
     */
    public static void moveMain(Activity activity) {
        // Does nothing while no activity is visible. SINGLE_TOP with CLEAR_TOP reuses an existing
        // Activity_Main and removes activities above it instead of stacking a new copy.
        if (MyApplication.isActivityVisible()) {
            Intent intent = new Intent(activity, Activity_Main.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }

    /**
     * Cookieを全て削除
     */
    public void removeAllCookies() {
        CookieManager manager = CookieManager.getInstance();
        // A null callback makes the removal asynchronous with no completion notice.
        manager.removeAllCookies(null);
    }

    /**
     * 保存されているwebViewのCookieを復元
     */
    public void restoreCookies() {
        // Cookies must be accepted before they are set. Each stored entry maps a URL to a cookie
        // string, and flush() writes the restored cookies to persistent storage.
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        Map<String, String> map = globals.prefs.getCookiesMap();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            manager.setCookie(entry.getKey(), entry.getValue());
        }
        manager.flush();
    }

    /**
     * Request Auto Login
     */
    public static void tryAutoLogin(final Activity_Base activityBase, Globals globals) {
        // Tries login sources in a fixed order: a BNID login type first, then a stored
        // simple-login key, then any other SNS type, then stored email and password, and finally
        // the join-input web screen when nothing is stored.
        String simpleLoginKey = globals.prefs.getSimpleLoginKey();

        // BNIDログインとBNIDトークンの有効期限をチェック
        if (globals.prefs.getOAuthLoginType() == SNSLoginType.BNID) {
            // Goes straight to OAuth login when the access token is empty or isBNIDExperd()
            // returns false; only a present token with isBNIDExperd() true takes the refresh path.
            // For example, with token set, isBNIDExperd() true and no refresh token, the user
            // lands on join-input.
            if (TextUtils.isEmpty(globals.prefs.getAccessToken()) || !globals.prefs.isBNIDExperd()) {
                //ログインからやり直し
                DebugInfo.log("##tryAutoLogin", "BNID login");
                requestApiOAuthLogin(activityBase, Globals.getInstance(activityBase), createLoginRequestCallback(activityBase, globals));
            } else {
                // 有効期限切れならトークンを更新して再ログイン
                globals.prefs.setAutoLoginFlag(false); // AutoLoginFlagの初期化

                // Reflesh Token からの再ログイン
                if (TextUtils.isEmpty(globals.prefs.getBNIDRefleshToken())) {
                    DebugInfo.log("##tryAutoLogin", "refresh error");
                    activityBase.startActivity(Activity_Web.createCallIntentJoinInput(activityBase));
                } else {
                    DebugInfo.log("##tryAutoLogin", "refresh token");
                    refleshTokenAndTryLogin(activityBase, globals);
                }
            }
        } else if (!TextUtils.isEmpty(simpleLoginKey)) {
            DebugInfo.log("##tryAutoLogin", "simple login");
            requestApiSimpleRequestAuth(activityBase, Globals.getInstance(activityBase), simpleLoginKey, createLoginRequestCallback(activityBase, globals));
        } else if (globals.prefs.getOAuthLoginType() != SNSLoginType.NONE) {
            DebugInfo.log("##tryAutoLogin", "SNS login");
            requestApiOAuthLogin(activityBase, Globals.getInstance(activityBase), createLoginRequestCallback(activityBase, globals));
        } else {
            // The password is the one requestApiEmailRequestAuth saved on the last email login.
            String mailAddress = globals.prefs.getMailAddress();
            if (!TextUtils.isEmpty(mailAddress)) {
                String pass = globals.prefs.getPassword();
                requestApiEmailRequestAuth(activityBase, Globals.getInstance(activityBase), mailAddress, pass, createLoginRequestCallback(activityBase, globals));
            } else {
                DebugInfo.log("##tryAutoLogin", "web login");
                activityBase.startActivity(Activity_Web.createCallIntentJoinInput(activityBase));
            }
        }
    }

    public static void refleshTokenAndTryLogin(final Activity_Base activityBase, Globals globals) {
        // OkHttp runs these callbacks on a background thread. A network failure goes straight to
        // the join-input screen.
        BNIDLogin.refleshToken(activityBase, globals, new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                activityBase.startActivity(Activity_Web.createCallIntentJoinInput(activityBase));
            }

            @Override
            public void onResponse(@NonNull okhttp3.Call call, @NonNull Response response) throws IOException {
                final BNIDOauthResponse resonse;
                // The response body can be read only once, so it is kept in a local string before
                // parsing.
                String body = response.body().string();
                Gson gson = new Gson();
                try {
                    // A body that fails to parse opens join-input at once, toasts, clears the
                    // stored OAuth login and, 3000 ms later on the main thread, opens the
                    // login-selection screen.
                    resonse = gson.fromJson(body, BNIDOauthResponse.class);
                } catch (Exception e) {
                    activityBase.startActivity(Activity_Web.createCallIntentJoinInput(activityBase));
                    globals.makeToastUIThread(activityBase, "BNIDの認証情報の読み取りに失敗しました\n再ログインしてください\n");
                    Prefs.getInstance().clearOAuthLogin();
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        activityBase.startActivity(Activity_Web.createCallIntentSelectLogin(activityBase));
                    }, 3000L);
                    return;
                }

                // The body is parsed before the status check, so a non-200 reply whose body still
                // parses arrives here; it toasts the code, clears the OAuth login and opens login
                // selection after 3 seconds.
                int code = response.code();
                if (code != 200) {
                    String error = resonse.error;
                    globals.makeToastUIThread(activityBase, "BNIDの認証情報の更新に失敗しました\n再ログインしてください\ncode=" + code);
                    Prefs.getInstance().clearOAuthLogin();
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        activityBase.startActivity(Activity_Web.createCallIntentSelectLogin(activityBase));
                    }, 3000L);
                    return;
                }

                // Token storage and the new login run on the UI thread, because
                // requestApiOAuthLogin ends with showViewProgress, which touches the dialog.
                activityBase.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 新トークンでBNIDLogin
                        Prefs prefs = Prefs.getInstance();
                        // The access token, refresh token and expiry are all stored before the
                        // login request, because requestApiOAuthLogin reads the access token from
                        // prefs.
                        prefs.setAccessToken(resonse.access_token);
                        prefs.setBNIDRefleshToken(resonse.refresh_token);
                        prefs.setBNIDExpireIn(resonse.expires_in);
                        requestApiOAuthLogin(activityBase, globals, createLoginRequestCallback(activityBase, globals));
                    }
                });
            }
        });
    }

    /**
     * 連携アプリから飛んできた場合の認証情報引き継ぎ or ログイン
     */
    public static void tryTransferTorumoAuthData(final Activity_Base activityBase, Globals globals) {

        // 既にログイン済みならログイン確認
        if (globals.prefs.getAutoLoginFlag()) {
            tryAutoLogin(activityBase, globals);
            return;
        }

        String torumoUserID = PrefsTorumo.getInstance().getTorumoUserId();
        String torumoToken = PrefsTorumo.getInstance().getAccessToken();
        boolean isKantan = PrefsTorumo.getInstance().getKantan();
        int userID = Prefs.getInstance().getUserId();

        UtilLog.v("id:" + torumoUserID);
        // Only the presence of the token is logged, never its value.
        UtilLog.v("token set:" + !TextUtils.isEmpty(torumoToken));
        UtilLog.v("CC user id:" + userID);
        // The handover runs only when PrefsTorumo holds both a user id and a token, no local user
        // id is stored (zero or less) and the kantan flag is false. For example, id "123", a
        // token, local id 0 and kantan false send the transfer request; a local id of 5 falls back
        // to tryAutoLogin.
        if (!TextUtils.isEmpty(torumoUserID) && !TextUtils.isEmpty(torumoToken) && userID <= 0 && !isKantan) {
            requestApiTransferAuthData(
                    activityBase,
                    globals,
                    createTransferAuthDataCallback(activityBase, globals)
            );
        } else {
            tryAutoLogin(activityBase, globals);
        }
    }

    /**
     * Handles the handover reply: every failure path, timeout and non-OK result opens the
     * login-selection screen after dismissing progress.
     */
    public static Connects.HttpCallback createTransferAuthDataCallback(final Activity_Base activityBase, final Globals globals) {
        return new Connects.HttpCallback() {

            @Override
            public void onHttpFinished(URLs url, ResponseBase responseBase, String resultJson) {
                activityBase.dismissViewProgress();
                UtilLog.v("result:" + responseBase.result);

                if (responseBase.result != Values.JSON_CODE_OK) {
                    activityBase.runOnUiThread(() -> {
                        activityBase.startActivity(Activity_Web.createCallIntentSelectLogin(activityBase));
                    });
                } else {
                    activityBase.runOnUiThread(() -> {
                        // Both tokens are read from the response's data object.
                        String rtoken = responseBase.data.getAsJsonObject().get("rtoken").getAsString();
                        String atoken = responseBase.data.getAsJsonObject().get("atoken").getAsString();

                        String torumoUserID = PrefsTorumo.getInstance().getTorumoUserId();

                        // Succeeds only with a non-empty atoken and a stored PrefsTorumo user id;
                        // that id must be numeric for Integer.valueOf.
                        if (!TextUtils.isEmpty(atoken) && !TextUtils.isEmpty(torumoUserID)) {
                            int userID = Integer.valueOf(torumoUserID);
                            Prefs.getInstance().setUserId(userID);
                            Prefs.getInstance().setAutoLoginFlag(true);
                            Prefs.getInstance().setAccessToken(atoken);
                            Prefs.getInstance().setBNIDRefleshToken(rtoken);
                            Prefs.getInstance().setOAuthLogin(SNSLoginType.BNID);
                            // With the login type now BNID and a fresh access token stored,
                            // tryAutoLogin takes its BNID branch.
                            tryAutoLogin(activityBase, globals);
                            return;
                        }
                        // Reached when atoken or the PrefsTorumo user id is empty.
                        activityBase.dismissViewProgress();
                        activityBase.runOnUiThread(() -> {
                            activityBase.startActivity(Activity_Web.createCallIntentSelectLogin(activityBase));
                        });
                    });
                }
            }

            @Override
            public void onHttpFailed(URLs url, String memo, String resultCode, ResponseBase responseBase) {
                activityBase.dismissViewProgress();
                activityBase.runOnUiThread(() -> {
                    activityBase.startActivity(Activity_Web.createCallIntentSelectLogin(activityBase));
                });
            }

            @Override
            public void onHttpTimeout(URLs url, String memo) {
                activityBase.dismissViewProgress();
                activityBase.runOnUiThread(() -> activityBase.startActivity(Activity_Web.createCallIntentSelectLogin(activityBase)));
            }
        };
    }

    public static HashMap<String, String> createTransferAuthDataRequestParam(Activity_Base activityBase) {
        HashMap<String, String> param = new HashMap<>();

        // Values are copied from PrefsTorumo as they are, together with this device's Android ID.
        String torumoUserID = PrefsTorumo.getInstance().getTorumoUserId();
        String torumoToken = PrefsTorumo.getInstance().getAccessToken();

        param.put("id", torumoUserID);
        param.put("token", torumoToken);
        param.put("device_id", Infomation.getAndroidID(activityBase));

        return param;
    }

    /**
     * Request Simple Login
     */
    public static void requestApiSimpleRequestAuth(final Activity_Base activityBase, Globals globals, String simpleLoginKey, Connects.HttpCallback connectCallback) {
        // Sent to the same EMAIL_LOGIN endpoint as password login, and only the parameter names
        // are logged, not their values.
        HashMap<String, String> param = createSimpleLoginRequestParam(activityBase, simpleLoginKey);

        URLs url = URLs.EMAIL_LOGIN;
        UtilLog.v("URLs : " + url.getValue() + ", params : " + param.keySet());

        globals.connects.getDataBackground(
                activityBase,
                url,
                param,
                false,
                false,
                false,
                connectCallback
        );
        // Progress is requested after the request is handed to connects; the shared login callback
        // dismisses it.
        activityBase.showViewProgress();
    }

    /**
     * Request Auth
     */
    public static void requestApiEmailRequestAuth(final Activity_Base activityBase, Globals globals, String userMail, String userPassword, Connects.HttpCallback connectCallback) {
        // Mail address and password are saved before the request is built, so tryAutoLogin can
        // reuse them even if the login then fails.
        globals.prefs.setMailAddress(userMail);
        globals.prefs.setPassword(userPassword);

        HashMap<String, String> param = createLoginRequestParam(activityBase);

        try {
            // The address is URL-encoded as UTF-8, so "a+b" becomes "a%2Bb" and "@" becomes "%40".
            // A failure here logs and returns without sending or showing progress.
            param.put("user_email", URLEncoder.encode(userMail, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            // The password goes through ApiCrypter and then to hex, so only the encrypted form is
            // sent; a failure returns without a request.
            ApiCrypter apiCrypter = new ApiCrypter();
            byte[] encrypted;
            encrypted = apiCrypter.encrypt(userPassword);
            String password = ApiCrypter.bytesToHex(encrypted);
            param.put("user_pass", password);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        URLs url = URLs.EMAIL_LOGIN;
        UtilLog.v("URLs : " + url.getValue() + ", params : " + param.keySet());
        globals.connects.getDataBackground(activityBase, url, param, false, false, false, connectCallback);
        activityBase.showViewProgress();
    }

    public static void requestApiOAuthLogin(Activity_Base activityBase, Globals globals, Connects.HttpCallback connectCallback) {
        // Adds the stored token and provider secret to the common fields, and replaces the link
        // value from the RCATCH file with the one from prefs.
        HashMap<String, String> param = createLoginRequestParam(activityBase);
        param.put("token", globals.prefs.getAccessToken());
        param.put("secret", globals.prefs.getOAuthProviderSecret());
        param.put("link", globals.prefs.getLink() ? "true" : "false");

        // The order of this array must match the login types' ids, since getId() indexes it
        // directly: id 0 selects EMAIL_MENBER and id 8 selects OAUTH_LOGIN_BNID. Any id outside 0
        // to 8 throws ArrayIndexOutOfBoundsException.
        URLs[] urls = {
                URLs.EMAIL_MENBER,
                URLs.OAUTH_LOGIN_LINE,
                URLs.OAUTH_LOGIN_FB,
                URLs.OAUTH_LOGIN_GOOGLE,
                URLs.OAUTH_LOGIN_TW,
                URLs.OAUTH_LOGIN_YAHOO,
                URLs.OAUTH_LOGIN_COG,
                URLs.OAUTH_LOGIN_APPLE,
                URLs.OAUTH_LOGIN_BNID
        };

        URLs url = urls[globals.prefs.getOAuthLoginType().getId()];
        UtilLog.info("URLs : " + url.getValue());
        // トークン等の値はログに出さない
        UtilLog.info("params: " + param.keySet());
        // Unlike the other requests here, this one passes Constants.WEBVIEW_HOST as an explicit
        // host.
        globals.connects.getDataBackground(activityBase, Constants.WEBVIEW_HOST, url, param, false, false, false, connectCallback);
        activityBase.showViewProgress();
    }

    private static Connects.HttpCallback createTickerRequestCallback(final Activity_Base activityBase, final Globals globals) {
        // Ticker results are forwarded only when the result is OK; failures and timeouts are
        // silently ignored, and no progress dialog is involved.
        return new Connects.HttpCallback() {

            @Override
            public void onHttpFinished(URLs url, ResponseBase responseBase, String resultJson) {
                if (responseBase.result != Values.JSON_CODE_OK) {
                    return;
                }
                IntroSettingHelper helper = new IntroSettingHelper(activityBase);
                helper.setTickerData(responseBase, resultJson);
            }

            @Override
            public void onHttpFailed(URLs url, String memo, String resultCode, ResponseBase responseBase) {
            }

            @Override
            public void onHttpTimeout(URLs url, final String memo) {
            }
        };
    }

    /**
     * Request Ticker
     */
    public static void requestApiTicker(Activity_Base activityBase, Globals globals) {
        Connects.HttpCallback connectCallback = createTickerRequestCallback(activityBase, globals);
        // Sends only the stored user key and user id; no progress dialog is shown for the ticker.
        HashMap<String, String> param = new HashMap<>();

        param.put("user_key", globals.prefs.getUserKey());
        param.put("user_id", globals.prefs.getUserId() + "");

        URLs url = URLs.URL_TICKER;
        UtilLog.v("URLs : " + url.getValue() + ", params : " + param.keySet());

        globals.connects.getDataBackground(activityBase, url, param, false, false, false, connectCallback);
    }

    // 連携アプリからの自動ログイン
    public static void requestApiTransferAuthData(final Activity_Base activityBase, Globals globals, Connects.HttpCallback connectCallback) {

        // Parameters come from createTransferAuthDataRequestParam; the handover passes true as the
        // second flag, unlike the other requests here, which pass three false flags.
        HashMap<String, String> param = createTransferAuthDataRequestParam(activityBase);

        URLs url = URLs.URL_TORUMO_TRAN;
        UtilLog.v("URLs : " + url.getValue() + ", params : " + param.keySet());

        globals.connects.getDataBackground(
                activityBase,
                url,
                param,
                false,
                true,
                false,
                connectCallback
        );
        activityBase.showViewProgress();
    }

    /**
     * Return Current Status.
     * Is Valid application.
     * Is Server maintenance.
     *
     * @return marketStatus
     */
    public static int getMarketStatus() {
        // Reading the status also resets the change flag.
        isChangeMarketStatus = false;
        return marketStatus;
    }

    /**
     * Set Current Status
     *
     * @param market_status Current Status
     */
    public static void setMarketStatus(int market_status) {
        // The flag is raised only on a real change: stored 1 then set 3 raises it, while setting 3
        // again leaves it as it was.
        if (marketStatus != market_status) {
            isChangeMarketStatus = true;
        }
        marketStatus = market_status;
    }

    public void getMarketStatus(final MarketStatusInterface inf) {
        // Asks the server for market status with a fixed version string, the user's chosen
        // language and the Android ID; the full map is logged because it holds no credentials.
        HashMap<String, String> post = new HashMap<>();

        post.put("partner_code", getPartnerCode() + "");
        post.put("version", "2.2.4");
        post.put("lang", LangUtil.getUserSettingLang().toString());
        post.put("uuid", Infomation.getAndroidID(this));

        URLs url = URLs.MARKET_STATUS;
        UtilLog.info("URLs : " + url.getValue() + ", params : " + post);

        globals.connects.getDataBackground(this, url, post, false, false, false, new Connects.HttpCallback() {
            @Override
            public void onHttpFinished(URLs url, final ResponseBase responseObj, final String resultJson) {
                dismissViewProgress();
                UtilLog.info("Result : " + responseObj.result);

                // Parsing and routing run on the UI thread, since every branch may start
                // activities or show toasts.
                Activity_Base.this.runOnUiThread(() -> {
                    Gson gson = new Gson();
                    final MarketStatus status = gson.fromJson(responseObj.data, MarketStatus.class);
                    // A user_status of 1 takes priority over market status: it clears cookies,
                    // opens the irregular-terminal screen and stops there.
                    if (status.user_status != null && status.user_status == 1) {
                        removeAllCookies();
                        startActivity(Activity_Web.createIntentIrregularTerminal(Activity_Base.this));
                        return;
                    }
                    UtilLog.v("" + status.market_status);
                    setMarketStatus(status.market_status);
                    // Cases 0 and 2 toast the maintenance message and then fall through into the
                    // shared path. For example, status 2 shows the toast and then, unless
                    // procAppUpdate reports it handled an update, calls inf.open(2).
                    switch (status.market_status) {
                        case 0:
                        case 2:
                            globals.makeToast(status.maintenance_message);
                        case 1:
                        default:
                            // A true result means procAppUpdate has taken over the flow for an app
                            // update, so open is not called.
                            if (IntroSettingHelper.procAppUpdate(Activity_Base.this, globals, status)) {
                                return;
                            }
                            if (inf != null) {
                                inf.open(status.market_status);
                            }
                            break;
                        // Status 3 shows the maintenance message screen and finishes this activity
                        // without calling back inf.
                        case 3:
                            Activity_Base.this.startActivity(Activity_Web.createCallIntentMessageView(Activity_Base.this, status.maintenance_message, MLString.localized("#game_status_maintenance"), MLString.localized("#game_status_maintenance")));
                            Activity_Base.this.finish();
                            break;
                    }
                });
            }

            @Override
            public void onHttpFailed(URLs url, String memo, String resultCode, ResponseBase responseBase) {
                dismissViewProgress();
                UtilLog.info("Failed");

                // An empty memo means no server explanation, so a generic message is shown and the
                // activity finishes; closed is still reported afterwards either way.
                if (TextUtils.isEmpty(memo)) {
                    globals.makeToastUIThread(Activity_Base.this, MLString.localized("#server_not_response_exit"));
                    finish();
                } else {
                    globals.makeToastUIThread(Activity_Base.this, memo);
                }
                if (inf != null) {
                    inf.closed();
                }
            }

            @Override
            public void onHttpTimeout(URLs url, final String memo) {
                dismissViewProgress();
                UtilLog.info("Timeout");

                globals.makeToastUIThread(Activity_Base.this, memo);
                if (inf != null) {
                    inf.closed();
                }
            }
        });
        // Progress is requested after the request is queued; every callback path above dismisses
        // it.
        showViewProgress();
    }

    /**
     * open receives the market status when the flow may continue; closed is called after a failure
     * or timeout.
     */
    public interface MarketStatusInterface {

        public abstract void open(int marketStatus);

        public abstract void closed();
    }

    /**
     * Find View By View Id.
     *
     * @param viewId
     * @return
     */
    protected <T extends View> T getViewById(int viewId) {
        // The view type is inferred from the call site, so a wrong type fails with
        // ClassCastException where the result is assigned.
        return findViewById(viewId);
    }

    /**
     * Is Screen Landscape mode?
     *
     * @return true : landscape mode false : otherwise
     */
    public boolean isLandscapeOrientation() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Stops the MQTT service started by startMQTTService.
     */
    public void closeMQTTService() {
        stopService(new Intent(this, MQTTService.class));
    }

    public void startMQTTService(MQTTService.MQTTMainInterface inf) {
        // The static interface must be set before startService so that the service finds it when
        // it starts.
        MQTTService.setMQTTMainInterface(inf);
        startService(new Intent(this, MQTTService.class));
    }

    @Override
    protected void onStart() {
        // Marks the app visible for moveMain and the login callbacks, and lets the progress
        // handler show dialogs again.
        super.onStart();
        MyApplication.activityResumed();
        isActive = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String className = getClass().getSimpleName();
        // Only Activity_Main and Activity_Game get the shared content_frame layout, which
        // setContentLayout and the reservation banner's mainFrame rely on; other subclasses set
        // their own layout.
        if (className.equals("Activity_Main") || className.equals("Activity_Game")) {
            setContentView(R.layout.content_frame);
        }
        isLandscape = checkLandscapeOrientation();
        globals = Globals.getInstance(this);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Set Screen Horizontal or Vertical Mode.
        try {
            // Tablets are locked to landscape and phones to portrait; any exception from this
            // check is swallowed, leaving the orientation unchanged.
            if (globals.methods.isTablet(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (final Exception e) {
        }

        // Must run before onPause and onResume, which use soundHelper without a null check.
        initSound();

        getWindow().setStatusBarColor(Color.parseColor("#000000"));

        // Set Immersive Mode
        if (isLandscapeOrientation()) {
            statusbarVisibility(false);
        } else {
            statusbarVisibility(true);
        }
        // The analytics instance is needed before addTracker can be called.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // FCM Token Getting
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                return;
            }
            String token = task.getResult();
            UtilLog.v("FCM token=" + token);
            globals.prefs.setFCMToken(token);
        });

        // Returns at once unless the MQTT service instance exists.
        this.updateReserveStatusView();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds a new non-cancelable progress dialog and posts a show message, replacing any
        // dialog the field held; showViewProgress calls this directly and the id argument is
        // ignored.
        sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        sweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#2568bb"));
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.setTitleText("Loading");
        viewProgressHandler.sendEmptyMessage(0);
        return sweetAlertDialog;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the app paused and blocks further progress dialogs for this activity, then
        // dismisses any that is showing.
        MyApplication.activityPaused();
        UtilLog.v("Activity_Base onPuase " + MyApplication.isActivityVisible());
        isActive = false;

        if (viewProgressHandler != null) {
            viewProgressHandler.sendEmptyMessage(1);
        }

        // Background music stops when the activity leaves the foreground and is restarted in
        // onResume.
        if (soundHelper.isPlayingBGM()) {
            soundHelper.stopBGM();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app visible again before the MQTT reconnect and reservation checks below.
        MyApplication.activityResumed();
        UtilLog.v("Activity_Base onResume " + MyApplication.isActivityVisible());

        initSound();
        String className = getClass().getSimpleName();
        if (className.equals("Activity_Main") || className.equals("Activity_Game")) {
            if (MQTTService.instance != null) {
                // If an MQTT client exists but has lost its connection while the screen was away,
                // the service's disconnect handling runs now.
                if (MQTTService.instance.isMQTTClientCreated() && !MQTTService.instance.isMQTTClientConnected()) {
                    MQTTService.instance.procDidDisconnect();
                }
            }
        }

        // Restart Sound
        if (!soundHelper.isPlayingBGM()) {
            soundHelper.restartBGM();
        }

        // Set Immersive Mode
        if (isLandscapeOrientation()) {
            statusbarVisibility(false);
        } else {
            statusbarVisibility(true);
        }

        if (getClass().getSimpleName().equals("Activity_Main") || getClass().getSimpleName().equals("Activity_Game")) {
            // The reservation banner attaches to mainFrame and both MQTT callbacks are registered
            // statically, so the most recently resumed Main or Game activity receives them.
            ReserveStatus.getInstance().setParentView(findViewById(R.id.mainFrame));
            // Set reservation status Callback
            MQTTService.setMQTTBaseReservationCallback(reservationCallback);
            MQTTService.setMQTTDisconnectedBaseAlertCallback(disconnectedAlertCallback);
            updateReserveStatusView();
        }
        // Only a hint to the runtime; collection is not guaranteed.
        System.gc();
    }

    /**
     * Activityが非表示になるタイミング
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    public void initSound() {
        // The helper is created once per activity, but its sounds are re-initialised on every call
        // from onCreate, onResume and configuration changes.
        if (soundHelper == null) {
            soundHelper = new SoundHelper(this);
        }
        if (soundHelper != null) {
            soundHelper.initSounds();
        }
    }

    /**
     * Show or hide the status bar
     *
     * @param isVisible true : show false : hide (fullscreen)
     */
    public void statusbarVisibility(boolean isVisible) {
        // Toggles FLAG_FULLSCREEN on the window: clearing it shows the status bar, adding it hides
        // the bar.
        if (isVisible) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    protected void setContentLayout(int layoutId) {
        // Inflates into R.id.content_frame, which onCreate sets up only for Activity_Main and
        // Activity_Game; other subclasses need that id in their own layout.
        FrameLayout rootView = findViewById(R.id.content_frame);
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(layoutId, rootView, true);
    }

    protected void hideNavigationBar() {
        // Without an immersive flag, the system clears these flags as soon as the user touches the
        // screen, so the bars come back.
        int uiOption = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiOption);
    }

    /**
     * MQTT Service Interface's Callback class.
     */
    private final MQTTService.MQTTBaseReservationCallback reservationCallback = new MQTTService.MQTTBaseReservationCallback() {

        // Called by MQTTService when the reservation changes; updateReserveStatusView moves the UI
        // work to the main thread itself.
        @Override
        public void onReservation() {
            // Update Reservation Status!
            updateReserveStatusView();
        }
    };

    /**
     * Replaces the shared dialog field with a non-cancelable error alert on the UI thread,
     * dismissing whatever dialog was showing first, so later progress show or dismiss messages act
     * on this alert.
     */
    private final MQTTService.MQTTBaseDisconnectedAlertCallback disconnectedAlertCallback = new MQTTService.MQTTBaseDisconnectedAlertCallback() {
        @Override
        public void showDisconnectedAlert() {
            Activity_Base.this.runOnUiThread(() -> {
                if (sweetAlertDialog != null) {
                    sweetAlertDialog.dismiss();
                }
                sweetAlertDialog = new SweetAlertDialog(Activity_Base.this, SweetAlertDialog.NORMAL_TYPE);
                sweetAlertDialog.setCancelable(false);
                sweetAlertDialog.setContentText(MLString.localized("#server_connect_error"));
                sweetAlertDialog.setConfirmText("とじる");
                if (sweetAlertDialog.getWindow() != null && !sweetAlertDialog.isShowing()) {
                    sweetAlertDialog.show();
                }
            });
        }
    };

    /**
     * Reflect MQTT Service's reservation status on the ReserveStatus view.
     */
    public void updateReserveStatusView() {
        // Nothing to show while the MQTT service is not running; the banner is re-attached to
        // mainFrame when it has lost its parent.
        if (MQTTService.instance == null) return;
        if (!ReserveStatus.getInstance().isParentView()) {
            ReserveStatus.getInstance().setParentView(findViewById(R.id.mainFrame));
        }

        // The branches are checked in order. Reserved on the current dai, or not reserved at all,
        // hides the banner. In Main or Game, a wait number of -1 saves the reservation and shows
        // the your-turn state; any other reservation saves it and shows the dai number with the
        // wait count, for example 3. Every other activity hides the banner.
        runOnUiThread(() -> {
            UtilLog.v("updateReserveStatusView reservedServiceCode=" + MQTTService.instance.getReservedServiceCode() + ", reservedProductIdx=" + MQTTService.instance.getReservedProductIdx() + ", reservedDaiNoFull=" + MQTTService.instance.getReservedDaiNoFull());
            UtilLog.v("updateReserveStatusView waitNum=" + MQTTService.instance.getWaitNum() + ", isReserved=" + MQTTService.instance.isReserved() + ", isReservedCurrentDai=" + MQTTService.instance.isReservedCurrentDai());

            // Current Reserve Success & Reserve Status Hide...
            if (MQTTService.instance.isReservedCurrentDai() || !MQTTService.instance.isReserved()) {
                ReserveStatus.getInstance().hide();
            } else if (MQTTService.instance.getWaitNum() == -1 && (getClass().getSimpleName().equals("Activity_Main") || (getClass().getSimpleName().equals("Activity_Game") && !MQTTService.instance.isReservedCurrentDai()))) {
                // General or ! Reserved Current Dai Status.
                // Current Waiting Number The Number 1 !
                globals.prefs.setReserveServiceCode(MQTTService.instance.getReservedServiceCode());
                // Saving the service code and product index lets other code look up the reserved
                // machine later.
                globals.prefs.setReserveProductIdx(MQTTService.instance.getReservedProductIdx());
                ReserveStatus.getInstance().setYourTurn();
                ReserveStatus.getInstance().show();
            } else if (MQTTService.instance.isReserved() && (getClass().getSimpleName().equals("Activity_Main") || (getClass().getSimpleName().equals("Activity_Game") && !MQTTService.instance.isReservedCurrentDai()))) {
                globals.prefs.setReserveServiceCode(MQTTService.instance.getReservedServiceCode());
                globals.prefs.setReserveProductIdx(MQTTService.instance.getReservedProductIdx());
                ReserveStatus.getInstance().setWaitingInfo(MQTTService.instance.getReservedDaiNoFull(), MQTTService.instance.getWaitNum());
                ReserveStatus.getInstance().show();
            } else {
                ReserveStatus.getInstance().hide();
            }
        });
    }

    /**
     * WebView用のUserAgent
     */
    public String getWebViewUserAgent() {
        // Identifies the app's web views with a fixed prefix followed by the app version.
        return "nocandgp/" + globals.methods.getAppVersion();
    }

    public void setMultiLangText(int targetId, String key) {
        // The view found by id is cast to TextView; a missing view is skipped by the overload
        // below.
        setMultiLangText((TextView) findViewById(targetId), key);
    }

    public void setMultiLangText(TextView target, String key) {
        // The text comes from MultiLangDictionary for the current language; a null target is
        // ignored.
        if (target != null) target.setText(MultiLangDictionary.getInstance().getString(key));
    }

    public void setMultiLangImage(int targetId, String key) {
        setMultiLangImage((ImageView) findViewById(targetId), key);
    }

    public void setMultiLangImage(ImageView target, String key) {
        if (target != null) {
            // The resource id comes from MultiLangDictionary; a null drawable leaves the current
            // image in place.
            Drawable drawable = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), MultiLangDictionary.getInstance().getResourceId(key), null);
            if (drawable == null) return;
            target.setImageDrawable(drawable);
        }
    }

    /**
     * The worker thread only posts the callback to the main looper, so start() always runs on the
     * main thread, and later than this call even when it is called from the main thread; the
     * returned handler is the one used for posting.
     */
    public Handler runUiThred(final UiThreadRunCallback callback) {

        // UIスレッドに渡すオブジェクト
        final Handler handler = new Handler(Looper.getMainLooper());

        // 別スレッド開始
        Thread th = new Thread(new Runnable() {

            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.start();
                    }
                });

            }
        });
        th.start();
        return handler;
    }

    public interface UiThreadRunCallback {

        void start();
    }

    public void showViewProgress() {
        // The first call creates the dialog, whose creation posts the show message itself; later
        // calls only post a show message.
        if (sweetAlertDialog == null) {
            onCreateDialog(0);
        } else {
            viewProgressHandler.sendEmptyMessage(0);
        }
    }

    public boolean isShowingProgress() {
        // Reports false until the dialog has been created.
        if (sweetAlertDialog == null) {
            return false;
        }
        return sweetAlertDialog.isShowing();
    }

    public void setOnDismissListenerProgress(DialogInterface.OnDismissListener listener) {
        // The dialog must already exist through showViewProgress, since the field is dereferenced
        // directly.
        sweetAlertDialog.setOnDismissListener(listener);
    }

    // for Game
    public void notReserved() {
        // Dismisses the reservation alert only when it exists and is showing.
        if (reserve_alert != null && reserve_alert.isShowing()) {
            reserve_alert.dismiss();
        }
    }

    // for Game
    public void closeSocketNetworkService() {
        // Logs the caller before stopping the socket service.
        UtilLog.printCaller("closeSocketNetworkService");
        stopService(new Intent(this, SocketNetworkService.class));
    }

    // for Game
    public void startSocketNetworkService(SocketNetworkService.SocketReceiverInterface receiver, SocketNetworkService.SocketConnectInterface connect, ServiceList serviceData, MachineInfo machineData) {
        // Both interfaces and the bundle data must be set on the service's static state before
        // startService, so they are in place when the service starts.
        SocketNetworkService.setSocketReceiverInterface(receiver);
        SocketNetworkService.setSocketConnectInterface(connect);
        SocketNetworkService.setBundleData(serviceData, machineData, true);
        startService(new Intent(this, SocketNetworkService.class));
    }
}

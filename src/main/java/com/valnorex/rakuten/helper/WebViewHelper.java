/*
 * Sets up one shared WebView and turns its navigation into app actions: custom-scheme links open
 * screens, dialogs, login requests or external apps, and login responses update stored preferences
 * and pick the next screen. The constructor stores the view in a static field, applies settings
 * and the user agent, and loads the bundled CA certificates. After that, callers install the
 * clients with setDefaultWebClient and setDefaultChromeClient. setProgBar must be called before
 * any page loads, and setOnPageCallback must be called before a locale change arrives, because
 * both fields are used without a null check. The flags isErrorPage, isClearHistory and
 * isStartedExternalApp, and the popup field, are shared by every client this helper creates.
 */
package com.valnorex.rakuten.helper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.BaseBundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.Activity_Game;
import com.valnorex.rakuten.Activity_Intro;
import com.valnorex.rakuten.Activity_Main;
import com.valnorex.rakuten.Activity_Purchase;
import com.valnorex.rakuten.Activity_Splash;
import com.valnorex.rakuten.Activity_Web;
import com.valnorex.rakuten.JsonParse.ResponseBase;
import com.valnorex.rakuten.OAuth.BNIDLogin;
import com.valnorex.rakuten.R;
import com.valnorex.rakuten.dialog.DialogNoticeWebpage;
import com.valnorex.rakuten.dialog.Dialog_Alert;
import com.valnorex.rakuten.fragment.Fragment_Game;
import com.valnorex.rakuten.global.Connects;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.GlobalData;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.global.SNSLoginType;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.global.Values;
import com.valnorex.rakuten.utils.LangUtil;
import com.valnorex.rakuten.utils.RequestHttpThread;
import com.valnorex.rakuten.utils.UtilLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Helper instances all work on the single static WebView, so the client, the chrome client and the
 * login callbacks created here always act on whichever view the most recent constructor stored.
 */
public class WebViewHelper {
    /**
     * Receives page start and finish events forwarded from the WebViewClient. It also receives
     * onChangelang, which only the change_locale action fires, right after the new locale page is
     * requested.
     */
    public interface OnPageCallback {
        void onPageStarted(WebView view, String url);
        void onPageFinished(WebView view, String url);
        void onChangelang();
    }

    /**
     * Built in the constructor by createJoinRequestCallback, with this helper's globals and
     * activity.
     */
    private Activity_Web.RequestCallback callbackOAuthResult;
    /**
     * Filled once by loadSSLCertificates and read in onReceivedSslError. If it is empty, every SSL
     * error cancels the load.
     */
    private ArrayList<SslCertificate> certificates = new ArrayList<>();

    //CA証明書のIDリスト resフォルダにある
    private static final int[] CERTIFICATES = {
            R.raw.ca_rakuten_sub
    };

    /**
     * When true, the next onPageFinished clears the WebView history and resets this flag to false.
     */
    private boolean isClearHistory = false;
    /**
     * Set by onReceivedError only for ERROR_UNKNOWN and consumed by the next onPageFinished, which
     * then steps back to the previous page.
     */
    private boolean isErrorPage = false;
    /**
     * Set only when an intent: URL actually launched another activity. It is read and reset by
     * lookAndClearStartedExternalAppFlag.
     */
    private boolean isStartedExternalApp = false;

    /**
     * Static, so every instance shares it. Each new WebViewHelper replaces the view that earlier
     * instances and their callbacks operate on.
     */
    public static WebView view;
    private Context context;
    private Activity_Base activity;
    private ProgressBar progBar;
    private Globals globals;

    private OnPageCallback onPageCallback;
    private Dialog dialogInstance;
    private DialogNoticeWebpage popup;
    /**
     * Passed to Activity_Base.ShowPopup so the popup field is cleared however the popup gets
     * dismissed.
     */
    private DialogInterface.OnDismissListener listener =
        new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                popup = null;
            }
        };

    /**
     * The order matters here. view and activity must be assigned first, because setWebSetting
     * reads the view and calls activity.getWebViewUserAgent, and loadSSLCertificates opens
     * resources through activity.
     */
    public WebViewHelper(Context context, WebView checkView, Activity_Base activity) {
        view = checkView;
        this.context = context;

        globals = Globals.getInstance(context);
        this.activity = activity;

        this.setWebSetting();
        // Registers this helper on the activity so the activity can reach it later.
        activity.webViewHelper = this;
        this.callbackOAuthResult = createJoinRequestCallback(globals, activity);
        this.loadSSLCertificates();
    }

    /**
     * Resets the linked-account OAuth state (login type, link flag, access and refresh tokens,
     * nickname, provider id) through the Prefs singleton. It does not touch the user id, mail or
     * session fields that clearLoginData wipes.
     */
    private void clearBNIDOauthInfo(){
        Prefs.getInstance().setOAuthLogin(SNSLoginType.NONE);
        Prefs.getInstance().setLink(false);
        Prefs.getInstance().setAccessToken("");
        Prefs.getInstance().setBNIDRefleshToken("");
        Prefs.getInstance().setBNIDnickname("");
        Prefs.getInstance().setBNIDProviderID(0L);
    }
    /**
     * Full logout. It wipes stored credentials and session ids, then clears cookies in three
     * places: the app prefs, the WebView CookieManager and RequestHttpThread, so neither the web
     * layer nor native HTTP calls keep an old session.
     */
    private void clearLoginData() {
        globals.prefs.clearOAuthLogin();
        globals.prefs.setAutoLoginFlag(false);
        globals.prefs.setPHPSESSID("");
        globals.prefs.setLink(false);
        globals.prefs.setUserId(0);
        globals.prefs.setUserKey("");
        globals.prefs.setUserNick("");
        globals.prefs.setMailAddress("");
        globals.prefs.setPassword("");
        globals.prefs.setSimpleLoginKey("");

        globals.prefs.clearCookies();

        // Clearing the cache and history of the shared view means a back press cannot return to
        // pages loaded under the old login.
        view.clearCache(true);
        view.clearHistory();

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        RequestHttpThread.removeAllCookies();
    }

    /**
     * Parses each raw resource listed in CERTIFICATES as X.509 and wraps it in an SslCertificate,
     * the form in which WebView reports server certificates, so onReceivedSslError can compare the
     * two directly.
     */
    private void loadSSLCertificates() {
        CertificateFactory cf = null;
        InputStream caInput = null;
        BufferedInputStream bis = null;

        try {
            // If the factory itself cannot be created, the outer catch leaves certificates empty.
            cf = CertificateFactory.getInstance("X.509");
            for (int id : CERTIFICATES) {
                caInput = activity.getResources().openRawResource(id);
                bis = new BufferedInputStream(caInput);

                // A resource that fails to parse, or is not X.509, is skipped. The loop then
                // continues with the next id.
                try {
                    Certificate cert = cf.generateCertificate(bis);
                    if(cert instanceof X509Certificate){
                        X509Certificate x509 = (X509Certificate) cert;
                        SslCertificate certificate = new SslCertificate(x509);
                        certificates.add(certificate);
                    } else {
                        new StringBuilder().append("Wrong Certificate format: ").append(id);
                    }
                } catch (CertificateException e) {
                    new StringBuilder().append("Cannot read certificate: ").append(id);
                } finally {
                    // Closes both the buffered wrapper and the raw stream for every resource,
                    // whether parsing succeeded or not.
                    try {
                        bis.close();
                        caInput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (CertificateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onHttpFailed when a link attempt ends with an unexpected code. The dialog is
     * built inside runOnUiThread, and its message tells the user the login data became
     * inconsistent and the app must be restarted.
     */
    private void openShatDownMessage(){

       activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog_Alert dlg = new Dialog_Alert(activity);
                dlg.setMsg("ログイン情報に不整合が発生しました。アプリを再起動してください。");
                // No cancel button is shown, so the user cannot dismiss the message back into the
                // inconsistent state.
                dlg.setIsUseCancelBtn(false);
                dlg.setNoUseBtn(true);
                dlg.show();
            }

        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebSetting() {
        // The activity-supplied token is appended to the platform's default user agent with a
        // space, so the default string is kept intact and the suffix follows it.
        WebSettings settings = view.getSettings();
        //WebView Javascript：有効 にしとく
        String ua = settings.getUserAgentString();
        ua += " " + activity.getWebViewUserAgent();
        settings.setUserAgentString(ua);

        settings.setBlockNetworkImage(false);
        // Multiple windows, together with the JavaScript window opening below, route window.open
        // and target=_blank links to onCreateWindow in the chrome client that
        // setDefaultChromeClient installs.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        // A plain placeholder chrome client. setDefaultChromeClient replaces it with one that
        // handles dialogs, windows and progress.
        view.setWebChromeClient(new WebChromeClient());
    }

    /**
     * Returns the callback for a finished join or OAuth result. On success it stores the nickname,
     * the login type, the token, the mail and the provider id and secret, then starts a login
     * request whose response goes to createLoginCallback with isAutoMove set to true.
     */
    public Activity_Web.RequestCallback createJoinRequestCallback(final Globals globals, final Activity_Base activity) {
        return new Activity_Web.RequestCallback() {
            @Override
            public void failure(String message) {
                globals.makeToast(message);
            }

            @Override
            public void success(String mailAddress, String name, String accessToken, String oAuthProviderID, SNSLoginType type, String oAuthProviderSecret) {
                globals.prefs.setUserNick(name);
                switch (type) {
                    // NONE means a mail-based join, so any saved OAuth provider data is cleared
                    // instead of being overwritten with a type.
                    case NONE:
                        // clear oAuth providers data
                        globals.prefs.clearOAuthLogin();
                        break;

                    default:
                        globals.prefs.setOAuthLogin(type);
                        break;
                }
                globals.prefs.setAccessToken(accessToken);
                globals.prefs.setMailAddress(mailAddress);
                globals.prefs.setOAuthProviderID(oAuthProviderID);
                globals.prefs.setOAuthProviderSecret(oAuthProviderSecret);

                // A mail join logs in through email auth with an empty password string. Any OAuth
                // type logs in with the provider data just stored in prefs.
                if (type == SNSLoginType.NONE) {
                    Activity_Base.requestApiEmailRequestAuth(
                            activity,
                            Globals.getInstance(activity),
                            mailAddress,
                            "",
                            createLoginCallback(activity, true)
                    );
                } else {
                    Activity_Base.requestApiOAuthLogin(
                            activity,
                            Globals.getInstance(activity),
                            createLoginCallback(activity, true));
                }

            }
        };
    }

    /**
     * Handles the response of any login API call. isAutoMove decides whether a plain OK result
     * moves to the main screen, and whether the calling activity is finished at the end of
     * onHttpFinished.
     */
    public Connects.HttpCallback createLoginCallback(final Activity_Base activity, final boolean isAutoMove) {
        return new Connects.HttpCallback() {
            @Override
            public void onHttpFailed(URLs url, String message, String resultCode, ResponseBase response) {
                activity.dismissViewProgress();
                UtilLog.info("Failed");
                // An empty result code is replaced with a fixed default code, so Integer.parseInt
                // below never receives an empty string.
                if (TextUtils.isEmpty(resultCode)) {
                    resultCode = "2006";
                }
                int result = Integer.parseInt(resultCode);
                // The link flag, set by a link=true URL, is consumed exactly once. Any result
                // other than link OK or link fail means the link attempt failed, so OAuth data is
                // cleared, the user is told, the restart dialog is shown, and the normal handling
                // below is skipped.
                if (Prefs.getInstance().getLink()) {
                    Prefs.getInstance().setLink(false);
                    if (!(result == Values.JSON_CODE_SNS_LINK_OK || result == Values.JSON_CODE_SNS_LINK_FAIL)) {
                        clearBNIDOauthInfo();
                        globals.makeToastUIThread(activity,"BNIDとの連携に失敗しました");
                        openShatDownMessage();
                        return;
                    }
                }
                // The server message is shown for every failure that reaches this point. The
                // switch only adds navigation for specific codes, and other codes just show the
                // toast.
                globals.makeToastUIThread(activity, message);

                switch (result) {
                    // The SNS account has no app registration yet, so the new-login web screen is
                    // opened.
                    case Values.JSON_CODE_SNS_NO_JOIN:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.startActivity(Activity_Web.createCallIntentNewLogin(activity));
                            }
                        });
                        break;
                    // Authentication through the SNS failed, so the shared WebView is sent to the
                    // simple-login page instead.
                    case Values.JSON_CODE_SNS_AUTH_FAIL:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.loadUrl(Constants.WEBVIEW_HOST + URLs.URL_SIMPLE_LOGIN.getValue());
                            }
                        });
                        break;
                    case Values.JSON_CODE_BANACCOUNT:
                        String lang = LangUtil.getUserSettingLang().toString();
                        String banPath = String.format("%s%s", LangUtil.getLangPath(), URLs.URL_BAN_ACCOUNT.getValue());
                        // The ban page URL is the host, then the current language path, then the
                        // ban path. It is final because the Runnable captures it.
                        final String banUrl = Constants.WEBVIEW_HOST + banPath;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.loadUrl(banUrl);
                            }
                        });
                        break;
                    // A link that the server reports as successful through the failure path still
                    // moves to the my-page footer screen.
                    case Values.JSON_CODE_SNS_LINK_OK:
                    {
                        activity.runOnUiThread(
                            ()->
                                activity.startActivity(
                                    Activity_Main.createIntentShowFooter(activity, Activity_Main.SHOW_MY_PAGE)
                                )
                        );
                        break;
                    }
                    case Values.JSON_CODE_SNS_LINK_FAIL:
                        // A failed link only resets the OAuth data. The toast above has already
                        // shown the message.
                        clearBNIDOauthInfo();
                        break;
                }
                return;
            }

            @Override
            public void onHttpTimeout(URLs url, String message) {
                // A timeout also drops the link flag, so a later response is not treated as the
                // answer to this link attempt.
                activity.dismissViewProgress();
                Prefs.getInstance().setLink(false);
                UtilLog.info("Timeout");
                globals.makeToastUIThread(activity, message);
            }

            @Override
            public void onHttpFinished(URLs url, ResponseBase response, String resultJson) {
                activity.dismissViewProgress();
                // Unlike onHttpFailed, this uses response.result directly, so response must not be
                // null here.
                UtilLog.info("Result : " + response.result);
                int result = response.result;
                // Same one-shot link check as in onHttpFailed, but a mismatch here only clears the
                // OAuth data and returns silently. The isAutoMove finish at the end is skipped as
                // well.
                if (Prefs.getInstance().getLink()) {
                    Prefs.getInstance().setLink(false);
                    if (!(result == Values.JSON_CODE_SNS_LINK_OK || result == Values.JSON_CODE_SNS_LINK_FAIL)) {
                        clearBNIDOauthInfo();
                        return;
                    }
                }

                // A new IntroSettingHelper is created per response. Each branch registers its
                // listener before calling setData with the response and the raw JSON, and the
                // listener's onSuccess chooses the next screen.
                IntroSettingHelper introSettingHelper = new IntroSettingHelper(activity);
                switch (result) {
                    case Values.JSON_CODE_OK_AGREEMENT:
                        introSettingHelper.setIntroSettingListener(new IntroSettingHelper.IntroSettingListener() {
                            @Override
                            public void onSuccess() {
                                globals.prefs.setAutoLoginFlag(true);
                                // Agreements still pending open the agreement web screen. The
                                // agreed action then works through the list. An empty or null list
                                // goes straight to the main screen.
                                ArrayList<String> list = globals.contents.agreement_list;
                                if (null != list && list.size() != 0) {
                                    activity.startActivity(Activity_Web.createCallIntentAgreement(activity));
                                } else {
                                    Activity_Base.moveMain(activity);
                                }
                            }

                            @Override
                            public void onFail() {
                                // do nothing
                            }
                        });
                        introSettingHelper.setData(response, resultJson);
                        break;

                    case Values.JSON_CODE_OK:
                        introSettingHelper.setIntroSettingListener(new IntroSettingHelper.IntroSettingListener() {
                            @Override
                            public void onSuccess() {
                                globals.prefs.setAutoLoginFlag(true);
                                // Without isAutoMove, a successful login only turns on auto-login
                                // and leaves the user on the current screen.
                                if (isAutoMove) {
                                    Activity_Base.moveMain(activity);
                                }
                            }

                            @Override
                            public void onFail() {
                                // do nothing
                            }
                        });
                        introSettingHelper.setData(response, resultJson);
                        break;

                    // A successful link reloads the page the WebView currently shows, so it
                    // reflects the linked state.
                    case Values.JSON_CODE_SNS_LINK_OK:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.loadUrl(view.getUrl());
                            }
                        });
                        break;


                    case Values.JSON_CODE_SNS_LINK_FAIL:
                        break;

                    // Any other result code, including unknown ones, opens the tutorial web
                    // screen.
                    default:
                        activity.startActivity(Activity_Web.createCallIntentTutorial(activity));
                        break;
                }

                // Runs after every switch branch. A finished activity does not keep the current
                // screen, even when the branch only reloaded the page or did nothing.
                if (isAutoMove) {
                    activity.finish();
                }
            }
        };
    }

    /**
     * Each call builds a new client, but all of them read and write this helper's fields, so the
     * flags and the popup are shared between them.
     */
    public WebViewClient createWebViewClient() {
        return new WebViewClient() {
            // Returns true only when an external activity was started for an intent: URL. Every
            // other outcome returns false, so the caller sets isStartedExternalApp only for a real
            // launch.
            private boolean onLoadIntentSchemeUrl(WebView view, String url) {
                Intent intent = null;
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException e) {
                }
                if (intent == null) {
                    return false;
                }
                // Adding the browsable category and removing the component and the selector makes
                // the intent resolve through its action, data and categories alone, never through
                // an explicit target written in the link.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                // When no activity can take the intent, the browser_fallback_url extra is loaded
                // in this WebView instead. If that extra is missing, nothing happens.
                if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    if (TextUtils.isEmpty(fallbackUrl)) {
                        return false;
                    }
                    view.loadUrl(fallbackUrl);
                    // Clears the history after starting the fallback load, so back navigation does
                    // not return to the page that held the intent link.
                    view.clearHistory();
                    return false;
                }
                activity.startActivity(intent);
                return true;
            }

            // Returns true when the URL was consumed and the WebView must not load it. The
            // branches are checked in order: custom schemes first, then exact or partial matches
            // on the host URL. A false result lets the page load normally, even when a branch has
            // already run side effects.
            private boolean urlLoading(WebView view, String url) {

                boolean handled = false;

                Uri requestUri = Uri.parse(url);

                if (requestUri.getScheme().equals("namcoocg")) {
                    // Marks the next login result as a link attempt. createLoginCallback reads
                    // this flag and resets it.
                    if (url.contains("link=true")) {
                        globals.prefs.setLink(true);
                    }
                    // The URI host serves as the action name. For example, a link whose host is
                    // mypage opens the my-page footer screen.
                    String action = requestUri.getHost();
                    if (action.equals("mypage")) {
                        // 「マイページ」
                        activity.startActivity(Activity_Main.createIntentShowFooterURLScheme(activity, Activity_Main.SHOW_MY_PAGE));
                    } else if (action.equals("toppage")) {
                        // 「トップページ」
                        Intent intent = new Intent(activity, Activity_Splash.class);
                        activity.startActivity(intent);
                        activity.finish();
                    } else if (action.equals("logout")) {
                        // 「ログアウト」
                        clearLoginData();
                        // The session id was already cleared inside clearLoginData. This line
                        // repeats it before the intro screen opens and the global login state
                        // turns false.
                        globals.prefs.setPHPSESSID("");

                        Intent intent = new Intent(activity, Activity_Intro.class);
                        activity.startActivity(intent);
                        activity.finish();
                        GlobalData.getInstance().setLogin(false);
                    } else if (action.equals("login")) {
                        // Exactly two query parameter names means a mail/password login. For
                        // example, login?user_id=a&password=b has 2 names, so email auth runs with
                        // a and b. Any other count, including none, falls through to an OAuth
                        // login with the provider data already stored.
                        if (requestUri.getQueryParameterNames().size() == 2) {
                            List<String> userIds = requestUri.getQueryParameters("user_id");
                            String userid = "";
                            if (userIds != null && userIds.size() > 0) {
                                userid = userIds.get(0);
                                globals.prefs.setMailAddress(userid);
                            }
                            List<String> passwords = requestUri.getQueryParameters("password");
                            String password = "";
                            if (passwords != null && passwords.size() > 0) {
                                password = passwords.get(0);
                                globals.prefs.setPassword(password);
                            }

                            // Both values must be present. If either is missing, the user is
                            // logged out and sent to the login selection screen rather than
                            // sending a partial request.
                            if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(password)) {
                                globals.prefs.clearOAuthLogin();
                                // ログイン
                                Activity_Base.requestApiEmailRequestAuth(
                                        activity,
                                        Globals.getInstance(activity),
                                        userid,
                                        password,
                                        createLoginCallback(activity, true)
                                );
                            } else {
                                // ログアウト
                                clearLoginData();
                                activity.startActivity(Activity_Web.createCallIntentSelectLogin(activity));
                                activity.finish();
                            }
                        } else {
                            Activity_Base.requestApiOAuthLogin(
                                    activity,
                                    Globals.getInstance(activity),
                                    createLoginCallback(activity, true)
                            );
                        }
                    } else if (action.equals("getlist")) {
                        // 「getlist」
                        activity.startActivity(Activity_Main.createIntentShowFooterURLScheme(activity, Activity_Main.SHOW_MY_PAGE));
                    } else if (action.equals("delivery")) {
                        // 「delivery」
                        activity.startActivity(Activity_Main.createIntentShowFooterURLScheme(activity, Activity_Main.SHOW_DELIVERY));
                    } else if (action.equals("support")) {
                        // 「support」
                        activity.startActivity(Activity_Main.createIntentShowFooterURLScheme(activity, Activity_Main.SHOW_SUPPORT));
                    } else if (action.equals("prize")) {
                        // 「prize」
                        activity.startActivity(Activity_Main.createIntentShowFooterURLScheme(activity, Activity_Main.SHOW_PRIZE_LIST));
                    } else if (action.equals("purchase")) {
                        activity.startActivity(Activity_Main.createIntentShowFooterURLScheme(activity, Activity_Main.SHOW_PURCHASE));
                    } else if (action.equals("oauth_gl")) {
                        // Both OAuth actions start the same authentication-code request.
                        BNIDLogin.getAuthenticationCode(activity);
                    } else if (action.equals("oauth_bn")) {
                        BNIDLogin.getAuthenticationCode(activity);
                    } else if (action.equals("ccsms_auth")) {
                        activity.startActivity(Activity_Main.createIntentShowFooter(activity, Activity_Main.SHOW_MY_PAGE));
                    } else if (action.equals("session_expired")) {
                        Activity_Base.tryTransferTorumoAuthData(activity, globals);
                    } else if (action.equals("change_locale")) {
                        // ロケール変更処理
                        List<String> locales = requestUri.getQueryParameters("locale");
                        if (locales.size() > 0) {
                            LangUtil.SUPPORT_LANG lang = LangUtil.SUPPORT_LANG.toEnum(locales.get(0));
                            // The language changes first, so that getLangPath on the next lines
                            // already returns the path of the new language.
                            MLString.chageLang(activity, lang);
                            // The saved WebView URL is cleared so it cannot reopen a page in the
                            // old language. Clearing the history right after the locale page load
                            // starts means back navigation cannot return to pages in the old
                            // language.
                            globals.prefs.setWebViewUrl("");
                            view.loadUrl(Constants.WEBVIEW_HOST + LangUtil.getLangPath() + "/settings/locale");
                            view.clearHistory();
                            // Requires setOnPageCallback to have been called, because the callback
                            // is invoked here without a null check.
                            onPageCallback.onChangelang();
                            Activity_Base.requestApiTicker(activity, globals);
                        }
                    } else if (action.equals("agreed")) {
                        // 「同意しました」ボタン押下後
                        if (globals.contents.agreement_list.size() > 0) {
                            String lang = LangUtil.getLangPath();
                            String termUrl = Constants.WEBVIEW_HOST + String.format("%s%s", lang, URLs.URL_AGREEMENT_TERMS.getValue());
                            String privacyUrl = Constants.WEBVIEW_HOST + String.format("%s%s", lang, URLs.URL_AGREEMENT_PRIVACY_POLICY.getValue());
                            String targetUrl;
                            String firstAgreement = globals.contents.agreement_list.remove(0);
                            // Any entry other than the exact string terms loads the privacy-policy
                            // page.
                            if (firstAgreement.equals("terms")) {
                                targetUrl = termUrl;
                            } else {
                                targetUrl = privacyUrl;
                            }
                            // targetUrl is assigned exactly once in each branch above, which lets
                            // the Runnable capture it.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.loadUrl(targetUrl);
                                }
                            });
                        } else {
                            // 一覧画面へ遷移
                            activity.startActivity(Activity_Main.createIntentShowGameList(activity,0));
                            activity.finish();
                        }
                    } else if (action.equals("purchase_item")) {
                        // 「購入する」ボタン押下後
                        List<String> ids = requestUri.getQueryParameters("id");
                        // Reads the first id value and starts the purchase only if that value is
                        // non-empty.
                        String id = ids.get(0);
                        if (!TextUtils.isEmpty(id)) {
                            Activity_Purchase.startPurchaseActivity(activity, id);
                        }
                    } else if (action.equals("registered")) {
                        // Any current login is wiped before the new account's simple login key is
                        // stored and used, so the new session starts with no leftover cookies or
                        // credentials.
                        clearLoginData();
                        // 新規登録とログイン
                        List<String> keys = requestUri.getQueryParameters("user_key");
                        if (keys.size() < 1) {
                            globals.makeToast("no user key");
                            // Returns straight away, because these paths would otherwise reach the
                            // shared handled assignment below.
                            return true;
                        }
                        String key = keys.get(0);
                        Prefs.getInstance().setSimpleLoginKey(key);
                        Activity_Base.requestApiSimpleRequestAuth(
                                activity,
                                Globals.getInstance(activity),
                                key,
                                Activity_Base.createLoginRequestCallback(activity, globals)
                        );
                        return true;
                    } else if (action.equals("done-pay")) {
                        // How a finished payment is handled depends on the hosting screen: the
                        // main screen reloads its WebView, and the game screen closes its charge
                        // dialog. Other activities do nothing.
                        if (activity instanceof Activity_Main) {
                            ((Activity_Main) activity).reloadWebview();
                        } else if (activity instanceof Activity_Game){
                            ((Activity_Game) activity).closeChargeDialog();
                        }
                    }else if( action.equals("closebonus")){
                        // Dismisses and clears the static bonus popup held by Activity_Base. Any
                        // exception during dismissal is swallowed.
                        try {
                            if (Activity_Base.popupDialog!=null){
                                Activity_Base.popupDialog.dismiss();
                                Activity_Base.popupDialog=null;
                            }
                        }catch(Exception e){
                        }
                    }else if( action.equals("reloadprizelist")){
                        activity.startActivity(Activity_Main.createIntentReloadPrizeList(activity, Activity_Main.SHOW_PRIZE_LIST));
                    }else if( action.equals("retrypurchase")){
                        // An empty id is passed on a retry, unlike purchase_item, which requires a
                        // non-empty id.
                        Activity_Purchase.startPurchaseActivity(activity, "");
                    }

                    // Every app-scheme URL is consumed, including hosts that match no branch
                    // above, so the WebView never tries to load one.
                    handled = true;
                } else if (requestUri.getScheme().equals("overlay")) {
                    String dstUrl = url.substring("overlay://".length());
                    if( dstUrl != null && !dstUrl.contains("://")){
                        dstUrl = dstUrl.replace("https//", "https://");
                    }

                    // The target close dismisses both the externally supplied dialog and the
                    // overlay popup. Any other target opens a popup showing that URL.
                    if (dstUrl.equals("close")) {
                        if (dialogInstance != null) {
                            dialogInstance.dismiss();
                        }
                        if( popup != null){
                            popup.dismiss();
                        }
                    } else {
                        popup = Activity_Base.ShowPopup(activity, dstUrl, listener);
                    }
                    handled = true;
                } else if (requestUri.getScheme().equals("browser")) {
                    String dstUrl = url.substring("browser://".length());
                    try {
                        dstUrl = URLDecoder.decode(dstUrl, "utf-8");
                    }catch(Exception e){
                    }
                    if( dstUrl != null && !dstUrl.contains("://")){
                        dstUrl = dstUrl.replace("https//", "https://");
                    }

                    Uri browserUri = Uri.parse( dstUrl);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, browserUri);
                    // The view intent is started from the application context, which needs
                    // FLAG_ACTIVITY_NEW_TASK because that context is not an activity.
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.getApplicationContext().startActivity(browserIntent);
                    handled = true;
                } else if (requestUri.getScheme().equals("intent")) {
                    // The URL is always consumed. The external-app flag is set only when
                    // onLoadIntentSchemeUrl actually started an activity.
                    if (onLoadIntentSchemeUrl(view, url)) {
                        isStartedExternalApp = true;
                    }
                    handled = true;
                } else if (requestUri.getScheme().equals("paypay")) {
                    // URLs of this scheme are consumed without loading anything or starting any
                    // activity.
                    handled = true;
                } else if (url.equals(Constants.WEBVIEW_HOST + "/logout")) {
                    // handled stays false, so the host's logout page still loads after the local
                    // login data is wiped.
                    clearLoginData();
                } else if (requestUri.getScheme().equals("tel")) {
                    // TEL対応
                    activity.startActivity(new Intent(Intent.ACTION_DIAL, requestUri));
                    handled = true;
                } else if (url.equals(Constants.WEBVIEW_HOST + "/login") &&
                        globals.prefs.getAutoLoginFlag()) {
                    activity.startActivity(Activity_Main.createIntentShowFooter(activity, Activity_Main.SHOW_PRIZE_LIST));
                    handled = true;
                } else if (requestUri.getScheme().equals("market")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        activity.startActivity(intent);
                        handled = true;
                    } catch (ActivityNotFoundException anfe) {
                        Uri path = Uri.parse(url);
                        view.loadUrl("http://play.google.com/store/apps/" + path.getHost() + "?" + path.getQuery());
                    }
                } else if (url.contains("leave/done")) {
                    // Reaching the leave-done page wipes the local login data, but the page itself
                    // still loads.
                    clearLoginData();
                    globals.prefs.setPHPSESSID("");
                } else if (url.contains(Constants.WEBVIEW_HOST + "/prizes") ||
                        url.contains(Constants.WEBVIEW_HOST + "/play")) {
                    Uri uri = Uri.parse(url);
                    String path = uri.getPath();
                    // Only the bare prizes list path, with or without a trailing slash, is
                    // intercepted. It is stored as the wakeup URI, and the game list opens on the
                    // ALL tab. Deeper prize paths and /play URLs load normally.
                    if (path.equals("/prizes")||path.equals("/prizes/")) {
                        GlobalData.getInstance().setWakeupUli(uri);
                        handled = true;
                        activity.startActivity(Activity_Main.createIntentShowGameList(activity, Fragment_Game.TabIndex.ALL.value));
                    }
                }

                return handled;
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);
                CookieManager cm = CookieManager.getInstance();
                String cm_string = cm.getCookie(url);
                // progBar must already be set through setProgBar, because it is used without a
                // null check.
                progBar.setVisibility(View.GONE);
                // ページ読み込み時にエラーの場合エラーページではなく、遷移元に自動的に戻る
                if (isErrorPage) {
                    isErrorPage = false;
                    WebBackForwardList history = view.copyBackForwardList();
                    if (history.getCurrentIndex() > 0) {
                        String backUrl = history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl();
                        view.clearHistory();
                        view.loadUrl(backUrl);
                    }
                }
                if(isClearHistory){
                    view.clearHistory();
                    isClearHistory = false;
                }
                // Page callbacks are optional here, unlike onChangelang, which the change_locale
                // action calls unconditionally.
                if(onPageCallback != null){
                    onPageCallback.onPageFinished(view,url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown on every start and hidden in onPageFinished, so each page load gets a
                // visible progress bar.
                progBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
                if(onPageCallback != null){
                    onPageCallback.onPageStarted(view,url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only ERROR_UNKNOWN triggers the automatic step back. Other error codes leave the
                // WebView's own error page in place.
                if (errorCode == ERROR_UNKNOWN) {
                    // エラーが発生した時点のURLsはエラーページなので「trueを設定」
                    isErrorPage = true;
                }
            }

            @Override
            public void onReceivedSslError(final WebView view, SslErrorHandler handler, final SslError error) {
                // The received certificate is saved into a bundle once, so its fields can be
                // compared key by key with each bundled certificate below.
                SslCertificate certificate = error.getCertificate();
                BaseBundle receivedBundle = SslCertificate.saveState(certificate);
                nextCertificate:
                for (SslCertificate sslCertificate : certificates) {
                    // The load proceeds only when the error is SSL_UNTRUSTED, the certificate's
                    // string form matches a bundled certificate, and every key saved for that
                    // bundled certificate has an equal value in the received one. Byte arrays are
                    // compared by content. Any mismatch moves on to the next bundled certificate.
                    if (error.getPrimaryError() == SslError.SSL_UNTRUSTED && TextUtils.equals(certificate.toString(), sslCertificate.toString())) {
                        BaseBundle referenceBundle = SslCertificate.saveState(sslCertificate);
                        for (String key : referenceBundle.keySet()) {
                            Object object1 = receivedBundle.get(key);
                            Object object2 = referenceBundle.get(key);
                            if (object1 instanceof byte[] && object2 instanceof byte[]) {
                                if (!Arrays.equals((byte[]) object1, (byte[]) object2)) {
                                    continue nextCertificate;
                                }
                            } else if (!Objects.equals(object1, object2)) {
                                continue nextCertificate;
                            }
                        }
                        handler.proceed();
                        return;
                    }
                }
                // 通信時にエラーが出たSSL証明書が登録されていない場合、またはエラーが発行元不明以外(期限切れ・ホスト名不一致など)の場合はhandlerをキャンセル状態にして通信をキャンセルする。
                handler.cancel();
            }

            @Override
            @TargetApi(24)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // On API 24 and later, the request's URL is converted to a string so that both
                // overloads share urlLoading.
                return urlLoading(view, request.getUrl().toString());
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The API 23 error callback is reduced to the older four-argument form, so the
                // ERROR_UNKNOWN check is written only once.
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The older string-based overload for earlier API levels also goes through
                // urlLoading.
                return urlLoading(view, url);
            }

        };
    }

    // true が返されたら 他アプリが開かれたことになる
    // (そのフラグを返した後はリセットされる)
    public boolean lookAndClearStartedExternalAppFlag() {
        boolean _isStartedExternalApp = isStartedExternalApp;
        isStartedExternalApp = false;
        return _isStartedExternalApp;
    }

    /**
     * Exposes a new BridgeHelper to page JavaScript under the given name. The name must be
     * registered before the page that uses it loads.
     */
    public void setBridge(String name) {
        BridgeHelper bridgeHelper = new BridgeHelper(context, view);
        view.addJavascriptInterface(bridgeHelper, name);
    }

    /**
     * Replaces the plain chrome client from setWebSetting. This one sends new windows outside the
     * app, shows JavaScript dialogs natively, grants geolocation and updates progBar.
     */
    public void setDefaultChromeClient() {
        view.setWebChromeClient(new WebChromeClient() {
            // Opens the URL in whatever activity handles ACTION_VIEW, using the WebView's context.
            // Failures, such as no matching activity, are ignored.
            private void openBrowser(WebView view, String url) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    Context context = view.getContext();
                    context.startActivity(intent);
                } catch (Exception e) {
                    // do nothing
                }
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView.HitTestResult result = view.getHitTestResult();
                String data = result.getExtra();
                if (data == null) return false;
                Uri uri = Uri.parse(data);
                if ("browser".equals(uri.getScheme())) {
                    openBrowser(view, data.replace("browser://", ""));
                    return false;
                } else if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                    openBrowser(view, data);
                    return false;
                }
                return false;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // callback.invoke(origin, true/false, false ): true->許可、false->拒否
                callback.invoke(origin, true, false);
            }

            // Javascript の alert() によるダイアログ通知時ダイアログ表示処理。
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning true tells the WebView the app shows the dialog. The dialog cannot be
                // cancelled, so OK is the only way out, and result.confirm is always called, which
                // lets the page's script continue.
                new AlertDialog.Builder(view.getContext())
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            }

            // Javascript の confirm() によるダイアログ通知時ダイアログ表示処理。
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // The page's confirm() call gets true from OK and false from Cancel. Back-press
                // cancelling is disabled, so one of the two buttons always resolves the JsResult.
                new AlertDialog.Builder(view.getContext())
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Requires progBar to be set. The bar receives the WebView's progress value, from
                // 0 to 100.
                progBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    public void setDefaultWebClient() {
        // Installs a new client built by createWebViewClient. Its flags and popup are still this
        // helper's fields.
        view.setWebViewClient(createWebViewClient());
    }

    public void setDialogInstance(Dialog _instance) {
        dialogInstance = _instance;
    }

    public void setOnPageCallback(OnPageCallback callback){
        // Must be set before a change_locale link arrives. Page start and finish events tolerate a
        // missing callback.
        onPageCallback = callback;
    }

    public void setProgBar(ProgressBar progBar) {
        // Must be called before the first page load, because the page start, finish and progress
        // handlers use this bar directly.
        this.progBar = progBar;
    }
}

/*
 * Shows either a web page or an HTML message in a WebView, chosen by Intent extras, and provides
 * the static factories that build those Intents for other screens. The factories put a URL or
 * message, plus optional titles, under the same extra keys that onCreate reads back. onCreate sets
 * the titles, wires WebViewHelper to the view, then loads the message or the URL. Fixed pages get
 * their URL as WEBVIEW_HOST plus the language path plus the URLs path. onActivityResult finishes a
 * BNID login started from a page, using the helper that onCreate created.
 */
package com.valnorex.rakuten;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.valnorex.rakuten.OAuth.BNIDLogin;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.SNSLoginType;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.helper.WebViewHelper;
import com.valnorex.rakuten.utils.LangUtil;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Web画面 (ログイン・規約・お知らせ・メッセージ表示など)
 * 表示するURL、またはメッセージをIntentで受け取る
 */
public class Activity_Web extends Activity_Base {

    /**
     * The factory methods and onCreate both use these keys, so renaming one side alone leaves that
     * extra unread.
     */
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_HEADER_TITLE = "header_title";

    /**
     * ログイン・会員登録 (OAuth) の結果
     */
    public interface RequestCallback {
        void success(String mailAddress, String name, String accessToken, String oAuthProviderID, SNSLoginType type, String oAuthProviderSecret);

        void failure(String message);
    }

    private WebViewHelper webHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        // Title extras are optional, and a missing one leaves the layout's default title and
        // header text.
        if (title != null) {
            setTitle(title);
        }
        String headerTitle = intent.getStringExtra(EXTRA_HEADER_TITLE);
        if (headerTitle != null) {
            ((TextView) findViewById(R.id.web_title)).setText(headerTitle);
        }

        WebView webView = findViewById(R.id.web_view);
        // webHelper must be assigned here because onActivityResult later uses it to build the join
        // callback.
        webHelper = new WebViewHelper(this, webView, this);
        webHelper.setBridge("VALNOREX");
        webHelper.setProgBar(findViewById(R.id.web_progbar));
        webHelper.setDefaultChromeClient();
        webHelper.setDefaultWebClient();

        // A message extra takes precedence and the URL extra is then ignored. The HTML is loaded
        // with WEBVIEW_HOST as its base URL, so relative links in it resolve against that host.
        String message = intent.getStringExtra(EXTRA_MESSAGE);
        if (message != null) {
            webView.loadDataWithBaseURL(Constants.WEBVIEW_HOST, message, "text/html", "utf-8", null);
        } else {
            webView.loadUrl(intent.getStringExtra(EXTRA_URL));
        }
    }

    /**
     * ページから起動した BNID ログイン画面の結果 (認証コード) でログインする
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a REQUEST_LOGIN result whose data carries a "code" extra is handled, and every
        // other result returns here.
        if (requestCode != BNIDLogin.REQUEST_LOGIN || data == null || !data.hasExtra("code")) {
            return;
        }
        String code = data.getStringExtra("code");
        // A null or empty code skips the login. Otherwise BNIDLogin.login gets the shared globals
        // and a callback made by webHelper.
        if (!TextUtils.isEmpty(code)) {
            BNIDLogin.login(this, globals, code, webHelper.createJoinRequestCallback(globals, this));
        }
    }

    // WEBVIEW_HOST + 言語パス + パス
    private static String createPageURL(URLs url) {
        return Constants.WEBVIEW_HOST + LangUtil.getLangPath() + url.getValue();
    }

    /**
     * サーバーから来たURLをWebViewで開けるURLにする (パスのみなら WEBVIEW_HOST + 言語パスを付ける)
     */
    public static String createWebViewURL(Context context, String url) {
        // A value starting with "/" is treated as a path, so "/news/1" becomes WEBVIEW_HOST +
        // language path + "/news/1". Anything else, such as a full http URL, is returned
        // unchanged, and a null url throws NullPointerException.
        if (url.startsWith("/")) {
            return Constants.WEBVIEW_HOST + LangUtil.getLangPath() + url;
        }
        return url;
    }

    /**
     * 問い合わせページのURL。params は "&key=value" の形で続ける
     */
    public static String createAskWebViewURL(Context context, URLs url, String params) {
        int userId = Globals.getInstance(context).prefs.getUserId();
        // params is appended as given. For user id 42 and params "&type=1" the URL ends in
        // "?user_id=42&type=1", so params must start with "&" or be empty.
        return createPageURL(url) + "?user_id=" + userId + params;
    }

    public static Intent createCallIntent(Context context, String url, String title, String headerTitle) {
        Intent intent = new Intent(context, Activity_Web.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_HEADER_TITLE, headerTitle);
        return intent;
    }

    /**
     * URLではなくメッセージ (HTML可) を表示する
     */
    public static Intent createCallIntentMessageView(Context context, String message, String title, String headerTitle) {
        Intent intent = new Intent(context, Activity_Web.class);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_HEADER_TITLE, headerTitle);
        return intent;
    }

    /**
     * Only the URL extra is set, so onCreate keeps the activity's default title and header.
     */
    private static Intent createPageIntent(Context context, String url) {
        Intent intent = new Intent(context, Activity_Web.class);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    /**
     * SNS認証済みで未登録のユーザーの新規登録ページ (認証で得た名前・メール・プロバイダIDを渡す)
     */
    public static Intent createCallIntentNewLogin(Context context) {
        Globals globals = Globals.getInstance(context);
        String url;
        try {
            // The format receives seven arguments in this order: host, language path and provider
            // name, then the URL-encoded nick, mail address, provider ID and ADID.
            url = String.format(URLs.URL_REGISTED_OAUTH_FORMAT.getValue(),
                    Constants.WEBVIEW_HOST,
                    LangUtil.getLangPath(),
                    globals.prefs.getOAuthLoginType().getProviderName(),
                    URLEncoder.encode(globals.prefs.getUserNick(), "UTF-8"),
                    URLEncoder.encode(globals.prefs.getMailAddress(), "UTF-8"),
                    URLEncoder.encode(globals.prefs.getOAuthProviderID(), "UTF-8"),
                    URLEncoder.encode(globals.prefs.getADID(), "UTF-8"));
        } catch (Exception e) {
            // Any failure while building the URL falls back to the login-selection page. One
            // example is a null preference value reaching URLEncoder.encode.
            e.printStackTrace();
            url = createPageURL(URLs.URL_LOGIN);
        }
        return createPageIntent(context, url);
    }

    /**
     * 未同意の規約の先頭を開く (残りは「同意しました」(agreed) で順に開く)
     */
    public static Intent createCallIntentAgreement(Context context) {
        // remove(0) takes the first entry out of the shared list, so each call opens the next
        // unagreed document. An empty list throws IndexOutOfBoundsException.
        ArrayList<String> list = Globals.getInstance(context).contents.agreement_list;
        String first = list.remove(0);
        // Only "terms" maps to the terms page, and any other entry opens the privacy policy.
        URLs url = first.equals("terms") ? URLs.URL_AGREEMENT_TERMS : URLs.URL_AGREEMENT_PRIVACY_POLICY;
        return createPageIntent(context, createPageURL(url));
    }

    public static Intent createCallIntentTutorial(Context context) {
        return createPageIntent(context, createPageURL(URLs.URL_TUTORIAL));
    }

    /**
     * ログイン方法の選択ページ
     */
    public static Intent createCallIntentSelectLogin(Context context) {
        return createPageIntent(context, createPageURL(URLs.URL_LOGIN));
    }

    /**
     * 会員登録 (かんたんログイン) の入力ページ
     */
    public static Intent createCallIntentJoinInput(Context context) {
        return createPageIntent(context, createPageURL(URLs.URL_SIMPLE_LOGIN));
    }

    public static Intent createCallIntentCOGLogin(Context context) {
        return createPageIntent(context, createPageURL(URLs.URL_COG_LOGIN));
    }

    public static Intent createBanAcount(Context context) {
        return createPageIntent(context, createPageURL(URLs.URL_BAN_ACCOUNT));
    }

    public static Intent createIntentIrregularTerminal(Context context) {
        return createPageIntent(context, createPageURL(URLs.URL_IRREGULAR_TERMINAL));
    }
}

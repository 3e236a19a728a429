package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valnorex.rakuten.dialog.DialogNoticeWebpage;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.GlobalData;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.helper.BridgeHelper;
import com.valnorex.rakuten.helper.WebViewHelper;
import com.valnorex.rakuten.utils.LangUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import standin.StandIns;

/** What web pages ask of the app through WebViewHelper's URL handling, on an Activity_Web. */
@RunWith(RobolectricTestRunner.class)
public class WebViewHelperTest {
    Activity_Web web;
    WebView view;
    WebViewClient client;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        Prefs p = Prefs.getInstance();
        p.clearOAuthLogin();
        p.setAutoLoginFlag(false);
        p.setSimpleLoginKey("");
        p.setMailAddress("");
        web = Robolectric.buildActivity(Activity_Web.class,
                Activity_Web.createCallIntentSelectLogin(RuntimeEnvironment.getApplication())).setup().get();
        view = web.findViewById(R.id.web_view);
        client = shadowOf(view).getWebViewClient();
    }

    @After
    public void tearDown() throws Exception {
        StandIns.stop();
    }

    boolean send(String url) {
        boolean handled = client.shouldOverrideUrlLoading(view, url);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    Intent waitStarted() throws Exception {
        Intent[] next = new Intent[1];
        MainLogin.waitFor(() -> (next[0] = shadowOf(web).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void mainPageLinksAndEmailLogin() throws Exception {
        String[] actions = {"support", "purchase", "prize", "delivery", "mypage"};
        for (int page = 0; page < actions.length; page++) {
            assertTrue(send("namcoocg://" + actions[page]));
            Intent main = shadowOf(web).getNextStartedActivity();
            assertEquals(Activity_Main.class.getName(), main.getComponent().getClassName());
            assertEquals(actions[page], page, main.getIntExtra("show_first_page", -1));
            assertTrue(main.getBooleanExtra("show_url_scheme", false));
        }
        // the login page's form: e-mail login, then Main
        assertTrue(send("namcoocg://login?user_id=taro%40example.com&password=taro-pass-1"));
        assertEquals(Activity_Main.class.getName(), waitStarted().getComponent().getClassName());
        assertTrue(web.isFinishing());
        assertEquals("taro@example.com", Prefs.getInstance().getMailAddress());
        assertEquals(1001, Prefs.getInstance().getUserId());
    }

    @Test
    public void logoutAndLoginWithoutPasswordClearTheLogin() throws Exception {
        Prefs p = Prefs.getInstance();
        p.setUserId(1001);
        p.setUserKey("key-1001-7f3a");
        p.setAutoLoginFlag(true);
        GlobalData.getInstance().setLogin(true);
        assertTrue(send("namcoocg://logout"));
        assertEquals(0, p.getUserId());
        assertEquals("", p.getUserKey());
        assertFalse(p.getAutoLoginFlag());
        assertFalse(GlobalData.getInstance().isLogin());
        assertEquals(Activity_Intro.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(web.isFinishing());

        p.setUserId(1001);
        assertTrue(send("namcoocg://login?user_id=taro%40example.com&password="));
        assertEquals(0, p.getUserId());
        assertTrue(shadowOf(web).getNextStartedActivity().getStringExtra("url").endsWith("/login"));
    }

    @Test
    public void sessionExpiredAgreedAndChangeLocale() throws Exception {
        // session_expired logs in again with what is stored
        Prefs.getInstance().setSimpleLoginKey("key-1001-7f3a");
        assertTrue(send("namcoocg://session_expired"));
        assertEquals(Activity_Main.class.getName(), waitStarted().getComponent().getClassName());

        // agreed: the next agreement page, then the prize list once none is left
        web.globals.contents.agreement_list = new ArrayList<>(Arrays.asList("privacy"));
        assertTrue(send("namcoocg://agreed"));
        assertEquals(Constants.WEBVIEW_HOST + "/account/agreement/privacy-policy", shadowOf(view).getLastLoadedUrl());
        assertTrue(send("namcoocg://agreed"));
        assertTrue(shadowOf(web).getNextStartedActivity().hasExtra("show_category_list"));

        // change_locale switches the dictionary and reloads the locale settings page
        boolean[] changed = {false};
        web.webViewHelper.setOnPageCallback(new WebViewHelper.OnPageCallback() {
            public void onPageStarted(WebView v, String url) {}
            public void onPageFinished(WebView v, String url) {}
            public void onChangelang() { changed[0] = true; }
        });
        assertTrue(send("namcoocg://change_locale?locale=en"));
        assertEquals(LangUtil.SUPPORT_LANG.en, Prefs.getInstance().getUserLang());
        assertEquals(Constants.WEBVIEW_HOST + "/settings/locale", shadowOf(view).getLastLoadedUrl());
        assertTrue(changed[0]);
        MLString.chageLang(web, LangUtil.SUPPORT_LANG.ja);
    }

    @Test
    public void browserTelMarketIntentAndOverlayLinks() throws Exception {
        assertTrue(send("browser://https//example.com/guide"));
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/guide", browser.getDataString());

        assertTrue(send("tel:0120000000"));
        Intent dial = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0120000000", dial.getDataString());

        assertTrue(send("market://details?id=com.example.app"));
        assertEquals("market://details?id=com.example.app", shadowOf(web).getNextStartedActivity().getDataString());

        // an intent link no app takes falls back to its browser_fallback_url in the page
        String fallback = Constants.WEBVIEW_HOST + "/support";
        assertTrue(send("intent://open#Intent;scheme=nowhere;package=com.example.none;S.browser_fallback_url="
                + android.net.Uri.encode(fallback) + ";end"));
        assertEquals(fallback, shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(web).getNextStartedActivity());

        // overlay opens the page in a popup; overlay://close closes it
        assertTrue(send("overlay://" + Constants.WEBVIEW_HOST + "/news"));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof DialogNoticeWebpage && popup.isShowing());
        WebView popupView = popup.findViewById(R.id.crane_web_view);
        assertEquals(Constants.WEBVIEW_HOST + "/news", shadowOf(popupView).getLastLoadedUrl());
        assertTrue(send("overlay://close"));
        assertFalse(popup.isShowing());
    }

    @Test
    public void bundledCertificatePassesAnUnknownIssuerOnly() throws Exception {
        SslCertificate cert = new SslCertificate((X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(web.getResources().openRawResource(R.raw.ca_rakuten_sub)));
        String[] answer = new String[1];
        SslErrorHandler handler = new SslErrorHandler() {
            public void proceed() { answer[0] = "proceed"; }
            public void cancel() { answer[0] = "cancel"; }
        };
        client.onReceivedSslError(view, handler, new SslError(SslError.SSL_UNTRUSTED, cert, Constants.WEBVIEW_HOST));
        assertEquals("proceed", answer[0]);
        client.onReceivedSslError(view, handler, new SslError(SslError.SSL_EXPIRED, cert, Constants.WEBVIEW_HOST));
        assertEquals("cancel", answer[0]);
    }

    @Test
    public void newWindowWithoutALinkOpensNothing() {
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        assertFalse(shadowOf(view).getWebChromeClient().onCreateWindow(view, false, true, null));
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void bridgeClosesSubWeb() {
        ((BridgeHelper) shadowOf(view).getJavascriptInterface("VALNOREX")).closeSubWeb();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.isFinishing());
    }
}

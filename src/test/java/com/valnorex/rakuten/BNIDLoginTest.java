package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.valnorex.rakuten.OAuth.BNIDLogin;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.global.SNSLoginType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.StandIns;

/** The BNID login screen and OAuth/BNIDLogin against the sign-in paths of the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BNIDLoginTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // Clears any OAuth login that an earlier test left in the shared Prefs.
        Prefs.getInstance().clearOAuthLogin();
    }

    @After
    public void tearDown() throws Exception {
        StandIns.stop();
    }

    /** Signs in on the stand-in's form as the user would; returns the callback URL it redirects to. */
    static String signIn(String loginId, String password) throws Exception {
        Uri auth = Uri.parse(Constants.BNID_URL_OAUTH);
        FormBody form = new FormBody.Builder().add("login_id", loginId).add("password", password)
                .add("redirect_uri", auth.getQueryParameter("redirect_uri")).build();
        String action = auth.getScheme() + "://" + auth.getEncodedAuthority() + auth.getPath();
        // Redirects are not followed, so the Location header can be read instead of the callback
        // being fetched.
        try (Response r = new OkHttpClient.Builder().followRedirects(false).build()
                .newCall(new Request.Builder().url(action).post(form).build()).execute()) {
            return r.header("Location");
        }
    }

    @Test
    public void pageOpensLoginScreenAndItsCodeLogsInToMain() throws Exception {
        Activity_Web web = Robolectric.buildActivity(Activity_Web.class,
                Activity_Web.createCallIntentSelectLogin(RuntimeEnvironment.getApplication())).setup().get();
        WebView webView = web.findViewById(R.id.web_view);
        // A link with the app's callback scheme is caught by the page's client, which starts the
        // login screen for a result.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "namcoocg://oauth_bn");
        ShadowActivity.IntentForResult asked = shadowOf(web).getNextStartedActivityForResult();
        // The request code is what tells this result apart when it comes back through
        // receiveResult.
        assertEquals(BNIDLogin.REQUEST_LOGIN, asked.requestCode);
        // Cleared so the later wait sees only the activity started after the login result.
        shadowOf(web).clearNextStartedActivities();

        Activity_NBID_Login login = Robolectric.buildActivity(Activity_NBID_Login.class, asked.intent).setup().get();
        WebView loginView = login.findViewById(R.id.nbid_login_view);
        // The login screen opens straight on the OAuth URL from Constants.
        assertEquals(Constants.BNID_URL_OAUTH, shadowOf(loginView).getLastLoadedUrl());
        // a mail or phone link on the page is no callback and loads as usual
        assertFalse(shadowOf(loginView).getWebViewClient().shouldOverrideUrlLoading(loginView, new Req("mailto:support@example.com")));
        assertFalse(shadowOf(loginView).getWebViewClient().shouldOverrideUrlLoading(loginView, new Req("tel:0120000000")));
        // the sign-in form's redirect to the callback is caught, and its code goes back
        String callback = signIn("taro", "bnid-pass-1");
        // Returning true means the WebView does not load the callback itself.
        assertTrue(shadowOf(loginView).getWebViewClient().shouldOverrideUrlLoading(loginView, new Req(callback)));
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Intent result = shadowOf(login).getResultIntent();
        // The returned code extra must equal the code query parameter of the callback.
        assertEquals(Uri.parse(callback).getQueryParameter("code"), result.getStringExtra("code"));

        // code -> token -> member describe -> /api/login/bnid -> Main
        shadowOf(web).receiveResult(asked.intent, Activity.RESULT_OK, result);
        Intent[] next = new Intent[1];
        // The exchange finishes asynchronously, so the test polls until an activity starts; the
        // one-slot array lets the lambda store the intent.
        MainLogin.waitFor(() -> (next[0] = shadowOf(web).getNextStartedActivity()) != null);
        assertEquals(Activity_Main.class.getName(), next[0].getComponent().getClassName());
        Prefs p = Prefs.getInstance();
        assertEquals(SNSLoginType.BNID, p.getOAuthLoginType());
        assertEquals(900001L, (long) p.getBNIDProviderID());
        assertEquals("taro_bn", p.getBNIDnickname());
        assertEquals(1001, p.getUserId());
    }

    @Test
    public void refusedCodeEndsInFailure() throws Exception {
        // The activity only hosts the callback, so no intent is needed.
        Activity_Web web = Robolectric.buildActivity(Activity_Web.class).setup().get();
        List<String> failures = new ArrayList<>();
        BNIDLogin.login(web, web.globals, "not-issued", new Activity_Web.RequestCallback() {
            @Override
            public void success(String m, String n, String t, String id, SNSLoginType type, String s) {
                throw new AssertionError("success for a refused code");
            }

            @Override
            public void failure(String message) {
                failures.add(message);
            }
        });
        MainLogin.waitFor(() -> !failures.isEmpty());
        // The message must carry the OAuth error name and end with the HTTP status, as in
        // ...code=400.
        assertTrue(failures.get(0), failures.get(0).contains("invalid_grant") && failures.get(0).endsWith("code=400"));
        assertEquals("", Prefs.getInstance().getAccessToken());
    }

    /** The WebResourceRequest the WebView hands its client for a link. */
    static class Req implements android.webkit.WebResourceRequest {
        /**
         * Only the URL varies; every other field is fixed to look like a main-frame redirect made
         * without a user gesture.
         */
        final Uri uri;
        Req(String url) { uri = Uri.parse(url); }
        public Uri getUrl() { return uri; }
        public boolean isForMainFrame() { return true; }
        public boolean isRedirect() { return true; }
        public boolean hasGesture() { return false; }
        public String getMethod() { return "GET"; }
        public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
    }
}

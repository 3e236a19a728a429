/*
 * A login screen that loads the OAuth page from Constants.BNID_URL_OAUTH in a WebView with
 * JavaScript enabled and watches each navigation for the callback URL. A callback carrying a code
 * query parameter returns the first code to the caller with RESULT_OK and finishes. After each
 * page load, the header labels show the page title and URL, and two buttons reload the page or
 * close the screen.
 */
package com.valnorex.rakuten;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valnorex.rakuten.global.Constants;

import java.util.List;

public class Activity_NBID_Login extends AppCompatActivity {
    WebView wvLogin;

    private WebViewClient createWebViewClient() {
        return new WebViewClient() {
            // Both null checks run first, so contains is never called on null; the host must
            // contain the callback constant's host and the path must contain login/bnid/callback.
            private boolean isCallback(Uri uri) {
                return uri.getHost() != null && uri.getPath() != null && uri.getHost().contains(Uri.parse(Constants.BNID_URL_OAUTH_CALLBACK).getHost()) && uri.getPath().contains("login/bnid/callback");
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                Activity_NBID_Login.this.setHeaderTitle(webView.getTitle());
                // The URL label is emptied when the title equals the URL or the URL contains
                // partner-billing, and otherwise shows the loaded URL.
                if (TextUtils.equals(webView.getUrl(), webView.getTitle())) {
                    Activity_NBID_Login.this.setHeaderUrl("");
                } else if (webView.getUrl().contains("partner-billing")) {
                    Activity_NBID_Login.this.setHeaderUrl("");
                } else {
                    Activity_NBID_Login.this.setHeaderUrl(url);
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String host, String realm) {
                // Credentials are supplied only for hosts containing this string; requests from
                // other hosts get no answer here.
                if (host.contains("cp.id-portal.example")) {
                    httpAuthHandler.proceed("AUTH_USER_PLACEHOLDER", "AUTH_PASSWORD_PLACEHOLDER");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                Uri url = webResourceRequest.getUrl();
                if (isCallback(url)) {
                    // Only the first code value is used; a callback without a code falls through
                    // to false, so the WebView loads it as usual.
                    List<String> queryParameters = url.getQueryParameters("code");
                    if (queryParameters.size() > 0) {
                        String authCode = queryParameters.get(0);
                        Intent intent = new Intent();
                        intent.putExtra("code", authCode);
                        // The code goes back in the extra "code".
                        Activity_NBID_Login.this.setResult(RESULT_OK, intent);
                        Activity_NBID_Login.this.finish();
                        // Returning true keeps the WebView from loading the callback URL itself.
                        return true;
                    }
                }
                return false;
            }
        };
    }

    private void setHeaderTitle(String title) {
        ((TextView) findViewById(R.id.nbid_header_title)).setText(title);
    }

    private void setHeaderUrl(String url) {
        ((TextView) findViewById(R.id.nbid_header_url)).setText(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nbid_login);
        this.wvLogin = findViewById(R.id.nbid_login_view);
        this.wvLogin.setWebViewClient(createWebViewClient());
        String loginUrl = Constants.BNID_URL_OAUTH;
        // JavaScript is enabled before loadUrl, so the first page already runs with it.
        this.wvLogin.getSettings().setJavaScriptEnabled(true);
        this.wvLogin.loadUrl(loginUrl);
        // Both labels start empty until onPageFinished fills them.
        setHeaderTitle("");
        setHeaderUrl("");
        findViewById(R.id.button_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity_NBID_Login.this.wvLogin.reload();
            }
        });
        findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity_NBID_Login.this.finish();
            }
        });
    }
}

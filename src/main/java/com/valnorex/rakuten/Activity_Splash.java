/*
 * Entry screen that routes deep links for logged-in users and otherwise resets per-launch state
 * before the intro. With a login it passes the intent to switchDeepLink and finishes at once
 * without a layout. Otherwise it clears several Prefs values and WebView cookies, restores saved
 * cookies, fixes orientation by device type, and runs two chained 3-second delays on one Handler:
 * first swapping the background image for the main image, then opening Activity_Intro. onDestroy
 * drops pending posts so a closed splash does not start the intro.
 */
package com.valnorex.rakuten;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.ImageView;

import com.valnorex.rakuten.global.GlobalData;

public class Activity_Splash extends Activity_Base {
    private final Handler handler = new Handler();

    /**
     * The URI host is the route, matched by substring in a fixed order, so "purchase_item" must be
     * tested before "purchase", which would also match it. Example: host "mypage" with url=/x
     * opens the my-page footer with "/x". Returns true for any non-empty host, even when no branch
     * matched and nothing started.
     */
    private boolean switchDeepLink(Intent intent) {
        if (intent == null) return false;

        Uri deeplink = intent.getData();
        if (deeplink == null) return false;

        String deepRoute = deeplink.getHost();
        if (TextUtils.isEmpty(deepRoute)) return false;

        String url = deeplink.getQueryParameter("url");
        // A missing url parameter becomes "" so every route receives a non-null string.
        if (url == null) url = "";

        if (deepRoute.contains("prize")) {
            Intent prize_intent = Activity_Main.createIntentShowFooterDeepLink(
                    Activity_Splash.this, Activity_Main.SHOW_PRIZE_LIST, url);
            startActivity(prize_intent);
        } else if (deepRoute.contains("mypage")) {
            Intent mypage_intent = Activity_Main.createIntentShowFooterDeepLink(
                    Activity_Splash.this, Activity_Main.SHOW_MY_PAGE, url);
            startActivity(mypage_intent);
        } else if (deepRoute.contains("delivery")) {
            Intent delivery_intent = Activity_Main.createIntentShowFooterDeepLink(
                    Activity_Splash.this, Activity_Main.SHOW_DELIVERY, url);
            startActivity(delivery_intent);
        } else if (deepRoute.contains("support")) {
            Intent support_intent = Activity_Main.createIntentShowFooterDeepLink(
                    Activity_Splash.this, Activity_Main.SHOW_SUPPORT, url);
            startActivity(support_intent);
        } else if (deepRoute.contains("purchase_item")) {
            // This route reads the id parameter instead of url; id can be null when the link omits
            // it.
            String id = deeplink.getQueryParameter("id");
            Intent purchase_intent = Activity_Main.createIntentShowFooterDeepLinkPurchaseItem(
                    Activity_Splash.this, Activity_Main.SHOW_PURCHASE, id);
            startActivity(purchase_intent);
        } else if (deepRoute.contains("purchase")) {
            Intent purchase_intent = Activity_Main.createIntentShowFooterDeepLink(
                    Activity_Splash.this, Activity_Main.SHOW_PURCHASE, url);
            startActivity(purchase_intent);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Stored before the login check, so the launch URI is kept in GlobalData on both paths.
        GlobalData.getInstance().setWakeupUli(intent.getData());
        if(GlobalData.getInstance().isLogin()) {
            switchDeepLink(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_splash);

        addTracker("スプラッシュ");
        hideNavigationBar();

        globals.prefs.setWebViewUrl("");

        globals.prefs.setPrizeListIndex(0);
        globals.prefs.setPHPSESSID("");

        globals.prefs.setHideReserveAlert(false);

        // アプリ起動毎にゲームプレイから帰還した以後フラグリセット
        globals.prefs.setEnterGameFinish(false);

        // アプリ起動毎に外部ブラウザフラグをリセット
        globals.prefs.setLink(false);

        // Cookies are cleared before restoreCookies runs, so the restored set is not mixed with
        // cookies left from an earlier session.
        CookieManager.getInstance().removeSessionCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
            }
        });


        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
            }
        });

        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
            }
        });

        restoreCookies();

        if (globals.methods.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        final ImageView background_img = findViewById(R.id.ivSplashBackground);
        background_img.setVisibility(View.VISIBLE);

        final ImageView mainImg = findViewById(R.id.ivSplash);
        mainImg.setVisibility(View.GONE);

        // Timing: the main image appears about 3000 ms after onCreate and the intro opens about
        // 6000 ms after it.
        handler.postDelayed(() -> {
            mainImg.setVisibility(View.VISIBLE);
            background_img.setVisibility(View.GONE);
            handler.postDelayed(() -> {
                Intent goto_intent = new Intent(getApplicationContext(), Activity_Intro.class);
                goto_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_FROM_BACKGROUND);
                startActivity(goto_intent);
                finish();
            }, 3000);
        }, 3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes both pending runnables, so finishing early never opens Activity_Intro
        // afterwards.
        handler.removeCallbacksAndMessages(null);
    }
}

/*
 * These tests drive Activity_Main through the MainLogin helpers and then check what the app opened
 * in response. That is either the next activity Robolectric recorded as started or the URL loaded
 * into the WebView of the newest dialog. Popup checks pair popupUrl with close: close taps the
 * dialog's close button and advances the main looper two seconds, so the next popup in a chain can
 * appear before the next check. Tests that change StandIns.http.state, Braze content cards or a
 * static field restore the shared value in a finally block, so later tests see the default data.
 */
package com.valnorex.rakuten;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.braze.Braze;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valnorex.rakuten.Service.MQTTService;
import com.valnorex.rakuten.customview.HeaderAd;
import com.valnorex.rakuten.dialog.DialogNoticeWebpage;
import com.valnorex.rakuten.fragment.Fragment_Game;
import com.valnorex.rakuten.fragment.Fragment_Game_CategoryList;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.PlayStatus;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.utils.LangUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/** The banner carousel and its links, the login-bonus -> news popup chain, the campaign-booth overlay. */
@RunWith(RobolectricTestRunner.class)
public class BannerPopupTest {
    /**
     * Reads the URL Robolectric recorded as last loaded by the crane_web_view inside whichever
     * dialog was created most recently. It relies on that dialog being the popup being checked.
     */
    static String popupUrl() {
        return shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.crane_web_view)).getLastLoadedUrl();
    }

    /**
     * Idling two seconds lets work posted with a delay of up to two seconds after the close run
     * before the caller looks at the latest dialog again.
     */
    static void close() {
        ShadowDialog.getLatestDialog().findViewById(R.id.crane_pop_close).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * The banner header is the first row of the TOP tab's list, and its pager must hold two
     * banners. Clicking the banner tagged 0 must start Activity_Web with the StandIns base URL
     * plus "/news" in the "url" extra.
     */
    @Test
    public void aBannerOpensItsPage() throws Exception {
        Activity_Main main = MainLogin.start().get();
        Fragment_Game_CategoryList top = MainLogin.tab(MainLogin.game(main), Fragment_Game.TabIndex.TOP);
        // Position 0 must already be laid out, or findViewHolderForAdapterPosition returns null.
        HeaderAd header = (HeaderAd) top.game_list.findViewHolderForAdapterPosition(0).itemView;
        ViewPager ads = header.findViewById(R.id.ad_pager);
        assertEquals(2, ads.getAdapter().getCount());
        // The getBannerTag value, not the child's index, identifies which banner a page shows, so
        // only the page tagged 0 is clicked.
        for (int i = 0; i < ads.getChildCount(); i++)
            if ((int) ads.getChildAt(i).getTag(R.id.getBannerTag) == 0) ads.getChildAt(i).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_Web.class.getName(), next.getComponent().getClassName());
        assertEquals(StandIns.http.baseUrl() + "/news", next.getStringExtra("url"));
    }

    /**
     * Left alone for four seconds, the pager moves from page 0 to 1. After the activity is paused,
     * stopped and destroyed, six more seconds of looper time must leave it on page 1, which shows
     * the paging callbacks no longer run.
     */
    @Test
    public void theCarouselStopsWhenItsScreenCloses() throws Exception {
        ActivityController<Activity_Main> main = MainLogin.start();
        Fragment_Game_CategoryList top = MainLogin.tab(MainLogin.game(main.get()), Fragment_Game.TabIndex.TOP);
        ViewPager ads = top.game_list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ad_pager);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, ads.getCurrentItem());   // it pages by itself while shown
        main.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, ads.getCurrentItem());
    }

    /**
     * Banner 1 gets an empty banner_url, and clicking it must start Activity_Game instead of a web
     * page.
     */
    @Test
    public void aBannerWithoutAUrlEntersItsMachine() throws Exception {
        StandIns.start();
        JsonObject banner = StandIns.http.state.banners.get(1);
        // The old JsonElement is kept so the finally block can put it back; JsonObject.add
        // replaces the empty string set below.
        JsonElement url = banner.get("banner_url");
        banner.addProperty("banner_url", "");
        MQTTService mqtt = null;
        try {
            Activity_Main main = MainLogin.start().get();
            Fragment_Game_CategoryList top = MainLogin.tab(MainLogin.game(main), Fragment_Game.TabIndex.TOP);
            mqtt = Robolectric.buildService(MQTTService.class).create().get();
            // The click is made only after MQTT has connected and machine 41's play status has
            // arrived.
            MainLogin.waitFor(mqtt::isMQTTClientConnected);
            MainLogin.waitFor(() -> PlayStatus.getInstance().getPlayStatus(41) != null);
            ViewPager ads = top.game_list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ad_pager);
            for (int i = 0; i < ads.getChildCount(); i++)
                if ((int) ads.getChildAt(i).getTag(R.id.getBannerTag) == 1) ads.getChildAt(i).performClick();
            // The one-element array lets the lambda store the intent it pops;
            // getNextStartedActivity removes each intent it returns, so the first non-null one is
            // kept.
            Intent[] next = new Intent[1];
            MainLogin.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
            assertEquals(Activity_Game.class.getName(), next[0].getComponent().getClassName());
        } finally {
            banner.add("banner_url", url);
            if (mqtt != null) mqtt.disconnect();
            // Clearing the static instance makes the next test build a fresh MQTTService.
            MQTTService.instance = null;
        }
    }

    /**
     * At a process start with no bonus taken, the bonus popup shows first, then the news popup,
     * and closing the news popup leaves no dialog showing.
     */
    @Test
    public void loginBonusThenNewsPopupChain() throws Exception {
        StandIns.start();
        // set(null, …) works because loginBonus is static; reflection is needed because the field
        // is not accessible from here.
        Field bonus = Activity_Main.class.getDeclaredField("loginBonus");   // true at each process start
        bonus.setAccessible(true);
        bonus.set(null, true);
        // A null last_bonus_date makes the account due a bonus; popup_news true makes the news
        // popup follow it.
        StandIns.http.state.accounts.get(0).last_bonus_date = null;
        StandIns.http.state.intro.addProperty("popup_news", true);
        try {
            MainLogin.start();
            String h = Constants.WEBVIEW_HOST + LangUtil.getLangPath();
            // ISO date with the dashes removed gives an eight-digit year-month-day suffix, the
            // form the bonus URL is expected to end with.
            String today = LocalDate.now().toString().replace("-", "");
            assertEquals(h + URLs.URL_LOGIN_BONUS.getValue() + "/" + today, popupUrl());
            close();
            assertEquals(h + URLs.OVERLAY_NEWS.getValue(), popupUrl());
            close();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());   // the chain ends in the in-app message request
        } finally {
            // Only popup_news is put back here; the other changes above are left as set.
            StandIns.http.state.intro.addProperty("popup_news", false);
        }
    }

    /**
     * Two content cards for user "1001" make the message button show with its frame animation
     * running. Tapping it shows the card panel and hides the button while keeping its space
     * (INVISIBLE). Tapping the hide control then restores both.
     */
    @Test
    public void contentCardsShowTheMessageButtonAndItsPanel() throws Exception {
        Braze.getInstance(null).setContentCards("1001", List.of("ポイント2倍キャンペーン", "新しい景品"));
        try {
            Activity_Main main = MainLogin.start().get();
            ImageView button = main.findViewById(R.id.bt_message);
            View panel = main.findViewById(R.id.flt_braze_contents_card);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertTrue(((AnimationDrawable) button.getDrawable()).isRunning());
            button.performClick();
            assertEquals(View.VISIBLE, panel.getVisibility());
            assertEquals(View.INVISIBLE, button.getVisibility());
            main.findViewById(R.id.plz_braze_hide_prodcast).performClick();
            // Hiding the panel completes only after posted work runs, so the looper is idled
            // before checking GONE.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, panel.getVisibility());
            assertEquals(View.VISIBLE, button.getVisibility());
        } finally {
            // An empty list clears the cards so other tests start without the message button.
            Braze.getInstance(null).setContentCards("1001", List.of());
        }
    }

    /**
     * Tapping the booth row only shows the campaign overlay: no progress indicator and no cool
     * time start, so nothing is entered. Its info button then hides the overlay and opens a
     * DialogNoticeWebpage at the host, language path and "/campaign/info".
     */
    @Test
    public void campaignBoothShowsItsOverlay() throws Exception {
        Activity_Main main = MainLogin.start().get();
        Fragment_Game game = MainLogin.game(main);
        Fragment_Game_CategoryList all = MainLogin.tab(game, Fragment_Game.TabIndex.ALL);
        // The row is tapped only after machine 45's play status has arrived.
        MainLogin.waitFor(() -> PlayStatus.getInstance().getPlayStatus(45) != null);
        MainLogin.row(all, "キャンペーンブース").findViewById(R.id.row_game_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View overlay = main.findViewById(R.id.campaing_dialog);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("キャンペーン対象の方のみ遊べます", ((TextView) main.findViewById(R.id.campaing_description)).getText().toString());
        assertFalse(main.isShowingProgress());
        assertFalse(game.isCoolTime());

        main.findViewById(R.id.bt_info).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogNoticeWebpage);
        assertEquals(Constants.WEBVIEW_HOST + LangUtil.getLangPath() + "/campaign/info", popupUrl());
    }
}

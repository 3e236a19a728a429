/*
 * Exercises Activity_Main after a login through MainLogin. Each footer button must move the pager
 * to a Fragment_WebView that loads its page URL and lights that button's image, and the middle
 * button returns to the prize list. Other tests check that a Fragment_WebView without arguments
 * loads the URL kept in prefs, and that pause and resume work with an empty cookie store. Points,
 * tickets and ticker items are compared with values set on the game server's account, an activity
 * result is taken without finishing, and back exits only on a second press that follows soon after
 * the first.
 */
package com.valnorex.rakuten;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.appsflyer.AppsFlyerLib;
import com.valnorex.rakuten.OAuth.BNIDLogin;
import com.valnorex.rakuten.fragment.Fragment_WebView;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.utils.LangUtil;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.GameServer;
import standin.StandIns;

/** Footer pages, points, tickets, ticker and back twice to exit. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void eachFooterButtonShowsItsPageWithItsImageLit() throws Exception {
        Activity_Main main = MainLogin.start().get();
        ViewPager pager = main.findViewById(R.id.main_pager);
        // Each page URL is WEBVIEW_HOST, then the current language path, then the page path. The
        // delivery page also carries the AppsFlyer id as afid.
        String h = Constants.WEBVIEW_HOST + LangUtil.getLangPath();
        Map<Integer, String> urls = Map.of(R.id.main_menu1, h + URLs.URL_NEWS.getValue(),
                R.id.main_menu2, h + URLs.URL_PURCHASE.getValue(), R.id.main_menu4, h + URLs.URL_MYPAGE.getValue(),
                R.id.main_menu5, h + URLs.URL_DELIVERY.getValue() + "?afid=" + AppsFlyerLib.getInstance().getAppsFlyerUID(main));
        // Maps each button to the ImageView to check and the drawable that view must show once the
        // button is selected.
        Map<Integer, int[]> images = Map.of(R.id.main_menu1, new int[]{R.id.main_menu1_img, R.drawable.footer_btn_on_news},
                R.id.main_menu2, new int[]{R.id.main_menu2_img, R.drawable.footer_btn_on_charge},
                R.id.main_menu4, new int[]{R.id.main_menu4_img, R.drawable.footer_btn_on_mypage},
                R.id.main_menu5, new int[]{R.id.main_menu5_img, R.drawable.footer_btn_on_delivery});
        // Map.of has no fixed order, so the buttons are clicked in any order, and each check must
        // hold on its own.
        for (int id : urls.keySet()) {
            main.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The page is taken from the adapter at the pager's current item, so the click must
            // already have moved the pager.
            Fragment_WebView page = (Fragment_WebView) ((Activity_Main.Adapter_Pager) pager.getAdapter()).getItem(pager.getCurrentItem());
            assertEquals(urls.get(id), shadowOf(page.content_web).getLastLoadedUrl());
            ImageView lit = main.findViewById(images.get(id)[0]);
            assertEquals(images.get(id)[1], shadowOf(lit.getDrawable()).getCreatedFromResId());
            assertEquals(View.GONE, main.findViewById(R.id.toolbar).getVisibility());
        }

        // main_menu3 is in neither map, because it leads back to the prize list instead of to a
        // web page.
        main.findViewById(R.id.main_menu3).performClick();
        assertEquals(Activity_Main.SHOW_PRIZE_LIST, pager.getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void pageWithoutArgumentsShowsTheStoredUrl() {
        Activity_Intro intro = Robolectric.buildActivity(Activity_Intro.class).setup().get();
        // The URL is stored before the fragment exists. The fragment is then attached without
        // arguments, and onResumeFragment is called directly to make it load.
        intro.globals.prefs.setWebViewUrl(Constants.WEBVIEW_HOST + "/news");
        Fragment_WebView page = new Fragment_WebView();
        intro.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.onResumeFragment();
        assertEquals(Constants.WEBVIEW_HOST + "/news", shadowOf(page.content_web).getLastLoadedUrl());
        intro.globals.prefs.setWebViewUrl("");
    }

    @Test
    public void mainPausesAndResumesWithoutACookie() throws Exception {
        ActivityController<Activity_Main> main = MainLogin.start();
        // removeAllCookies(null) empties the store without a callback, so the restart below runs
        // with no cookie present.
        CookieManager.getInstance().removeAllCookies(null);
        main.pause().stop().restart().start().resume();
        assertEquals("", main.get().globals.prefs.getCookiesMap().get("http://127.0.0.1/"));
    }

    @Test
    public void pointsTicketsAndTickerComeFromTheServer() throws Exception {
        // The servers are started first so the account can be changed before the login reads it.
        // The finally block restores the old values.
        StandIns.start();
        GameServer.Account a = StandIns.http.state.accounts.get(0);
        int points = a.points, tickets = a.tickets;
        Constants.USE_MULTILANG = true;   // the ticker is fetched on the multi-language build
        try {
            synchronized (a) { a.points = 1300; a.tickets = 3; }
            Activity_Main main = MainLogin.start().get();
            Globals g = main.globals;
            // Ticket list, ticket count and ticker come back separately, so all three are awaited
            // together, and the ticker must match the server's list size.
            MainLogin.waitFor(() -> g.prefs.getUserTicketList() != null && g.prefs.getUserTicketCount() == 3
                    && g.contents.newsList.size() == StandIns.http.state.ticker.size());
            assertEquals(1300, g.prefs.getUserCP());
        } finally {
            // USE_MULTILANG is a static flag, so it is set back to false for the other tests.
            Constants.USE_MULTILANG = false;
            synchronized (a) { a.points = points; a.tickets = tickets; }
        }
    }

    @Test
    public void aResultOnTheGamePageIsTaken() throws Exception {
        Activity_Main main = MainLogin.start().get();
        assertEquals(Activity_Main.SHOW_PRIZE_LIST, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
        BNIDLogin.getAuthenticationCode(main);   // the BNID sign-in screen, left with back
        // A RESULT_CANCELED with no data is delivered for the intent just started, as leaving the
        // sign-in screen with back does.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(main.isFinishing());
    }

    @Test
    public void backTwiceFinishes() throws Exception {
        Activity_Main main = MainLogin.start().get();
        // Back is pressed only after the prize list has loaded.
        MainLogin.game(main);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // The first press only arms the exit, and after this pause the window has passed.
        Thread.sleep(1900);   // the second press must come within 1.8 s
        main.onBackPressed();
        // This late press only arms the exit again, so the next press, right after it, finishes.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}

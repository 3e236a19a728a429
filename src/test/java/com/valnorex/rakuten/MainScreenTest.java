package com.valnorex.rakuten;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.appsflyer.AppsFlyerLib;
import com.valnorex.rakuten.fragment.Fragment_WebView;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.utils.LangUtil;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;
import standin.StandIns;

/** J7 footer pages, J11 points, tickets, ticker and back twice to exit. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void eachFooterPageLoadsItsUrl() throws Exception {
        Activity_Main main = MainLogin.start().get();
        ViewPager pager = main.findViewById(R.id.main_pager);
        Set<String> loaded = new HashSet<>();
        for (int id : new int[]{R.id.main_menu1, R.id.main_menu2, R.id.main_menu4, R.id.main_menu5}) {
            main.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment_WebView page = (Fragment_WebView) ((Activity_Main.Adapter_Pager) pager.getAdapter()).getItem(pager.getCurrentItem());
            loaded.add(shadowOf(page.content_web).getLastLoadedUrl());
            assertEquals(View.GONE, main.findViewById(R.id.toolbar).getVisibility());
        }
        String h = Constants.WEBVIEW_HOST + LangUtil.getLangPath();
        assertEquals(Set.of(h + URLs.URL_NEWS.getValue(), h + URLs.URL_PURCHASE.getValue(), h + URLs.URL_MYPAGE.getValue(),
                h + URLs.URL_DELIVERY.getValue() + "?afid=" + AppsFlyerLib.getInstance().getAppsFlyerUID(main)), loaded);

        main.findViewById(R.id.main_menu3).performClick();
        assertEquals(Activity_Main.SHOW_PRIZE_LIST, pager.getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void pointsTicketsAndTickerComeFromTheServer() throws Exception {
        StandIns.start();
        GameServer.Account a = StandIns.http.state.accounts.get(0);
        int points = a.points, tickets = a.tickets;
        Constants.USE_MULTILANG = true;   // the ticker is fetched on the multi-language build
        try {
            synchronized (a) { a.points = 1300; a.tickets = 3; }
            Activity_Main main = MainLogin.start().get();
            Globals g = main.globals;
            MainLogin.waitFor(() -> g.prefs.getUserTicketList() != null && g.prefs.getUserTicketCount() == 3
                    && g.contents.newsList.size() == StandIns.http.state.ticker.size());
            assertEquals(1300, g.prefs.getUserCP());
        } finally {
            Constants.USE_MULTILANG = false;
            synchronized (a) { a.points = points; a.tickets = tickets; }
        }
    }

    @Test
    public void backTwiceFinishes() throws Exception {
        Activity_Main main = MainLogin.start().get();
        MainLogin.game(main);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        Thread.sleep(1900);   // the second press must come within 1.8 s
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}

package com.valnorex.rakuten;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.valnorex.rakuten.fragment.Fragment_Game;
import com.valnorex.rakuten.fragment.Fragment_Game_CategoryList;
import com.valnorex.rakuten.fragment.Fragment_Game_CategoryList.GameCategoryDataStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.StandIns;

/** Test helper: logs in through the app's simple-login request against the stand-ins and opens Activity_Main as moveMain starts it. */
final class MainLogin {
    static final String USER_KEY = "key-1001-7f3a";

    static ActivityController<Activity_Main> start() throws Exception {
        return Robolectric.buildActivity(Activity_Main.class, login()).setup();
    }

    /** Logs in and returns the intent moveMain started, for Activity_Main. */
    static Intent login() throws Exception {
        StandIns.start();
        Activity_Base base = Robolectric.buildActivity(Activity_Base.class).setup().get();
        Activity_Base.requestApiSimpleRequestAuth(base, base.globals, USER_KEY, Activity_Base.createLoginRequestCallback(base, base.globals));
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(base).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Idles the main looper while OkHttp answers arrive, until the condition holds (10 s at most). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The prize-list page, once its service list has loaded. */
    static Fragment_Game game(Activity_Main main) throws InterruptedException {
        Fragment_Game game = (Fragment_Game) ((Activity_Main.Adapter_Pager) ((ViewPager) main.findViewById(R.id.main_pager))
                .getAdapter()).getItem(Activity_Main.SHOW_PRIZE_LIST);
        waitFor(() -> game.responsePrizeList != null);
        return game;
    }

    /** Selects a category tab as a tap does and returns its page. */
    static Fragment_Game_CategoryList tab(Fragment_Game game, Fragment_Game.TabIndex index) {
        com.google.android.material.tabs.TabLayout tabs = game.getView().findViewById(R.id.view_category_tab);
        tabs.getTabAt(index.value).select();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = game.getView().findViewById(R.id.fragment_pager);
        return ((Fragment_Game.CustomFragmentPagerAdapter) pager.getAdapter()).mMapFragment.get(index.value);
    }

    /** The laid-out row of the page's list that shows this prize title. */
    static android.view.View row(Fragment_Game_CategoryList page, String title) {
        for (int i = 0; i < page.game_list.getAdapter().getItemCount(); i++)
            if (page.game_list.getAdapter().getItemViewType(i) == GameCategoryDataStruct.VT_PRIZE
                    && title.equals(page.getGameCategoryDataStruct().getItem(i).service_title))
                return page.game_list.findViewHolderForAdapterPosition(i).itemView;
        return null;
    }

    /** The prize titles the page's list shows, in order. */
    static List<String> titles(Fragment_Game_CategoryList page) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < page.game_list.getAdapter().getItemCount(); i++)
            if (page.game_list.getAdapter().getItemViewType(i) == GameCategoryDataStruct.VT_PRIZE)
                titles.add(page.getGameCategoryDataStruct().getItem(i).service_title);
        return titles;
    }
}

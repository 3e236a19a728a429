package com.valnorex.rakuten;

import static com.valnorex.rakuten.MainLogin.tab;
import static com.valnorex.rakuten.MainLogin.titles;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.SearchView;
import android.widget.Spinner;

import com.valnorex.rakuten.fragment.Fragment_Game;
import com.valnorex.rakuten.fragment.Fragment_Game.TabIndex;
import com.valnorex.rakuten.fragment.Fragment_Game_CategoryList;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/** J8: the prize list from /ggp/service/list, its groups, category tabs, spinner and search. */
@RunWith(RobolectricTestRunner.class)
public class PrizeListTest {
    @Test
    public void listLoadsAndGroupsByCategory() throws Exception {
        Activity_Main main = MainLogin.start().get();
        Fragment_Game game = MainLogin.game(main);
        Fragment_Game_CategoryList all = tab(game, TabIndex.ALL);
        List<String> top = List.of("ぬいぐるみ特集", "ロボットのフィギュア", "練習台", "キャンペーンブース");
        assertEquals(top, titles(all));

        // a group opens its prizes with a back button; back returns to the top level
        MainLogin.row(all, "ぬいぐるみ特集").findViewById(R.id.row_game_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("くまのぬいぐるみ", "ねこのぬいぐるみ"), titles(all));
        assertEquals(View.VISIBLE, game.getView().findViewById(R.id.bt_back_matome).getVisibility());
        main.onBackPressed();
        assertEquals(top, titles(all));
        assertFalse(main.isFinishing());
    }

    @Test
    public void newTabListsPrizesStartedInTheLastSevenDays() throws Exception {
        StandIns.start();
        JsonObject robot = StandIns.http.state.services.get(3), booth = StandIns.http.state.services.get(5);
        JsonElement robotStart = robot.get("service_startdate");
        robot.addProperty("service_startdate", LocalDate.now().minusDays(2).toString());
        booth.addProperty("service_startdate", LocalDate.now().minusDays(10).toString());
        try {
            Activity_Main main = MainLogin.start().get();
            assertEquals(List.of("ロボットのフィギュア"), titles(tab(MainLogin.game(main), TabIndex.NEW_ITEM)));
        } finally {
            robot.add("service_startdate", robotStart);
            booth.remove("service_startdate");
        }
    }

    @Test
    public void categoryTabSpinnerAndSearchFilterIt() throws Exception {
        Activity_Main main = MainLogin.start().get();
        Fragment_Game game = MainLogin.game(main);
        assertEquals(List.of("ぬいぐるみ特集"), titles(tab(game, TabIndex.PICKUP)));

        // search lists the matching booths flat
        SearchView search = main.findViewById(R.id.search_view);
        search.setQuery("ぬいぐるみ", true);
        assertEquals(List.of("くまのぬいぐるみ", "ねこのぬいぐるみ"), titles(tab(game, TabIndex.ALL)));

        // a genre from the spinner filters the genre tab and clears the search
        Fragment_Game_CategoryList genres = tab(game, TabIndex.GENRES);
        Spinner spinner = genres.getView().findViewById(R.id.spinner_pickup);
        assertEquals(3, spinner.getCount());   // all genres + the two genres that have prizes
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", search.getQuery().toString());
        assertEquals(List.of("ロボットのフィギュア"), titles(genres));
    }
}

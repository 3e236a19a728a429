/*
 * Checks how the prize list from the server is shown in Fragment_Game's tabs: grouping at the top
 * level, opening a group and going back, the new-item window, the pickup, maker and genre tabs,
 * search and the genre spinner, a reload that opens a linked group, and a list that cannot be
 * read. Each UI test logs in through MainLogin and compares the row titles of a tab. Server data
 * in StandIns.http, the wakeup link, the current parent id and the query text all outlive a test,
 * so tests that change them put them back in finally blocks.
 */
package com.valnorex.rakuten;

import static com.valnorex.rakuten.MainLogin.tab;
import static com.valnorex.rakuten.MainLogin.titles;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valnorex.rakuten.fragment.Fragment_Game;
import com.valnorex.rakuten.fragment.Fragment_Game.TabIndex;
import com.valnorex.rakuten.fragment.Fragment_Game_CategoryList;
import com.valnorex.rakuten.JsonParse.ResponsePrizeList;
import com.valnorex.rakuten.global.GlobalData;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.utils.CalcItemPosition;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** The prize list from /ggp/service/list, its groups, category tabs, spinner and search. */
@RunWith(RobolectricTestRunner.class)
public class PrizeListTest {
    @Test
    public void listLoadsAndGroupsByCategory() throws Exception {
        Activity_Main main = MainLogin.start().get();
        Fragment_Game game = MainLogin.game(main);
        Fragment_Game_CategoryList all = tab(game, TabIndex.ALL);
        // Top-level rows in order; the first is a group whose prizes are listed only after it is
        // opened.
        List<String> top = List.of("ぬいぐるみ特集", "ロボットのフィギュア", "練習台", "キャンペーンブース");
        assertEquals(top, titles(all));

        // a group opens its prizes with a back button; back returns to the top level
        MainLogin.row(all, "ぬいぐるみ特集").findViewById(R.id.row_game_layout).performClick();
        // Lets the click's posted work run before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("くまのぬいぐるみ", "ねこのぬいぐるみ"), titles(all));
        assertEquals(View.VISIBLE, game.getView().findViewById(R.id.bt_back_matome).getVisibility());
        // The open group takes the back press: the list returns to the top level and the activity
        // does not finish.
        main.onBackPressed();
        assertEquals(top, titles(all));
        assertFalse(main.isFinishing());
    }

    @Test
    public void newTabListsPrizesStartedInTheLastSevenDays() throws Exception {
        StandIns.start();
        // Services 3 and 5 of the server list get start dates two and ten days before today.
        JsonObject robot = StandIns.http.state.services.get(3), booth = StandIns.http.state.services.get(5);
        JsonElement robotStart = robot.get("service_startdate");
        robot.addProperty("service_startdate", LocalDate.now().minusDays(2).toString());
        booth.addProperty("service_startdate", LocalDate.now().minusDays(10).toString());
        try {
            Activity_Main main = MainLogin.start().get();
            // Two days is inside the seven-day window and ten days is outside it, so only the
            // robot prize is new.
            assertEquals(List.of("ロボットのフィギュア"), titles(tab(MainLogin.game(main), TabIndex.NEW_ITEM)));
        } finally {
            // The robot's original date goes back, and the booth's added date is removed.
            robot.add("service_startdate", robotStart);
            booth.remove("service_startdate");
        }
    }

    @Test
    public void categoryTabSpinnerAndSearchFilterIt() throws Exception {
        Activity_Main main = MainLogin.start().get();
        Fragment_Game game = MainLogin.game(main);
        assertEquals(List.of("ぬいぐるみ特集"), titles(tab(game, TabIndex.PICKUP)));
        // Made before the search, so the search must also reach a tab that already exists.
        tab(game, TabIndex.MAKERS);

        // search lists the matching booths flat, on every tab made before it too
        SearchView search = main.findViewById(R.id.search_view);
        search.setQuery("ぬいぐるみ", true);
        assertEquals(List.of("くまのぬいぐるみ", "ねこのぬいぐるみ"), titles(tab(game, TabIndex.ALL)));
        assertEquals(List.of("くまのぬいぐるみ", "ねこのぬいぐるみ"), titles(tab(game, TabIndex.MAKERS)));

        // a genre from the spinner filters the genre tab and clears the search; a view made again
        // keeps one "all" entry
        Fragment_Game_CategoryList genres = tab(game, TabIndex.GENRES);
        // Detaching and attaching builds the genre view a second time before the spinner is read,
        // so the count below covers a rebuilt view.
        genres.getParentFragmentManager().beginTransaction().detach(genres).commitNow();
        genres.getParentFragmentManager().beginTransaction().attach(genres).commitNow();
        Spinner spinner = genres.getView().findViewById(R.id.spinner_pickup);
        assertEquals(3, spinner.getCount());   // all genres + the two genres that have prizes
        // Index 2 is the second genre after the "all" entry; idling delivers the selection.
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", search.getQuery().toString());
        assertEquals(List.of("ロボットのフィギュア"), titles(genres));
    }

    @Test
    public void aReloadedListKeepsItsPagesAndOpensALinkedGroup() throws Exception {
        Activity_Main main = MainLogin.start().get();
        Fragment_Game game = MainLogin.game(main);
        // The wakeup link names group display-1, the group whose two prizes are expected below.
        GlobalData.getInstance().setWakeupUli(Uri.parse("https://" + main.getString(R.string.host_push) + "/prizes?group=display-1"));
        try {
            ResponsePrizeList first = game.responsePrizeList;
            // Marks the list as needing an update, so the poll with no refresh layout fetches it
            // again.
            game.setNeedUpdateGameList();
            game.pollingGameList(null);
            // The fragment replaces its parsed list with a new object, so a reference comparison
            // tells when the reload is done.
            MainLogin.waitFor(() -> game.responsePrizeList != first);
            // Opening the linked group consumes the wakeup link.
            assertNull(GlobalData.getInstance().getWakeupUli());
            assertEquals(List.of("くまのぬいぐるみ", "ねこのぬいぐるみ"), titles(tab(game, TabIndex.ALL)));
        } finally {
            // Clears the link and the opened group so later tests start at the top level.
            GlobalData.getInstance().setWakeupUli(null);
            GlobalData.getInstance().clearCurrentParentId();
        }
    }

    @Test
    public void anUnreadableFirstListIsAFailureAndBackStillWorks() throws Exception {
        StandIns.start();
        JsonObject categories = StandIns.http.state.category_list;
        JsonElement makers = categories.get("makers");
        // "makers" becomes the string "none", a value the test expects the first load to reject,
        // ending in the #connect_error toast.
        categories.addProperty("makers", "none");
        try {
            Activity_Main main = MainLogin.start().get();
            MainLogin.waitFor(() -> ShadowToast.getLatestToast() != null && MLString.localized("#connect_error")
                    .equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));
            // with no list yet, back and the back-to-group button leave back to the exit toast
            main.findViewById(R.id.bt_back_matome).performClick();
            main.onBackPressed();
            assertFalse(main.isFinishing());
        } finally {
            categories.add("makers", makers);
        }
    }

    @Test
    public void aGroupDuringASearchCountsOnlyTheRowsItShows() {
        // The query text is global; the finally block clears it so other tests see no search.
        GlobalData.getInstance().setQueryText("ぬいぐるみ");
        try {
            CalcItemPosition pos = new CalcItemPosition();
            pos.calc(TabIndex.ALL, "display-1", false, 0, 0);   // no back header while searching
            // With the search set, display-1 counts just its 2 shown rows, with no header row
            // added.
            assertEquals(2, pos.getItemCount(0, 0, 2));
            pos.calc(TabIndex.TOP, "display-1", true, 0, 0);    // nor the banner below the top level
            assertEquals(2, pos.getItemCount(0, 0, 2));
        } finally {
            GlobalData.getInstance().setQueryText("");
        }
    }
}

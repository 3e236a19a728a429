/*
 * Checks that the game screen's 10 s play-status poll reaches the prize list rows, and that a
 * manual pull within 5 s of the last poll is dropped. The tests drive time with the Robolectric
 * main looper's virtual clock and wait for answers that arrive on other threads. Both change
 * machine state held in StandIns.http: setStatus edits it and restore puts it back.
 */
package com.valnorex.rakuten;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.valnorex.rakuten.fragment.Fragment_Game;
import com.valnorex.rakuten.fragment.Fragment_Game_CategoryList;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.PlayStatus;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandIns;

/** /comm/dai_play_status every 10 s, and pull to refresh with its 5 s throttle. */
@RunWith(RobolectricTestRunner.class)
public class PlayStatusPollingTest {
    /**
     * Sets play_status on every machine whose "no" equals dai, holding the lock on StandIns.http
     * so that code locking the same object sees the list change whole. A dai that matches no
     * machine changes nothing.
     */
    static void setStatus(String dai, int status) {
        synchronized (StandIns.http) {
            for (JsonObject m : StandIns.http.state.machines)
                if (m.get("no").getAsString().equals(dai)) m.addProperty("play_status", status);
        }
    }

    /**
     * The machine state outlives a test, so dai_043 goes back to 1, the value
     * pollingUpdatesAMachinesStatus expects at its start.
     */
    @After
    public void restore() {
        setStatus("dai_043", 1);
    }

    @Test
    public void pollingUpdatesAMachinesStatus() throws Exception {
        Activity_Main main = MainLogin.start().get();
        Fragment_Game game = MainLogin.game(main);
        MainLogin.waitFor(() -> PlayStatus.getInstance().getPlayStatus(43) != null);
        assertEquals(1, (int) PlayStatus.getInstance().getPlayStatus(43));

        setStatus("dai_043", 4);
        // Advancing the virtual clock by the 10 s interval makes the scheduled poll run; its
        // answer then lands off the main thread, hence the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        MainLogin.waitFor(() -> PlayStatus.getInstance().getPlayStatus(43) == 4);
        Fragment_Game_CategoryList all = MainLogin.tab(game, Fragment_Game.TabIndex.ALL);
        View row = MainLogin.row(all, "ロボットのフィギュア");
        // Status 4 shows the row's play-status space with the #service_full text.
        assertEquals(View.VISIBLE, row.findViewById(R.id.space_playstatus).getVisibility());
        assertEquals(MLString.localized("#service_full"), ((TextView) row.findViewById(R.id.tv_playstatus)).getText().toString());

        // a pull within 5 s of the last poll is dropped and only stops the indicator
        setStatus("dai_043", 1);
        SwipeRefreshLayout refresh = all.getRefreshLayout();
        refresh.setRefreshing(true);
        game.pollingGameList(refresh);
        assertFalse(refresh.isRefreshing());
        // a later pull polls at once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        game.pollingGameList(refresh);
        MainLogin.waitFor(() -> PlayStatus.getInstance().getPlayStatus(43) == 1);
        // Status 1 hides the space again.
        assertEquals(View.GONE, MainLogin.row(all, "ロボットのフィギュア").findViewById(R.id.space_playstatus).getVisibility());
    }

    @Test
    public void pollingGoesOnAfterAQuickPauseAndResume() throws Exception {
        // Started before setStatus so the machine list it edits exists.
        StandIns.start();
        setStatus("dai_043", 5);
        ActivityController<Activity_Main> main = MainLogin.start();
        MainLogin.game(main.get());
        MainLogin.waitFor(() -> PlayStatus.getInstance().getPlayStatus(43) == 5);
        main.pause().resume();   // within 5 s of the last poll, so the resume's own poll is dropped
        setStatus("dai_043", 4);
        // A full interval after the dropped resume poll; status 4 arriving shows the timer still
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        MainLogin.waitFor(() -> PlayStatus.getInstance().getPlayStatus(43) == 4);
    }
}

package com.valnorex.rakuten;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.Service.MQTTService;
import com.valnorex.rakuten.Service.SocketNetworkService;
import com.valnorex.rakuten.fragment.Fragment_Game;
import com.valnorex.rakuten.global.PlayStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.GameServer;
import standin.StandIns;

/** J15-J19: a play on the game screen, from your turn to the prize, with the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {
    MQTTService mqtt;
    SocketNetworkService socket;
    Activity_Game game;

    /** Enters machine 101 from the prize list, as a tap does, and reserves it: the turn comes at once. */
    void enterAndTakeTurn() throws Exception {
        // The host plays the sounds: every file is a short clip.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        Activity_Main main = MainLogin.start().get();
        Fragment_Game list = MainLogin.game(main);
        mqtt = Robolectric.buildService(MQTTService.class).create().get();
        MainLogin.waitFor(() -> mqtt.isMQTTClientConnected());
        ServiceList s = null;
        for (ServiceList x : list.responsePrizeList.service_list)
            if ("daicatch-101".equals(x.service_code)) s = x;
        ServiceList s101 = s;
        MainLogin.waitFor(() -> PlayStatus.getInstance().getPlayStatus(s101.getDaiNo()) != null);
        list.enterGame(s, list.responsePrizeList.getMachineInfoByReserve(s.service_code));
        Intent[] next = new Intent[1];
        MainLogin.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(Activity_Game.class.getName()));
        // Robolectric only records startService: start the socket service the app asked for.
        socket = Robolectric.buildService(SocketNetworkService.class, shadowOf(main).getNextStartedService())
                .create().startCommand(0, 0).get();
        game = Robolectric.buildActivity(Activity_Game.class, next[0]).setup().get();
        click(R.id.btn_reservation);
        waitFor(() -> Activity_Game.curPlayMode == 15);
    }

    @After
    public void tearDown() throws Exception {
        if (socket != null && socket.getSocketHelper() != null) socket.getSocketHelper().closeSocket();
        SocketNetworkService.instance = null;
        if (mqtt != null) mqtt.disconnect();
        MQTTService.instance = null;
        StandIns.mqtt.cancel(1001);
        StandIns.controller.win = false;
    }

    GameServer.Account account() {
        for (GameServer.Account a : StandIns.http.state.accounts)
            if (a.user_id == 1001) return a;
        return null;
    }

    void click(int id) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // taps within 500 ms are dropped
        assertTrue(game.findViewById(id).performClick());
    }

    void touch(int id, int action) {
        View v = game.findViewById(id);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    void press(int id) {
        touch(id, MotionEvent.ACTION_DOWN);
        touch(id, MotionEvent.ACTION_UP);
    }

    void dbg(String w) {
        for (int id : new int[]{R.id.crane_btn_move_x, R.id.crane_btn_move_y, R.id.crane_btn_move_z})
            System.out.println("DBG " + w + " " + game.getResources().getResourceEntryName(id) + " vis=" + game.findViewById(id).getVisibility()
                    + " touch=" + shadowOf((View) game.findViewById(id)).getOnTouchListener());
        System.out.println("DBG mode=" + Activity_Game.curPlayMode + " dialog=" + ShadowDialog.getLatestDialog());
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void aPaidPlayWithAWinEndsInThePrizeAlertWithThePointsTaken() throws Exception {
        StandIns.start();
        StandIns.controller.win = true;
        enterAndTakeTurn();
        int points = account().points;
        click(R.id.btn_useTicket);    // ticket -> points
        click(R.id.btn_start);
        waitFor(() -> Activity_Game.curPlayMode == 2);
        assertEquals(points - 100, account().points);

        dbg("after start");
        press(R.id.crane_btn_move_x);
        waitFor(() -> shadowOf((View) game.findViewById(R.id.crane_btn_move_y)).getOnTouchListener() != null);
        dbg("after x");
        press(R.id.crane_btn_move_y);
        waitFor(() -> shadowOf((View) game.findViewById(R.id.crane_btn_move_z)).getOnTouchListener() != null);
        dbg("after y");
        press(R.id.crane_btn_move_z);
        waitFor(() -> Activity_Game.curPlayMode == 4);
        dbg("after z");
        waitFor(() -> false);
    }
}

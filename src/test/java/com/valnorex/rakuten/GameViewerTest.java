package com.valnorex.rakuten;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.Service.MQTTService;
import com.valnorex.rakuten.fragment.Fragment_Game;
import com.valnorex.rakuten.global.PlayStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** J12, J13, J20: the game screen as a viewer. */
@RunWith(RobolectricTestRunner.class)
public class GameViewerTest {
    MQTTService mqtt;

    /** Enters machine 101 from the prize list as a tap does and builds the game screen it starts. */
    ActivityController<Activity_Game> enter() throws Exception {
        // The host's audio: every sound file plays as a 1 s clip.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity_Main main = MainLogin.start().get();
        Fragment_Game game = MainLogin.game(main);
        mqtt = Robolectric.buildService(MQTTService.class).create().get();
        MainLogin.waitFor(() -> mqtt.isMQTTClientConnected());
        ServiceList s = null;
        for (ServiceList x : game.responsePrizeList.service_list)
            if ("daicatch-101".equals(x.service_code)) s = x;
        ServiceList s101 = s;
        MainLogin.waitFor(() -> PlayStatus.getInstance().getPlayStatus(s101.getDaiNo()) != null);
        game.enterGame(s, game.responsePrizeList.getMachineInfoByReserve(s.service_code));
        Intent[] next = new Intent[1];
        MainLogin.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(Activity_Game.class.getName()));
        ActivityController<Activity_Game> c = Robolectric.buildActivity(Activity_Game.class, next[0]).setup();
        return c;
    }

    @After
    public void tearDown() {
        if (mqtt != null) mqtt.disconnect();
        MQTTService.instance = null;
    }

    static String text(Activity_Game a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int image(Activity_Game a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theViewerScreenShowsTheMachinesValues() throws Exception {
        Activity_Game a = enter().get();
        System.out.println("PROGRESS " + a.isShowingProgress());
        SurfaceView sv = a.findViewById(R.id.surface_main);
        for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks())
            cb.surfaceChanged(sv.getHolder(), 0, 640, 480);
        MainLogin.waitFor(() -> !a.isShowingProgress());
        for (int id : new int[]{R.id.crane_game_value, R.id.crane_watch_count, R.id.crane_total_point, R.id.crane_total_ticket,
                R.id.text_view_playprice, R.id.text_view_playticket, R.id.text_reserve_value, R.id.crane_reserve_total_no, R.id.news_title})
            System.out.println("T " + a.getResources().getResourceEntryName(id) + " = " + text(a, id));
        System.out.println("RES " + a.getResources().getResourceEntryName(image(a, R.id.btn_reservation)));
        System.out.println("WEB " + shadowOf((android.webkit.WebView) a.findViewById(R.id.webview_prizeinfo)).getLastLoadedUrl());
        System.out.println("BGM " + a.soundHelper.isPlayingBGM() + " " + a.soundHelper.getFile(a, "x/bgm_advertise.mp3").exists());
        System.out.println("VIS reserve " + a.findViewById(R.id.layout_reserve).getVisibility() + " playui " + a.findViewById(R.id.layout_play_ui).getVisibility());
        a.findViewById(R.id.cover_movie_area).performClick();
        System.out.println("EXT " + java.util.Arrays.toString(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "CloudCatcher").list()));
    }
}

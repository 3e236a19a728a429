/*
 * These tests enter machine 101 as a viewer and check the game screen. enter mocks every
 * MediaPlayer source as a 10-minute clip, logs in, connects MQTTService, waits for the machine's
 * play status, calls enterGame and builds the Activity_Game that Activity_Main started. showStream
 * then fires surfaceChanged on every callback of the SurfaceView's fake holder and waits for the
 * progress indicator to clear. rivalHoldsTheTurn reserves with a second MQTT client first, so this
 * user queues behind it. tearDown clears the static play interface, disconnects both clients,
 * cancels both users on StandIns.mqtt and removes the po_auto fields.
 */
package com.valnorex.rakuten;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.Service.MQTTService;
import com.valnorex.rakuten.dialog.Dialog_Alert;
import com.valnorex.rakuten.fragment.Fragment_Game;
import com.valnorex.rakuten.global.PlayStatus;
import com.valnorex.rakuten.global.Values;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandIns;

/** The game screen of machine 101 as a viewer, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GameViewerTest {
    MQTTService mqtt;
    MqttClient rival;
    /**
     * The main controller is kept so a test can later pause and resume Activity_Main after the
     * game screen closes.
     */
    ActivityController<Activity_Main> main;

    /** Enters machine 101 from the prize list as a tap does and builds the game screen it starts. */
    ActivityController<Activity_Game> enter() throws Exception {
        // The host's audio: every sound file plays as a 10-minute clip.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        main = MainLogin.start();
        Fragment_Game game = MainLogin.game(main.get());
        mqtt = Robolectric.buildService(MQTTService.class).create().get();
        MainLogin.waitFor(() -> mqtt.isMQTTClientConnected());
        // findFirst().get() throws if the prize list has no daicatch-101 entry.
        ServiceList s = game.responsePrizeList.service_list.stream()
                .filter(x -> "daicatch-101".equals(x.service_code)).findFirst().get();
        MainLogin.waitFor(() -> PlayStatus.getInstance().getPlayStatus(s.getDaiNo()) != null);
        game.enterGame(s, game.responsePrizeList.getMachineInfoByReserve(s.service_code));
        Intent[] next = new Intent[1];
        MainLogin.waitFor(() -> (next[0] = shadowOf(main.get()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(Activity_Game.class.getName()));
        // The controller, not the activity, is returned so a test can recreate the screen.
        return Robolectric.buildActivity(Activity_Game.class, next[0]).setup();
    }

    /** The host's part: the stream surface gets its size. */
    static void showStream(Activity_Game a) throws InterruptedException {
        // The progress indicator must be showing before the surface gets its size, and must clear
        // once each callback has had surfaceChanged with format 0 and 640×480.
        assertTrue(a.isShowingProgress());
        SurfaceView sv = a.findViewById(R.id.surface_main);
        for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks())
            cb.surfaceChanged(sv.getHolder(), 0, 640, 480);
        MainLogin.waitFor(() -> !a.isShowingProgress());
    }

    /** A tap; the screen drops taps within 500 ms of the last one. */
    static void tap(Activity_Game a, int id) {
        // Waiting 600 ms keeps this tap outside the 500 ms window; idling afterwards runs the work
        // the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(a.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity_Game a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * This gives the resource entry name of the drawable the ImageView was created from.
     */
    static String image(Activity_Game a, int id) {
        ImageView v = a.findViewById(id);
        return a.getResources().getResourceEntryName(shadowOf(v.getDrawable()).getCreatedFromResId());
    }

    @After
    public void tearDown() throws Exception {
        MQTTService.setMQTTPlayInterface(null);   // the screen's callbacks would outlive this test
        if (rival != null) rival.disconnect();
        if (mqtt != null) mqtt.disconnect();
        MQTTService.instance = null;
        StandIns.mqtt.cancel(MQTTServiceTest.USER);
        StandIns.mqtt.cancel(MQTTServiceTest.RIVAL);
        StandIns.http.state.services.get(1).remove("po_auto_type");
        StandIns.http.state.services.get(1).remove("po_auto_count");
    }

    @Test
    public void theViewerScreenShowsTheMachinesValuesAndSavesAScreenshot() throws Exception {
        Activity_Game a = enter().get();
        showStream(a);
        // The expected texts are the machine and account data StandIns serves for daicatch-101.
        assertEquals("041A", text(a, R.id.crane_game_value));
        assertEquals("1", text(a, R.id.crane_watch_count));
        assertEquals("0", text(a, R.id.text_reserve_value));
        assertEquals("100", text(a, R.id.text_view_playprice));
        assertEquals("1", text(a, R.id.text_view_playticket));
        assertEquals("1200", text(a, R.id.crane_total_point));
        assertEquals("2", text(a, R.id.crane_total_ticket));
        assertEquals("新しい景品が入荷しました", text(a, R.id.news_title));
        assertTrue(a.findViewById(R.id.btn_reservation).isShown());
        assertEquals("btn_reserve", image(a, R.id.btn_reservation));
        // The prize-info URL is built from the service code and product index 9101.
        assertEquals(StandIns.http.baseUrl() + "/play?sc=daicatch-101&pi=9101",
                shadowOf((WebView) a.findViewById(R.id.webview_prizeinfo)).getLastLoadedUrl());
        // The viewer BGM and the SEs are the files the service list names, downloaded from the server.
        ServiceList s = MQTTService.instance.serviceList;
        // The service list comes from the static MQTTService instance; waiting for the start SE
        // file shows the downloads ran, and the advertise BGM must by then be cached and playing.
        MainLogin.waitFor(() -> a.soundHelper.getFile(a, s.se_playstart).isFile());
        assertTrue(a.soundHelper.getFile(a, s.bgm_advertise).isFile());
        assertTrue(a.soundHelper.isPlayingBGM());
        // A file the server lacks: the bundled one plays instead.
        ServiceList missing = new ServiceList();
        missing.bgm_advertise = StandIns.http.baseUrl() + "/static/bgm_missing.mp3";
        a.soundHelper.playOnResume(2, missing);
        // Right after playOnResume nothing is playing; the fallback starts later, asynchronously.
        assertFalse(a.soundHelper.isPlayingBGM());
        MainLogin.waitFor(() -> a.soundHelper.isPlayingBGM());

        // Tapping the video area saves one PNG under the CloudCatcher folder of external storage;
        // the count of exactly 1 needs that folder empty when the test begins.
        tap(a, R.id.cover_movie_area);
        String[] shots = new File(Environment.getExternalStorageDirectory(), "CloudCatcher").list();
        assertEquals(1, shots.length);
        assertTrue(shots[0].endsWith(".png"));
    }

    /** Another user holds the machine's turn. */
    void rivalHoldsTheTurn() throws Exception {
        // The rival subscribes to its own reserve_info topic before publishing, so the reply
        // cannot arrive unheard. The test treats a wait_num of -1 as the rival holding the turn.
        // poll returns null after 10 s, which fails the test.
        rival = MQTTServiceTest.rival();
        BlockingQueue<String> rivalInfo = new LinkedBlockingQueue<>();
        rival.subscribe("cg/dt/USER/" + MQTTServiceTest.RIVAL + "/reserve_info", 1, (t, m) -> rivalInfo.add(m.toString()));
        rival.publish("cg/cmd/info/reservation", ("{\"response_topic\":\"\",\"data\":{\"reservation_type\":1,"
                + "\"service_code\":\"daicatch-101\",\"product_idx\":9101,\"token\":\"rival-token\"}}").getBytes(), 1, false);
        assertTrue(rivalInfo.poll(10, TimeUnit.SECONDS).contains("\"wait_num\":-1"));
    }

    @Test
    public void aReserveMovesTheReserveButtonToCancelAndACancelBack() throws Exception {
        Activity_Game a = enter().get();
        showStream(a);
        rivalHoldsTheTurn();
        tap(a, R.id.btn_reservation);
        // With the rival ahead, reserving changes the button to its cancel image and the reserve
        // text to "1/1".
        MainLogin.waitFor(() -> image(a, R.id.btn_reservation).equals("btn_reserve_cancel")
                && text(a, R.id.text_reserve_value).equals("1/1"));

        // Tapping it again asks to cancel; confirming cancels.
        tap(a, R.id.btn_reservation);
        // The second tap opens a confirm dialog, and its confirm button cancels: the button image,
        // the reserved flag and the text "0" all return.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        MainLogin.waitFor(() -> image(a, R.id.btn_reservation).equals("btn_reserve") && !mqtt.isReserved()
                && text(a, R.id.text_reserve_value).equals("0"));
    }

    @Test
    public void theMainScreensReservationBarCancelsTheReservation() throws Exception {
        Activity_Game a = enter().get();
        showStream(a);
        rivalHoldsTheTurn();
        tap(a, R.id.btn_reservation);
        MainLogin.waitFor(() -> mqtt.isReserved());
        tap(a, R.id.crane_btn_close);        // back to the list, still in the queue
        MainLogin.waitFor(a::isFinishing);
        // Pausing and resuming Activity_Main makes it check the reservation again and show the
        // reservation bar.
        main.pause().resume();
        View bar = main.get().findViewById(R.id.mainFrame);
        MainLogin.waitFor(() -> bar.getVisibility() == View.VISIBLE);

        // The stand-in clears the user's reserve_info only when its queue drops the user.
        bar.findViewById(R.id.buttonCancel).performClick();
        // The bar's cancel button clears the reservation and hides the bar.
        MainLogin.waitFor(() -> !mqtt.isReserved() && bar.getVisibility() == View.GONE);
    }

    @Test
    public void soundAndVibrationChoicesPersistAcrossARotation() throws Exception {
        // The vibration and sound choices made in the settings popup must survive recreate(). With
        // sound off the rebuilt screen plays no BGM, and turning sound on starts it.
        ActivityController<Activity_Game> c = enter();
        Activity_Game a = c.get();
        showStream(a);
        tap(a, R.id.btn_setting);
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_setting_pop).getVisibility());
        tap(a, R.id.btn_vib_one);
        tap(a, R.id.btn_sound_off);
        assertEquals("crane_setting_btn_vib_one_circle_on", image(a, R.id.btn_vib_one));
        assertEquals("crane_setting_btn_sound_off_circle_on", image(a, R.id.btn_sound_off));
        tap(a, R.id.btn_close_setting);
        assertEquals(View.GONE, a.findViewById(R.id.view_setting_pop).getVisibility());

        // recreate() builds a new activity with a new surface, so the stream must be shown again
        // before checking.
        Activity_Game b = c.recreate().get();
        showStream(b);
        assertEquals("crane_setting_btn_vib_one_circle_on", image(b, R.id.btn_vib_one));
        // The vibration-off button shows its plain circle, so only the chosen option is marked as
        // on.
        assertEquals("crane_setting_btn_vib_off_circle", image(b, R.id.btn_vib_off));
        assertEquals("crane_setting_btn_sound_off_circle_on", image(b, R.id.btn_sound_off));
        assertFalse(b.soundHelper.isPlayingBGM());

        // Sound on again: the BGM plays.
        tap(b, R.id.btn_sound_on);
        assertEquals("crane_setting_btn_sound_on_circle_on", image(b, R.id.btn_sound_on));
        assertTrue(b.soundHelper.isPlayingBGM());
    }

    @Test
    public void withoutAFirstFrameTheScreenClosesAfterTheTimeLimit() throws Exception {
        Activity_Game a = enter().get();
        // Without surfaceChanged no first frame arrives. After Values.TIME_LIMIT of looper time
        // the progress indicator is gone and an alert shows, and 3 s later the screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Values.TIME_LIMIT));
        assertFalse(a.isShowingProgress());
        assertTrue(ShadowDialog.getLatestDialog() instanceof Dialog_Alert && ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aMachineThatPaysOutAfterSomePlaysShowsItsPlayCount() throws Exception {
        // StandIns is started before editing, so the change lands in the running service data;
        // services index 1 is machine 101, and tearDown removes both fields.
        StandIns.start();
        StandIns.http.state.services.get(1).addProperty("po_auto_type", 1);
        StandIns.http.state.services.get(1).addProperty("po_auto_count", 10);
        Activity_Game a = enter().get();
        showStream(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.accumulated_play_count_view).getVisibility());
        // A po_auto_count of 10 shows as a play count ending "/10".
        assertTrue(text(a, R.id.accumulated_play_count_value).endsWith("/10"));
    }
}

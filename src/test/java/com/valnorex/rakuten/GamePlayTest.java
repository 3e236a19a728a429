/*
 * These tests play machine 101 end to end against StandIns. enterAndTakeTurn logs in, connects
 * MQTTService, enters the machine from the prize list, builds the SocketNetworkService and
 * Activity_Game that Activity_Main asked for, and reserves until Activity_Game.curPlayMode, a
 * static field, reaches 15. Tests then use click, press, alert and waitFor, which mix real sleeps
 * with looper idling because the MQTT, socket and HTTP replies arrive on other threads. setUp
 * snapshots account 1001's points and tickets. tearDown restores those, the StandIns.controller
 * settings and the price, and closes and clears the static service instances, since StandIns state
 * outlives each test.
 */
package com.valnorex.rakuten;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.Service.MQTTService;
import com.valnorex.rakuten.Service.SocketNetworkService;
import com.valnorex.rakuten.component.GameAlert;
import com.valnorex.rakuten.dialog.Dialog_Alert;
import com.valnorex.rakuten.fragment.Fragment_Game;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.PlayStatus;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.helper.APNGCacheManager;
import com.valnorex.rakuten.helper.SocketHelper;
import com.valnorex.rakuten.helper.SoundHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.GameServer;
import standin.StandIns;

/** A play on the game screen, from your turn to the prize, with the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {
    /**
     * These are set by enterAndTakeTurn and closed in tearDown; they stay null in tests that never
     * enter a machine.
     */
    MQTTService mqtt;
    SocketNetworkService socket;
    Activity_Game game;

    /** Enters machine 101 from the prize list, as a tap does, and reserves it: the turn comes at once. */
    void enterAndTakeTurn() throws Exception {
        // The host plays the sounds: every file is a short clip.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        // MainLogin.start returns the activity controller; get() gives the running Activity_Main.
        Activity_Main main = MainLogin.start().get();
        Fragment_Game list = MainLogin.game(main);
        mqtt = Robolectric.buildService(MQTTService.class).create().get();
        MainLogin.waitFor(() -> mqtt.isMQTTClientConnected());
        // The loop keeps the last service_list entry whose code matches, and s101 is an
        // effectively final copy the lambda below can capture.
        ServiceList s = null;
        for (ServiceList x : list.responsePrizeList.service_list)
            if ("daicatch-101".equals(x.service_code)) s = x;
        ServiceList s101 = s;
        // enterGame is called only once the machine's play status, looked up by its dai number,
        // has arrived.
        MainLogin.waitFor(() -> PlayStatus.getInstance().getPlayStatus(s101.getDaiNo()) != null);
        list.enterGame(s, list.responsePrizeList.getMachineInfoByReserve(s.service_code));
        Intent[] next = new Intent[1];
        // getNextStartedActivity pops each recorded intent, so any other activities started before
        // the game screen are consumed and skipped.
        MainLogin.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(Activity_Game.class.getName()));
        // Robolectric only records startService: start the socket service the app asked for.
        socket = Robolectric.buildService(SocketNetworkService.class, shadowOf(main).getNextStartedService())
                .create().startCommand(0, 0).get();
        // setup() runs create, start and resume, so the screen's listeners are in place before the
        // reservation tap.
        game = Robolectric.buildActivity(Activity_Game.class, next[0]).setup().get();
        click(R.id.btn_reservation);
        waitFor(() -> Activity_Game.curPlayMode == 15);
    }

    /**
     * These are the account's values before the test, put back in tearDown because tests spend or
     * set points.
     */
    int points, tickets;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        points = account().points;
        tickets = account().tickets;
    }

    @After
    public void tearDown() throws Exception {
        account().points = points;
        account().tickets = tickets;
        // The socket helper may not exist if the service never started its connection, hence the
        // two null checks.
        if (socket != null && socket.getSocketHelper() != null) socket.getSocketHelper().closeSocket();
        SocketNetworkService.instance = null;
        if (mqtt != null) mqtt.disconnect();
        MQTTService.instance = null;
        StandIns.mqtt.cancel(1001);
        // These are the StandIns defaults the tests override: no win, refill time 2, continue time
        // 15, and machine 101's price 100.
        StandIns.controller.win = false;
        StandIns.controller.refillTime = 2;
        StandIns.controller.continueTime = 15;
        StandIns.http.state.services.get(1).addProperty("service_price", 100);
    }

    /**
     * This finds the StandIns account for user 1001, or returns null if it is absent.
     */
    GameServer.Account account() {
        for (GameServer.Account a : StandIns.http.state.accounts)
            if (a.user_id == 1001) return a;
        return null;
    }

    /**
     * performClick returns true only when a click listener is attached, so the assertion also
     * catches a button that has none yet.
     */
    void click(int id) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // taps within 500 ms are dropped
        assertTrue(game.findViewById(id).performClick());
    }

    void touch(int id, int action) {
        View v = game.findViewById(id);
        // Down time, event time, x, y and meta state are all 0, so the event lands at the view's
        // own origin; dispatchTouchEvent passes it to any OnTouchListener on the view.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    void press(int id) {
        touch(id, MotionEvent.ACTION_DOWN);
        touch(id, MotionEvent.ACTION_UP);
    }

    /**
     * This gives the resource entry name of the drawable the camera button was last given, as
     * Robolectric recorded it; callers match only its suffix.
     */
    String cameraImage() {
        ImageView v = game.findViewById(R.id.btn_camera_direction);
        return game.getResources().getResourceEntryName(shadowOf(v.getDrawable()).getCreatedFromResId());
    }

    /** The text of the game screen's alert once one shows. */
    String alert() throws InterruptedException {
        // This blocks until the newest dialog is a showing Dialog_Alert, then reads its pop_text.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof Dialog_Alert && ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));  // laid out, so its buttons' animations run
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pop_text)).getText().toString();
    }

    /**
     * Each round sleeps 50 ms of real time for other threads to answer, then advances the main
     * looper 100 ms. With a 10 s real deadline there are at most 200 rounds, so at most 20 s of
     * looper time can pass, enough for the 15 s default continue time. A timeout fails the test
     * through the assertion.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * With a win and a price of 150, the play takes exactly 150 points from the account and the
     * screen. Dropping the claw leads to play mode 4, the prize-out maintenance alert and the
     * prize-out cover.
     */
    @Test
    public void aPaidPlayWithAWinEndsInThePrizeAlertWithThePointsTaken() throws Exception {
        StandIns.controller.win = true;
        StandIns.controller.refillTime = 10;   // the staff refills the machine while the alert shows
        StandIns.http.state.services.get(1).addProperty("service_price", 150);   // machine 101's own price
        enterAndTakeTurn();
        int before = account().points;
        click(R.id.btn_useTicket);    // ticket -> points
        click(R.id.btn_start);
        // PayResponse, the start animation, then the play timer runs
        waitFor(() -> Activity_Game.curPlayMode == 2 && game.findViewById(R.id.iv_start).getVisibility() == View.GONE);
        // The account, read back from StandIns, has lost exactly the price set above.
        assertEquals(before - 150, account().points);
        assertEquals(String.valueOf(before - 150), ((TextView) game.findViewById(R.id.crane_total_point)).getText().toString());
        assertNotEquals("00:00", ((TextView) game.findViewById(R.id.crane_play_time)).getText().toString());

        press(R.id.crane_btn_move_x);
        // The Y button gets its touch listener only after the X move is done, so pressing it
        // earlier would do nothing.
        waitFor(() -> shadowOf((View) game.findViewById(R.id.crane_btn_move_y)).getOnTouchListener() != null);
        press(R.id.crane_btn_move_y);    // machine 1 has no Z button: the claw drops after Y
        waitFor(() -> Activity_Game.curPlayMode == 4);
        assertEquals(MLString.localized("#game_status_prizeout_maintenance_message"), alert());
        assertEquals(View.VISIBLE, game.findViewById(R.id.cover_movie_prizeout).getVisibility());
    }

    /**
     * With 150 points and the default price of 100, one lost play leaves 50. Continuing is then
     * refused with the order-points alert. The charge flow opens and closes, and leaving through
     * the close button ends the reservation.
     */
    @Test
    public void aLostPlayOpensTheContinueWindowWhereTooFewPointsAskForPointsThenGiveUp() throws Exception {
        account().points = 150;
        enterAndTakeTurn();
        click(R.id.btn_useTicket);
        click(R.id.btn_start);
        waitFor(() -> Activity_Game.curPlayMode == 2 && game.findViewById(R.id.iv_start).getVisibility() == View.GONE);
        press(R.id.crane_btn_move_x);
        waitFor(() -> shadowOf((View) game.findViewById(R.id.crane_btn_move_y)).getOnTouchListener() != null);
        press(R.id.crane_btn_move_y);
        waitFor(() -> Activity_Game.curPlayMode == 0);    // the continue window
        assertEquals(View.VISIBLE, game.findViewById(R.id.crane_viewer_continue_layout).getVisibility());

        click(R.id.btn_continue);                          // 50 points left, 100 needed
        assertTrue(alert().startsWith(String.format(MLString.localized("#game_ordering_cp"), MLString.localized("#game_cp_unit"))));
        // The refused continue takes no points.
        assertEquals(50, account().points);

        // Buying points holds the machine ("11") until the charge page closes ("12").
        click(R.id.btn_cp_chage);
        assertTrue(alert().startsWith(MLString.localized("#mess_player_charge")));
        // Closing the charge dialog directly stands in for the charge page closing, which releases
        // the hold.
        game.closeChargeDialog();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());   // unlocked, back in the window

        click(R.id.crane_btn_close);                       // give up and leave
        assertEquals(MLString.localized("#game_exit_game_yes_no"), alert());
        // Confirming the exit question finishes the screen and, after that, releases the
        // reservation.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> game.isFinishing());
        waitFor(() -> !mqtt.isReserved());
    }

    /**
     * With a 2 s continue time, the window after a lost play expires on its own and the user
     * becomes a viewer, so the list button just closes the screen.
     */
    @Test
    public void yourTurnShowsThePaymentChoiceAndAfterTheWindowRunsOutTheListButtonLeaves() throws Exception {
        StandIns.controller.continueTime = 2;
        enterAndTakeTurn();
        // Before payment the ticket button shows; after the tap the SP button replaces it, and the
        // start button pays with the chosen kind.
        assertTrue(game.findViewById(R.id.btn_useTicket).isShown());
        click(R.id.btn_useTicket);    // ticket -> points
        assertTrue(game.findViewById(R.id.btn_useSP).isShown());
        assertFalse(game.findViewById(R.id.btn_useTicket).isShown());
        click(R.id.btn_start);
        waitFor(() -> Activity_Game.curPlayMode == 2 && game.findViewById(R.id.iv_start).getVisibility() == View.GONE);
        assertTrue(game.findViewById(R.id.crane_play_time).isShown());
        // Once the play timer shows, the instant-ready image is hidden.
        assertFalse(game.findViewById(R.id.img_game_instant_ready).isShown());
        press(R.id.crane_btn_move_x);
        waitFor(() -> shadowOf((View) game.findViewById(R.id.crane_btn_move_y)).getOnTouchListener() != null);
        press(R.id.crane_btn_move_y);
        waitFor(() -> Activity_Game.curPlayMode == 0);
        waitFor(() -> !mqtt.isReserved());           // the window ran out: a viewer again
        click(R.id.layout_navi_back_button);
        waitFor(() -> game.isFinishing());
    }

    /**
     * The direction button switches the camera to the side one and the bird button back to the
     * front one. A staff call with the settle option selected sets the staff-call flag, then hides
     * the game main layout.
     */
    @Test
    public void theCameraButtonSwitchesTheCameraAndAStaffCallIsAnswered() throws Exception {
        enterAndTakeTurn();
        click(R.id.btn_camera_direction);
        waitFor(() -> cameraImage().endsWith("camera_side"));
        click(R.id.btn_camera_bird);
        waitFor(() -> cameraImage().endsWith("camera_front"));

        click(R.id.btn_question);
        // game_main_layout is the view watched for GONE once the staff have answered.
        View alert = game.findViewById(R.id.game_main_layout);
        waitFor(() -> game.findViewById(R.id.staff_layout).getVisibility() == View.VISIBLE);
        ((RadioButton) game.findViewById(R.id.radioSettle)).setChecked(true);
        game.findViewById(R.id.staff_call_button).performClick();
        waitFor(() -> GameAlert.getInstance().getIsUseStaffCall());         // the staff is on the way
        waitFor(() -> alert.getVisibility() == View.GONE);                  // and has answered
    }

    @Test
    public void theStickTakesUpLeftAndTheServersCameraReachesTheController() throws Exception {
        enterAndTakeTurn();
        ImageView stick = game.findViewById(R.id.btn_joystick);
        // 153 degrees from the stick's centre: between LEFT (157.5) and the LEFT_UP diagonal (135)
        game.onTouch(stick, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE,
                stick.getWidth() / 2 - 100, stick.getHeight() / 2 - 50, 0));
        // The offset (-100, -50) from the centre lies atan(50/100) ≈ 26.6 degrees above the left
        // axis, which is under 157.5, so the left-up image shows.
        assertEquals("crane_play_port_btn_ctrl_joystick_left_up",
                game.getResources().getResourceEntryName(shadowOf(stick.getDrawable()).getCreatedFromResId()));

        mqtt.changeCamera(1);     // the server switches to the side camera
        waitFor(() -> cameraImage().endsWith("camera_side"));
        Field index = SocketHelper.class.getDeclaredField("CAMERA_INDEX");   // maps the stick's keys
        index.setAccessible(true);
        // Reading the private field by reflection shows the socket helper now maps the stick's
        // keys for camera 1.
        assertEquals(1, index.getInt(socket.getSocketHelper()));
    }

    /**
     * This reads a private MediaPlayer field of SoundHelper by name; it returns null if the field
     * is unset.
     */
    static MediaPlayer player(SoundHelper sound, String name) throws Exception {
        Field f = SoundHelper.class.getDeclaredField(name);
        f.setAccessible(true);
        return (MediaPlayer) f.get(sound);
    }

    /**
     * Starting a second effect or BGM must release the player it replaces. A track that still has
     * to be downloaded must start only when the main looper runs, not on the download thread.
     */
    @Test
    public void aReplacedSoundIsReleasedAndADownloadedTrackStartsOnTheUiThread() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        MyApplication.activityResumed();
        Context app = RuntimeEnvironment.getApplication();
        SoundHelper sound = new SoundHelper(app);
        Prefs.getInstance().setSoundMute(true);   // players are prepared, never started
        try {
            sound.playSE_Start("");
            MediaPlayer effect = player(sound, "effectPlayer");
            sound.playSE_Down("");
            // END is the state Robolectric gives a released MediaPlayer.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(effect).getState());
            sound.playViewer("");
            MediaPlayer bgm = player(sound, "mediaPlayer");
            sound.playGamer("");
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(bgm).getState());
        } finally {
            Prefs.getInstance().setSoundMute(false);
        }

        String url = StandIns.http.baseUrl() + "/static/bgm_judge.mp3";
        sound.playViewer(url);   // not cached yet: downloaded first
        // This polls up to 100 × 50 ms = 5 s of real time for the downloaded file, then waits 500
        // ms more so any start from the download thread would have happened.
        for (int i = 0; i < 100 && !sound.getFile(app, url).isFile(); i++) Thread.sleep(50);   // the UI thread waits
        Thread.sleep(500);
        assertFalse(sound.isPlayingBGM());   // the download's thread left the player alone
        // Running the main looper's posted work is what starts the BGM.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sound.isPlayingBGM());
    }

    /**
     * The local server answers two requests: the first with all 3000 bytes, the second with a
     * header claiming 3000 but only 1000 bytes before the socket closes. The second cacheAPNGImage
     * call must return the same path, and the file must still hold the full 3000 bytes.
     */
    @Test
    public void anAnimationDownloadCutPartwayKeepsTheCachedOne() throws Exception {
        byte[] image = new byte[3000];
        java.util.Arrays.fill(image, (byte) 7);
        // Port 0 picks a free port; a backlog of 2 covers the two connections the thread serves.
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                for (int sent : new int[]{image.length, 1000}) {   // whole, then cut after 1000 bytes
                    try (Socket s = server.accept()) {
                        // The request is read once and its content ignored; the reply is the same
                        // for any request.
                        s.getInputStream().read(new byte[4096]);
                        OutputStream out = s.getOutputStream();
                        out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + image.length + "\r\n\r\n").getBytes());
                        out.write(image, 0, sent);
                    } catch (Exception ignored) {
                    }
                }
            }).start();
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/ani_play_start.png";
            APNGCacheManager cache = APNGCacheManager.getInstance(RuntimeEnvironment.getApplication());
            String path = cache.cacheAPNGImage(url);
            assertEquals(path, cache.cacheAPNGImage(url));
            assertArrayEquals(image, Files.readAllBytes(Paths.get(path)));
        }
    }
}

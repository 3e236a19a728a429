/*
 * Drives MQTTService with Robolectric against the broker and game server started by StandIns. Each
 * test logs in through MainLogin, builds the service, and waits for the connection and, where
 * needed, the prize list. The tests cover the auth key issued when a machine is tapped, the
 * reservation queue while a second client holds and releases a turn, the alert and token renewal
 * after the broker goes down, a slow connect, and shutdown on destroy. tearDown clears the
 * service's static instance and the broker's state for both user ids, so no test leaks into the
 * next.
 */
package com.valnorex.rakuten;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valnorex.rakuten.JsonParse.MachineInfo;
import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.Service.MQTTService;
import com.valnorex.rakuten.fragment.Fragment_Game;
import com.valnorex.rakuten.global.PlayStatus;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.pedant.SweetAlert.SweetAlertDialog;
import standin.GameServer;
import standin.StandIns;

/** MQTTService against the broker and the game server's MQTT side. */
@RunWith(RobolectricTestRunner.class)
public class MQTTServiceTest {
    /**
     * tearDown cancels the broker's state for these two ids, and RIVAL is the id that rival() logs
     * in with.
     */
    static final int USER = 1001, RIVAL = 1002;

    Activity_Main main;
    Fragment_Game game;
    MQTTService mqtt;

    /**
     * The Fragment_Game is taken from Activity_Main's fragments, or null if there is none. The
     * wait needs both the broker connection and responsePrizeList, because service() reads that
     * list.
     */
    void enterMain() throws Exception {
        main = MainLogin.start().get();
        game = (Fragment_Game) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Fragment_Game).findFirst().orElse(null);
        mqtt = Robolectric.buildService(MQTTService.class).create().get();
        MainLogin.waitFor(() -> mqtt.isMQTTClientConnected() && game.responsePrizeList != null);
    }

    /**
     * Linear search of the loaded service list by service_code, returning null when nothing
     * matches.
     */
    ServiceList service(String code) {
        for (ServiceList s : game.responsePrizeList.service_list)
            if (code.equals(s.service_code)) return s;
        return null;
    }

    /** The app's own entry request (Fragment_Game.procEnterGame's two MQTT calls). */
    void issueAuthKey(String code) throws Exception {
        mqtt.setServiceList(service(code));
        mqtt.pubIssueAuthKey();
        // The wait also checks the service code, so issueAuthData left over from an earlier
        // machine (as when moving to daicatch-103) cannot end it early.
        MainLogin.waitFor(() -> mqtt.issueAuthData != null && code.equals(mqtt.getServiceCode()));
    }

    @After
    public void tearDown() {
        // The next test's Activity_Main would otherwise renew this service's connection.
        if (mqtt != null) mqtt.disconnect();
        // instance is static, so it is cleared before the next test builds its own service.
        MQTTService.instance = null;
        StandIns.mqtt.cancel(USER);
        StandIns.mqtt.cancel(RIVAL);
    }

    @Test
    public void aMoveToAReservedGameNotInTheListDropsTheProgress() throws Exception {
        enterMain();
        game.enterReservedGame();   // no reserved machine of the list is held
        shadowOf(Looper.getMainLooper()).idle();
        // The progress shown for the move must be dismissed when no held reservation matches the
        // list.
        assertFalse(main.isShowingProgress());
    }

    @Test
    public void tappingAMachineIssuesTheAuthKeyAndOpensTheGameAsViewer() throws Exception {
        enterMain();
        ServiceList s = service("daicatch-101");
        MachineInfo m = game.responsePrizeList.getMachineInfoByReserve(s.service_code);
        // The play status for this machine must have arrived before enterGame runs.
        MainLogin.waitFor(() -> PlayStatus.getInstance().getPlayStatus(s.getDaiNo()) != null);

        game.enterGame(s, m);
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it took. Any started activity
        // other than Activity_Game is consumed, and the polling goes on.
        MainLogin.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(Activity_Game.class.getName()));

        assertEquals(1, next[0].getIntExtra("g_status", -1));   // free machine, watching
        assertFalse(mqtt.issueAuthData.auth_key.isEmpty());
        assertEquals(s.dai_no, mqtt.issueAuthData.dai_no);
        assertFalse(mqtt.isReserved());
        // The viewer count comes back asynchronously, so it is awaited rather than asserted at
        // once.
        MainLogin.waitFor(() -> mqtt.getWatchPeople() == 1);
    }

    @Test
    public void reserveCancelAndReReserveMoveTheQueueToYourTurn() throws Exception {
        enterMain();
        issueAuthKey("daicatch-101");

        // Another user holds the machine's turn.
        MqttClient rival = rival();
        BlockingQueue<String> rivalInfo = new LinkedBlockingQueue<>();
        // The rival subscribes before it publishes, so its own reserve_info answer cannot be
        // missed.
        rival.subscribe("cg/dt/USER/" + RIVAL + "/reserve_info", 1, (t, m) -> rivalInfo.add(m.toString()));
        rival.publish("cg/cmd/info/reservation", ("{\"response_topic\":\"\",\"data\":{\"reservation_type\":1,"
                + "\"service_code\":\"daicatch-101\",\"product_idx\":9101,\"token\":\"rival-token\"}}").getBytes(), 1, false);
        // wait_num -1 means the rival now holds the turn instead of waiting in the queue, as the
        // app's value shows later once the turn passes to it.
        assertTrue(rivalInfo.poll(10, TimeUnit.SECONDS).contains("\"wait_num\":-1"));

        // reservation(1) queues the app behind the rival: place 1, with one person waiting.
        mqtt.reservation(1);
        // The place (reserve_info) and the queue length (reserve_num) come on two topics.
        MainLogin.waitFor(() -> mqtt.getWaitNum() == 1 && mqtt.getWaitingPeople() == 1);
        assertTrue(mqtt.isReservedCurrentDai());

        // reservation(2) cancels, so both the place and the queue length fall back to 0.
        mqtt.reservation(2);
        MainLogin.waitFor(() -> mqtt.getWaitNum() == 0 && mqtt.getWaitingPeople() == 0);
        assertFalse(mqtt.isReserved());

        mqtt.reservation(1);
        MainLogin.waitFor(() -> mqtt.getWaitNum() == 1);
        // The rival's turn ends: the head of the queue gets it.
        rival.publish("cg/cmd/info/reservation", ("{\"response_topic\":\"\",\"data\":{\"reservation_type\":2,"
                + "\"token\":\"rival-token\"}}").getBytes(), 1, false);
        MainLogin.waitFor(() -> mqtt.getWaitNum() == -1);
        assertTrue(mqtt.isReservedCurrentDai());
        assertEquals("A", mqtt.getReservedDaiNoFull());

        // Re-reserve from another machine moves the reservation there.
        issueAuthKey("daicatch-103");
        // reservation(3), sent while daicatch-103 is current, moves the held turn to that machine,
        // and its wait number is -1 again.
        mqtt.reservation(3);
        MainLogin.waitFor(() -> "daicatch-103".equals(mqtt.getReservedServiceCode()) && mqtt.getWaitNum() == -1);
        rival.disconnect();
    }

    @Test
    public void aLostConnectionShowsTheAlertAfterRetriesAndIsRenewedAndReconnected() throws Exception {
        enterMain();
        String token = main.globals.prefs.getJwtAccessToken();
        // The port is kept so the broker can reopen on the same address, and the token is kept so
        // a change later proves a renewal happened.
        int port = StandIns.mqtt.port;

        // Earlier dialogs are cleared, so only an alert raised after this disconnect can satisfy
        // the wait.
        ShadowDialog.reset();
        StandIns.mqtt.close();
        // waitAdvancing moves the looper clock forward so that the watchdog and the retries come
        // due before the alert appears.
        waitAdvancing(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(mqtt.isMQTTClientConnected());

        StandIns.mqtt.open(port);
        waitAdvancing(() -> mqtt.isMQTTClientConnected());
        assertNotEquals(token, main.globals.prefs.getJwtAccessToken());
    }

    @Test
    public void aConnectStillUnderWayAfterThreeSecondsIsWaitedFor() throws Exception {
        main = MainLogin.start().get();
        String token = main.globals.prefs.getJwtAccessToken();
        // While this lock is held the login check cannot complete, so the looper runs 4 s, past
        // the 3 s watchdog, with the connect still pending.
        synchronized (StandIns.http) {   // the broker checks the login only once this is let go
            mqtt = Robolectric.buildService(MQTTService.class).create().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        }
        MainLogin.waitFor(() -> mqtt.isMQTTClientConnected());
        // The pause and the extra idle let any late timer work reach the main looper before the
        // token is compared.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(token, main.globals.prefs.getJwtAccessToken());   // no renewal, no second client
    }

    @Test
    public void aRenewalShutsThePreviousClientAndDestroyShutsTheServiceDown() throws Exception {
        main = MainLogin.start().get();
        ServiceController<MQTTService> service = Robolectric.buildService(MQTTService.class).create();
        mqtt = service.get();
        MainLogin.waitFor(() -> mqtt.isMQTTClientConnected());
        String token = main.globals.prefs.getJwtAccessToken();
        // mqttClient is private, so it is read by reflection to keep the first client for the
        // check after the renewal.
        Field field = MQTTService.class.getDeclaredField("mqttClient");
        field.setAccessible(true);
        MqttAsyncClient first = (MqttAsyncClient) field.get(mqtt);

        mqtt.procDidDisconnect();   // as a failed publish does
        // A new token together with a fresh connection marks the renewal, and by then the old
        // client must be disconnected.
        MainLogin.waitFor(() -> !token.equals(main.globals.prefs.getJwtAccessToken()) && mqtt.isMQTTClientConnected());
        assertFalse(first.isConnected());

        // Threads named MyHandlerThread are counted before destroy, and exactly one fewer must
        // remain afterwards.
        long threads = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("MyHandlerThread")).count();
        service.destroy();
        assertFalse(mqtt.isMQTTClientConnected());
        MainLogin.waitFor(() -> Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("MyHandlerThread")).count() == threads - 1);
    }

    /**
     * Gives the RIVAL account on the game server the token rival-token, then connects a blocking
     * Paho client with the id as user name and that token as password. MemoryPersistence keeps the
     * client's in-flight state in memory instead of in files.
     */
    static MqttClient rival() throws Exception {
        for (GameServer.Account a : StandIns.http.state.accounts)
            if (a.user_id == RIVAL) a.jwt_access_token = "rival-token";
        MqttClient c = new MqttClient(StandIns.mqtt.uri(), "user_" + RIVAL + "_aos_test", new MemoryPersistence());
        MqttConnectOptions o = new MqttConnectOptions();
        o.setUserName(String.valueOf(RIVAL));
        o.setPassword("rival-token".toCharArray());
        c.connect(o);
        return c;
    }

    /** Like MainLogin.waitFor, but lets the app's timers (3 s watchdog, 8.6 s retry) come due. */
    static void waitAdvancing(BooleanSupplier done) throws InterruptedException {
        // The limit is 60 s, six times that of MainLogin.waitFor, because each pass advances only
        // 300 ms. The 8.6 s retry comes due after about 29 passes, roughly 3 s of real time.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }
}

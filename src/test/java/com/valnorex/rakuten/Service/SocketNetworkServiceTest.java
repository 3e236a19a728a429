/*
 * Runs SocketNetworkService and its SocketHelper against CraneController, a local controller
 * server, or against a bare ServerSocket when the test writes frames itself. Every callback to the
 * service's receiver interface becomes a text event in a queue. await reads that queue in order to
 * follow the play: auth, payment, the X, Y and Z moves, the continue window, prize out and the
 * staff call. setUp gives the service a user, key and MQTT auth key that match the controller's
 * account 7 and product 31; tearDown stops both sides.
 */
package com.valnorex.rakuten.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.valnorex.rakuten.Activity_Game;
import com.valnorex.rakuten.JsonParse.IssueAuthMessage;
import com.valnorex.rakuten.JsonParse.MachineInfo;
import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.global.PaymentType;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.helper.SocketHelper;
import com.valnorex.rakuten.protobuff.Messages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.CraneController;

/** A play and the staff call over the controller socket (SocketNetworkService + SocketHelper). */
@RunWith(RobolectricTestRunner.class)
public class SocketNetworkServiceTest {

    /**
     * Controller accounts by user id; the tests read balances here after a payment.
     */
    private final Map<Integer, CraneController.Account> accounts = new HashMap<>();
    /**
     * A thread-safe queue, since callbacks arrive on the service's threads while the test thread
     * polls.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private CraneController controller;
    private SocketNetworkService service;

    @Before
    public void setUp() throws Exception {
        // 150 points and 1 ticket, as the assertions below show: one point play leaves 50, and one
        // ticket play leaves 0 tickets.
        accounts.put(7, new CraneController.Account(150, 1, "player"));
        controller = new CraneController(accounts);
        // The continue window of 2 is what the service later reports as continue_time_limit.
        controller.continueTime = 2;
        JsonObject machine = new JsonObject();   // a play costs 100 points or 1 ticket
        machine.addProperty("service_price", 100);
        machine.addProperty("price_ticket", 1);
        // Only product 31 has a price; any other id gets null from the controller.
        controller.services = spi -> spi == 31 ? machine : null;
        Prefs.getInstance().setUserId(7);
        Prefs.getInstance().setUserKey("key7");
        Prefs.getInstance().setUserNick("player");
        // The MQTT service instance supplies the auth key "auth7" that Activity_Game.getAuth
        // returns and payment requests carry.
        MQTTService.instance = Robolectric.buildService(MQTTService.class).get();
        MQTTService.instance.issueAuthData = new IssueAuthMessage().new IssueAuthData();
        MQTTService.instance.issueAuthData.auth_key = "auth7";
        // every callback the service makes lands in events as "name" or "name value"
        SocketNetworkService.setSocketReceiverInterface((SocketNetworkService.SocketReceiverInterface) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{SocketNetworkService.SocketReceiverInterface.class},
                (p, m, args) -> {
                    // Method names are kept as they stand, with the first argument appended only
                    // when it is an Integer, e.g. auth(1) becomes "auth 1"; other arguments are
                    // dropped.
                    events.add(m.getName() + (args != null && args[0] instanceof Integer ? " " + args[0] : ""));
                    return null;
                }));
        service = Robolectric.buildService(SocketNetworkService.class).create().startCommand(0, 0).get();
    }

    @After
    public void tearDown() throws Exception {
        service.stopService(null);
        SocketNetworkService.setSocketReceiverInterface(null);
        controller.close();
        Thread.sleep(100); // lets the old receive loop see its socket closed
    }

    private SocketHelper connect(int port) {
        ServiceList list = new ServiceList();
        list.service_product_id = 31;
        MachineInfo machine = new MachineInfo();
        machine.controller_ip = "127.0.0.1";
        machine.controller_port = String.valueOf(port);
        // The product and machine data must be set before initSocketHelper, which builds the
        // helper for that address.
        SocketNetworkService.setBundleData(list, machine, false);
        service.initSocketHelper();
        return service.getSocketHelper();
    }

    /**
     * Names must arrive in the given order, and events before each match are thrown away. An
     * awaited name that arrived before an earlier name in the list is therefore lost. Fails if no
     * event comes within 5 s.
     */
    private void await(String... names) throws InterruptedException {
        for (String name : names) {
            String e;
            do {
                e = events.poll(5, TimeUnit.SECONDS);
                if (e == null) fail("no " + name);
            } while (!e.equals(name));
        }
    }

    @Test
    public void pointPlayRunsXYZThenContinueWindowAndRefusesWithoutPoints() throws Exception {
        SocketHelper helper = connect(controller.getPort());
        await("auth 1", "sessionViewingPeople");
        assertEquals(2, SocketNetworkService.property.continue_time_limit);
        assertEquals("auth7", Activity_Game.getAuth());

        helper.requestPay(Activity_Game.getAuth(), PaymentType.point, 31);
        await("paymentResponseOK", "sessionPlayingRemainingTime", "initXWaiting");
        // 150 - 100 leaves 50 points, mirrored into Prefs.
        assertEquals(50, accounts.get(7).points);
        assertEquals(50, Prefs.getInstance().getUserCP());
        assertEquals(1, SocketNetworkService.property.total_playcount);

        helper.moveX();
        helper.stopX();
        await("machineStatusWaitingFront", "procForXYWaiting");
        helper.moveY();
        helper.stopY();
        await("procForZWaiting");
        helper.moveZ();
        await("procForMovingZ");
        helper.stopZ();
        await("stopCtrlZ", "procForZMove", "sessionRemainingTime");
        // The continue timer starts at the controller's window of 2.
        assertEquals(2, service.continueTimerValue);

        // the continue costs 100 points, 50 are left
        helper.requestPay(Activity_Game.getAuth(), PaymentType.point, 31);
        await("paymentResponseNeedCP");
        assertEquals(50, accounts.get(7).points);
        // With no paid continue, the continue window runs out.
        await("processTimeOut");
    }

    @Test
    public void ticketPlayWinsPrizeAndStaffCallIsAnswered() throws Exception {
        controller.win = true;
        SocketHelper helper = connect(controller.getPort());
        await("auth 1");
        helper.requestPay(Activity_Game.getAuth(), PaymentType.ticket, 31);
        await("paymentResponseOK");
        // The ticket play takes the one ticket and leaves the 150 points alone.
        assertEquals(0, accounts.get(7).tickets);
        assertEquals(150, accounts.get(7).points);

        helper.stopX();
        await("procForXYWaiting");
        helper.stopY();
        await("procForZWaiting");
        helper.stopZ();
        // With win set, the Z stop leads to prize out and its unlock.
        await("processPrizeOut", "processPrizeoutUnlock");

        helper.requestStaffCall(2);
        await("procSupportWaiting", "procSupportComplete");
    }

    @Test
    public void frameSplitOverTwoReadsIsParsed() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            connect(server.getLocalPort());
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                // The frame header is two little-endian ints, length then message id, so
                // reverseBytes turns DataInputStream's big-endian reads around.
                int len = Integer.reverseBytes(in.readInt());
                assertEquals(SocketHelper.AUTH_REQUEST_VALUE, Integer.reverseBytes(in.readInt()));
                byte[] body = new byte[len];
                in.readFully(body);
                // The auth request carries user id 7 from Prefs.
                assertEquals(7, Messages.AuthRequest.parseFrom(body).getUserId());

                byte[] auth = frame(5, Messages.AuthMessage.newBuilder().setStatus(1).setDaiConfig("{}").build().toByteArray());
                byte[] viewers = frame(11, Messages.Session.newBuilder().setStatus(301).setMessage("4").build().toByteArray());
                OutputStream out = s.getOutputStream();
                // The first 5 bytes hold the length and only one byte of the id; the sleep lets
                // the service read them alone before the rest arrives.
                out.write(auth, 0, 5);
                out.flush();
                Thread.sleep(300);
                // the rest of the first frame and a whole second one in one read
                ByteBuffer rest = ByteBuffer.allocate(auth.length - 5 + viewers.length).put(auth, 5, auth.length - 5).put(viewers);
                // One write holds the auth frame's remaining bytes and the whole session frame, so
                // a single read may span two frames.
                out.write(rest.array());
                out.flush();
                await("auth 1", "sessionViewingPeople");
                // Session status 301 with message "4" gives 4 viewing people.
                assertEquals(4, service.getViewingPeople());
            }
        }
    }

    @Test
    public void anAuthReplyWithNoScreenListeningIsDropped() throws Exception {
        connect(controller.getPort());
        await("auth 1");
        SocketNetworkService.setSocketReceiverInterface(null);   // the game screen has cleared its listener
        // The private receiveListener is reached by reflection to deliver an auth reply straight
        // to the service.
        java.lang.reflect.Field listener = SocketNetworkService.class.getDeclaredField("receiveListener");
        listener.setAccessible(true);
        // The test passes only if onReceived returns without throwing while no receiver is set.
        Bundle auth = new Bundle();
        auth.putString("message", "");
        ((SocketHelper.SocketReceiveListener) listener.get(service)).onReceived(5, 1, auth);
    }

    private static byte[] frame(int id, byte[] body) {
        // A little-endian header of body length and id, then the body: a 3-byte body gives 11
        // bytes starting 03 00 00 00.
        return ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(body.length).putInt(id).put(body).array();
    }
}

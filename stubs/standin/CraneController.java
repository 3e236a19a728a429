// Stand-in for a crane machine's controller: a TCP server on 127.0.0.1 speaking SocketHelper's frames (length, id, protobuf body).
package standin;

import com.google.gson.JsonObject;
import com.google.protobuf.MessageLite;
import com.valnorex.rakuten.protobuff.Messages;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.IntFunction;

/**
 * One machine. Frame: body length (uint32 LE), message id (uint32 LE), body. The player's turn:
 * AuthRequest(4) -> AuthMessage(5) + Session(11) counts; PayRequest(12) -> PayResponse(13), Session 512
 * and MachineStatus(1) 1; Move(9) X stop -> 3, Y stop -> 6, Z press -> 5, Z release or CATCH -> 8, 2;
 * then PrizeOut(6) when {@link #win}, else the continue window (Session 510, ProcessMessage 3000 when it
 * runs out). PayRequest auth "-1" gives up, Exit(10) leaves. ReservationRequest "11" holds the window while
 * points are bought, "12" (the charge page closed) gives it back. With {@link #mqtt} set, a play's end, the end
 * of the turn and the lock states reach the MQTT side as a real server's would. A play costs the machine's
 * service_price points or price_ticket tickets, as {@link #services} gives its service.
 */
public class CraneController {

    /** A user's balance. Hand the same map to the HTTP stand-in so both sides see one account. */
    public static class Account {
        public int points;
        public int tickets;
        public String nick;

        public Account(int points, int tickets, String nick) {
            this.points = points;
            this.tickets = tickets;
            this.nick = nick;
        }
    }

    // settings the start and the tests may choose
    public volatile boolean win = false;       // the catch wins (PrizeOut) or opens the continue window
    public volatile boolean joystick = false;  // directions and CATCH instead of the X/Y/Z buttons
    public volatile int playTime = 30, continueTime = 15, chargeTime = 60, refillTime = 2; // seconds
    public volatile String prizeName = "prize";
    /** The game server's side, as StandIns joins them: a service by service_product_id, and the MQTT side told of turns, plays and locks. */
    public volatile IntFunction<JsonObject> services;
    public volatile MqttServer mqtt;

    private static final int CONTINUE_LIMIT = 10, TOTAL_LIMIT = 30, PRIORITY_TIME = 30;
    private static final int IDLE = 0, X = 1, Y = 2, Z = 3, WINDOW = 4;

    private final Map<Integer, Account> accounts;
    private final ServerSocket server;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "crane-timer");
        t.setDaemon(true);
        return t;
    });
    private final List<Conn> conns = new ArrayList<>();
    private final List<Conn> queue = new ArrayList<>();
    private Conn player;
    private int accumulated;

    private class Conn {
        final Socket socket;
        Account account;
        int step = IDLE, continues, total;
        ScheduledFuture<?> window;
        JsonObject service;     // the machine's service, with its prices
        String dai;
        int machine;            // machine_id; 0: unknown, with X, Y and Z buttons
        boolean turn, charging;

        Conn(Socket socket) {
            this.socket = socket;
        }
    }

    public CraneController(Map<Integer, Account> accounts) throws IOException {
        this.accounts = accounts;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "crane-controller");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
        timer.shutdownNow();
        synchronized (this) {
            for (Conn c : conns) c.socket.close();
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Conn c = new Conn(server.accept());
                synchronized (this) {
                    conns.add(c);
                }
                new Thread(() -> serve(c), "crane-conn").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Conn c) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(c.socket.getInputStream()))) {
            while (true) {
                int len = Integer.reverseBytes(in.readInt());
                int id = Integer.reverseBytes(in.readInt());
                byte[] body = new byte[len];
                in.readFully(body);
                handle(c, id, body);
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            synchronized (this) {
                leave(c);
                conns.remove(c);
            }
        }
    }

    private synchronized void handle(Conn c, int id, byte[] body) throws IOException {
        switch (id) {
            case 4 -> auth(c, Messages.AuthRequest.parseFrom(body));
            case 12 -> pay(c, Messages.PayRequest.parseFrom(body));
            case 9 -> move(c, Messages.Move.parseFrom(body).getMoveType());
            case 8 -> session(c, 100, String.valueOf(Messages.ChangeCamera.parseFrom(body).getCameraIndex()));
            case 14 -> reserve(c, Messages.ReservationRequest.parseFrom(body).getType());
            case 16 -> support(c, Messages.SupportRequest.parseFrom(body).getType());
            case 10 -> {
                leave(c);
                c.socket.close();
            }
            default -> { }
        }
    }

    private void auth(Conn c, Messages.AuthRequest r) {
        c.account = r.getAuthKey().isEmpty() ? null : accounts.get(r.getUserId());
        JsonObject s = services == null ? null : services.apply(r.getServiceProductId());
        c.service = s;
        if (s != null) {
            c.dai = MqttServer.str(s, "dai_no");
            c.machine = MqttServer.num(s, "machine_id");
        }
        boolean ok = c.account != null;
        send(c, 5, Messages.AuthMessage.newBuilder().setStatus(ok ? 1 : 3).setMessage(ok ? "" : "unknown user")
                .setDaiConfig(config()).setViewingPeople(conns.size()).setWaitingPeople(queue.size())
                .setAccumulatedPlayCount(accumulated).setContinueRemainingTime(PRIORITY_TIME)
                .setContinuePlaycount(c.continues).build());
        if (!ok) return;
        session(c, 301, String.valueOf(conns.size()));
        session(c, 501, String.valueOf(queue.size()));
        session(c, 601, String.valueOf(accumulated));
    }

    private String config() {
        return "{\"priority_time_limit\":" + PRIORITY_TIME + ",\"continue_count_limit\":" + CONTINUE_LIMIT
                + ",\"totalplay_count_limit\":" + TOTAL_LIMIT + ",\"play_time_limit\":" + playTime
                + ",\"resume_time_limit\":" + continueTime + ",\"continue_charge_time_limit\":" + chargeTime
                + ",\"watch_people_limit\":100,\"reserve_people_limit\":10,\"continue_time_limit\":" + continueTime
                + ",\"support_count\":1,\"request_support\":1,\"po_auto_type\":0,\"po_auto_count\":0"
                + ",\"po_continue_type\":1,\"top_camera\":false}";
    }

    private void pay(Conn c, Messages.PayRequest r) {
        String key = r.getAuthKey();
        if (key.equals("-1")) { // give up
            leave(c);
            return;
        }
        if (key.equals("-2")) { // the points purchase was cancelled: back to the continue window
            if (c.step != WINDOW) return;
            process(c, 401);
            openWindow(c, continueTime);
            return;
        }
        Messages.PayResponse.Builder res = Messages.PayResponse.newBuilder();
        Account a = c.account;
        if (a == null || c.service == null || (player != null && player != c) || c.step == X || c.step == Y || c.step == Z) {
            send(c, 13, res.setStatus(2).setMessage(c.service == null ? "unknown machine" : "in use").build());
            return;
        }
        if (c.continues >= CONTINUE_LIMIT || c.total >= TOTAL_LIMIT) {
            send(c, 13, res.setStatus(4).build());
            return;
        }
        boolean ticket = r.getPayMethod() == 2;
        int price = MqttServer.num(c.service, "service_price"), ticketPrice = MqttServer.num(c.service, "price_ticket");
        synchronized (a) {
            if (ticket ? a.tickets < ticketPrice : a.points < price) {
                send(c, 13, res.setStatus(3).setMessage("not enough points").setCurrentMoney(a.points)
                        .setPlayTicket(String.valueOf(a.tickets)).build());
                return;
            }
            if (ticket) a.tickets -= ticketPrice;
            else a.points -= price;
            res.setCurrentMoney(a.points).setPlayTicket(String.valueOf(a.tickets));
        }
        if (c.step == WINDOW) {
            c.window.cancel(false);
            c.continues++;
        }
        if (c.charging) {
            c.charging = false;
            tell(c, "CP_CHARGE_UNLOCK");
        }
        c.total++;
        accumulated++;
        player = c;
        c.turn = true;
        send(c, 13, res.setStatus(1).setContinuePlaycount(c.continues).setTotalPlaycount(c.total).build());
        session(c, 512, String.valueOf(playTime));
        c.step = X;
        status(c, joystick(c) ? 3 : 1);
    }

    /** The controls by machine_id, as the play screen lays them out: 4, 5, 9, 14 and 18-25 have directions and CATCH. */
    private boolean joystick(Conn c) {
        return joystick || List.of(4, 5, 9, 14, 18, 19, 20, 21, 22, 23, 24, 25).contains(c.machine);
    }

    private void move(Conn c, int type) {
        if (joystick(c)) {
            if (c.step == X && (type == 20 || type == 5)) drop(c); // other types move the claw
            return;
        }
        if (c.step == X && type == 2) {
            c.step = Y;
            status(c, 3);
        } else if (c.step == Y && type == 4) {
            c.step = Z;
            status(c, 6);
            // Only 6 and 7 have a Z button: on the others the claw goes down by itself.
            if (c.machine != 0 && c.machine != 6 && c.machine != 7) drop(c);
        } else if (c.step == Z && type == 5) {
            status(c, 5);
        } else if (c.step == Z && (type == 6 || type == 20)) {
            drop(c);
        }
    }

    private void drop(Conn c) {
        status(c, 8);
        status(c, 2);
        if (mqtt != null && c.dai != null) mqtt.played(c.dai, win);
        if (win) {
            c.step = IDLE;
            player = null;
            tell(c, "PRIZEOUT_LOCK");
            send(c, 6, Messages.PrizeOut.newBuilder().setStatus(3151).setMessage(prizeName)
                    .setName(c.account.nick).build());
            timer.schedule(() -> {
                synchronized (this) {
                    process(c, 501);
                    tell(c, "PRIZEOUT_UNLOCK");
                }
            }, refillTime, TimeUnit.SECONDS);
        } else {
            openWindow(c, continueTime);
        }
    }

    private void openWindow(Conn c, int seconds) {
        c.step = WINDOW;
        session(c, 510, String.valueOf(seconds));
        c.window = timer.schedule(() -> {
            synchronized (this) {
                if (c.step != WINDOW) return;
                process(c, 3000);
                leave(c);
            }
        }, seconds, TimeUnit.SECONDS);
    }

    private void reserve(Conn c, String type) {
        switch (type) {
            case "11" -> { // buying points while holding the machine: the window waits for the purchase
                if (c.step != WINDOW) return;
                c.window.cancel(false);
                c.charging = true;
                process(c, 400);
                tell(c, "CP_CHARGE_LOCK");
                c.window = timer.schedule(() -> {
                    synchronized (this) {
                        process(c, 3000);
                        leave(c);
                    }
                }, chargeTime, TimeUnit.SECONDS);
                return;
            }
            case "12" -> { // the charge page closed without a play bought: back to the continue window
                if (c.step != WINDOW || !c.charging) return;
                c.window.cancel(false);
                c.charging = false;
                process(c, 401);
                tell(c, "CP_CHARGE_UNLOCK");
                openWindow(c, continueTime);
                return;
            }
            case "1" -> { if (!queue.contains(c)) queue.add(c); }
            case "0" -> queue.remove(c);
        }
        send(c, 15, Messages.ReservationResponse.newBuilder().setStatus(1).setWaitingPeople(queue.size())
                .setWaitingNumber(queue.indexOf(c)).build());
    }

    private void support(Conn c, int type) {
        send(c, 17, Messages.SupportResponse.newBuilder().setStatus(1).setType(type).setMessage("").build());
        tell(c, "STAFF_CALL_LOCK");
        timer.schedule(() -> {
            synchronized (this) {
                send(c, 17, Messages.SupportResponse.newBuilder().setStatus(2).setType(type).setMessage("").build());
                tell(c, "STAFF_CALL_UNLOCK");
            }
        }, 1, TimeUnit.SECONDS);
    }

    /** Ends the turn of c: the window closes and the machine is free. */
    private void leave(Conn c) {
        if (c.window != null) c.window.cancel(false);
        c.step = IDLE;
        c.continues = 0;
        queue.remove(c);
        if (player == c) player = null;
        if (c.charging) tell(c, "CP_CHARGE_UNLOCK");
        c.charging = false;
        if (c.turn && mqtt != null && c.dai != null) mqtt.endTurn(c.dai);
        c.turn = false;
    }

    /** Tells the machine's viewers its lock state over MQTT (MQTTService.CoProcessMessage types). */
    private void tell(Conn c, String type) {
        if (mqtt != null && c.dai != null) mqtt.processMessage(c.dai, type, "", 0);
    }

    private void status(Conn c, int status) {
        send(c, 1, Messages.MachineStatus.newBuilder().setStatus(status).build());
    }

    private void session(Conn c, int status, String message) {
        send(c, 11, Messages.Session.newBuilder().setStatus(status).setMessage(message).build());
    }

    private void process(Conn c, int status) {
        send(c, 2, Messages.ProcessMessage.newBuilder().setStatus(status).setMessage("").build());
    }

    private void send(Conn c, int id, MessageLite m) {
        byte[] body = m.toByteArray();
        ByteBuffer frame = ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.putInt(body.length).putInt(id).put(body);
        try {
            OutputStream out = c.socket.getOutputStream();
            out.write(frame.array());
            out.flush();
        } catch (IOException e) {
            // the client went away; serve() ends the connection
        }
    }
}

// Stand-in for the game server's MQTT side: an in-process moquette broker and the server's own paho client (answers cg/cmd requests, publishes cg/dt state).
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MqttServer {
    /** What the MQTT side reads from the HTTP side of the same server. */
    public interface Data {
        /** The user a live access token (JWT) was issued to, or null. */
        Integer userOfToken(String accessToken);
        /** The service entry as /ggp/service/list serves it (ServiceList names), or null. */
        JsonObject service(String serviceCode, int productIdx);
        /** The machine of a service (MachineInfo names), or null. */
        JsonObject machine(String serviceCode);
        /** user_point, user_ticket and user_key of a user. */
        JsonObject user(int userId);
    }

    static final String SERVER_USER = "game-server";
    static final int DEFAULT_RESERVE_LIMIT = 5;

    /** One machine: who watches it (auth keys), who holds the turn and who waits. */
    static class Dai {
        final String no;
        final Map<String, Integer> viewers = new HashMap<>();
        final List<Reservation> queue = new ArrayList<>();   // queue[0] holds the turn
        int playCount;
        Dai(String no) { this.no = no; }
    }

    static class Reservation {
        int userId;
        JsonObject service;
    }

    final Data data;
    final String secret = UUID.randomUUID().toString();
    final Map<String, Dai> dais = new HashMap<>();
    final Map<Integer, String> authKeyOfUser = new HashMap<>();
    final Map<String, String> daiOfAuthKey = new HashMap<>();
    final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "mqtt-game-server");
        t.setDaemon(true);
        return t;
    });
    Server broker;
    MqttClient client;
    public int port;

    public MqttServer(Data data) {
        this.data = data;
    }

    /** Starts the broker and the server's client on 127.0.0.1 (port 0: a free one). */
    public static MqttServer start(Data data) throws Exception {
        MqttServer s = new MqttServer(data);
        s.open(0);
        return s;
    }

    /** tcp://127.0.0.1:port, the value for Constants.INFO_HOST. */
    public String uri() {
        return "tcp://127.0.0.1:" + port;
    }

    public synchronized void open(int port) throws Exception {
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("allow_anonymous", "false");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("websocket_port", "disabled");
        for (int tries = 0; this.port == 0 || tries == 0; tries++) {
            this.port = 0;
            broker = new Server();
            // A client logs in with its user id and the access token the HTTP side issued to it.
            broker.startServer(new MemoryConfig(p), Collections.emptyList(), null, (clientId, user, password) -> {
                if (user == null || password == null) return false;
                String pass = new String(password, StandardCharsets.UTF_8);
                if (SERVER_USER.equals(user)) return secret.equals(pass);
                Integer uid = data.userOfToken(pass);
                return uid != null && String.valueOf(uid).equals(user);
            }, null);
            // The broker records the bound port from a listener, a moment after startServer returns
            // (reading it while the listener writes can throw).
            long deadline = System.currentTimeMillis() + 2000;
            while ((this.port = boundPort()) == 0 && System.currentTimeMillis() < deadline) Thread.sleep(10);
            if (this.port == 0) { // the port was not free yet (a listener just closed on it): bind again
                broker.stopServer();
                if (tries == 20) throw new IllegalStateException("MQTT broker could not bind port " + port);
            }
        }

        client = new MqttClient(uri(), SERVER_USER, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(SERVER_USER);
        options.setPassword(secret.toCharArray());
        options.setCleanSession(true);
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                String body = new String(message.getPayload(), StandardCharsets.UTF_8);
                worker.execute(() -> handle(topic, body));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        // The broker can drop a connection made just after it started: connect again, within a deadline.
        for (long deadline = System.currentTimeMillis() + 10000; ; Thread.sleep(100)) {
            try {
                if (!client.isConnected()) client.connect(options);
                client.subscribe(new String[]{"cg/cmd/+/+", "cg/cmd/+/pprtc/+"}, new int[]{1, 1});
                break;
            } catch (MqttException e) {
                if (System.currentTimeMillis() > deadline) throw e;
            }
        }
        // A reopened broker starts without retained messages: give the queues again.
        for (Dai dai : dais.values()) publishQueue(dai);
    }

    public synchronized void close() {
        try {
            client.disconnect();
            client.close();
        } catch (Exception ignored) {
        }
        broker.stopServer();
    }

    synchronized void handle(String topic, String body) {
        JsonObject req;
        try {
            req = JsonParser.parseString(body).getAsJsonObject();
        } catch (Exception e) {
            return;
        }
        String[] t = topic.split("/");
        JsonObject d = req.has("data") ? req.getAsJsonObject("data") : new JsonObject();
        String responseTopic = str(req, "response_topic");
        if (t.length == 4 && t[3].equals("issue_auth_key")) {
            reply(responseTopic, issueAuthKey(d));
        } else if (t.length == 4 && t[3].equals("reservation")) {
            reply(responseTopic, reservation(d));
        } else if (t.length == 5 && t[4].equals("change_camera")) {
            reply(responseTopic, changeCamera(t[2], d));
        } else if (t.length == 5 && t[4].equals("viewer_out")) {
            leave(str(d, "auth_key"));
        }
    }

    JsonObject issueAuthKey(JsonObject d) {
        Integer uid = data.userOfToken(str(d, "token"));
        if (uid == null) return status(401, "認証に失敗しました");
        JsonObject service = data.service(str(d, "service_code"), num(d, "product_idx"));
        if (service == null) return status(404, "台が見つかりません");
        Dai dai = dai(str(service, "dai_no"));

        // One auth key per user: the older session is told it has been replaced.
        String old = authKeyOfUser.get(uid);
        if (old != null) {
            leave(old);
            JsonObject dup = status(200, "他の端末でプレイが開始されたため、接続を終了します");
            dup.addProperty("auth_key", old);
            publish("cg/cmd/USER/" + uid + "/duplicate_login", envelope(dup), false);
        }
        String authKey = UUID.randomUUID().toString().replace("-", "");
        authKeyOfUser.put(uid, authKey);
        daiOfAuthKey.put(authKey, dai.no);
        dai.viewers.put(authKey, uid);

        JsonObject machine = data.machine(str(service, "service_code"));
        JsonObject user = data.user(uid);
        // The machine's own status (1 free, 4 maintenance, ...); a free one with a turn holder is in play (2).
        int playStatus = machine != null && machine.has("play_status") ? num(machine, "play_status") : 1;
        if (playStatus == 1 && !dai.queue.isEmpty()) playStatus = 2;
        JsonObject r = status(200, playStatus == 1 ? "利用可能です" : playStatus == 2 ? "プレイ中です" : "ただいま利用できません");
        r.addProperty("auth_key", authKey);
        r.addProperty("machine_id", num(service, "machine_id"));
        r.addProperty("play_status", playStatus);
        r.addProperty("play_available", playStatus == 1 ? 1 : 0);
        r.addProperty("reserve_people_limit", reserveLimit(service));
        r.addProperty("wait_num", Math.max(0, dai.queue.size() - 1));
        r.addProperty("service_code", str(service, "service_code"));
        r.addProperty("service_product_idx", num(service, "service_product_id"));
        r.addProperty("product_idx", num(service, "product_idx"));
        r.addProperty("dai_no", dai.no);
        r.addProperty("product_dsp", str(service, "service_title"));
        r.addProperty("price", num(service, "service_price"));
        r.addProperty("price_ticket", num(service, "price_ticket"));
        r.addProperty("po_auto_type", num(service, "po_auto_type"));
        r.addProperty("po_auto_count", num(service, "po_auto_count"));
        if (user != null) {
            r.addProperty("user_point", num(user, "user_point"));
            r.addProperty("user_ticket", num(user, "user_ticket"));
            r.addProperty("user_key", str(user, "user_key"));
        }
        if (machine != null) {
            r.addProperty("move_type", str(machine, "move_type"));
            r.addProperty("co_ip", str(machine, "controller_ip"));
            r.addProperty("co_port", str(machine, "controller_port"));
            r.addProperty("keepalive_ip", str(machine, "streamer_ip"));
            r.addProperty("keepalive_port", str(machine, "streamer_port"));
        }
        Reservation own = reservationOf(uid);
        if (own != null) {
            r.addProperty("reserved_service_code", str(own.service, "service_code"));
            r.addProperty("reserved_service_product_idx", num(own.service, "service_product_id"));
            r.addProperty("reserved_product_idx", num(own.service, "product_idx"));
        }
        publishCounts(dai);
        return r;
    }

    /** reservation_type 1: reserve, 2: cancel, 3: cancel the one elsewhere and reserve here. */
    JsonObject reservation(JsonObject d) {
        Integer uid = data.userOfToken(str(d, "token"));
        if (uid == null) return status(401, "認証に失敗しました");
        int type = num(d, "reservation_type");
        if (type == 2) {
            cancel(uid);
            return status(200, "");
        }
        JsonObject service = data.service(str(d, "service_code"), num(d, "product_idx"));
        if (service == null) return status(404, "台が見つかりません");
        if (service.has("product_count") && num(service, "product_count") <= 0)
            return status(6007, "景品の在庫がなくなりました");
        if (reservationOf(uid) != null) {
            if (type != 3) return status(6005, "既に予約しています");
            cancel(uid);
        }
        Dai dai = dai(str(service, "dai_no"));
        // Full by the play screen's rule: those waiting behind the turn holder, plus one, reach the limit.
        if (!dai.queue.isEmpty() && dai.queue.size() >= reserveLimit(service)) return status(6006, "予約人数が上限に達しました");
        Reservation r = new Reservation();
        r.userId = uid;
        r.service = service;
        dai.queue.add(r);
        publishQueue(dai);
        return status(200, "");
    }

    JsonObject changeCamera(String daiNo, JsonObject d) {
        if (!daiNo.equals(daiOfAuthKey.get(str(d, "auth_key")))) return status(401, "認証に失敗しました");
        JsonObject r = status(200, "");
        r.addProperty("cam_idx", num(d, "cam_idx"));
        r.addProperty("cam_spec", num(d, "cam_spec"));
        return r;
    }

    /** A viewer leaves its machine (viewer_out, or replaced by a newer auth key). */
    void leave(String authKey) {
        String daiNo = daiOfAuthKey.remove(authKey);
        if (daiNo == null) return;
        Dai dai = dai(daiNo);
        Integer uid = dai.viewers.remove(authKey);
        if (uid != null && authKey.equals(authKeyOfUser.get(uid))) authKeyOfUser.remove(uid);
        publishCounts(dai);
    }

    /** Drops the user's reservation wherever it is (also /reserve/cancel on the HTTP side). */
    public synchronized void cancel(int userId) {
        for (Dai dai : dais.values()) {
            if (dai.queue.removeIf(r -> r.userId == userId)) {
                publish("cg/dt/USER/" + userId + "/reserve_info", "", true);
                publishQueue(dai);
            }
        }
    }

    /** The turn holder's play on a machine is over: the next in the queue gets the turn. */
    public synchronized void endTurn(String daiNo) {
        Dai dai = dai(daiNo);
        if (dai.queue.isEmpty()) return;
        cancel(dai.queue.get(0).userId);
    }

    /** One play on a machine ended; a prize out starts the count again. */
    public synchronized void played(String daiNo, boolean prizeOut) {
        Dai dai = dai(daiNo);
        dai.playCount = prizeOut ? 0 : dai.playCount + 1;
        JsonObject d = new JsonObject();
        d.addProperty("count", dai.playCount);
        publish("cg/dt/" + daiNo + "/co/accumulated_play_count", envelope(d), true);
    }

    /** A machine's lock state (MQTTService.CoProcessMessage types); an empty type clears it. */
    public synchronized void processMessage(String daiNo, String type, String message, int serviceProductIdx) {
        String topic = "cg/dt/" + daiNo + "/co/process_message";
        if (type.isEmpty()) {
            publish(topic, "", true);
            return;
        }
        JsonObject d = new JsonObject();
        d.addProperty("type", type);
        d.addProperty("message", message);
        d.addProperty("service_product_idx", serviceProductIdx);
        publish(topic, envelope(d), true);
    }

    /** Tells each queued user its place (-1: your turn) and the machine its queue length. */
    void publishQueue(Dai dai) {
        for (int i = 0; i < dai.queue.size(); i++) {
            Reservation r = dai.queue.get(i);
            JsonObject d = status(200, "");
            d.addProperty("wait_num", i == 0 ? -1 : i);
            d.addProperty("service_code", str(r.service, "service_code"));
            d.addProperty("service_product_idx", num(r.service, "service_product_id"));
            d.addProperty("product_idx", num(r.service, "product_idx"));
            String display = str(r.service, "dai_display");
            d.addProperty("dai_info", display.isEmpty() ? dai.no : display);
            publish("cg/dt/USER/" + r.userId + "/reserve_info", envelope(d), true);
        }
        publishCounts(dai);
    }

    void publishCounts(Dai dai) {
        JsonObject viewers = new JsonObject();
        viewers.addProperty("num", dai.viewers.size());
        publish("cg/dt/" + dai.no + "/pprtc/user_num", envelope(viewers), true);
        JsonObject waiting = new JsonObject();
        waiting.addProperty("num", Math.max(0, dai.queue.size() - 1));
        publish("cg/dt/" + dai.no + "/info/reserve_num", envelope(waiting), true);
    }

    Reservation reservationOf(int userId) {
        for (Dai dai : dais.values())
            for (Reservation r : dai.queue)
                if (r.userId == userId) return r;
        return null;
    }

    Dai dai(String no) {
        return dais.computeIfAbsent(no, Dai::new);
    }

    int boundPort() {
        try {
            return broker.getPort();
        } catch (java.util.ConcurrentModificationException e) {
            return 0;
        }
    }

    int reserveLimit(JsonObject service) {
        return service.has("reserve_people_limit") ? num(service, "reserve_people_limit") : DEFAULT_RESERVE_LIMIT;
    }

    void reply(String topic, JsonObject d) {
        if (topic != null && !topic.isEmpty()) publish(topic, envelope(d), false);
    }

    void publish(String topic, String payload, boolean retained) {
        try {
            client.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, retained);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String envelope(JsonObject d) {
        JsonObject o = new JsonObject();
        o.addProperty("timesstamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date()));
        o.add("data", d);
        return o.toString();
    }

    static JsonObject status(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static int num(JsonObject o, String k) {
        try {
            return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
        } catch (Exception e) {
            return 0;
        }
    }
}

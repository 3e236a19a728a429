// Entry for the stand-ins: starts the game server (HTTP and MQTT sides) and the crane controller on 127.0.0.1 and points the app's hosts at them.
package standin;

import com.valnorex.rakuten.global.Constants;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Setting the hosts here is the project's setting: Constants.HOST and WEBVIEW_HOST go to the HTTP
 * stand-in, the BNID URLs to its sign-in paths, INFO_HOST to the MQTT broker.
 */
public final class StandIns {
    public static GameServer http;
    public static MqttServer mqtt;
    public static CraneController controller;

    /** Starts everything once, from stubs/standin/gameserver.json. */
    public static synchronized void start() throws Exception {
        start(GameServer.DATA_FILE);
    }

    public static synchronized void start(String dataFile) throws Exception {
        if (http != null) return;
        http = GameServer.start(dataFile);
        String base = http.baseUrl();
        Constants.HOST = base;
        Constants.WEBVIEW_HOST = base;
        Constants.BNID_URL_OAUTH_CALLBACK = base + GameServer.BNID_CALLBACK;
        Constants.BNID_URL_OAUTH = base + GameServer.BNID_AUTH + "?client_id=" + http.state.bnid_client.client_id
                + "&scope=GbGroupAll&prompt=login&redirect_uri="
                + URLEncoder.encode(Constants.BNID_URL_OAUTH_CALLBACK, StandardCharsets.UTF_8);
        Constants.BNID_API_OAUTH_TOKEN = base + GameServer.BNID_TOKEN;
        Constants.BNID_URL_MEMBER_DESCRIBE = base + GameServer.BNID_MEMBER;

        mqtt = MqttServer.start(http);
        http.mqtt = mqtt;
        Constants.INFO_HOST = mqtt.uri();

        // The controller sees the same account objects, so a play's price is taken from them.
        Map<Integer, CraneController.Account> accounts = new HashMap<>();
        for (GameServer.Account a : http.state.accounts) accounts.put(a.user_id, a);
        controller = new CraneController(accounts);
        controller.mqtt = mqtt;
        controller.services = spi -> {
            for (com.google.gson.JsonObject s : http.state.services)
                if (MqttServer.num(s, "service_product_id") == spi) return s;
            return null;
        };
        http.setController("127.0.0.1", controller.getPort());
    }

    public static synchronized void stop() throws Exception {
        if (http == null) return;
        controller.close();
        mqtt.close();
        http.stop();
        http = null;
        mqtt = null;
        controller = null;
    }
}

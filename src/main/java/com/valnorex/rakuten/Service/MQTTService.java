/*
 * An Android service keeps one Eclipse Paho MQTT client connected for the signed-in user and
 * trades JSON messages with a play and reservation backend. Requests such as issuing an auth key,
 * changing the camera or reserving first subscribe to a fresh random reply topic and then publish,
 * and messageArrived matches replies on that topic back to their handler. Incoming messages go to
 * one worker thread, where they are parsed, stored in fields that the public getters expose, and
 * announced through static listener interfaces. When a connect or publish fails,
 * procMQTTConnectLost renews the credentials over HTTP and reconnects, moving through immediate
 * retries, delayed retries and finally giving up.
 */
package com.valnorex.rakuten.Service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import com.valnorex.rakuten.JsonParse.IssueAuthMessage;
import com.valnorex.rakuten.JsonParse.ReservationInfoMessage;
import com.valnorex.rakuten.JsonParse.ResponseBase;
import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.global.Connects;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.utils.UtilLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MQTTService extends Service{
    /**
     * Set in onCreate, so other code can reach the running service without binding to it.
     */
    public static MQTTService instance = null;
    /**
     * Receives the result of auth-key issuing and of failed requests. On success responseCode is
     * the play_status, otherwise the server status. It is -1 when a subscribe or payload build
     * fails locally, and 500 when a reply cannot be parsed or the client cannot be built.
     */
    public interface MQTTMainInterface {
        void auth(int responseCode, String responseMessage);
    }

    /**
     * Listener for the play screen. Most methods are called from the message worker thread, and
     * procMQTTDisconnected from whichever thread ran procMQTTConnectLost, so UI work has to be
     * moved to the main thread by the implementation.
     */
    public interface MQTTPlayInterface {
        void onProcessMessage(String type, String message);
        void processCantPlayAnymore5S(String message);
        void changedCamera(int cameraIdx);
        void updateReservation();
        void changeReserveStatus();
        void procMQTTDisconnected();
        void showDailogReserveStockLimit();
        void notifyPlayChangeValues();
    }

    public interface MQTTBaseReservationCallback {
        void onReservation();
    }

    public interface MQTTBaseDisconnectedAlertCallback {
        void showDisconnectedAlert();
    }

    /**
     * Each listener is static, so there is one of each across service instances; each setter
     * replaces the previous one, and passing null clears it.
     */
    private static MQTTMainInterface mainInterface;
    private static MQTTPlayInterface playInterface;
    private static MQTTBaseReservationCallback baseReservationCallback;
    private static MQTTBaseDisconnectedAlertCallback baseDisconnectedAlertCallback;

    /**
     * onSubscribe runs right after the asynchronous subscribe request is sent, not when the broker
     * acknowledges it.
     */
    public interface SubscribeCallback {
        void onSubscribe();
        void onSubscribeError(String msg);
    }

    /**
     * Values of the type field in process_message payloads; NONE is used when the payload is empty
     * or its type is blank.
     */
    public interface CoProcessMessage {
        public static final String NONE = "NONE";
        public static final String ADMIN_MAINTENANCE_LOCK = "ADMIN_MAINTENANCE_LOCK";
        public static final String ADMIN_MAINTENANCE_UNLOCK = "ADMIN_MAINTENANCE_UNLOCK";
        public static final String ABNORMAL_END_LOCK = "ABNORMAL_END_LOCK";
        public static final String ABNORMAL_END_UNLOCK = "ABNORMAL_END_UNLOCK";
        public static final String CP_CHARGE_LOCK = "CP_CHARGE_LOCK";
        public static final String CP_CHARGE_UNLOCK = "CP_CHARGE_UNLOCK";
        public static final String STAFF_CALL_LOCK = "STAFF_CALL_LOCK";
        public static final String STAFF_CALL_UNLOCK = "STAFF_CALL_UNLOCK";
        public static final String PRIZEOUT_LOCK = "PRIZEOUT_LOCK";
        public static final String PRIZEOUT_LOCK_NO_STOCK_PO = "PRIZEOUT_LOCK_NO_STOCK_PO";
        public static final String PRIZEOUT_UNLOCK = "PRIZEOUT_UNLOCK";
    }

    /**
     * Topic templates: %s takes the current daiNo and %d the user id from prefs, e.g. SUB_USER_NUM
     * with daiNo A1 becomes cg/dt/A1/pprtc/user_num.
     */
    final String PUB_CAMERA_CHANGE = "cg/cmd/%s/pprtc/change_camera";
    final String PUB_VIEWER_OUT = "cg/cmd/%s/pprtc/viewer_out";
    final String PUB_ISSUE_AUTH_KEY = "cg/cmd/info/issue_auth_key";
    final String PUB_RESERVATION = "cg/cmd/info/reservation";

    final String SUB_RESERVE_INFO = "cg/dt/USER/%d/reserve_info";
    final String SUB_USER_NUM = "cg/dt/%s/pprtc/user_num";
    final String SUB_PROCESS_MESSAGE = "cg/dt/%s/co/process_message";
    final String SUB_PLAY_AVAILABLE = "cg/dt/USER/%d/play_available";
    final String SUB_DUPLICATE_LOGIN = "cg/cmd/USER/%d/duplicate_login";
    final String SUB_RESERVE_NUM = "cg/dt/%s/info/reserve_num";
    final String SUB_ACCUMULATED_PLAY_COUNT = "cg/dt/%s/co/accumulated_play_count";
    /**
     * Reply topics of the latest request of each kind, filled by getResponseTopic. A new request
     * overwrites them, so a late reply on an older topic matches none of them and is dropped in
     * messageArrived.
     */
    String SUB_RES_ISSUE_AUTH_KEY = "";
    String SUB_RES_CAMERA_CHANGE = "";
    String SUB_RES_RESERVATION = "";
    /**
     * Serialized auth-key request, kept in a field so the subscribe callback publishes the payload
     * built in pubIssueAuthKey.
     */
    String RES_ISSUE_AUTH_KEY_DATA = "";

    // Binder given to clients
    private final MyBinder binder = new MyBinder();

    // Globals
    Globals globals;

    // MQTT
    HandlerThread handlerThread = new HandlerThread("MyHandlerThread");
    /**
     * Single worker thread for incoming messages, so handlers run one at a time, in arrival order,
     * and off the Paho callback thread; handlerThread next to it carries delayed reconnects.
     */
    ExecutorService messageArrivedService = Executors.newSingleThreadExecutor();
    MqttAsyncClient mqttClient;
    /**
     * False from the start of each connectMQTT until connectComplete; the connect watchdog and the
     * disconnected alert loop read it.
     */
    boolean isMqttConnected = false;
    MemoryPersistence persistence = new MemoryPersistence();
    /**
     * Counts failed attempts since the last successful connect; it drives the retry ladder in
     * procMQTTConnectLost and is reset in connectComplete.
     */
    int reconnectCount = 0;

    //reservation
    public IssueAuthMessage.IssueAuthData issueAuthData;
    public ReservationInfoMessage.ReservationInfoData reservationInfoData;

    /**
     * watchPeople comes from user_num, waitingPeople from reserve_num and waitNum from
     * reserve_info, while waitingPeopleLimit comes from the auth-key reply.
     */
    int watchPeople = 0;
    int waitNum = 0;
    int waitingPeople = 0;
    int waitingPeopleLimit = 0;
    /**
     * Last waitNum announced through changeReserveStatus; comparing against it limits that call to
     * real changes.
     */
    int prevWaitNum = 0;
    public ServiceList serviceList;
    /**
     * Describe the session set up by the last 200 auth-key reply, and viewerOut clears them. An
     * empty daiNo keeps commonSubscribes off the per-session topics.
     */
    String daiNo = "";
    String serviceCode = "";
    int serviceProductIdx = 0;
    int productIdx = 0;
    
    /**
     * State of the last process_message. processServiceProductIdx is -1 until a
     * PRIZEOUT_LOCK_NO_STOCK_PO message supplies an index, and pubIssueAuthKey resets all three.
     */
    String processMessageType = "";
    String processMessage = "";
    int processServiceProductIdx = -1;
    int accumulatedPlayCount = 0;

    /**
     * Camera index confirmed by the last camera-change reply, where -1 means none; any
     * changeCamera call with another index publishes.
     */
    int cameraDirection = -1;
    int cameraSpec = -1;

    /**
     * Reservation held by the user, taken from reserve_info or the auth-key reply and cleared when
     * a reservation or reserve_info reply carries status 0.
     */
    String reservedDaiNoFull = "";
    String reservedServiceCode = "";
    /**
     * Message of the last reservation reply with status 6007, read through getReserveMessage.
     */
    String reserveMessage = "";
    int reservedServiceProductIdx = 0;
    int reservedProductIdx = 0;

    /**
     * Taken from po_auto_type and po_auto_count of a 200 auth-key reply.
     */
    int autoPOType = 0;
    int autoPOCount = 0;

    /**
     * Class used for the client Binder.
     */
    public class MyBinder extends Binder {
        /**
         * Returns the running service itself, so a bound client in the same process calls its
         * public methods directly.
         */
        public MQTTService getServiceInstance() {
            return MQTTService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read.
        return START_STICKY;
    }

    @Override
    public boolean stopService(Intent name) {
        // Leave the foreground state, detaching its notification from the service.
        stopForeground(STOP_FOREGROUND_DETACH);
        return true;
    }

    public void onCreate() {
        super.onCreate();
        // instance and handlerThread are set up before connectMQTT, because a failed connect goes
        // to procMQTTConnectLost, which needs the thread alive and uses its looper.
        instance = this;
        handlerThread.start();
        this.globals = Globals.getInstance(this.getApplicationContext());
        IntentFilter cancelReserve = new IntentFilter("cancel_reserve");
        // From Android 13 a runtime receiver must declare whether it is exported; NOT_EXPORTED
        // accepts cancel_reserve only from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(cancelReserveReceiver, cancelReserve, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(cancelReserveReceiver, cancelReserve);
        }
        connectMQTT();
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(cancelReserveReceiver);
        // Quitting handlerThread makes procMQTTConnectLost return once the thread has ended, so
        // pending watchdogs stop retrying. shutdown lets queued message handlers finish.
        handlerThread.quitSafely();
        messageArrivedService.shutdown();
        closeClient();
    }

    /** The reservation bar's Cancel (ReserveStatus) cancels the reservation held here. */
    private final BroadcastReceiver cancelReserveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread. reservation builds its request from serviceList, so
            // setServiceList must have been called first.
            reservation(2);
        }
    };

    /**
     * Interact with Services
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public static void setMQTTDisconnectedBaseAlertCallback(MQTTBaseDisconnectedAlertCallback callback) {
        MQTTService.baseDisconnectedAlertCallback = callback;
    }

    public static void setMQTTBaseReservationCallback(MQTTBaseReservationCallback callback) {
        MQTTService.baseReservationCallback = callback;
    }

    public static void setMQTTMainInterface(MQTTMainInterface interf) {
        MQTTService.mainInterface = interf;
    }

    public static void setMQTTPlayInterface(MQTTPlayInterface interf) {
        MQTTService.playInterface = interf;
    }

    public void setServiceList(ServiceList serviceList) {
        this.serviceList = serviceList;
    }
    
    private void commonSubscribes() {
        // Per-session topics need daiNo, so before a 200 auth-key reply only the per-user topics
        // below are subscribed; issueAuthKeyHandler calls this again once daiNo is set.
        if (this.daiNo != null && this.daiNo.length() > 0) {
            String userNumTopic = String.format(SUB_USER_NUM, this.daiNo);
            subscribe(userNumTopic, 1, null);

            String processMessageTopic = String.format(SUB_PROCESS_MESSAGE, this.daiNo);
            subscribe(processMessageTopic, 1, null);

            // duplicate_login is per user but sits in this block, so it is followed only while a
            // session exists, and viewerOut drops it with the others.
            String duplicateLoginTopic = String.format(SUB_DUPLICATE_LOGIN, globals.prefs.getUserId());
            subscribe(duplicateLoginTopic, 1, null);

            String reserveNumTopic = String.format(SUB_RESERVE_NUM, this.daiNo);
            subscribe(reserveNumTopic, 1, null);

            String accumulatedPlayCountTopic = String.format(SUB_ACCUMULATED_PLAY_COUNT, this.daiNo);
            subscribe(accumulatedPlayCountTopic, 1, null);
        }

        String reserveInfoTopic = String.format(SUB_RESERVE_INFO, globals.prefs.getUserId());
        subscribe(reserveInfoTopic, 1, null);

        String playAvailableTopic = String.format(SUB_PLAY_AVAILABLE, globals.prefs.getUserId());
        subscribe(playAvailableTopic, 1, null);
    }

    void subscribe(String topic, int qos, SubscribeCallback callback) {
        // Without a connected client the callback gets an error and nothing is sent; with a null
        // callback, failures are only printed.
        if (this.mqttClient == null || this.mqttClient.isConnected() == false) {
            if (callback != null)
                callback.onSubscribeError("MQTT not Connected");
            return;
        }
        try {
            // MqttAsyncClient.subscribe returns a token without waiting, so onSubscribe below
            // means the request was queued, not acknowledged.
            this.mqttClient.subscribe(topic, qos);
            if (callback != null)
                callback.onSubscribe();
        } catch (MqttException e) {
            printCatchError(e);

            if (callback != null)
                callback.onSubscribeError(e.getMessage());
        }
    }

    /**
     * Errors, including a missing client, are printed and swallowed; callers use it to drop a
     * topic after its reply.
     */
    void unsubscribe(String topic) {
        try {
            if (this.mqttClient != null) {
                this.mqttClient.unsubscribe(topic);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    void pubTopic(String topic,String content,int qos, Boolean retain){
        // A closed connection or a failed publish is treated as a lost session: procDidDisconnect
        // renews the credentials and reconnects, and the message is not resent.
        if(mqttClient.isConnected()){
            MqttMessage message = new MqttMessage(content.getBytes());
            message.setQos(qos);
            message.setRetained(retain);
            try {
                mqttClient.publish(topic, message);
            } catch (Exception e) {
                e.printStackTrace();
                procDidDisconnect();
            }
        }else{
            procDidDisconnect();
        }
    }

    /**
     * Renews the MQTT credentials over HTTP with user_id and user_key, then reconnects. Success
     * stores rand_str and access_token, which connectMQTT uses for the client id and the password.
     * A body that cannot be parsed goes to procMQTTConnectLost. A non-200 result, a failure or a
     * timeout only shows a toast and makes no further attempt.
     */
    public void procDidDisconnect() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", globals.prefs.getUserId()+"");
        params.put("user_key" , globals.prefs.getUserKey());
        URLs urls = URLs.MQTT_RENEW;
        UtilLog.info("URLs : " + urls.getValue() + ", params : " + params);
        globals.connects.getDataBackground(getApplicationContext(), urls, params, false, false, false, new Connects.HttpCallback() {
            @Override
            public void onHttpFinished(URLs urls, ResponseBase responseBase, String html) {
                if (responseBase.result == 200){
                    try {
                        JSONObject responseJson = new JSONObject(html);
                        // The data field is read as text and parsed as its own JSON object.
                        String dataStr = responseJson.getString("data");
                        JSONObject data = new JSONObject(dataStr);
                        globals.prefs.setJwtRandStr(data.getString("rand_str"));
                        globals.prefs.setJwtAccessToken(data.getString("access_token"));
                        connectMQTT();
                    } catch (Exception e) {
                        procMQTTConnectLost();
                        e.printStackTrace();
                    }
                } else {
                    globals.makeToastUIThread(getApplicationContext(),responseBase.message);
                }
            }

            @Override
            public void onHttpFailed(URLs urls, String method, String path, ResponseBase responseBase) {
                UtilLog.info("Failed");
                globals.makeToastUIThread(getApplicationContext(), MLString.localized("#error"));
            }

            @Override
            public void onHttpTimeout(URLs urls, String path) {
                UtilLog.info("Timeout");
                globals.makeToastUIThread(getApplicationContext(),MLString.localized("#error"));
            }
        });
    }
    
    /**
     * Shuts the current client down, connected or still connecting, and releases it, so that it
     * cannot stay connected or connect late beside a new one. An MqttException is only printed.
     */
    void closeClient() {
        try {
            if (this.mqttClient != null) {
                // Zero quiesce and disconnect timeouts with no DISCONNECT packet drop the
                // connection at once; the field keeps the closed client afterwards.
                this.mqttClient.disconnectForcibly(0, 0, false);
                this.mqttClient.close();
            }
        } catch (MqttException e) {
            printCatchError(e);
        }
    }

    /**
     * Graceful disconnect with no checks; it needs a non-null client.
     */
    void disConnectAction() {
        try {
            mqttClient.disconnect();
        } catch (MqttException e) {
            printCatchError(e);
        }
    }

    /**
     * Disconnects only an open connection and prints any error, including one from a null client.
     */
    public void disconnect() {
        try {
            if (this.mqttClient.isConnected()) {
                this.mqttClient.disconnect();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    void printCatchError(MqttException e) {
        new StringBuilder().append("reason ").append(e.getReasonCode());
        new StringBuilder().append("msg ").append(e.getMessage());
        new StringBuilder().append("loc ").append(e.getLocalizedMessage());
        new StringBuilder().append("cause ").append(e.getCause());
        new StringBuilder().append("excep ").append(e);
        e.printStackTrace();
    }
    
    /**
     * Local time in the default zone with milliseconds, used by newPayload as the timestamp of
     * each outgoing request.
     */
    String currentTime() {
        Date cal = new Date();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(cal);
    }
    
    MqttCallbackExtended mqttCallback() {
        return new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                // connectMQTT asks for a clean session, so a new connection holds no subscriptions
                // and they are renewed here; resetting reconnectCount ends the retry ladder.
                isMqttConnected = true;
                reconnectCount = 0;
                commonSubscribes();
            }

            @Override
            public void connectionLost(Throwable cause) {
                // Goes into the same retry ladder as a failed or timed-out connect.
                procMQTTConnectLost();
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                new StringBuilder().append("message: ").append(token.getMessageId());
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                // Handed to the worker so parsing and listener calls do not block Paho's callback
                // thread.
                messageArrivedService.execute(() -> {
                    new StringBuilder().append("::messageArrived:: topic - ").append(topic)
                            .append(" message - ").append(message.toString());
                    // Fixed topics are told apart by their last segment, e.g.
                    // cg/dt/A1/pprtc/user_num gives user_num. Reply topics end in a random number,
                    // so they reach default and are matched by the whole topic.
                    String path = getLastPathFromTopic(topic);
                    switch (path) {
                        case "reserve_info":
                            reserveInfoHandler(message);
                            break;
                        case "user_num":
                            userNumHandler(message);
                            break;
                        case "process_message":
                            processMessageHandler(message);
                            break;
                        case "play_available":
                            break;
                        case "duplicate_login":
                            duplicateLoginHandler(message);
                            break;
                        case "reserve_num":
                            reserveNumHandler(message);
                            break;
                        case "accumulated_play_count":
                            accumulatedPlayCountHandler(message);
                            break;
                        default:
                            if (topic.equals(SUB_RES_ISSUE_AUTH_KEY))
                                issueAuthKeyHandler(topic, message);
                            else if (topic.equals(SUB_RES_CAMERA_CHANGE))
                                cameraChangeHandler(topic, message);
                            else if (topic.equals(SUB_RES_RESERVATION))
                                reservationHandler(topic, message);
                            break;
                    }
                });
            }
        };
    }

    /**
     * Builds a one-off reply topic from the user id and an 8-digit number between 10000000 and
     * 99999999, e.g. cg/res/USER/42/51730964 for user 42.
     */
    private String getResponseTopic() {
        Random random = new Random();
        int randomInt = random.nextInt(90000000) + 10000000;
        return "cg/res/USER/" + globals.prefs.getUserId() + "/" + randomInt;
    }

    /**
     * Wraps request data with a timestamp and the topic the reply should go to; viewerOut passes
     * an empty topic because it waits for no reply. A JSONException becomes an unchecked
     * RuntimeException.
     */
    private JSONObject newPayload(String responseTopic, JSONObject data) {
        JSONObject jsonpayload = new JSONObject();
        try {
            jsonpayload.put("timestamp", currentTime());
            jsonpayload.put("response_topic", responseTopic);
            jsonpayload.put("data", data);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return jsonpayload;
    }
    
    /**
     * Handles the reply to pubIssueAuthKey. Status 200 adopts the session and reservation fields,
     * subscribes to the session topics and reports play_status; other statuses report status and
     * message. If Gson fails, the raw JSON is read again for status and message, and if that fails
     * too the main listener gets 500.
     */
    private void issueAuthKeyHandler(String topic, MqttMessage message) {
        try {
            Gson gson = new Gson();
            IssueAuthMessage res = gson.fromJson(message.toString(), IssueAuthMessage.class);
            this.issueAuthData = res.data;
            // Dropped before the status check, so each reply that Gson parses frees its one-off
            // topic.
            unsubscribe(topic);
            if (this.issueAuthData.status == 200) {
                // Reservation info result
                this.waitingPeopleLimit = this.issueAuthData.reserve_people_limit;
                this.reservedServiceCode = this.issueAuthData.reserved_service_code;
                this.reservedServiceProductIdx = this.issueAuthData.reserved_service_product_idx;
                this.reservedProductIdx = this.issueAuthData.reserved_product_idx;
                
                this.serviceCode = this.issueAuthData.service_code;
                this.serviceProductIdx = this.issueAuthData.service_product_idx;
                this.productIdx = this.issueAuthData.product_idx;
                this.daiNo = this.issueAuthData.dai_no;
                this.autoPOCount = this.issueAuthData.po_auto_count;
                this.autoPOType = this.issueAuthData.po_auto_type;

                // Reset so that changeCamera publishes for the new session even when it asks for
                // the camera used before.
                this.cameraDirection = -1;
                // daiNo has just been set, so the per-session topics are subscribed now.
                commonSubscribes();
                mainInterface.auth(issueAuthData.play_status, "");
            } else {
                // Issue key fail
                if (mainInterface != null) {
                    mainInterface.auth(issueAuthData.status, issueAuthData.message);
                }
            }
        } catch (Exception ex) {
            try {
                JSONObject jsonObject = new JSONObject(message.toString());
                JSONObject data = jsonObject.getJSONObject("data");
                int status = data.getInt("status");
                String statusMessage = data.getString("message");

                if (mainInterface != null) {
                    mainInterface.auth(status, statusMessage);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mainInterface != null) {
                    mainInterface.auth(500, "");
                }
            }

            ex.printStackTrace();
        }
    }

    /**
     * Handles the reply to reservation. An empty payload counts as status 0, and a payload that
     * cannot be parsed is ignored and keeps its topic. Status 200 changes nothing here; 6007 keeps
     * the message and asks the play screen for its stock-limit dialog; 0 clears the held
     * reservation.
     */
    private void reservationHandler(String topic, MqttMessage message) {
        int status = 0;
        String msg = "";
        if (!message.toString().isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(message.toString());
                JSONObject data = jsonObject.getJSONObject("data");
                status = data.getInt("status");
                msg = data.getString("message");
                unsubscribe(topic);    
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        if (status != 200) {
            if (status == 6007) {
                reserveMessage = msg;
                if (playInterface != null) {
                    playInterface.showDailogReserveStockLimit();
                }
            } else if (status == 0) {
                this.reservedServiceCode = "";
                this.reservedDaiNoFull = "";
                this.reservedServiceProductIdx = 0;
                this.reservedProductIdx = 0;
                this.waitNum = 0;
                // Listeners hear only real changes: with prevWaitNum 3, clearing sets waitNum 0,
                // fires both callbacks and records 0, while a second clear finds them equal and
                // fires nothing.
                if (prevWaitNum != waitNum) {
                    if (playInterface != null) {
                        playInterface.changeReserveStatus();
                        playInterface.updateReservation();
                    }
                    prevWaitNum = waitNum;
                }
            }
        }
    }
    
    /**
     * Handles reserve_info. Status 200 reads the full reply with Gson into the reserved fields and
     * always calls updateReservation, and status 0, which an empty payload also counts as, clears
     * them. Other statuses change nothing but still notify both listeners; only a parse error
     * returns early.
     */
    private void reserveInfoHandler(MqttMessage message) {
        int status = 0;
        if (!message.toString().isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(message.toString());
                JSONObject data = jsonObject.getJSONObject("data");
                status = data.getInt("status");
                data.getString("message");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        
        if (status == 200) {
            // Reservation info result
            Gson gson = new Gson();
            ReservationInfoMessage resPlayStatus = gson.fromJson(message.toString(), ReservationInfoMessage.class);
            this.reservationInfoData = resPlayStatus.data;
            this.waitNum = this.reservationInfoData.wait_num;
            this.reservedServiceCode = this.reservationInfoData.service_code;
            this.reservedServiceProductIdx = this.reservationInfoData.service_product_idx;
            this.reservedProductIdx = this.reservationInfoData.product_idx;
            this.reservedDaiNoFull = this.reservationInfoData.dai_info;
            if (playInterface != null) {
                playInterface.updateReservation();
            }
            // changeReserveStatus fires only when the wait count moved, e.g. from 5 to 4, after
            // which 4 is remembered.
            if (prevWaitNum != waitNum) {
                if (playInterface != null) {
                    playInterface.changeReserveStatus();
                }
                prevWaitNum = waitNum;
            }
        } else if (status == 0){
            this.reservedDaiNoFull = "";
            this.reservedServiceCode = "";
            this.reservedServiceProductIdx = 0;
            this.reservedProductIdx = 0;
            this.waitNum = 0;
            if (prevWaitNum != waitNum) {
                if (playInterface != null) {
                    playInterface.changeReserveStatus();
                    playInterface.updateReservation();
                }
                prevWaitNum = waitNum;
            }
        }
        
        if (baseReservationCallback != null)
            baseReservationCallback.onReservation();

        if (playInterface != null) {
            playInterface.notifyPlayChangeValues();
        }
    }
    
    /**
     * Stores data.num from user_num; an empty payload or a parse error leaves the count unchanged.
     */
    private void userNumHandler(MqttMessage message) {
        if (!message.toString().isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(message.toString());
                JSONObject data = jsonObject.getJSONObject("data");
                this.watchPeople = data.getInt("num");

                if (playInterface != null) {
                    playInterface.notifyPlayChangeValues();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Handles process_message. An empty payload resets the state to NONE and notifies. Otherwise
     * type, message and, for PRIZEOUT_LOCK_NO_STOCK_PO only, service_product_idx are stored; other
     * types leave the earlier index in place.
     */
    private void processMessageHandler(MqttMessage message){
        if(message.toString().isEmpty()){
            this.processMessageType = CoProcessMessage.NONE;
            this.processMessage = "";
            this.processServiceProductIdx = -1;
            if (playInterface != null)
                playInterface.onProcessMessage(this.processMessageType, this.processMessage);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(message.toString());
            JSONObject data = jsonObject.getJSONObject("data");
            this.processMessageType = data.getString("type");
            if(this.processMessageType.isEmpty()) {
                this.processMessageType = CoProcessMessage.NONE;
            }
            this.processMessage = data.getString("message");
            if (this.processMessageType.equals(CoProcessMessage.PRIZEOUT_LOCK_NO_STOCK_PO)) {
                this.processServiceProductIdx = data.getInt("service_product_idx");
            }
            if (this.playInterface != null) {
                // The state is stored in either case, but the play screen is not told when waitNum
                // is -1 while the user holds a reservation for this session's service and product.
                if (this.waitNum != -1 || !this.isReservedCurrentDai())
                    this.playInterface.onProcessMessage(this.processMessageType, this.processMessage);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Handles the reply to changeCamera. cameraDirection changes only here, once the server
     * confirms, and the topic is dropped after notifying; a parse error keeps it.
     */
    private void cameraChangeHandler(String topic, MqttMessage message){
        if(message.toString().isEmpty()){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(message.toString());
            JSONObject data = jsonObject.getJSONObject("data");
            this.cameraDirection = data.getInt("cam_idx");
            if (this.playInterface != null) {
                this.playInterface.changedCamera(this.cameraDirection);
            }
            unsubscribe(topic);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Tells the play screen to stop only when the notice names this session's auth key, so notices
     * about other sessions are ignored.
     */
    private void duplicateLoginHandler(MqttMessage message){
        if(message.toString().isEmpty()){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(message.toString());
            JSONObject data = jsonObject.getJSONObject("data");
            String authKey = data.getString("auth_key");
            String msgStr = data.getString("message");
            new StringBuilder().append("duplicateLoginTopic authKey:").append(authKey).append(" msg:").append(msgStr).append(" issueAuthData.auth_key:").append(issueAuthData.auth_key);

            if (this.issueAuthData != null && authKey.equals(this.issueAuthData.auth_key)) {
                if (this.playInterface != null) {
                    playInterface.processCantPlayAnymore5S(msgStr);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores data.num from reserve_num as waitingPeople and notifies; an empty payload is ignored.
     */
    private void reserveNumHandler(MqttMessage message){
        if(message.toString().isEmpty()){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(message.toString());
            JSONObject data = jsonObject.getJSONObject("data");
            waitingPeople = data.getInt("num");

            if (playInterface != null) {
                playInterface.notifyPlayChangeValues();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores data.count as accumulatedPlayCount and notifies; an empty payload is ignored.
     */
    private void accumulatedPlayCountHandler(MqttMessage message){
        if(message.toString().isEmpty()){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(message.toString());
            JSONObject data = jsonObject.getJSONObject("data");
            accumulatedPlayCount = data.getInt("count");
            if (playInterface != null) {
                playInterface.notifyPlayChangeValues();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * String.split drops trailing empty segments, so a topic ending in a slash yields the segment
     * before it, and a topic without slashes returns itself.
     */
    private String getLastPathFromTopic(String topic) {
        String[] paths = topic.split("/");
        return paths[paths.length - 1];
    }

    /**
     * Replaces any earlier client with a new one for Constants.INFO_HOST. The client id joins the
     * user id with the stored rand_str, and the password is the stored access token;
     * procDidDisconnect refreshes both. Any exception while building or starting the connection
     * reports 500 and enters the retry ladder.
     */
    public void connectMQTT() {
        try {
            String clientId = "user_" + globals.prefs.getUserId()
                    + "_aos_" + globals.prefs.getJwtRandStr();


            closeClient();
            mqttClient = new MqttAsyncClient(Constants.INFO_HOST, clientId, persistence);
            // Captured locally so the watchdog below can tell whether it still belongs to the
            // current client.
            MqttAsyncClient client = mqttClient;
            
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(globals.prefs.getUserId()+"");
            options.setPassword(globals.prefs.getJwtAccessToken().toCharArray());
            new StringBuilder().append("Try Connect MQTT Pass:").append((Object) Globals.getInstance(getApplicationContext()).prefs.getJwtAccessToken().toCharArray());
            // With a clean session the broker keeps no subscriptions across connections, which is
            // why connectComplete subscribes again.
            options.setCleanSession(true);
            // Ten seconds, the same as the watchdog delay below.
            options.setConnectionTimeout(10);
            // Set before connect, so no connectComplete or early message arrives without a
            // handler.
            mqttClient.setCallback(mqttCallback());
            
            isMqttConnected = false;
            mqttClient.connect(options);

            // The connect is asynchronous, so this is a watchdog as long as the connect timeout. If
            // connectComplete has not set isMqttConnected by then, the attempt counts as lost and
            // enters the retry ladder in procMQTTConnectLost. A watchdog whose client has since been
            // replaced does nothing, since the newer attempt has its own.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (client == mqttClient && isMqttConnected == false) {
                    procMQTTConnectLost();
                }
            }, 10000);
            
        } catch (Exception e) {
            if (mainInterface != null) {
                mainInterface.auth(500, "");
            }
            procMQTTConnectLost();
            e.printStackTrace();
        }
    }

    /**
     * Method to change camera
     */
    public void changeCamera(int cameraDirection) {
        if (this.cameraDirection == cameraDirection) {
            // no change
            return;
        }
        SUB_RES_CAMERA_CHANGE = getResponseTopic();
        JSONObject payloadData;
        try {
            payloadData = new JSONObject();
            payloadData.put("auth_key", issueAuthData.auth_key);
            payloadData.put("cam_idx", cameraDirection);
            payloadData.put("cam_spec", 0);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        JSONObject payload = newPayload(SUB_RES_CAMERA_CHANGE, payloadData);

        subscribe(SUB_RES_CAMERA_CHANGE, 1, new SubscribeCallback() {
            @Override
            public void onSubscribe() {
                // daiNo is read when this callback runs, right after the subscribe request is
                // queued.
                pubTopic(String.format(PUB_CAMERA_CHANGE, daiNo), payload.toString(), 1, false);
            }

            @Override
            public void onSubscribeError(String msg) {
                if (mainInterface != null) {
                    mainInterface.auth(-1, msg);
                }
            }
        });
    }

    public void showPlayView() {
        if (playInterface != null)
            playInterface.updateReservation();
    }

    /**
     * Leaves the current session: it sends viewer_out with the auth key and user id and clears the
     * session fields. No reply is expected, so the payload names no reply topic.
     */
    public void viewerOut() {
        JSONObject payloadData;
        try {
            payloadData = new JSONObject();
            payloadData.put("auth_key", issueAuthData.auth_key);
            payloadData.put("idx", globals.prefs.getUserId());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        JSONObject payload = newPayload("", payloadData);

        // Per-session topics are dropped only after pubIssueAuthKey has set a reply topic; the
        // per-user reserve_info and play_available subscriptions stay.
        if (SUB_RES_ISSUE_AUTH_KEY != "") {
            String userNumTopic = String.format(SUB_USER_NUM, this.daiNo);
            unsubscribe(userNumTopic);

            String processMessageTopic = String.format(SUB_PROCESS_MESSAGE, this.daiNo);
            unsubscribe(processMessageTopic);

            String duplicateLoginTopic = String.format(SUB_DUPLICATE_LOGIN, globals.prefs.getUserId());
            unsubscribe(duplicateLoginTopic);

            String reserveNumTopic = String.format(SUB_RESERVE_NUM, this.daiNo);
            unsubscribe(reserveNumTopic);

            String accumulatedPlayCountTopic = String.format(SUB_ACCUMULATED_PLAY_COUNT, this.daiNo);
            unsubscribe(accumulatedPlayCountTopic);
        }
        // Published before daiNo is cleared, because the topic is built from it.
        pubTopic(String.format(PUB_VIEWER_OUT, daiNo), payload.toString(), 1, false);
        
        this.daiNo = "";
        this.serviceCode = "";
        this.serviceProductIdx = 0;
        this.productIdx = 0;
    }

    /**
     * Sends a reservation request of the given type for the service in serviceList; the cancel
     * broadcast uses type 2. The random reply topic holds no format specifiers, so String.format
     * returns it unchanged and the payload names SUB_RES_RESERVATION.
     */
    public void reservation(int reservationType) {
        SUB_RES_RESERVATION = getResponseTopic();
        JSONObject payloadData;
        try {
            payloadData = new JSONObject();
            payloadData.put("reservation_type", reservationType);
            payloadData.put("dai_no", serviceList.dai_no);
            payloadData.put("service_code", serviceList.service_code);
            payloadData.put("service_product_idx", serviceList.service_product_id);
            payloadData.put("product_idx", serviceList.product_idx);
            payloadData.put("token", globals.prefs.getJwtAccessToken());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        JSONObject payload = newPayload(String.format(SUB_RES_RESERVATION, globals.prefs.getUserId()), payloadData);

        subscribe(SUB_RES_RESERVATION, 1, new SubscribeCallback() {
            @Override
            public void onSubscribe() {
                pubTopic(PUB_RESERVATION,payload.toString(),1,false);
            }

            @Override
            public void onSubscribeError(String msg) {
                if (mainInterface != null) {
                    mainInterface.auth(-1, msg);
                }
            }
        });
    }

    /**
     * Starts a play session: it clears the old auth key, builds the request from serviceList and
     * the token, resets the process-message state, then subscribes to a fresh reply topic and
     * publishes once that is queued. A JSON build failure reports -1; without a client nothing
     * happens.
     */
    public void pubIssueAuthKey() {
        if (this.mqttClient == null) {
            return;
        }

        if (this.issueAuthData != null) {
            // Cleared so the previous session's key no longer matches duplicate_login notices.
            this.issueAuthData.auth_key = "";
        }
        SUB_RES_ISSUE_AUTH_KEY = getResponseTopic();
        JSONObject payloadData;
        try {
            payloadData = new JSONObject();
            payloadData.put("token", globals.prefs.getJwtAccessToken());
            payloadData.put("service_code", serviceList.service_code);
            payloadData.put("service_product_idx", serviceList.service_product_id);
            payloadData.put("product_idx", serviceList.product_idx);
        } catch (JSONException e) {
            if (this.mainInterface != null) {
                this.mainInterface.auth(-1, "");
            }
            return;
        }
        JSONObject payload = newPayload(SUB_RES_ISSUE_AUTH_KEY, payloadData);
        RES_ISSUE_AUTH_KEY_DATA = payload.toString();

        // Reset so a lock from the previous session does not carry into the new one.
        this.processMessageType = CoProcessMessage.NONE;
        this.processMessage = "";
        this.processServiceProductIdx = -1;
        subscribe(SUB_RES_ISSUE_AUTH_KEY, 1, new SubscribeCallback() {
            @Override
            public void onSubscribe() {
                pubTopic(PUB_ISSUE_AUTH_KEY, RES_ISSUE_AUTH_KEY_DATA, 1, false);
            }

            @Override
            public void onSubscribeError(String msg) {
                if (mainInterface != null) {
                    mainInterface.auth(-1, msg);
                }
            }
        });
    }

    public boolean isMQTTClientConnected() {
        return mqttClient.isConnected();
    }

    /**
     * Stays true after closeClient, because the field is not cleared.
     */
    public boolean isMQTTClientCreated() {
        return (mqttClient != null);
    }

    /**
     * A reservation counts only with a non-empty service code and a nonzero waitNum.
     */
    public boolean isReserved() {
        return (this.reservedServiceCode != null && !this.reservedServiceCode.equals("") && this.waitNum != 0);
    }
    
    /**
     * Narrows isReserved to the current session's service code and product index; the service
     * product index is not compared.
     */
    public boolean isReservedCurrentDai() {
        return (this.reservedServiceCode != null && !this.reservedServiceCode.equals("")
                && this.reservedServiceCode.equals(this.serviceCode)
                && this.reservedProductIdx == this.productIdx && this.waitNum != 0);
    }

    /**
     * Retry ladder counted by reconnectCount: attempts 1 to 3 renew at once, 4 to 10 renew after
     * 8.6 seconds on handlerThread, and from 11 on only procMQTTDisconnected is called. The fifth
     * attempt also starts the repeating disconnected alert on the main thread.
     */
    public void procMQTTConnectLost() {
        // Once onDestroy has quit handlerThread the service makes no further attempt.
        if (!handlerThread.isAlive()) {
            return;
        }
        reconnectCount++;

        if (reconnectCount == 5) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    startDisconnectedAlertTask();
                }
            });
        }

        if (reconnectCount > 10) {
            if (playInterface != null)
                playInterface.procMQTTDisconnected();
        } else if (reconnectCount > 3) {
            new Handler(handlerThread.getLooper()).postDelayed(() -> procDidDisconnect(), 8600);
        } else {
            procDidDisconnect();
        }
    }

    /**
     * Shows the disconnected alert at once and again every 10 seconds until isMqttConnected is
     * true; the tick that finds the connection back still shows it once. The no-argument Handler
     * takes the main looper, because this runs from a main-thread post.
     */
    private void startDisconnectedAlertTask() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (baseDisconnectedAlertCallback != null) {
                    baseDisconnectedAlertCallback.showDisconnectedAlert();
                }
                if (isMqttConnected == true) {
                    handler.removeCallbacks(this);
                } else {
                    handler.postDelayed(this, 10000);
                }
            }
        }, 0);
    }

    /**
     * True only while the last process_message type is STAFF_CALL_LOCK.
     */
    public boolean isSTAFF_CALL_LOCK() {
        return this.processMessageType.equals(CoProcessMessage.STAFF_CALL_LOCK) == true;
    }

    /**
     * Compares the session's service product index with the one from the last
     * PRIZEOUT_LOCK_NO_STOCK_PO message, which is -1 after a reset.
     */
    public boolean isNoStockPoCurrentDai() {
        return this.serviceProductIdx == this.processServiceProductIdx;
    }

    public int getProductIdx() {
        return this.productIdx;
    }

    public String getServiceCode() {
        return this.serviceCode;
    }

    /**
     * Last wait count already announced to the play listener.
     */
    public int getPrevWaitNum() {
        return this.prevWaitNum;
    }

    public int getServiceProductIdx() {
        return this.serviceProductIdx;
    }

    public int getAccumulatedPlayCount() {
        return this.accumulatedPlayCount;
    }
    
    public int getWaitNum() {
        return this.waitNum;
    }
    
    public String getReservedServiceCode() {
        return this.reservedServiceCode;
    }
    
    public int getReservedServiceProductIdx() {
        return this.reservedServiceProductIdx;
    }
    
    public int getReservedProductIdx() {
        return this.reservedProductIdx;
    }

    public String getReservedDaiNoFull() {
        return this.reservedDaiNoFull;
    }

    public String getProcessMessage() {
        return this.processMessage;
    }

    public String getReserveMessage() {
        return this.reserveMessage;
    }

    public int getWatchPeople() {
        return this.watchPeople;
    }

    public int getWaitingPeople() {
        return this.waitingPeople;
    }

    public int getWaitingPeopleLimit() {
        return this.waitingPeopleLimit;
    }

    public int getAutoPOType() {
        return this.autoPOType;
    }

    public int getAutoPOCount() {
        return this.autoPOCount;
    }
}

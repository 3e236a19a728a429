/*
 * Runs an Android service that owns the socket link to a machine controller and turns its numeric
 * messages into callbacks for whichever screen is registered. Shared state lives in static fields:
 * a SocketControlProperty holding session limits, counters and flags, plus one connect interface
 * and one receive interface. The call order matters: setBundleData supplies the service list and
 * machine info, then onStartCommand creates the listeners and checks the controller endpoint, then
 * initSocketHelper gives SocketHelper the listeners and address and connects. A successful connect
 * sends an auth request. Every incoming message then passes through onReceived, which updates
 * property and the timers and forwards the message. stopService closes the socket and resets the
 * shared state.
 */
package com.valnorex.rakuten.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.valnorex.rakuten.JsonParse.MachineInfo;
import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.component.GameAlert;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.helper.GameHelper;
import com.valnorex.rakuten.helper.SocketHelper;
import com.valnorex.rakuten.utils.UtilLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketNetworkService extends Service {

    /**
     * Assigned in onCreate so other code can reach the running service without binding; it holds
     * the most recently created instance.
     */
    public static SocketNetworkService instance;

    public static final int SERVICE_INTENT_UNIQUE_CODE = 99887766;

    /**
     * Only one receiver is held at a time, and registering another replaces it. Every dispatch in
     * onReceived checks it for null, so messages that arrive with no receiver only change the
     * stored state.
     */
    private static SocketReceiverInterface receiveInterface;
    /**
     * Calls update() as soon as a receiver is registered, so a newly shown screen can refresh from
     * the current state without waiting for the next message. Passing null unregisters.
     */
    public static void setSocketReceiverInterface(SocketReceiverInterface SocketReceiverInterface) {
        receiveInterface = SocketReceiverInterface;

        if (receiveInterface != null) receiveInterface.update();
    }

    /**
     * Gets connection events from the listener built in createSocketConnectListener; while it is
     * null those events are dropped.
     */
    private static SocketConnectInterface connectInterface;
    public static void setSocketConnectInterface(SocketConnectInterface SocketConnectInterface) {
        connectInterface = SocketConnectInterface;
    }

    /**
     * Static and shared by every user of the service. clearSocketParam swaps in a fresh instance,
     * so callers should read SocketNetworkService.property each time rather than keep an old
     * reference.
     */
    public static SocketControlProperty property = new SocketControlProperty();
    /**
     * Holds limits loaded from the auth config plus counters and flags updated by onReceived.
     * Every int starts at 0 and every boolean at false until setAuthMessageConfig or a payment
     * message fills them.
     */
    public static class SocketControlProperty {
        public int priority_time_limit;
        public int continue_count_limit;
        public int continue_playcount;
        public int total_playcount;
        public int totalplay_count_limit;
        public int play_time_limit;
        public int resume_time_limit;
        public int continue_charge_time_limit;
        public int watch_people_limit;
        /**
         * Set from the message of a 510 or 511 session message, together with continueTimerValue.
         */
        public int limit;
        /**
         * Set to the value of every game-session message (type 11) before its switch runs,
         * including values that have no handler.
         */
        public int g_status;
        /**
         * Set to true by 510 and 511 session messages; within this class it returns to false only
         * when clearSocketParam replaces property.
         */
        public boolean isMyResume = false;
        /**
         * Set by a 511 session message and cleared by every payment message (type 13).
         */
        public boolean is_abnormalEnd = false;
        public int reserve_people_limit;
        public int continue_time_limit;
        public int po_auto_type;
        public int po_auto_count;
        public int po_continue_type;
        public boolean is_topCamera = false;
        public int accumulated_play_count;

        public ServiceList serviceList;
        public MachineInfo machineInfo;

        public int support_count;
        public int request_support;

        /**
         * Strips "dai_" from machineInfo.no and appends serviceList.dai_display. For example, no
         * "dai_12" with display "A" gives "12A". Both objects must already be set or this throws
         * NullPointerException.
         */
        public String getDaiNumber() {
            return String.format("%s%s", machineInfo.no.replace("dai_", ""), serviceList.dai_display);
        }


        /**
         * Returns true once either counter reaches its limit, because the comparison is >=. For
         * example, continue_playcount 3 with continue_count_limit 3 gives true. On a fresh
         * property every value is 0, so this returns true until nonzero limits are loaded.
         */
        public boolean isPlayLimit() {
            boolean continueLimitReached = false;
            boolean totalLimitReached = false;
            continueLimitReached = (continue_playcount >= continue_count_limit);
            totalLimitReached = (total_playcount >= totalplay_count_limit);
            return continueLimitReached || totalLimitReached;
        }

        /**
         * Parses the auth config JSON. Each required key is read with getInt, which throws
         * JSONException if the key is missing or not numeric. The catch only prints the error, so
         * fields read before the failing key keep their new values and later fields keep their old
         * ones. The po_* keys and top_camera are optional and become 0 or false when they are
         * absent or JSON null.
         */
        public void setAuthMessageConfig(String value) {
            try{
                JSONObject config = new JSONObject(value);
                priority_time_limit = config.getInt("priority_time_limit");
                continue_count_limit = config.getInt("continue_count_limit");
                totalplay_count_limit = config.getInt("totalplay_count_limit");
                play_time_limit = config.getInt("play_time_limit");
                resume_time_limit = config.getInt("resume_time_limit");
                continue_charge_time_limit = config.getInt("continue_charge_time_limit");
                watch_people_limit = config.getInt("watch_people_limit");
                reserve_people_limit = config.getInt("reserve_people_limit");
                continue_time_limit = config.getInt("continue_time_limit");

                support_count = config.getInt("support_count");
                request_support = config.getInt("request_support");
                po_auto_type = config.isNull("po_auto_type") ? 0 : config.getInt("po_auto_type");
                po_auto_count = config.isNull("po_auto_count") ? 0 : config.getInt("po_auto_count");
                po_continue_type = config.isNull("po_continue_type") ? 0 : config.getInt("po_continue_type");

                // When po_auto_type is absent, po_auto_count is forced to 0 even if the config
                // supplied a count, so a count never applies without a type.
                if(config.isNull("po_auto_type")) {
                    po_auto_type = 0;
                    po_auto_count = 0;
                }

                is_topCamera = config.isNull("top_camera") ? false : config.getBoolean("top_camera");

            } catch(JSONException e) {
                e.printStackTrace();
            }
        }

        public void setAccumulatedPlayCount(int count) {
            accumulated_play_count = count;
        }

        public void setServiceList(ServiceList service_list) {
            serviceList = service_list;
        }

        public void setMachineInfo(MachineInfo machine_info) {
            machineInfo = machine_info;
        }

        public void setPOAutoType(int value) {
            po_auto_type = value;
        }
        public void setPOAutoCount(int value) {
            po_auto_count = value;
        }
    }
    /**
     * Must run before onStartCommand and initSocketHelper, which read machineInfo for the
     * controller address. It must also run before a connect succeeds, because that step reads
     * serviceList.service_product_id.
     */
    public static void setBundleData(ServiceList service_list, MachineInfo machine_info, boolean is_resume) {
        property.setServiceList(service_list);
        property.setMachineInfo(machine_info);
    }

    /**
     * Empties the SocketHelper queue strings, which the getters below then report as 0. It also
     * replaces property with a new instance, which drops the limits, counters, service list and
     * machine info, so setBundleData must run again before any reconnect.
     */
    public void clearSocketParam() {
        if (socketHelper != null) {
            socketHelper.isOnCraning = false;
            socketHelper.viewing_people = "";
            socketHelper.wait_number = "";
            socketHelper.wait_people = "";
        }
        if (property != null) property = new SocketControlProperty();
    }


    private SocketHelper socketHelper;
    private SocketHelper.SocketConnectListener connectListener = null;
    private SocketHelper.SocketReceiveListener receiveListener = null;

    /**
     * Start value for the countdown, taken from the latest relevant message: the number in a 510
     * or 511 session message, resume_time_limit on a 410 lock, or continue_charge_time_limit on a
     * 400 lock.
     */
    public int continueTimerValue = 0;
    /**
     * Parsed from the message of a 512 session message.
     */
    public int playingRemainingTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // The game-running flag set here is cleared again by stopService or onDestroy.
        instance = this;
        GameHelper.getInstance().setGameRunning(true);
    }

    /**
     * Built once in onStartCommand. On connect success it sends an auth request before notifying
     * connectInterface, so the reply arrives later as a type 5 message that is routed to auth().
     * This step needs property.serviceList to be set.
     */
    private SocketHelper.SocketConnectListener createSocketConnectListener() {
        return new SocketHelper.SocketConnectListener() {
            @Override
            public void onSocketConnectSuccess() {
                socketHelper.requestAuth(SocketNetworkService.property.serviceList.service_product_id);
                if (connectInterface != null) connectInterface.onSocketConnectSuccess();
            }

            @Override
            public void onSocketCutConnect() {
                if (connectInterface != null) connectInterface.onSocketCutConnect();
            }

            @Override
            public void onSocketNoConnect() {
                if (connectInterface != null) connectInterface.onSocketNoConnect();
            }
        };
    }


    /**
     * Dispatches first on msgType and then on value. Updates to property and the timers happen
     * even when no receiver is registered, while forwarding happens only when one is. Values not
     * listed in a switch are otherwise ignored, but update() still runs at the end.
     */
    private SocketHelper.SocketReceiveListener createSocketReceiveListener() {
        return new SocketHelper.SocketReceiveListener() {
            @Override
            public void onReceived(int msgType, int value, Bundle data) {
                String message = "";
                // message stays an empty string when data is null.
                if (data != null) message = data.getString("message");
                String.format("Armiwa GAME msgTyp: %s, value: %d", SocketHelper.MESSAGE_TYPE_ID_NAME[msgType], value);

                if(5 == msgType) {
                    // auth
                    if (receiveInterface != null) receiveInterface.auth(value, message);
                }else if (11 == msgType) {
                    // game session
                    property.g_status = value;
                    switch (value) {
                        case 100:
                            // camera changed
                            if (receiveInterface != null) receiveInterface.sessionCameraChange(data);
                            break;
                        case 301:
                            // viewing people
                            if (receiveInterface != null) receiveInterface.sessionViewingPeople(data);
                            break;

                        // There is no break here, so a 511 marks the abnormal end and then runs
                        // the 510 handling as well. For example, 511 with message "30" sets
                        // is_abnormalEnd and isMyResume, and sets both continueTimerValue and
                        // limit to 30.
                        case 511:
                            // game session abnormal end, then continue like 510
                            property.is_abnormalEnd = true;
                        case 510:
                            // remaining continue time
                            property.isMyResume = true;
                            // The message must be a decimal integer, because parseInt throws
                            // NumberFormatException otherwise and nothing here catches it. An
                            // empty message still sets the flags but skips the timer and the
                            // callback.
                            if (message.length() > 0) {
                                continueTimerValue = Integer.parseInt(message);
                                property.limit = Integer.parseInt(message);
                                if (receiveInterface != null)
                                    receiveInterface.sessionRemainingTime(data);
                            }
                            break;

                        case 512:
                            // remaining time in current session
                            if (message != null && message.length() > 0) {
                                playingRemainingTime = Integer.parseInt(message);
                                if (receiveInterface != null)
                                    receiveInterface.sessionPlayingRemainingTime(data);
                            }
                            break;


                        case 401:
                            // user in use
                            if (receiveInterface != null) receiveInterface.sessionGamerInUse(data);
                            break;

                        default:
                            break;
                    }
                } else if (2 == msgType) {
                    // resume / lock status
                    switch (value) {
                        // Lock and unlock values come in pairs (410/411, 420/421, 400/401,
                        // 5000/5001). Only the lock side of 410 and of 400 resets
                        // continueTimerValue, each to its configured limit.
                        case 410:
                            continueTimerValue = property.resume_time_limit;
                            if (receiveInterface != null) receiveInterface.processAbnormalEndLock(data);
                            break;
                        case 411:
                            if (receiveInterface != null) receiveInterface.processAbnormalEndUnLock(data);
                            break;

                        case 420:
                            // The staff-call flag on the GameAlert singleton is updated before the
                            // receiver is called, so it already holds the new state when the
                            // receiver runs.
                            GameAlert.getInstance().setIsStaffCallLock(true);

                            if (receiveInterface != null) receiveInterface.processStaffCallLock(data);

                            break;

                        case 421:
                            GameAlert.getInstance().setIsStaffCallLock(false);

                            if (receiveInterface != null) receiveInterface.processStaffCallUnLock(data);

                            break;

                        case 400:
                            // cp charge lock
                            continueTimerValue = property.continue_charge_time_limit;

                            if (receiveInterface != null) receiveInterface.processCPChargeLock(data);
                            break;
                        case 401:
                            // cp charge process complete
                            if (receiveInterface != null) receiveInterface.processCPChargeUnlock(data);
                            break;

                        case 3000:
                            // resume timeout
                            if (receiveInterface != null) receiveInterface.processTimeOut(data);
                            break;

                        case 2000:
                            // cp charge fail
                            if (receiveInterface != null) receiveInterface.processFail(data);
                            break;

                        case 501:
                            if (receiveInterface != null) receiveInterface.processPrizeoutUnlock(data);
                            break;

                        case 4000: // exit game
                            if (receiveInterface != null) receiveInterface.processExitGame(data);
                            break;

                        case 4001: // stop a game
                            if (receiveInterface != null) receiveInterface.processCantPlayAnymore5S(data);
                            break;
                        case 5000: // admin maintenance lock
                            if (receiveInterface != null) receiveInterface.processAdminMaintenanceLock(data);
                            break;

                        case 5001: // admin maintenance unlock
                            if (receiveInterface != null) receiveInterface.processAdminMaintenanceUnlock(data);
                            break;

                        // Handled exactly like 4001.
                        case 110:
                            // stop a game
                            if (receiveInterface != null) receiveInterface.processCantPlayAnymore5S(data);
                            break;

                    }
                } else if (6 == msgType) {
                    // prize out
                    switch (value) {
                        // These cases fall through in groups. This group and the success group
                        // below both call processPrizeOut(data, false, true), while every value in
                        // the fail group calls it with (true, false).
                        case 3151:
                            // prize out
                        case 3152:
                            // prize out
                        case 3157:
                            // claw control request
                        case 3158:
                            // claw control request

                            if (receiveInterface != null) receiveInterface.processPrizeOut(data, false, true);
                            break;

                        case 3112:
                            // prizeout fail
                        case 3114:
                            // prizeout fail
                        case 3142:
                            // prizeout fail
                        case 3144:
                            // prizeout fail
                        case 3154:
                            // prizeout fail
                        case 3155:
                            // prizeout fail
                        case 3160:
                            // prizeout fail

                        case 3159:
                            // prizeout fail

                            if (receiveInterface != null) receiveInterface.processPrizeOut(data, true, false);
                            break;

                        case 3113:
                            // prizeout success
                        case 3143:
                            // prizeout success
                        case 3153:
                            // prizeout success
                        case 3156:
                            // prizeout success
                        case 3161:
                            // prizeout success
                        case 3162:
                            // prizeout success

                            if (receiveInterface != null) receiveInterface.processPrizeOut(data, false, true);
                            break;
                    }


                } else if (15 == msgType) {
                    // reservation
                    if (value == 1) {
                        // Only value 1 is forwarded; any other reservation value is ignored apart
                        // from the final update().
                        if (receiveInterface != null) receiveInterface.reservation(data);
                    } else {
                        new StringBuilder().append("RESERVATION_RESPONSE_VALUE unknown: ").append(value);
                    }
                } else if (13 == msgType) {
                    // payment
                    property.is_abnormalEnd = false;
                    // is_abnormalEnd has just been cleared for every payment message, whatever its
                    // value.
                    switch (value) {
                        case 1:
                            if (data != null) {
                                // On success, stores current_money as the user's CP (0 if it is
                                // missing) and copies the two play counters that isPlayLimit
                                // compares against the configured limits. Bundle.getInt returns 0
                                // for a missing key.
                                Globals.getInstance(getApplicationContext()).prefs.setUserCP(data.getInt("current_money", 0));
                                property.continue_playcount = data.getInt("continue_playcount");
                                property.total_playcount = data.getInt("total_playcount");
                            }
                            if (receiveInterface != null) receiveInterface.paymentResponseOK(data);
                            break;

                        case 2:
                            // in use..
                            if (receiveInterface != null) receiveInterface.paymentResponseInUse(data);
                            break;

                        case 3:
                            // need cp.
                            if (receiveInterface != null) receiveInterface.paymentResponseNeedCP(data);
                            break;

                        case 4:
                            // Limitation of total times first play',
                            if (receiveInterface != null) receiveInterface.paymentResponseLimitTotalPlay(data);
                            break;

                        case 5:
                            //'CP Charge is not possible,',
                            if (receiveInterface != null) receiveInterface.paymentResponseCPCharge(data);
                            break;

                    };
                } else if (1 == msgType) {
                    // machine status

                    switch (value) {
                        case 1:
                            // machine waiting
                            if (receiveInterface != null) receiveInterface.initXWaiting(data);
                            break;
                        case 2:
                            // Z Up Dowm moving
                            if (receiveInterface != null) receiveInterface.procForZMove(data);
                            break;
                        case 3:
                            // move to front
                            if (receiveInterface != null) {
                                // Value 3 calls two receiver methods, in this order.
                                receiveInterface.machineStatusWaitingFront(data);
                                receiveInterface.procForXYWaiting(data);
                            }
                            break;
                        case 5:
                            if (receiveInterface != null) receiveInterface.procForMovingZ(data);
                            break;
                        case 6:
                            // z go down
                            if (receiveInterface != null) receiveInterface.procForZWaiting(data);
                            break;
                        case 8:
                            // ctrlz
                            if (receiveInterface != null) receiveInterface.stopCtrlZ(data);
                            break;
                        case 9:
                            // error
                            if (receiveInterface != null) receiveInterface.machineStatusError(data);
                            break;
                    }
                } else if (17 == msgType) {
                    // support
                    UtilLog.info("SocketNetworkService RECV SUPPORT:" + value);
                    switch (value) {
                        case 1:
                            if (receiveInterface != null) receiveInterface.procSupportWaiting(data);
                            break;
                        case 2:
                            if (receiveInterface != null) receiveInterface.procSupportComplete(data);
                            break;

                    }
                } else if (SocketHelper.CLOSE_SOCKET == msgType) {
                    // connection failure: ask to close the socket
                    if (receiveInterface != null) receiveInterface.closeSocket(data);
                    return;
                }


                // Runs after every other message, handled or not, so the receiver can refresh from
                // property, the timers and the queue getters.
                if (receiveInterface != null) receiveInterface.update();
            }
        };
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same MyBinder, and its getServiceInstance gives the client direct
        // access to this service.
        return binder;
    }

    private MyBinder binder = new MyBinder();

    public class MyBinder extends Binder {
        public SocketNetworkService getServiceInstance() {
            return SocketNetworkService.this;
        }
    }

    @Override
    public void onDestroy() {
        // When the socket is still open, stopService(null) runs the override below, which closes
        // the socket, resets state and clears the game-running flag. Otherwise only the flag is
        // cleared, so the flag ends up false either way.
        if (socketHelper != null && socketHelper.isSocketClosed() == false) {
            stopService(null);
        } else {
            GameHelper.getInstance().setGameRunning(false);
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The listeners are created once and reused across repeated start commands. This must
        // happen before initSocketHelper, or SocketHelper would be given null listeners.
        if (receiveListener == null) {
            receiveListener = createSocketReceiveListener();
        }
        if (connectListener == null) {
            connectListener = createSocketConnectListener();
        }

        // With no receiver registered nothing else happens, and START_NOT_STICKY tells the system
        // not to recreate the service if it is killed.
        if (receiveInterface == null) {
            return START_NOT_STICKY;
        }

        // A missing or empty controller IP or port is reported through processFail(null) and the
        // service is not sticky. Only a complete endpoint returns START_STICKY. This method never
        // connects; initSocketHelper does.
        if (property == null
                || property.machineInfo == null || property.machineInfo.controller_ip == null
                || property.machineInfo.controller_port == null || property.machineInfo.controller_ip.length() == 0
                || property.machineInfo.controller_port.length() == 0) {
            receiveInterface.processFail(null);

            return START_NOT_STICKY;
        }

        return START_STICKY;
    }

    /**
     * Reuses the SocketHelper singleton. While isOnCraning is true it returns without changing
     * listeners or reconnecting. Otherwise it registers both listeners, sets the address from
     * property.machineInfo and connects, and the outcome arrives through the connect listener.
     */
    public void initSocketHelper() {
        if (socketHelper == null) {
            socketHelper = SocketHelper.getInstance(this);
        }
        if (socketHelper.isOnCraning) return;

        socketHelper.setSocketConnectListener(connectListener);
        socketHelper.setSocketReceiveListener(receiveListener);
        socketHelper.setIP(
                property.machineInfo.controller_ip,
                property.machineInfo.controller_port
        );

        socketHelper.connectSocket();
    }

    @Override
    public boolean stopService(Intent name) {
        stopForeground(true);
        socketHelper.closeSocket();

        clearSocketParam();
        GameHelper.getInstance().setGameRunning(false);

        return true;
    }

    /**
     * Registered through setSocketConnectInterface and called from the connect listener, after the
     * auth request when the connect succeeds.
     */
    public interface SocketConnectInterface {
        void onSocketConnectSuccess();
        void onSocketCutConnect();
        void onSocketNoConnect();
    }

    /**
     * onReceived chooses which of these to call from the message type and value. Most methods get
     * the Bundle from SocketHelper as is, and it may be null. update() is called on registration
     * and after every message except a close request.
     */
    public interface SocketReceiverInterface {

        public abstract void initXWaiting(Bundle data);

        public abstract void procForXYWaiting(Bundle data);

        public abstract void machineStatusWaitingFront(Bundle data);

        public abstract void procForZMove(Bundle data);

        public abstract void machineStatusMovingArm(Bundle data);

        public abstract void procForZWaiting(Bundle data);

        public abstract void procForMovingZ(Bundle data);

        public abstract void stopCtrlZ(Bundle data);

        public abstract void machineStatusError(Bundle data);

        public abstract void auth(int value, String message);

        public abstract void processExitGame(Bundle data);

        public abstract void processGamerInUse(Bundle data);

        public abstract void processGameAvailable(Bundle data);

        public abstract void processAbnormalEndLock(Bundle data);

        public abstract void processAbnormalEndUnLock(Bundle data);

        public abstract void processPrizeoutUnlock(Bundle data);

        /**
         * Receives (false, true) for the prize out, claw control and success values, and (true,
         * false) for the fail values.
         */
        public abstract void processPrizeOut(Bundle data, Boolean is_fail, Boolean is_success);

        public abstract void processCPChargeLock(Bundle data);

        public abstract void processCPChargeUnlock(Bundle data);

        public abstract void processTimeOut(Bundle data);

        public abstract void processFail(Bundle data);

        public abstract void processCantPlayAnymore5S(Bundle data);

        public abstract void processAdminMaintenanceLock(Bundle data);

        public abstract void processAdminMaintenanceUnlock(Bundle data);

        public abstract void reservation(Bundle data);

        public abstract void sessionViewingPeople(Bundle data);

        public abstract void sessionRemainingTime(Bundle data);

        public abstract void sessionPlayingRemainingTime(Bundle data);

        public abstract void sessionGamerInUse(Bundle data);

        public abstract void sessionCameraChange(Bundle data);


        public abstract void paymentResponseOK(Bundle data);

        public abstract void paymentResponseInUse(Bundle data);

        public abstract void paymentResponseLimitTotalPlay(Bundle data);

        public abstract void paymentResponseNeedCP(Bundle data);

        public abstract void paymentResponseCPCharge(Bundle data);

        public abstract void procSupportWaiting(Bundle data);

        public abstract void procSupportComplete(Bundle data);

        public abstract void closeSocket(Bundle data);

        public void processStaffCallLock(Bundle data);

        public void processStaffCallUnLock(Bundle data);

        public void update();
    }

    /**
     * Both reservation calls pass straight to SocketHelper and need initSocketHelper to have run
     * first.
     */
    public void requestCancelReservation() {
        socketHelper.requestCancelReservation();
    }

    public void requestReservation() {
        socketHelper.requestReservation();
    }


    public SocketHelper getSocketHelper() { return socketHelper; }

    /**
     * A null or empty string counts as 0, while a non-numeric string makes parseInt throw.
     * socketHelper must already be set.
     */
    public int getViewingPeople() {
        if (TextUtils.isEmpty(socketHelper.viewing_people)) return 0;
        return Integer.parseInt(socketHelper.viewing_people);
    }

    public int getWaitNumber() {
        if (TextUtils.isEmpty(socketHelper.wait_number)) return 0;
        return Integer.parseInt(socketHelper.wait_number);
    }

    /**
     * Returns the raw string, or "0" when it is empty.
     */
    public String getWaitNumberText() {
        if (TextUtils.isEmpty(socketHelper.wait_number)) return "0";
        return socketHelper.wait_number;
    }

    public int getWaitPeople() {
        if (TextUtils.isEmpty(socketHelper.wait_people)) return 0;
        return Integer.parseInt(socketHelper.wait_people);
    }

    public String getWaitPeopleText() {
        if (TextUtils.isEmpty(socketHelper.wait_people)) return "0";
        return socketHelper.wait_people;
    }

    /**
     * Joins the wait number and wait people with a slash, treating empty values as 0. For example,
     * "3" and "10" give "3/10", and two empty strings give "0/0".
     */
    public String getWaitPeoplesText() {

        int num = (TextUtils.isEmpty(socketHelper.wait_number)) ? 0 : Integer.parseInt(socketHelper.wait_number);
        int people = (TextUtils.isEmpty(socketHelper.wait_people)) ? 0 : Integer.parseInt(socketHelper.wait_people);

        return num + "/" + people;
    }

    /**
     * Clamps a negative waiting count to 0 before pairing it with the configured reserve limit.
     * For example, "-1" with a limit of 5 gives "0/5".
     */
    public String getReserveInfoNowText() {
        int num = (TextUtils.isEmpty(socketHelper.wait_people)) ? 0 : Integer.parseInt(socketHelper.wait_people);
        if (num < 0) num = 0;

        return num + "/" + SocketNetworkService.property.reserve_people_limit;
    }

    /**
     * Creates or updates a channel with IMPORTANCE_NONE and private lock-screen visibility, and
     * returns the given id for use with a Notification builder. NotificationChannel needs API
     * level 26 or higher.
     */
    private String createNotificationChannel(String channelId, String channelName){
        NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(chan);
        return channelId;
    }

}

package com.valnorex.rakuten;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.valnorex.rakuten.Service.MQTTService;
import com.valnorex.rakuten.Service.SocketNetworkService;
import com.valnorex.rakuten.component.GameAlert;
import com.valnorex.rakuten.component.ReserveStatus;
import com.valnorex.rakuten.global.GameAlertType;
import com.valnorex.rakuten.utils.UtilLog;

public class  Activity_Game extends Activity_Base implements View.OnClickListener, View.OnTouchListener {

    /// Control
    private Handler mqttInterfaceHandler;
    private ConstraintLayout space_prepare_next_game;

    /// Screen - Camera
    private ImageView btn_camera_direction;
    private int camera_direction;

    /// Screen - Display cover
    private ImageView cover_movie_prizeout;
    private ImageView cover_movie_maintenance;

    /// Dialog message
    private String messageFromCO;
    private String alert_msg;

    /// Flag
    private boolean is_cameraEnable;
    private boolean m_bLockStatus;
    private boolean m_bMiniStart;

    /// Drawables
    private int DrawableBtnCameraFront;
    private int DrawableBtnCameraSide;

    /** Delegates - MQTTService */
    private MQTTService.MQTTPlayInterface createMQTTPlayInterface() {
        // Every callback except changeReserveStatus posts its work to mqttInterfaceHandler, so
        // view and field updates run on that handler's thread.
        return new MQTTService.MQTTPlayInterface() {
            @Override
            public void procMQTTDisconnected() {
                mqttInterfaceHandler.post(() -> handleByPlayStatus(8));
            }

            @Override
            public void changedCamera(int value) {
                mqttInterfaceHandler.post(() -> {
                    is_cameraEnable = true;

                    if (SocketNetworkService.instance.getSocketHelper() != null) {
                        if (!SocketNetworkService.instance.getSocketHelper().isSocketClosed()) {
                            // This sends camera_direction as it stands before the switch below
                            // replaces it with value.
                            SocketNetworkService.instance.getSocketHelper().setCameraIndex(camera_direction);
                        }
                    }

                    // Values 0 and 2 both show the front icon and 1 shows the side icon. Any other
                    // value leaves camera_direction and the icon unchanged, but is_cameraEnable is
                    // still set to true.
                    switch (value) {
                        case 0:
                            camera_direction = 0;
                            btn_camera_direction.setImageResource(DrawableBtnCameraFront);
                            break;
                        case 1:
                            camera_direction = 1;
                            btn_camera_direction.setImageResource(DrawableBtnCameraSide);
                            break;
                        case 2:
                            camera_direction = 2;
                            btn_camera_direction.setImageResource(DrawableBtnCameraFront);
                            break;
                    }
                });
            }

            @Override
            public void processCantPlayAnymore5S(String msg) {
                mqttInterfaceHandler.post(() -> {
                    messageFromCO = msg;
                    didShowAlert(12);
                });
            }

            @Override
            public void updateReservation() {
                mqttInterfaceHandler.post(() -> {
                    int waitNum = MQTTService.instance.getWaitNum();
                    int waitPeople = MQTTService.instance.getWaitingPeople();

                    // While locked or in mini start, the viewer-mode and reconnect logic is
                    // skipped, but values are still refreshed before returning.
                    if (m_bLockStatus || m_bMiniStart) {
                        UtilLog.info("Kestrel >>>>>> statusLock=" + m_bLockStatus + ", m_bMiniStart=" + m_bMiniStart + " <<<<<<<");

                        notifyChangeValues();
                        return;
                    } else if (waitNum != -1) {
                        changeViewerMode();
                    } else {
                        boolean isReserved = MQTTService.instance.isReservedCurrentDai();
                        if (isReserved && MQTTService.instance.getWaitNum() == -1) {
                            // The socket is opened only when there is none or it is closed, so
                            // repeated updates on the user's turn do not reinitialise a live
                            // connection.
                            if (SocketNetworkService.instance.getSocketHelper() == null || SocketNetworkService.instance.getSocketHelper().isSocketClosed()) {
                                dismissAlert();
                                setVisibleReserveLayout(false);
                                SocketNetworkService.instance.initSocketHelper();
                            }
                        }
                    }

                    notifyChangeValues();
                });
            }

            /**
             * 予約状況が更新された場合、順番が回ってきた場合の表示を切り替える
             */
            @Override
            public void changeReserveStatus() {
                // Unlike the other callbacks, this one is not posted to mqttInterfaceHandler and
                // runs on whichever thread calls it.
                int preWaitNum = MQTTService.instance.getPrevWaitNum();
                int waitNum = MQTTService.instance.getWaitNum();
                boolean reserve = MQTTService.instance.isReservedCurrentDai();
                String daiNo = MQTTService.instance.getReservedDaiNoFull();

                // Example: preWaitNum 0 and waitNum -1 with a reservation on this dai means the
                // queue has reached the user.
                if(preWaitNum >= 0 && reserve && waitNum == -1) { /// 番がまわってきた
                    /// GameAlert#YOURTURN
                    GameAlert.getInstance().show(GameAlertType.YOURTURN);
                    ReserveStatus.getInstance().hide();

                } else if (preWaitNum == 0 && reserve && waitNum > 0) { /// いまの順番の人が終わった - 次は自分の番
                    /// GameAlert#RESERVE
                    GameAlert.getInstance().show(GameAlertType.RESERVE);
                    ReserveStatus.getInstance().hide();

                } else if(!reserve && waitNum > 0) { /// いまプレイ中でたーん回ってくるの待っている
                    /// ReserveStatus 現状を表示
                    ReserveStatus.getInstance().setWaitingInfo(daiNo, waitNum);

                } else { /// 条件外
                    // Any other combination, such as no reservation with waitNum -1 or 0, hides
                    // both the alert and the status.
                    GameAlert.getInstance().hide();
                    ReserveStatus.getInstance().hide();
                }
            }

            @Override
            public void showDailogReserveStockLimit() {
                mqttInterfaceHandler.post(() -> didShowAlert(15));
            }

            @Override
            public void notifyPlayChangeValues() {
                mqttInterfaceHandler.post(() -> notifyChangeValues());
            }
            @Override
            public void onProcessMessage(String message, String preMessage) {
                mqttInterfaceHandler.post(()-> {
                    // Switching on a String throws NullPointerException if message is null, so
                    // message must not be null.
                    switch (message) {
                        case "CP_CHARGE_LOCK":
                        case "STAFF_CALL_LOCK":
                        case "ABNORMAL_END_LOCK":
                            // The lock cover is shown only while waitNum is not -1. On the user's
                            // own turn it stays hidden.
                            if (MQTTService.instance.getWaitNum() != -1) {
                                space_prepare_next_game.setVisibility(View.VISIBLE);
                            } else {
                                space_prepare_next_game.setVisibility(View.GONE);
                            }
                            break;

                        case "CP_CHARGE_UNLOCK":
                        case "STAFF_CALL_UNLOCK":
                        case "ABNORMAL_END_UNLOCK":
                            space_prepare_next_game.setVisibility(View.GONE);
                            break;

                        case "PRIZEOUT_LOCK":
                            if (MQTTService.instance.getWaitNum() != -1) {
                                cover_movie_prizeout.setVisibility(View.VISIBLE);
                            } else {
                                cover_movie_prizeout.setVisibility(View.GONE);
                            }
                            break;

                        case "PRIZEOUT_UNLOCK":
                            cover_movie_prizeout.setVisibility(View.GONE);
                            break;

                        // This uses the same cover rule as PRIZEOUT_LOCK, and additionally shows
                        // alert 7 with the process message when the current dai has no stock.
                        case "PRIZEOUT_LOCK_NO_STOCK_PO":
                            if (MQTTService.instance.getWaitNum() != -1) {
                                cover_movie_prizeout.setVisibility(View.VISIBLE);
                            } else {
                                cover_movie_prizeout.setVisibility(View.GONE);
                            }

                            if (MQTTService.instance.isNoStockPoCurrentDai()) {
                                // alert_msg is stored before didShowAlert(7) is called, so the
                                // field already holds the message when the alert runs.
                                alert_msg = MQTTService.instance.getProcessMessage();
                                didShowAlert(7);
                            }
                            break;

                        // Unlike the other locks, maintenance shows its alert and cover regardless
                        // of waitNum. The unlock case below only hides the cover.
                        case "ADMIN_MAINTENANCE_LOCK":
                            didShowAlert(5);
                            cover_movie_maintenance.setVisibility(View.VISIBLE);
                            break;

                        case "ADMIN_MAINTENANCE_UNLOCK":
                            cover_movie_maintenance.setVisibility(View.GONE);
                            break;

                        // NONE and any unrecognised message clear all three covers.
                        case "NONE":
                        default:
                            cover_movie_prizeout.setVisibility(View.GONE);
                            cover_movie_maintenance.setVisibility(View.GONE);
                            space_prepare_next_game.setVisibility(View.GONE);
                            break;
                    }
                });
            }

        };
    }

    /** Delegates - NetworkService - Socket */
    private SocketNetworkService.SocketConnectInterface createSocketConnectInterface() {
        return new SocketNetworkService.SocketConnectInterface() {
            @Override public void onSocketConnectSuccess() { }
            @Override public void onSocketNoConnect() {
                runOnUiThread(() -> {});
            }
            @Override public void onSocketCutConnect() {
                runOnUiThread(() -> {});
            }
        };
    }

    /** Delegates - HandlerReserve <postInitTimeLimit> */
    private Runnable createPostInitTimeLimit() { return () -> _lambda$createPostInitTimeLimit$14(); }

    /** Delegates - ReserveStatus 위치옮기기 */
    private ReserveStatus.ReserveStatusCallback createReserveStatusCallback() {
        return new ReserveStatus.ReserveStatusCallback() {
            @Override public void onClickMoveDai() {
                // The preference is written before CloseHandler(false), so it is already set when
                // closing begins.
                globals.prefs.setEnterGameFinish(true);
                CloseHandler(false);
            }
        };
    }
}

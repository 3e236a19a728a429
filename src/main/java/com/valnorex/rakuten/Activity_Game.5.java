package com.valnorex.rakuten;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import com.valnorex.rakuten.Service.MQTTService;
import com.valnorex.rakuten.Service.SocketNetworkService;
import com.valnorex.rakuten.component.GameAlert;
import com.valnorex.rakuten.global.GameAlertType;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.helper.CountDownTimerHelperForGame;
import com.valnorex.rakuten.utils.UtilLog;
import java.util.Arrays;
import java.util.Objects;

/**
 * Game screen that turns socket and MQTT events into play-state changes, button layouts and
 * alerts, and handles clicks and touches on the crane controls.
 */
public class Activity_Game extends Activity_Base implements View.OnClickListener, View.OnTouchListener {
    /**
     * Static, so every instance shares one current mode; the numeric modes are compared directly
     * by the callbacks below.
     */
    public static int curPlayMode;

    private ImageView crane_btn_move_down, crane_btn_move_left, crane_btn_move_right, crane_btn_move_up,
            btn_joystick, btn_camera_direction;
    private ImageView crane_btn_move_x, crane_btn_move_y, crane_btn_move_z;
    private ImageView cover_movie_prizeout, cover_movie_maintenance;

    private int DrawableBtnCtrlZOnAct, DrawableBtnCtrlZOnNor, DrawableBtnCtrlZDisable, DrawableBtnCameraFront, DrawableBtnCameraSide;
    private boolean m_bMiniStart, m_bLockStatus;

    private boolean is_cameraEnable;
    private boolean is_btnZ_Enabled;
    private boolean is_xWaiting;
    private boolean is_timeout;

    private int camera_direction;

    private String messageFromCO;
    private String NOW_PLAY_TYPE;
    private boolean isPlayer;

    private boolean is_firstCharge;

    private int continueCount, continueTimeLimit;
    private int NOW_MACHINE_ID;
    private boolean IS_NO_STOCK;
    private int control_level;

    private CountDownTimerHelperForGame countDownTimerHelper;

    private Handler socketInterfaceHandler;
    @SuppressLint("HandlerLeak")
    private Handler instantUIHandler;

    /**
     * Nearly every callback posts its work to socketInterfaceHandler, so field and view changes
     * run on that handler's thread in arrival order. The exceptions are the early return in
     * reservation, the field writes in processPrizeOut, and processExitGame, which run on the
     * calling thread.
     */
    private SocketNetworkService.SocketReceiverInterface createSocketReceiverInterface(){
        return new SocketNetworkService.SocketReceiverInterface() {
            // Shows the control buttons that fit the current play type while waiting for the Z move.
            private void setVisibleButtonsZWaiting() {
                String s = NOW_PLAY_TYPE;
                switch (s) {
                    case "JOYSTICK" -> {
                        crane_btn_move_x.setVisibility(View.GONE);
                        crane_btn_move_y.setVisibility(View.GONE);
                        crane_btn_move_z.setVisibility(View.VISIBLE);
                        btn_joystick.setVisibility(View.VISIBLE);
                        crane_btn_move_up.setVisibility(View.GONE);
                        crane_btn_move_down.setVisibility(View.GONE);
                        crane_btn_move_left.setVisibility(View.GONE);
                        crane_btn_move_right.setVisibility(View.GONE);
                    }
                    case "NOC" -> {
                        crane_btn_move_x.setVisibility(View.GONE);
                        crane_btn_move_y.setVisibility(View.GONE);
                        crane_btn_move_z.setVisibility(View.VISIBLE);
                        btn_joystick.setVisibility(View.GONE);
                        crane_btn_move_up.setVisibility(View.VISIBLE);
                        crane_btn_move_down.setVisibility(View.VISIBLE);
                        crane_btn_move_left.setVisibility(View.VISIBLE);
                        crane_btn_move_right.setVisibility(View.VISIBLE);
                    }
                    // Both play types share the X/Y/Z layout with the joystick and arrows hidden.
                    case "GONE", "CLENA" -> {
                        crane_btn_move_x.setVisibility(View.VISIBLE);
                        crane_btn_move_y.setVisibility(View.VISIBLE);
                        crane_btn_move_z.setVisibility(View.VISIBLE);
                        btn_joystick.setVisibility(View.GONE);
                        crane_btn_move_up.setVisibility(View.GONE);
                        crane_btn_move_down.setVisibility(View.GONE);
                        crane_btn_move_left.setVisibility(View.GONE);
                        crane_btn_move_right.setVisibility(View.GONE);
                    }
                    // Other types set only X, Y, Z and the joystick; the arrow buttons keep
                    // whatever visibility they already had.
                    default -> {
                        crane_btn_move_x.setVisibility(View.VISIBLE);
                        crane_btn_move_y.setVisibility(View.VISIBLE);
                        crane_btn_move_z.setVisibility(View.GONE);
                        btn_joystick.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void auth(int value, String message) {
                socketInterfaceHandler.post(() -> {
                    String s = "auth value :: " + value + ", message :: " + message;
                    // Value 3 changes nothing here, not even the assist status.
                    if (value != 3) {
                        continueTimeLimit = SocketNetworkService.instance.getSocketHelper().continue_remainingTime;
                        continueCount = SocketNetworkService.property.continue_playcount;
                        // A remaining continue count takes priority over the time limit. A limit
                        // of 0 still gives the player the turn, and a negative limit changes no
                        // status.
                        if (continueCount > 0) {
                            handleByPlayStatus(0);
                        } else if (continueTimeLimit >= 0) {
                            handleByPlayStatus(15);
                            GameAlert.getInstance().show(GameAlertType.YOURTURN);
                        }
                        setAssistStatus();
                    }
                });
            }

            @Override
            public void reservation(Bundle bundle) {
                // This check runs on the calling thread before posting, so while resuming, no
                // reservation update is queued at all.
                if (SocketNetworkService.property.isMyResume) return;
                socketInterfaceHandler.post(() -> {
                    int waitNum = SocketNetworkService.instance.getWaitNumber();
                    int waitPeople = SocketNetworkService.instance.getWaitPeople();
                    String s1 = "waitNum :: " + waitNum;
                    String s2 = "waitPeople :: " + waitPeople;
                    String s3 = "isReserved :: " + MQTTService.instance.isReservedCurrentDai();
                    String s4 = "m_bLockStatus :: " + m_bLockStatus;
                    // While locked or during a mini start, the play status is left alone and only
                    // the displayed values are refreshed.
                    if (!m_bLockStatus && !m_bMiniStart) {
                        if (waitNum != -1) {
                            // At queue position 0 the turn goes to this player only if the current
                            // machine is reserved and the mode is not 2, 3, 15 or 7. The priority
                            // time limit then becomes the continue limit.
                            if (waitNum == 0) {
                                if (MQTTService.instance.isReservedCurrentDai()
                                        && curPlayMode != 2
                                        && curPlayMode != 3
                                        && curPlayMode != 15
                                        && curPlayMode != 7) {
                                    dismissAlert();
                                    continueTimeLimit = SocketNetworkService.property.priority_time_limit;
                                    handleByPlayStatus(15);
                                    GameAlert.getInstance().show(GameAlertType.YOURTURN);
                                } else {
                                    // Not our turn at position 0: drop to mode 10 unless already
                                    // in 2, 7, 0 or 15.
                                    if (curPlayMode != 2
                                            && curPlayMode != 7
                                            && curPlayMode != 0
                                            && curPlayMode != 15) {
                                        handleByPlayStatus(10);
                                    }
                                }
                            }else {
                                handleByPlayStatus(10);
                            }
                        } else {
                            // Not in the queue (-1): drop to mode 10 unless in 2, 3 or 15.
                            if (curPlayMode != 2
                                    && curPlayMode != 3
                                    && curPlayMode != 15) {
                                handleByPlayStatus(10);
                            }
                        }
                        notifyChangeValues();
                    } else {
                        UtilLog.info("Kelmora >>>>>> statusLock=" + m_bLockStatus + ", m_bMiniStart=" + m_bMiniStart
                                + " <<<<<<<");
                        notifyChangeValues();
                    }
                });
            }

            @Override
            public void sessionGamerInUse(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    globals.makeToast(MLString.localized("#play_ready_waiting"));
                    closeActivity(false);
                });
            }

            @Override
            public void paymentResponseOK(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    endPaymentTimer();
                    // Cancels the delayed message 1000 that processCPChargeLock and
                    // processAbnormalEndLock schedule, so it cannot fire after a successful
                    // payment.
                    instantUIHandler.removeMessages(1000);
                    continueTimeLimit = 0;
                    SocketNetworkService.property.isMyResume = false;
                    is_firstCharge = true;
                    SocketNetworkService.property.limit = 0;
                    // The camera is reset to direction 0 before notifyChangeValues, so the refresh
                    // shows the reset view.
                    changeCameraDirection(0, 0);
                    is_cameraEnable = true;
                    notifyChangeValues();
                    // Mode 0 starts play directly; every other mode passes through status 3 first.
                    if (curPlayMode == 0) {
                        startPlay();
                    } else {
                        handleByPlayStatus(3);
                    }
                });
            }

            @Override
            public void paymentResponseInUse(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    endPaymentTimer();
                    // The two-argument getString falls back to the localized text when "message"
                    // is absent or null.
                    globals.makeToast(bundle.getString("message", MLString.localized("#play_ready_waiting")));
                });
            }

            @Override
            public void paymentResponseNeedCP(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    endPaymentTimer();
                    didShowAlert(6);
                });
            }

            @Override
            public void paymentResponseLimitTotalPlay(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    endPaymentTimer();
                    globals.makeToast(MLString.localized("#charge_err_something"));
                });
            }

            @Override
            public void paymentResponseCPCharge(Bundle bundle) {
                socketInterfaceHandler.post(() -> endPaymentTimer());
            }

            @Override
            public void closeSocket(Bundle bundle) {
                socketInterfaceHandler.post(() -> handleByPlayStatus(8));
            }

            @Override
            public void initXWaiting(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    soundHelper.nextStepStop();
                    is_xWaiting = true;
                    // Machine 14 hands control to the joystick: Z touch is removed and its flag
                    // cleared instead of flickering the buttons.
                    if (NOW_MACHINE_ID == 14) {
                        crane_btn_move_z.setOnTouchListener(null);
                        is_btnZ_Enabled = false;
                        btn_joystick.setOnTouchListener(Activity_Game.this);
                        btn_joystick.setImageResource(2131165773);
                        btn_camera_direction.setImageResource(DrawableBtnCameraFront);
                    } else {
                        startBtnFlicker(true);
                    }
                });
            }

            @Override
            public void sessionPlayingRemainingTime(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    // Message 0 and the countdown are stopped before startPlay, so an earlier
                    // timer cannot fire into the new play.
                    instantUIHandler.removeMessages(0);
                    countDownTimerHelper.stopTimer();
                    startPlay();
                });
            }

            @Override
            public void sessionViewingPeople(Bundle bundle) {
                socketInterfaceHandler.post(() -> notifyChangeValues());
            }

            @Override
            public void sessionRemainingTime(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    continueTimeLimit = SocketNetworkService.instance.continueTimerValue;
                    // Only a positive value changes the status; 0 or a negative value just stores
                    // the limit.
                    if (continueTimeLimit > 0) handleByPlayStatus(0);
                });
            }

            @Override
            public void sessionCameraChange(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    is_cameraEnable = true;
                    String s1 = "sessionCameraChange :: " + bundle.getString("message");
                    // The message must be a decimal integer, because parseInt throws on null or
                    // other text. Values other than 0, 1 and 2 leave the direction unchanged but
                    // still re-enable the camera.
                    switch (Integer.parseInt(bundle.getString("message"))) {
                        case 0 ->{
                            camera_direction = 0;
                            btn_camera_direction.setImageResource(DrawableBtnCameraFront);
                        }
                        case 1 ->{
                            camera_direction = 1;
                            btn_camera_direction.setImageResource(DrawableBtnCameraSide);
                        }
                        // Direction 2 reuses the front image.
                        case 2 ->{
                            camera_direction = 2;
                            btn_camera_direction.setImageResource(DrawableBtnCameraFront);
                        }
                    }
                });
            }

            @Override
            public void update() {
                socketInterfaceHandler.post(() -> {
                    // The reserve button is offered only in modes 10 and 9, and only when the
                    // current machine is not already reserved.
                    if (curPlayMode == 10 || curPlayMode == 9) {
                        if (!MQTTService.instance.isReservedCurrentDai()) showReserveButton();
                    }
                });
            }

            @Override
            public void stopCtrlZ(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    soundHelper.nextStepStop();
                    procAllDisableButton();
                });
            }

            @Override
            public void machineStatusError(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    handleByPlayStatus(8);
                    soundHelper.nextStepStop();
                });
            }

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public void procForMovingZ(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    // The sound is stopped before the timeout check, so it stops even when the
                    // rest is skipped.
                    soundHelper.nextStepStop();
                    if (is_timeout) return;
                    if (NOW_PLAY_TYPE == "POCHITORE" || NOW_PLAY_TYPE == "DEFAULT") {
                        procAllDisableButton();
                    } else if (NOW_PLAY_TYPE == "NOC") {
                        crane_btn_move_x.setVisibility(View.GONE);
                        crane_btn_move_y.setVisibility(View.GONE);
                        procJoyStickButtonState(false);
                        crane_btn_move_z.setVisibility(View.VISIBLE);
                        crane_btn_move_x.setOnTouchListener(null);
                        crane_btn_move_y.setOnTouchListener(null);
                        crane_btn_move_z.setOnTouchListener(Activity_Game.this);
                        is_btnZ_Enabled = true;
                        // NOC replaces the Z drawable ids, and they stay replaced for later Z
                        // handling.
                        DrawableBtnCtrlZDisable = 2131165746;
                        DrawableBtnCtrlZOnNor = 2131165747;
                        DrawableBtnCtrlZOnAct = 2131165745;
                        crane_btn_move_z.setTag(1);
                        crane_btn_move_z.setImageResource(DrawableBtnCtrlZOnNor);
                        // Only machines 4, 5 and 9 flicker on NOC.
                        if (Arrays.asList(4, 5, 9).contains(NOW_MACHINE_ID)) {
                            startBtnFlicker(true);
                        }
                    } else {
                        crane_btn_move_x.setVisibility(View.VISIBLE);
                        crane_btn_move_y.setVisibility(View.VISIBLE);
                        crane_btn_move_z.setVisibility(View.VISIBLE);
                        crane_btn_move_x.setOnTouchListener(null);
                        crane_btn_move_y.setOnTouchListener(null);
                        crane_btn_move_z.setOnTouchListener(Activity_Game.this);
                        is_btnZ_Enabled = true;
                        crane_btn_move_z.setTag(1);
                        crane_btn_move_z.setImageResource(DrawableBtnCtrlZOnNor);
                    }
                });
            }

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public void procForZWaiting(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    soundHelper.nextStepStop();
                    if (is_timeout) return;
                    // Everything is disabled first, so the Z setup below is the last state
                    // applied.
                    procAllDisableButton();
                    setVisibleButtonsZWaiting();
                    crane_btn_move_x.setOnTouchListener(null);
                    crane_btn_move_y.setOnTouchListener(null);
                    crane_btn_move_z.setOnTouchListener(Activity_Game.this);
                    is_btnZ_Enabled = true;
                    crane_btn_move_z.setImageResource(DrawableBtnCtrlZOnNor);
                });
            }

            @Override
            public void procForZMove(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    soundHelper.nextStepStop();
                    // Only the disabled and normal Z ids are replaced; the active id keeps its
                    // previous value.
                    DrawableBtnCtrlZDisable = 2131165746;
                    DrawableBtnCtrlZOnNor = 2131165747;
                    procAllDisableButton();
                });
            }

            @Override
            public void machineStatusMovingArm(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    soundHelper.nextStepStop();
                    if (is_timeout) return;
                    // A button still held on a button-based play type is released by feeding a
                    // synthetic ACTION_UP through onTouch, so the held move ends through the
                    // normal touch path.
                    if (soundHelper.isButtonDown && NOW_PLAY_TYPE != "JOYSTICK" && NOW_PLAY_TYPE != "NOC") {
                        MotionEvent motionEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
                        onTouch(crane_btn_move_y, motionEvent);
                    }
                    String s = NOW_PLAY_TYPE;
                    switch (s) {
                        // Both groups re-initialise the Z button; every other play type has all
                        // buttons disabled.
                        case "CLENA", "GONE" -> initCtrlZButton();
                        case "JOYSTICK", "NOC" -> initCtrlZButton();
                        default -> procAllDisableButton();
                    }

                });
            }

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public void procForXYWaiting(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    // The Y-waiting flag is set before nextStepStop and before the timeout check,
                    // so it holds even after a timeout.
                    if (NOW_PLAY_TYPE == "NOC") {
                        soundHelper.is_yWaiting = true;
                    }
                    soundHelper.nextStepStop();
                    if (is_timeout) return;

                    if (NOW_PLAY_TYPE == "NOC") {
                        // In NOC, X keeps a touch listener while hidden; Y is detached and Z
                        // enabled.
                        control_level = 3;
                        crane_btn_move_x.setVisibility(View.GONE);
                        crane_btn_move_y.setVisibility(View.GONE);
                        btn_joystick.setVisibility(View.GONE);
                        crane_btn_move_z.setVisibility(View.VISIBLE);
                        crane_btn_move_x.setOnTouchListener(Activity_Game.this);
                        crane_btn_move_y.setOnTouchListener(null);
                        crane_btn_move_z.setOnTouchListener(Activity_Game.this);
                        is_btnZ_Enabled = true;
                        crane_btn_move_z.setImageResource(DrawableBtnCtrlZOnNor);
                        crane_btn_move_up.setVisibility(View.VISIBLE);
                        crane_btn_move_down.setVisibility(View.VISIBLE);
                        crane_btn_move_left.setVisibility(View.VISIBLE);
                        crane_btn_move_right.setVisibility(View.VISIBLE);
                    } else if (NOW_PLAY_TYPE != "JOYSTICK") {
                        if (soundHelper.isButtonDown) {
                            MotionEvent motionEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
                            onTouch(crane_btn_move_x, motionEvent);
                        }
                        startBtnFlicker(false);
                    }
                });
            }

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public void machineStatusWaitingFront(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    // This is the JOYSTICK counterpart of procForXYWaiting, with the roles of
                    // JOYSTICK and NOC swapped.
                    if (NOW_PLAY_TYPE == "JOYSTICK") {
                        soundHelper.is_yWaiting = true;
                    }
                    soundHelper.nextStepStop();
                    if (is_timeout) return;
                    if (NOW_PLAY_TYPE == "JOYSTICK") {
                        control_level = 3;
                        crane_btn_move_x.setVisibility(View.GONE);
                        crane_btn_move_y.setVisibility(View.GONE);
                        btn_joystick.setVisibility(View.VISIBLE);
                        crane_btn_move_z.setVisibility(View.VISIBLE);
                        crane_btn_move_x.setOnTouchListener(Activity_Game.this);
                        crane_btn_move_y.setOnTouchListener(null);
                        crane_btn_move_z.setOnTouchListener(Activity_Game.this);
                        is_btnZ_Enabled = true;
                        crane_btn_move_z.setImageResource(DrawableBtnCtrlZOnNor);
                        crane_btn_move_up.setVisibility(View.GONE);
                        crane_btn_move_down.setVisibility(View.GONE);
                        crane_btn_move_left.setVisibility(View.GONE);
                        crane_btn_move_right.setVisibility(View.GONE);
                        procJoyStickButtonState(true);
                    } else if (NOW_PLAY_TYPE != "NOC") {
                        if (soundHelper.isButtonDown) {
                            MotionEvent motionEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
                            onTouch(crane_btn_move_x, motionEvent);
                        }
                        startBtnFlicker(false);
                    }
                });
            }

            @Override
            public void procSupportWaiting(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    String s = "procSupportWaiting type = " + bundle.getInt("type") + " message = " + bundle.getString("message");
                    // Staff call, assist and the question button are turned off before the waiting
                    // alert is shown. Type 1 is an assist; anything else is a staff call.
                    GameAlert.getInstance().setIsUseStaffCall(false);
                    GameAlert.getInstance().setIsAssist(false);
                    setQuestionEnable(false);
                    if (bundle.getInt("type") == 1) {
                        GameAlert.getInstance().show(GameAlertType.ASSIST_WAITING);
                    } else {
                        GameAlert.getInstance().show(GameAlertType.STAFFCALL_WAITING);
                    }
                    soundHelper.playJudge(MQTTService.instance.serviceList.bgm_judge);
                });
            }

            @Override
            public void procSupportComplete(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    soundHelper.playViewer(MQTTService.instance.serviceList.bgm_advertise);
                    if (bundle.getInt("type") == 1) {
                        // An empty message shows the built-in assist text. A missing message is
                        // null, which is not equal to "", so it goes to the other branch.
                        if (Objects.equals(bundle.getString("message"), "")) {
                            GameAlert.getInstance().show(GameAlertType.ASSIST_COMPLETE,
                                    "アシスト対応が完了しました。\\nうまく狙って景品を獲得しましょう！");
                            setAssistStatus();
                        } else {
                            GameAlert.getInstance().show(GameAlertType.ASSIST_COMPLETE, bundle.getString("message"));
                            setAssistStatus();
                        }
                    } else {
                        // For a staff call, an empty message only hides the alert.
                        if (Objects.equals(bundle.getString("message"), "")) {
                            GameAlert.getInstance().hide();
                        } else {
                            GameAlert.getInstance().show(GameAlertType.STAFFCALL_COMPLETE, bundle.getString("message"));
                        }
                    }
                    soundHelper.playVibe(3);
                    // The flags are reset 200 ms later on the main looper, after the alert above
                    // is already showing.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                GameAlert.getInstance().setIsUseStaffCall(false);
                                GameAlert.getInstance().setIsAssist(false);
                                setQuestionEnable(false);
                            },
                            200);
                });
            }

            @Override
            public void processAdminMaintenanceUnlock(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    // Clearing the lock lets reservation change the play status again.
                    m_bLockStatus = false;
                    new StringBuilder().append("processAdminMaintenanceUnlock m_bLockStatus = ").append(m_bLockStatus);
                    dismissAlert();
                    cover_movie_maintenance.setVisibility(View.GONE);
                });
            }

            @Override
            public void processAdminMaintenanceLock(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    m_bLockStatus = true;
                    new StringBuilder().append("processAdminMaintenanceLock m_bLockStatus = ").append(m_bLockStatus);
                    didShowAlert(5);
                    cover_movie_maintenance.setVisibility(View.VISIBLE);
                });
            }

            @Override
            public void processCPChargeUnlock(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    m_bLockStatus = false;
                    new StringBuilder().append("processCPChargeUnlock m_bLockStatus = ").append(m_bLockStatus);
                    instantUIHandler.removeMessages(1000);
                    dismissAlert();
                });
            }

            @Override
            public void processCPChargeLock(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    // Setting the lock stops reservation from changing the play status.
                    m_bLockStatus = true;
                    new StringBuilder().append("processCPChargeLock m_bLockStatus = ").append(m_bLockStatus).append(", ::").append(MQTTService.instance.getWaitNum());
                    continueTimeLimit = SocketNetworkService.instance.continueTimerValue;
                    didShowAlert(9);
                    // Message 1000 fires after 1 s; processCPChargeUnlock and paymentResponseOK
                    // remove it.
                    instantUIHandler.sendEmptyMessageDelayed(1000, 1000);
                });
            }

            @Override
            public void processAbnormalEndLock(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    m_bLockStatus = true;
                    new StringBuilder().append("processAbnormalEndLock m_bLockStatus = ").append(m_bLockStatus);
                    // The alert is shown only while in the queue (waitNum not -1), but the limit
                    // and message 1000 are always set.
                    if (MQTTService.instance.getWaitNum() != -1) {
                        didShowAlert(8);
                    }
                    continueTimeLimit = SocketNetworkService.instance.continueTimerValue;
                    new StringBuilder().append("ABNORMAL LOCK time_limt = ").append(continueTimeLimit);
                    // Unlike the CP charge lock, message 1000 here is sent with no delay.
                    instantUIHandler.sendEmptyMessageDelayed(1000, 0);
                });
            }

            @Override
            public void processAbnormalEndUnLock(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    // Clearing isMyResume lets later reservation callbacks through their early
                    // return.
                    SocketNetworkService.property.isMyResume = false;
                    m_bLockStatus = false;
                    new StringBuilder().append("processAbnormalEndUnLock m_bLockStatus = ").append(m_bLockStatus);
                    instantUIHandler.sendEmptyMessageDelayed(9001, 0);
                    dismissAlert();
                });
            }

            @Override
            public void processStaffCallLock(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    m_bLockStatus = true;
                    new StringBuilder().append("processStaffCallLock m_bLockStatus = ").append(m_bLockStatus);
                    didShowAlert(14);
                });
            }

            @Override
            public void processStaffCallUnLock(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    SocketNetworkService.property.isMyResume = false;
                    m_bLockStatus = false;
                    dismissAlert();
                });
            }

            @Override
            public void processCantPlayAnymore5S(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    messageFromCO = bundle.getString("message");
                    didShowAlert(12);
                });
            }

            @Override
            public void processPrizeoutUnlock(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    m_bLockStatus = false;
                    new StringBuilder().append("processPrizeoutUnlock m_bLockStatus = ").append(m_bLockStatus);
                    dismissAlert();
                    cover_movie_prizeout.setVisibility(View.GONE);
                    // Nobody waiting and a po_continue_type other than 2 leads to status 6;
                    // otherwise status 10.
                    if (MQTTService.instance.getWaitingPeople() <= 0 && SocketNetworkService.property.po_continue_type != 2) {
                        handleByPlayStatus(6);
                    } else {
                        handleByPlayStatus(10);
                    }
                });
            }

            @Override
            public void processPrizeOut(Bundle bundle, Boolean value, Boolean is_play_end) {
                new StringBuilder().append("processPrizeOut message=").append(bundle.getString("message")).append(", is_noStock=").append(value);
                // These fields are set on the calling thread before the post, so the lock is
                // already in place if a reservation update is handled before status 4.
                isPlayer = bundle.getString("name", "").equals(globals.prefs.getUserNick());
                IS_NO_STOCK = value;
                m_bLockStatus = true;
                socketInterfaceHandler.post(() -> {
                    handleByPlayStatus(4);
                    showNoStockPopOver(bundle.getString("message"));
                });
            }

            @Override
            public void processFail(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    // A failed attempt restores the full continue time limit before returning to
                    // status 0.
                    continueTimeLimit = SocketNetworkService.property.continue_time_limit;
                    handleByPlayStatus(0);
                });
            }

            @Override
            public void processTimeOut(Bundle bundle) {
                socketInterfaceHandler.post(() -> procTimeout());
            }

            @Override
            public void processGameAvailable(Bundle bundle) {
            }

            @Override
            public void processExitGame(Bundle bundle) {
                // This is not posted, so it runs on whatever thread delivered the callback.
                CloseHandler(false);
            }

            @Override
            public void processGamerInUse(Bundle bundle) {
            }
        };
    }
}

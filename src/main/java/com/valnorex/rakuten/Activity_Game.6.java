package com.valnorex.rakuten;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.valnorex.rakuten.Service.MQTTService;
import com.valnorex.rakuten.Service.SocketNetworkService;
import com.valnorex.rakuten.component.GameAlert;
import com.valnorex.rakuten.dialog.Dialog_Alert;
import com.valnorex.rakuten.global.GlobalData;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.helper.CountDownTimerHelperForGame;
import com.valnorex.rakuten.utils.UtilLog;
import java.util.Date;

public class Activity_Game extends Activity_Base implements View.OnClickListener, View.OnTouchListener {

    /**
     * This is static, so the last play mode is shared by every instance and outlives the activity.
     */
    public static int curPlayMode = 0;

    private static boolean PRIZEOUT_GOTOPRIZELIST = false;
    private static String sAuth;

    private ProgressBar loadingIndicator;
    private CountDownTimerHelperForGame countDownTimerHelper;

    private ImageView h_start_image;
    private ImageView space_start;
    private ImageView btn_start;
    private ImageView btn_starting;
    private ImageView space_starting;
    private ImageView btn_continue;
    private ImageView btn_continuing;

    private Dialog_Alert alert;
    private boolean is_dialog_lock = false;
    private String alert_msg;
    private int NOW_ALERT_TYPE = 0;

    private ViewGroup crane_count_layout;

    private TextView crane_play_time;

    private int lastPoPlayCount;

    private String messageFromCO;

    @SuppressLint("HandlerLeak")
    public Handler btnHandler;

    private boolean m_bMiniStart;

    private boolean isPayable;

    private boolean useRequestTime;
    private int continueTimeLimit;
    private boolean is_firstCharge;
    private boolean is_firstZ;
    private boolean is_timeout;
    private boolean is_endControl;

    private int paymentCount;

    @SuppressLint("HandlerLeak")
    private Handler paymentHandler;

    private boolean is_assist_active;

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one, such as the main thread.
     */
    private void delay(long delay, Runnable runnable) {
        new Handler().postDelayed(runnable, delay);
    }

    private void didShowAlert(int alertType) {
        // NOW_ALERT_TYPE still holds the previous alert type here. While alert 14 is up and the
        // staff-call lock is set, every new alert request is dropped whole. The current dialog is
        // not dismissed and nothing else changes.
        if (!(NOW_ALERT_TYPE == 14 && GameAlert.getInstance().getIsStaffCallLock())) {
            dismissViewProgress();

            dismissAlert();
            // The play count layout is hidden whenever any alert is shown.
            crane_count_layout.setVisibility(View.GONE);

            String strConfirm = MLString.localized("#btn_confirm");
            String strCancel = MLString.localized("#btn_cancel");
            boolean isCancel = false;
            boolean needCloseActivity = false;
            String message = "";

            // The type is recorded before the dialog is built, so it stays set even if show()
            // fails below.
            NOW_ALERT_TYPE = alertType;

            Dialog_Alert.AlertResultListener listener = null;

            switch (alertType) {

                case 1:
                    message = MLString.localized("#payment_err_msg");
                    strConfirm = MLString.localized("#back_prizelist");

                    listener = new Dialog_Alert.AlertResultListener() {
                        @Override
                        public void onCancelAlertResult() {
                        }

                        @Override
                        public void onConfirmAlertResult() {
                            Intent intent = new Intent();
                            intent.putExtra("isErr", true);
                            setResult(2, intent);
                            createCloseHandleRunnable(false);
                        }
                    };
                    break;

                case 2:
                    message = MLString.localized("#err_socket_connection");
                    strConfirm = MLString.localized("#back_prizelist");
                    needCloseActivity = true;

                    listener = new Dialog_Alert.AlertResultListener() {
                        @Override
                        public void onCancelAlertResult() {
                        }

                        @Override
                        public void onConfirmAlertResult() {
                            Intent intent = new Intent();
                            intent.putExtra("isErr", true);
                            setResult(2, intent);
                            createCloseHandleRunnable(false);
                        }
                    };
                    break;

                case 3:
                    isCancel = true;
                    message = MLString.localized("#game_exit_game_yes_no");

                    listener = new Dialog_Alert.AlertResultListener() {
                        @Override
                        public void onCancelAlertResult() {
                            alert.cancel();
                        }

                        @Override
                        public void onConfirmAlertResult() {
                            // The give-up is sent to the server first; the close follows after
                            // 1000 ms.
                            giveupPlay();
                            CloseHandler(false, 1000);
                        }
                    };
                    break;

                case 4:
                    isCancel = true;
                    message = MLString.localized("#dialog_reserve_cancel");

                    listener = new Dialog_Alert.AlertResultListener() {
                        @Override
                        public void onCancelAlertResult() {
                            alert.cancel();
                            // Backing out of cancelling the reservation while in mode 4 leads
                            // straight to the prize-out maintenance alert (11).
                            if (curPlayMode == 4) {
                                didShowAlert(11);
                            }
                        }

                        @Override
                        public void onConfirmAlertResult() {
                            // A holder of a reservation for this booth gets the reservation
                            // cancelled (reservation(2)) instead of giving up a play, then the
                            // screen closes.
                            if (MQTTService.instance.isReservedCurrentDai()) {
                                MQTTService.instance.reservation(2);
                                setReserveLayoutType(0);
                                showReserveButton();
                                CloseHandler(false, 1000);
                            } else {
                                giveupPlay();
                                CloseHandler(false, 1000);
                            }
                        }
                    };
                    break;

                case 5:
                    message = MQTTService.instance.getProcessMessage();
                    strConfirm = MLString.localized("#back_prizelist");
                    listener = new Dialog_Alert.AlertResultListener() {
                        @Override
                        public void onCancelAlertResult() {
                        }

                        @Override
                        public void onConfirmAlertResult() {
                            CloseHandler(false, 1000);
                        }
                    };
                    needCloseActivity = true;
                    break;

                case 6:
                    // Campaign booths that take points cannot buy campaign units. The dialog only
                    // informs, has no cancel button, and both callbacks do nothing.
                    if (GlobalData.getInstance().getIsCampaingBoothWithPoint()) {
                        message = "プレイに必要なキャンペーン" + MLString.localized("#game_cp_unit") + "が不足しています。\n" +
                                "本ブースのプレイには専用のキャンペーン" +
                                MLString.localized("#game_cp_unit") +
                                "が必要です。\nキャンペーン" + MLString.localized("#game_cp_unit") + "の購入はできません。\n\n" +
                                "※詳細はお知らせをご確認ください。\n";
                        strConfirm = "とじる";
                        listener = new Dialog_Alert.AlertResultListener() {
                            @Override
                            public void onCancelAlertResult() {

                            }

                            @Override
                            public void onConfirmAlertResult() {

                            }
                        };
                    } else {
                        isCancel = true;
                        message = String.format(MLString.localized("#game_ordering_cp"), MLString.localized("#game_cp_unit")) + "\n";
                        strConfirm = MLString.localized("#dialog_confirm_charge");
                        listener = new Dialog_Alert.AlertResultListener() {

                            @Override
                            public void onCancelAlertResult() {
                            }

                            @Override
                            public void onConfirmAlertResult() {
                                // A true result from waitButtonClick() drops this tap, so neither
                                // the charge list nor the charge request happens.
                                if (waitButtonClick()) {
                                    return;
                                }
                                new Handler().postDelayed(() -> showChargeItems(), 500);
                                // The CP charge request is sent at most once. It needs mode 0, a
                                // first charge, and no resume in progress, and it clears
                                // is_firstCharge. continueTimeLimit is copied from the server
                                // property at that moment.
                                if (curPlayMode == 0 && is_firstCharge && !SocketNetworkService.property.isMyResume) {
                                    is_firstCharge = false;
                                    continueTimeLimit = SocketNetworkService.property.continue_charge_time_limit;
                                    SocketNetworkService.instance.getSocketHelper().requestCPChargeRequest();
                                }
                            }
                        };
                    }
                    break;

                case 7:
                    // dismissAlert() at the top of this method clears alert_msg when a dialog was
                    // already showing. In that case this falls back to the maintenance text. The
                    // message is used once and then cleared.
                    message = this.alert_msg;
                    if (message == null) {
                        message = MLString.localized("#game_status_prizeout_maintenance_message");
                    }

                    this.alert_msg = null;
                    strConfirm = MLString.localized("#back_prizelist");
                    listener = new Dialog_Alert.AlertResultListener() {
                        @Override
                        public void onCancelAlertResult() {
                        }

                        @Override
                        public void onConfirmAlertResult() {
                            // The static flag survives this activity and is set just before
                            // closing with true; case 11 does the same.
                            PRIZEOUT_GOTOPRIZELIST = true;
                            closeActivity(true);
                        }
                    };

                    needCloseActivity = true;
                    break;

                case 8:
                    message = MLString.localized("#waiting_resume_player");
                    strConfirm = MLString.localized("#back_prizelist");

                    listener = new Dialog_Alert.AlertResultListener() {

                        @Override
                        public void onCancelAlertResult() {
                        }

                        @Override
                        public void onConfirmAlertResult() {
                            // A reserved player is first asked whether to cancel the reservation
                            // (alert 4) instead of leaving directly. Cases 11 and 14 follow the
                            // same rule.
                            if (MQTTService.instance.isReservedCurrentDai()) {
                                didShowAlert(4);
                            } else {
                                CloseHandler(false, 300);
                            }
                        }
                    };
                    break;

                case 9:
                    message = MLString.localized("#mess_player_charge");
                    strConfirm = MLString.localized("#back_prizelist");
                    listener = new Dialog_Alert.AlertResultListener() {
                        @Override
                        public void onCancelAlertResult() {
                        }

                        @Override
                        public void onConfirmAlertResult() {
                            CloseHandler(false, 1000);
                        }
                    };
                    break;

                case 10:
                    isCancel = true;
                    message = String.format(MLString.localized("#game_ordering_cp"), MLString.localized("#game_cp_unit")) + "\n";
                    listener = new Dialog_Alert.AlertResultListener() {

                        @Override
                        public void onCancelAlertResult() {
                        }

                        @Override
                        public void onConfirmAlertResult() {
                            showChargeItems();
                            if (curPlayMode == 0 && is_firstCharge && !SocketNetworkService.property.isMyResume) {
                                is_firstCharge = false;
                                // Unlike case 6, this marks isMyResume, so later confirmations
                                // from case 6 or 10 no longer pass the guard. Charge items open
                                // immediately here, not after 500 ms.
                                SocketNetworkService.property.isMyResume = true;
                                continueTimeLimit = SocketNetworkService.property.continue_charge_time_limit;
                                SocketNetworkService.instance.getSocketHelper().requestCPChargeRequest();
                            }
                        }
                    };
                    break;

                case 11:
                    message = MLString.localized("#game_status_prizeout_maintenance_message");
                    strConfirm = MLString.localized("#back_prizelist");

                    listener = new Dialog_Alert.AlertResultListener() {
                        @Override
                        public void onCancelAlertResult() {
                        }

                        @Override
                        public void onConfirmAlertResult() {
                            if (MQTTService.instance.isReservedCurrentDai()) {
                                didShowAlert(4);
                            } else {
                                PRIZEOUT_GOTOPRIZELIST = true;
                                closeActivity(true);
                            }
                        }
                    };
                    break;

                case 12:
                    // A message from messageFromCO takes precedence; when it is null or empty the
                    // generic cannot-play text is used.
                    message = TextUtils.isEmpty(messageFromCO) ? MLString.localized("#dialog_cannot_play") : messageFromCO;
                    strConfirm = MLString.localized("#back_prizelist");
                    listener = new Dialog_Alert.AlertResultListener() {
                        @Override
                        public void onCancelAlertResult() {
                        }

                        @Override
                        public void onConfirmAlertResult() {
                            closeActivity(false);
                        }
                    };
                    needCloseActivity = true;
                    break;

                case 13:
                    isCancel = true;
                    listener = new Dialog_Alert.AlertResultListener() {

                        @Override
                        public void onCancelAlertResult() {
                            alert.cancel();
                        }

                        @Override
                        public void onConfirmAlertResult() {
                            MQTTService.instance.reservation(2);
                            setReserveLayoutType(0);
                            showReserveButton();
                        }
                    };
                    // No confirm title is set, so the button keeps the localized confirm label.
                    message = "予約の取り消しを行いますか？";
                    break;

                case 14:
                    message = "プレイヤーが次のプレイの準備をしています。\nこのまましばらくお待ち下さい。";
                    strConfirm = MLString.localized("#back_prizelist");
                    listener = new Dialog_Alert.AlertResultListener() {
                        @Override
                        public void onCancelAlertResult() {
                        }

                        @Override
                        public void onConfirmAlertResult() {
                            if (MQTTService.instance.isReservedCurrentDai()) {
                                didShowAlert(4);
                            } else {
                                CloseHandler(false, 300);
                            }
                        }
                    };
                    break;

                case 15:
                    isCancel = true;
                    message = MQTTService.instance.getReserveMessage();
                    strConfirm = MLString.localized("#back_prizelist");
                    // The cancel button is relabelled "close" and does nothing beyond closing the
                    // dialog.
                    strCancel = MLString.localized("#close");
                    listener = new Dialog_Alert.AlertResultListener() {
                        @Override
                        public void onCancelAlertResult() {
                        }

                        @Override
                        public void onConfirmAlertResult() {
                            closeActivity(false);
                        }
                    };
                    break;

                // Unknown types show an empty message with a cancel button and no result listener.
                default:
                    isCancel = true;
                    break;
            }

            alert = new Dialog_Alert(this);
            alert.setMsg(message);
            alert.setConfirmTitle(strConfirm);
            alert.setCancelTitle(strCancel);
            alert.setIsUseCancelBtn(isCancel);
            alert.setAlertListener(listener);
            // Back and outside touches cannot dismiss the dialog; key events go to the key
            // listener below.
            alert.setCancelable(false);
            alert.setOnDismissListener((dialog) -> _lambda$didShowAlert$16(dialog));
            alert.setOnKeyListener((d, keyCode, event) -> _lambda$didShowAlert$17(d, keyCode, event));

            // The dialog is shown only while the activity is visible. If show() throws, the method
            // returns before the auto-close below, so nothing is scheduled. If the activity is
            // hidden, the dialog is never shown, but the auto-close still runs.
            if (MyApplication.isActivityVisible()) {
                try {
                    dismissViewProgress();
                    alert.show();
                } catch (Exception e) {
                    alert = null;
                    return;
                }
            }

            // Close the screen automatically after a while
            if (needCloseActivity) {
                // Dialogs that close the screen do so after 3 s, even without a tap. Only 7 and 12
                // pass true. Case 2 sets the same error result as its confirm button, so the
                // automatic close reports it too.
                switch (alertType) {
                    case 7:
                    case 12:
                        CloseHandler(true, 3000);
                        break;
                    case 2:
                        Intent intent = new Intent();
                        intent.putExtra("isErr", true);
                        setResult(2, intent);
                        CloseHandler(false, 3000);
                        break;
                    default:
                        CloseHandler(false, 3000);
                }
            }
        }
    }

    /**
     * different / 1000 is long division, so fractional seconds are dropped before widening to
     * double. For example, 2500 ms gives 2.0 and -1500 ms gives -1.0.
     */
    private double diffSeconds(Date startDate, Date endDate) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();
        return different / 1000;
    }

    /**
     * State is reset only when a dialog is actually showing. An existing but hidden dialog leaves
     * alert, alert_msg and NOW_ALERT_TYPE unchanged.
     */
    private void dismissAlert() {
        if (alert != null && alert.isShowing()) {
            alert.cancel();
            alert.dismiss();
            alert = null;
            alert_msg = null;
            // Zero means no alert is active; the staff-call guard in didShowAlert compares against
            // this field.
            NOW_ALERT_TYPE = 0;
            is_dialog_lock = false;
        }
    }

    private void endPaymentTimer() {
        hideIndicator();
        btn_start.setVisibility(View.VISIBLE);
        btn_continue.setVisibility(View.VISIBLE);
        refreshUserCP();

        // In portrait on phones the start spacer views swap along with the buttons; landscape and
        // tablets leave them as they are.
        if (!isLandscape && !globals.methods.isTablet(this)) {
            space_start.setVisibility(View.VISIBLE);
            space_starting.setVisibility(View.GONE);
        }

        btn_starting.setVisibility(View.GONE);
        btn_continuing.setVisibility(View.GONE);
        // This drops pending what=0 messages so the payment countdown stops, and the count
        // restarts from zero next time.
        paymentHandler.removeMessages(0);
        paymentCount = 0;
    }

    public static String getAuth() {
        return sAuth;
    }

    private void giveupPlay() {
        // Local play state is reset before the server is told, using the current service's product
        // id.
        lastPoPlayCount = 0;
        is_assist_active = false;
        SocketNetworkService.instance.getSocketHelper().giveupPlay(MQTTService.instance.serviceList.service_product_id);
    }

    private void handleByPlayStatus(int playMode) {
        UtilLog.printCaller("handleByPlayStatus playMode=" + playMode);
        m_bMiniStart = false;

        if (isLandscapeOrientation() && !globals.methods.isTablet(this)) {
            h_start_image.setVisibility(View.GONE);
        }

        if (GameAlert.getInstance().getIsWaiting()
                && MQTTService.instance.isReservedCurrentDai()
                && MQTTService.instance.getWaitNum() == -1) {
            // Returning here also skips the curPlayMode update and setAssistStatus() at the end.
            // While the player waits on a reservation for this booth with no queue number
            // (getWaitNum() == -1), the stored mode keeps its previous value.
            return;
        } else {
            // The question control is disabled first. Only modes 6, 0 and 15 turn it back on;
            // every other mode leaves it off.
            setQuestionEnable(false);

            switch (playMode) {
                case 8:
                    didShowAlert(2);
                    break;
                case 10:
                    setEnableScroll(true);
                    soundHelper.playViewer(MQTTService.instance.serviceList.bgm_advertise);
                    crane_play_time.setText("00:00");
                    countDownTimerHelper.stopTimer();
                    // Pending button messages are removed so delayed button updates from the
                    // previous mode do not fire in this one.
                    btnHandler.removeCallbacksAndMessages(null);
                    visibleLayoutViewer();
                    break;

                case 9:
                    visibleLayoutIdle();
                    break;

                case 6:
                    setEnableScroll(true);
                    isPayable = true;

                    if (isLandscapeOrientation() && !globals.methods.isTablet(this)) {
                        h_start_image.setVisibility(View.VISIBLE);
                    }

                    useRequestTime = false;
                    soundHelper.playViewer(MQTTService.instance.serviceList.bgm_advertise);
                    crane_play_time.setText("00:00");
                    countDownTimerHelper.stopTimer();
                    btnHandler.removeCallbacksAndMessages(null);
                    visibleLayoutIdle();
                    setQuestionEnable(true);
                    break;

                case 0:
                    setEnableScroll(true);
                    // The charge request fires on entering mode 0 only when both flags are set,
                    // and both are cleared so it runs once.
                    if (is_firstCharge && useRequestTime) {
                        useRequestTime = false;
                        is_firstCharge = false;
                        continueTimeLimit = SocketNetworkService.property.continue_charge_time_limit;
                        SocketNetworkService.instance.getSocketHelper().requestCPChargeRequest();
                    }
                    is_firstZ = true;
                    is_timeout = false;
                    is_endControl = false;
                    soundHelper.stopSE_AllForce();
                    soundHelper.playViewer(MQTTService.instance.serviceList.bgm_advertise);
                    countDownTimerHelper.stopTimer();
                    btnHandler.removeCallbacksAndMessages(null);
                    isPayable = true;
                    visibleLayoutContinue();
                    setQuestionEnable(true);
                    break;

                case 15:
                    setEnableScroll(true);
                    is_firstZ = true;
                    is_timeout = false;
                    is_endControl = false;
                    useRequestTime = false;
                    soundHelper.playViewer(MQTTService.instance.serviceList.bgm_advertise);
                    countDownTimerHelper.stopTimer();
                    btnHandler.removeCallbacksAndMessages(null);
                    isPayable = true;
                    visibleLayoutCountdownReady();
                    setQuestionEnable(true);
                    break;

                case 3:
                    setEnableScroll(false);
                    // This flag is cleared at the top of every call and set only here, for mode 3.
                    m_bMiniStart = true;
                    visibleLayoutPlayReady();
                    startCountDownAnims();
                    break;

                case 2:
                    setEnableScroll(false);
                    updateConfigureResourceID();
                    btnHandler.removeCallbacksAndMessages(null);
                    // Staff call and assist are turned off each time a play starts.
                    GameAlert.getInstance().setIsUseStaffCall(false);
                    GameAlert.getInstance().setIsAssist(false);
                    visibleLayoutPlayGame();
                    break;

                case 4:
                    setEnableScroll(true);
                    break;
            }
        }

        // curPlayMode is assigned only after the switch, so any code reached from the cases above
        // still sees the previous mode.
        curPlayMode = playMode;
        setAssistStatus();
    }

    private void hideIndicator() {
        loadingIndicator.setVisibility(View.GONE);
    }
}

package com.valnorex.rakuten;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import com.valnorex.rakuten.Service.MQTTService;
import com.valnorex.rakuten.Service.SocketNetworkService;
import com.valnorex.rakuten.component.GameAlert;
import com.valnorex.rakuten.dialog.DialogNoticeWebpage;
import com.valnorex.rakuten.dialog.Dialog_Alert;
import com.valnorex.rakuten.dialog.Dialog_ReserveCheck;
import com.valnorex.rakuten.global.GlobalData;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.PaymentType;
import java.util.Date;

public class Activity_Game extends Activity_Base implements View.OnClickListener, View.OnTouchListener {
    /**
     * Static, so the value is shared by every instance and outlives the activity.
     */
    public static int curPlayMode = 0;

    /**
     * Used as a message code for instantUIHandler, not as a duration.
     */
    private final int UPDATE_CONTINUE_TIME_LIMIT = 1000;
    /**
     * Message code for instantUIHandler; it only needs to differ from UPDATE_CONTINUE_TIME_LIMIT.
     */
    private final int BREAK_CONTINUE_TIME_LIMIT_UNLOCK = 9001;

    /****************************************************************************************************
     * ScreenUI
     ****************************************************************************************************/
    private TextView news_title;
    private HorizontalScrollView news_scroll;
    private int news_idx = 0;

    // Slides the current news item in, scrolls it if it is wider than the view, then queues the next one
    @SuppressLint("HandlerLeak")
    public Handler newsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Assumes newsList holds at least one entry. The index wraps to 0 once it runs
                // past the end, so a list that shrank between cycles restarts from the first item.
                if (news_idx >= globals.contents.newsList.size()) {
                    news_idx = 0;
                }
                String contents = globals.contents.newsList.get(news_idx).contents;
                // Posting to the scroll view defers the work until it has been laid out, so
                // getWidth() returns measured sizes rather than 0.
                news_scroll.post(() -> {
                    // Starts one full view width to the right and slides to its resting place in
                    // 500 ms.
                    Animation animation = new TranslateAnimation(news_scroll.getWidth(), 0.0f, 0.0f, 0.0f);
                    animation.setDuration(500);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation anim) {
                            news_title.setText(contents);
                        }

                        @Override
                        public void onAnimationEnd(Animation anim) {
                            if (news_title.getWidth() > news_scroll.getWidth()) {
                                delay(1000, () -> {
                                    // Negative when the text is wider than the view. For a 300 px
                                    // view and a 500 px title: 300 - 510 = -210, so the text moves
                                    // 210 px left and the last 10 px of view stay empty past its
                                    // end.
                                    int distance = news_scroll.getWidth() - (news_title.getWidth() + 10);
                                    Animation scrollAnimation = new TranslateAnimation(0.0f, distance, 0.0f, 0.0f);
                                    // About 13 ms per pixel, taken as an absolute value because
                                    // distance is negative. The -210 px example runs for 2730 ms.
                                    scrollAnimation.setDuration(Math.abs(distance * 13));
                                    scrollAnimation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationEnd(Animation scrollAnim) {
                                            scrollAnim.setFillAfter(true);
                                            delay(1000, () -> {
                                                news_title.setText("");
                                                news_idx += 1;
                                                // Wide items wait 1000 ms after scrolling, then the
                                                // next item comes 2000 ms later, so the chain
                                                // continues only as long as each item reaches this
                                                // point.
                                                newsHandler.sendEmptyMessageDelayed(0, 2000);
                                            });
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation scrollAnim) {}

                                        @Override
                                        public void onAnimationStart(Animation scrollAnim) {}
                                    });
                                    news_title.startAnimation(scrollAnimation);
                                });
                            } else {
                                // Items that fit are held 2000 ms after sliding in, then cleared,
                                // followed by a 2000 ms gap before the next one.
                                delay(2000, () -> {
                                    news_title.setText("");
                                    news_idx += 1;
                                    newsHandler.sendEmptyMessageDelayed(0, 2000);
                                });
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation anim) {}
                    });
                    news_title.startAnimation(animation);
                });
            }
        }
    };

    /****************************************************************************************************
     * game ui
     ****************************************************************************************************/
    private int screenWidth = 0, screenHeight = 0;   //화면의 크기
    private int RESERVE_TYPE = -1;

    private boolean m_bLockStatus = false;
    private boolean m_bMiniStart = false;
    private boolean isPayable = false;
    private boolean isPlayer = false;
    private boolean is_assist_active = false;
    private int lastPoPlayCount = 0;
    private int camera_direction = 0;
    private boolean isRequestChangeOrientation = false;
    private boolean useRequestTime = false;

    private boolean is_firstZ = true;
    private boolean is_btnZ_Enabled = false;
    private int control_level = 1;
    private boolean is_timeout = false;
    private boolean is_xWaiting = false;
    private boolean is_showSetting = false;
    private boolean is_cameraEnable = true;
    private boolean is_setting = false;
    private int continueCount = 0;

    /****************************************************************************************************
     * socket network
     ****************************************************************************************************/
    private Date m_timeoutLast = new Date();
    private int m_timeoutCount = 0;
    private Runnable currentHandlePostRunnable = null;
    private  Handler socketInterfaceHandler = new Handler(Looper.getMainLooper());
    private  Handler mqttInterfaceHandler = new Handler(Looper.getMainLooper());

    /****************************************************************************************************
     * countdown
     ****************************************************************************************************/
    private TextView crane_continue_timelimit;
    private int continueTimeLimit = 0;

    /****************************************************************************************************
     * Payment Method
     ****************************************************************************************************/
    private boolean is_firstCharge = true;
    private int paymentCount = 0;
    private String messageFromCO = "";
    private PaymentType paymentType = PaymentType.point;

    /****************************************************************************************************
     * socket network
     ****************************************************************************************************/
    private ImageView icon_connection;
    private Handler delayHandlerDownStopSE = new Handler();

    // Marks the connection as lost once nothing has been received for more than 5.1 seconds
    @SuppressLint("HandlerLeak")
    private Handler networkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // m_timeoutLast must be refreshed on every received message, or this fires after
                // 5.1 s even on a live connection. Checks run once a second.
                if (diffSeconds(m_timeoutLast, new Date()) > 5.1) {
                    setMultiLangImage(icon_connection, "@icon_connection_goo");
                    m_timeoutCount = 1;
                    // Clears every pending check, so polling stays stopped until message 0 is sent
                    // again. m_timeoutCount = 1 records that the loss was flagged.
                    removeCallbacksAndMessages(null);
                } else {
                    sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    /****************************************************************************************************
     * drawable resource id
     ****************************************************************************************************/
    private int DrawableBtnCameraSide = 2131165733;
    private int DrawableBtnCameraFront = 2131165731;
    private int DrawableBtnVibOnCircle = 2131165793;
    private int DrawableBtnVibOnCircleOn = 2131165794;
    private int DrawableBtnVibOneCircle = 2131165795;
    private int DrawableBtnVibOneCircleOn = 2131165796;
    private int DrawableBtnVibOffCircle = 2131165791;
    private int DrawableBtnVibOffCircleOn = 2131165792;
    private int DrawableBtnSoundOnCircle = 2131165787;
    private int DrawableBtnSoundOnCircleOn = 2131165788;
    private int DrawableBtnSoundOffCircle = 2131165785;
    private int DrawableBtnSoundOffCircleOn = 2131165786;
    private int DrawableBtnHorizontalOff = 2131165783;
    private int DrawableBtnHorizontalOn = 2131165784;
    private int DrawableBtnVerticalOff = 2131165789;
    private int DrawableBtnVerticalOn = 2131165790;
    private int DrawableBtnCtrlLeftDisable = 2131165760;
    private int DrawableBtnCtrlLeftOnAct = 2131165759;
    private int DrawableBtnCtrlLeftOnNor = 2131165761;
    private int DrawableBtnCtrlRightDisable = 2131165764;
    private int DrawableBtnCtrlRightOnAct = 2131165763;
    private int DrawableBtnCtrlRightOnNor = 2131165765;
    private int DrawableBtnCtrlUpDisable = 2131165768;
    private int DrawableBtnCtrlUpOnAct = 2131165767;
    private int DrawableBtnCtrlUpOnNor = 2131165769;
    private int DrawableBtnCtrlDownDisable = 2131165753;
    private int DrawableBtnCtrlDownOnAct = 2131165752;
    private int DrawableBtnCtrlDownOnNor = 2131165754;
    private int DrawableBtnCtrlZDisable = 2131165768;
    private int DrawableBtnCtrlZOnAct = 2131165767;
    private int DrawableBtnCtrlZOnNor = 2131165769;
    private int DrawableBtnReservation = 2131165808;
    private int DrawableBtnReservationFull = 2131165810;
    private int DrawableBtnReservationCancel = 2131165809;


    private String NOW_PLAY_TYPE = "DEFAULT";
    private int NOW_MACHINE_ID = 4;
    private boolean IS_LEFT = false;

    /**
     * Compared by reference (!=) in btnHandler. Assign it only from the JOYSTICK_MOVE_* fields,
     * not from equal strings built elsewhere.
     */
    private String JOYSTICK_DIRECTION = "";
    private String JOYSTICK_MOVE_UP = "UP";
    private String JOYSTICK_MOVE_RIGHT_UP = "RIGHT_UP";
    private String JOYSTICK_MOVE_RIGHT = "RIGHT";
    private String JOYSTICK_MOVE_RIGHT_DOWN = "RIGHT_DOWN";
    private String JOYSTICK_MOVE_DOWN = "DOWN";
    private String JOYSTICK_MOVE_LEFT_DOWN = "LEFT_DOWN";
    private String JOYSTICK_MOVE_LEFT = "LEFT";
    private String JOYSTICK_MOVE_LEFT_UP = "LEFT_UP";
    private boolean IS_MOVING = false;
    private String JOYSTICK_PREV_DIRECTION = "";

    /****************************************************************************************************
     * game control
     ****************************************************************************************************/
    private ImageView
    // control 이동 버튼
    crane_btn_move_x,
            crane_btn_move_y,
            crane_btn_move_z,
            crane_btn_move_up,
            crane_btn_move_left,
            crane_btn_move_right,
            crane_btn_move_down;

    private boolean IS_NO_STOCK = false;
    private boolean is_endControl = false;

    // Blinks the movement buttons by toggling their tag between 1 and 2 every 500 ms
    @SuppressLint("HandlerLeak")
    public Handler btnHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // While timed out, nothing is re-posted, so every blink chain stops here and needs a
            // fresh message to restart.
            if (is_timeout) {
                return;
            }
            // Each case re-posts its own code every 500 ms. Sending a code that is already pending
            // starts a second chain and doubles the blink rate. The tags must already hold Integer
            // 1 or 2 before the first message, because the casts fail on null or other types.
            switch (msg.what) {
                case 0: {
                    if ((Integer) crane_btn_move_x.getTag() == 1) {
                        // The active image follows IS_LEFT while the normal image follows
                        // machineInfo.move_type, so the two images come from different state.
                        if (IS_LEFT) {
                            crane_btn_move_x.setImageResource(DrawableBtnCtrlLeftOnAct);
                        } else {
                            crane_btn_move_x.setImageResource(DrawableBtnCtrlRightOnAct);
                        }
                        crane_btn_move_x.setTag(2);
                    } else {
                        if (SocketNetworkService.property.machineInfo.move_type.equals("L")) {
                            crane_btn_move_x.setImageResource(DrawableBtnCtrlLeftOnNor);
                        } else {
                            crane_btn_move_x.setImageResource(DrawableBtnCtrlRightOnNor);
                        }
                        crane_btn_move_x.setTag(1);
                    }
                    btnHandler.sendEmptyMessageDelayed(0, 500);
                    break;
                }
                case 1: {
                    // One-shot stop flag: it is consumed here, and the Y chain ends without
                    // re-posting.
                    if (is_endControl) {
                        is_endControl = false;
                        return;
                    }
                    if (crane_btn_move_y != null) {
                        if ((Integer) crane_btn_move_y.getTag() == 1) {
                            crane_btn_move_y.setImageResource(DrawableBtnCtrlUpOnAct);
                            crane_btn_move_y.setTag(2);
                        } else {
                            crane_btn_move_y.setImageResource(DrawableBtnCtrlUpOnNor);
                            crane_btn_move_y.setTag(1);
                        }
                    }
                    btnHandler.sendEmptyMessageDelayed(1, 500);
                    break;
                }
                case 2:
                // Codes 2 and 3 both continue as code 2, so a 3 merges into the Z chain. While Z
                // is disabled the tag is left as it is, and the chain keeps polling.
                case 3: {
                    int tag = (Integer) crane_btn_move_z.getTag();
                    if (!is_btnZ_Enabled) {
                        crane_btn_move_z.setImageResource(DrawableBtnCtrlZDisable);
                    } else if (tag == 1) {
                        crane_btn_move_z.setImageResource(DrawableBtnCtrlZOnAct);
                        crane_btn_move_z.setTag(2);
                    } else {
                        crane_btn_move_z.setImageResource(DrawableBtnCtrlZOnNor);
                        crane_btn_move_z.setTag(1);
                    }
                    btnHandler.sendEmptyMessageDelayed(2, 500);
                    break;
                }
                case 4: {
                    if ((Integer) crane_btn_move_up.getTag() == 1) {
                        crane_btn_move_up.setImageResource(DrawableBtnCtrlUpOnAct);
                        crane_btn_move_up.setTag(2);
                    } else {
                        // While the joystick holds this direction, the normal image is not
                        // restored, so the button stays lit between blinks.
                        if (JOYSTICK_DIRECTION != JOYSTICK_MOVE_UP) {
                            crane_btn_move_up.setImageResource(DrawableBtnCtrlUpOnNor);
                        }
                        crane_btn_move_up.setTag(1);
                    }
                    btnHandler.sendEmptyMessageDelayed(4, 500);
                    break;
                }
                case 5: {
                    if ((Integer) crane_btn_move_down.getTag() == 1) {
                        crane_btn_move_down.setImageResource(DrawableBtnCtrlDownOnAct);
                        crane_btn_move_down.setTag(2);
                    } else {
                        if (JOYSTICK_DIRECTION != JOYSTICK_MOVE_DOWN) {
                            crane_btn_move_down.setImageResource(DrawableBtnCtrlDownOnNor);
                        }
                        crane_btn_move_down.setTag(1);
                    }
                    btnHandler.sendEmptyMessageDelayed(5, 500);
                    break;
                }
                case 6: {
                    if ((Integer) crane_btn_move_left.getTag() == 1) {
                        crane_btn_move_left.setImageResource(DrawableBtnCtrlLeftOnAct);
                        crane_btn_move_left.setTag(2);
                    } else {
                        if (JOYSTICK_DIRECTION != JOYSTICK_MOVE_LEFT) {
                            crane_btn_move_left.setImageResource(DrawableBtnCtrlLeftOnNor);
                        }
                        crane_btn_move_left.setTag(1);
                    }
                    btnHandler.sendEmptyMessageDelayed(6, 500);
                    break;
                }
                case 7: {
                    if ((Integer) crane_btn_move_right.getTag() == 1) {
                        crane_btn_move_right.setImageResource(DrawableBtnCtrlRightOnAct);
                        crane_btn_move_right.setTag(2);
                    } else {
                        if (JOYSTICK_DIRECTION != JOYSTICK_MOVE_RIGHT) {
                            crane_btn_move_right.setImageResource(DrawableBtnCtrlRightOnNor);
                        }
                        crane_btn_move_right.setTag(1);
                    }
                    btnHandler.sendEmptyMessageDelayed(7, 500);
                    break;
                }
            }
        }
    };

    private boolean is_dialog_lock = false;
    private String alert_msg = null;
    private int NOW_ALERT_TYPE = 0;

    private Dialog_Alert alert = null;
    private Dialog_ReserveCheck reserveCheckDialog = null;

    @SuppressLint("HandlerLeak")
    private Handler instantUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_CONTINUE_TIME_LIMIT: {
                    // While GameAlert is waiting, the countdown is paused without decrementing and
                    // re-checked each second.
                    if (GameAlert.getInstance().getIsWaiting()) {
                        removeMessages(UPDATE_CONTINUE_TIME_LIMIT);
                        sendEmptyMessageDelayed(UPDATE_CONTINUE_TIME_LIMIT, 1000);
                        break;
                    }

                    // Decrements before displaying. Starting at 10, the first tick shows 9, the
                    // tick that shows 0 still re-posts, and the next tick (-1) completes. The full
                    // run is therefore start + 1 ticks.
                    continueTimeLimit--;
                    if (continueTimeLimit >= 0) {
                        crane_continue_timelimit.setText(String.format("%d", continueTimeLimit));
                        if (alert != null) {
                            if (alert.isShowing()) {
                                switch (NOW_ALERT_TYPE) {
                                    case 8: {
                                        // %2d pads with spaces, not zeros: 125 s shows as " 2: 5".
                                        int minute = (continueTimeLimit / 60) % 60;
                                        int seconds = continueTimeLimit % 60;
                                        alert.updateMessage(MLString.localized("#waiting_resume_player") + String.format("%2d:%2d", minute, seconds));
                                        break;
                                    }
                                    case 9: {
                                        int minute = (continueTimeLimit / 60) % 60;
                                        int seconds = continueTimeLimit % 60;
                                        alert.updateMessage(MLString.localized("#mess_player_charge") + String.format("%2d:%2d", minute, seconds));
                                        break;
                                    }
                                    case 6: {
                                        // No message update happens in the
                                        // campaign-booth-with-point case, so the alert keeps its
                                        // previous text.
                                        if (!GlobalData.getInstance().getIsCampaingBoothWithPoint()) {
                                            if (curPlayMode == 0) {
                                                // Waiting count is included only when curPlayMode is
                                                // 0.
                                                int waitingPeople = MQTTService.instance.getWaitingPeople();
                                                alert.updateMessage(String.format(MLString.localized("#game_ordering_cp"), MLString.localized("#game_cp_unit")) + "\n\n" + String.format("%d %s", waitingPeople, MLString.localized("#dialog_continue_reserve_no")) + continueTimeLimit);
                                            } else {
                                                alert.updateMessage(String.format(MLString.localized("#game_ordering_cp"), MLString.localized("#game_cp_unit")) + "\n" + continueTimeLimit);
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        // Removing first keeps a single countdown chain even if this message was
                        // also sent from elsewhere.
                        removeMessages(UPDATE_CONTINUE_TIME_LIMIT);
                        sendEmptyMessageDelayed(UPDATE_CONTINUE_TIME_LIMIT, 1000);
                    } else {
                        removeMessages(UPDATE_CONTINUE_TIME_LIMIT);
                        continueCountDownComplete();
                    }
                    break;
                }

                // Cancels both pending codes before breakContinueCountDown, so no queued tick can
                // run after the break.
                case BREAK_CONTINUE_TIME_LIMIT_UNLOCK: {
                    removeMessages(UPDATE_CONTINUE_TIME_LIMIT);
                    removeMessages(BREAK_CONTINUE_TIME_LIMIT_UNLOCK);
                    breakContinueCountDown();
                    break;
                }
                // Any other code just clears pending countdown messages.
                default: {
                    removeMessages(UPDATE_CONTINUE_TIME_LIMIT);
                    removeMessages(BREAK_CONTINUE_TIME_LIMIT_UNLOCK);
                    break;
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler paymentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    // Counts one per second and shows alert 1 on the tick that finds 5, about 5 s
                    // after a count of 0. paymentCount is not reset here, so it must be reset
                    // before this is started again.
                    if (paymentCount == 5) {
                        didShowAlert(1);
                        removeMessages(0);
                    } else {
                        paymentCount++;
                        sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
                }
            }
        }
    };

    private boolean waitingClick = false;
    private DialogNoticeWebpage dialog_game_charge = null;
    private boolean isOpenChargeDialog = false;

    public Activity_Game() {
        // Sets the base-class flag at construction, before any lifecycle callback runs.
        scrollEnabled = true;
    }
}

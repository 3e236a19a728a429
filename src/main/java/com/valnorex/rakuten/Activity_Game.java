/*
 * Runs the screen where a user watches a crane machine over a live video stream, reserves or pays
 * for a turn, and drives the claw with buttons or a joystick. Socket and MQTT service callbacks
 * are posted to main-looper handlers and mostly end in handleByPlayStatus, which stores the mode
 * in the static curPlayMode and switches layouts. Separate Handlers keep the timed state: button
 * blinking, the continue countdown in seconds, the payment wait, the news ticker and the
 * stream-health check. Touches send move and stop commands and advance control_level, which
 * onConfigurationChanged reads to rebuild the controls. closeActivity tears everything down once,
 * then nulls instantUIHandler.
 */
package com.valnorex.rakuten;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.github.penfeizhou.animation.loader.AssetStreamLoader;
import com.github.penfeizhou.animation.loader.FileLoader;
import com.valnorex.rakuten.JsonParse.IssueAuthMessage;
import com.valnorex.rakuten.JsonParse.PlayTicketInfo;
import com.valnorex.rakuten.Service.MQTTService;
import com.valnorex.rakuten.Service.SocketNetworkService;
import com.valnorex.rakuten.component.CustomScrollView;
import com.valnorex.rakuten.component.GameAlert;
import com.valnorex.rakuten.component.ReserveStatus;
import com.valnorex.rakuten.dialog.DialogNoticeWebpage;
import com.valnorex.rakuten.dialog.Dialog_Alert;
import com.valnorex.rakuten.dialog.Dialog_ReserveCheck;
import com.valnorex.rakuten.global.ApiRequester;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.GameAlertType;
import com.valnorex.rakuten.global.GlobalData;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.MultiLangDictionary;
import com.valnorex.rakuten.global.PaymentType;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.global.Values;
import com.valnorex.rakuten.helper.APNGCacheManager;
import com.valnorex.rakuten.helper.CountDownTimerHelperForGame;
import com.valnorex.rakuten.helper.SocketHelper;
import com.valnorex.rakuten.utils.LangUtil;
import com.valnorex.rakuten.utils.UtilLog;

import escape.media.MediaPlayer;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;

/**
 * Game screen activity. Holds the constants, static values, and view and
 * state fields used by the game controls, camera, joystick, reservation,
 * and payment flows.
 */
public class Activity_Game extends Activity_Base implements View.OnClickListener, View.OnTouchListener {

    ////////// MARK: - Member variables

    private static final String TAG = "Activity_Game";

    /**
     * Message codes for btnHandler, one per control button. X, Y and the four arrows each
     * reschedule their own code every 500 ms. BTN_DIV_CATCH shares the Z branch, which always
     * reschedules itself as BTN_DIV_Z, so a CATCH message turns into a Z blink chain.
     */
    public static final int BTN_DIV_X = 0, BTN_DIV_Y = 1, BTN_DIV_Z = 2, BTN_DIV_CATCH = 3,
                            BTN_DIV_UP = 4, BTN_DIV_DOWN = 5, BTN_DIV_LEFT = 6, BTN_DIV_RIGHT = 7;
    /**
     * Equal to the 1 and 2 tags that btnHandler alternates on a blinking button; the handler
     * itself writes the literal values.
     */
    public static final int BTN_IMG_ON1 = 1, BTN_IMG_ON2 = 2;

    /**
     * Static, so its value outlives this activity instance. It is set to true when the user
     * confirms a prize-out alert (7 or 11), and closeActivity reads it together with IS_NO_STOCK
     * in mode 4 to choose the exit reason sent over the socket.
     */
    private static boolean PRIZEOUT_GOTOPRIZELIST = false;

    private SurfaceView mSurfaceView;
    /**
     * Created lazily in surfaceChanged the first time a surface exists; later surfaces, such as
     * after a rotation re-inflates the layout, only rebind the display. onResume starts it,
     * onPause pauses it and onDestroy releases it, each behind a null check because the surface
     * may never have been created.
     */
    private MediaPlayer mVideoStreamPlayer;

    /**
     * Screen sections whose visibility the visibleLayout* methods switch per play mode. Several
     * are hidden with INVISIBLE in portrait and GONE in landscape, so in portrait they keep their
     * space in the layout.
     */
    private View layout_play_ui;
    private View layout_reserve;
    private View layout_reserving;
    private View layout_reserve_full;
    private View layout_play_now;
    private ViewGroup crane_count_layout;
    private View view_setting_pop; //설정시 나타나는 view


    /**
     * Overlays on the video area. onProcessMessage and the socket lock callbacks show them during
     * maintenance or prize-out, and the NONE message hides all of them at once.
     */
    private ImageView cover_movie_maintenance;
    private ImageView cover_movie_area;
    private ImageView cover_movie_prizeout;

    /**
     * space_start and space_starting are looked up in setLayout only for some device and
     * orientation combinations, so either may be null; endPaymentTimer touches them only when the
     * screen is not landscape and not a tablet.
     */
    private ImageView space_start;
    private ImageView space_starting;
    private ImageView space_reserve;


/* play btn */
    private TextView text_view_playprice;
    /**
     * Ticket price of one play, or -- when the service's price_ticket is 0, as written by
     * notifyChangeValues.
     */
    private TextView text_view_playticket;
    private TextView text_view_playprice_camp;
    private ImageView btn_useTicket;
    /**
     * btn_useSP and btn_useTicket form a toggle: setPaymentType shows exactly one of them, the one
     * for the current payment type, and tapping it switches to the other type.
     */
    private ImageView btn_useSP, btn_useSP_disabled;
    /**
     * Assist button plus its remaining-count badge; setAssistStatus decides which one is visible,
     * and shows either only in mode 0.
     */
    private ImageView btn_assist;
    private ImageView space_assist_count;
    private TextView text_assist_count;
    private ImageView btn_start;       // 게임플레이 시작, 끝 버튼
    /**
     * btn_starting and btn_continuing replace btn_start and btn_continue while a payment request
     * is pending; startPaymentTimer swaps them in and endPaymentTimer swaps them back.
     */
    private ImageView btn_starting;
    private ImageView btn_continue;         // 연속 시작(대기 시간), 연속 시작
    private ImageView btn_reservation;       // 예약하기 버튼
    private ImageView btn_continuing;
    private ImageView btn_reserving;
    /**
     * setQuestionEnable shows exactly one of these two images; onClick ignores btn_question while
     * the disabled image is visible.
     */
    private ImageView btn_question, btn_question_disable;
    private ImageView btn_sound_on, btn_sound, btn_sound_off;
    private ImageView btn_vib, btn_vib_on, btn_vib_one, btn_vib_off;
    /**
     * Orientation buttons in the settings popup; updateBtnOrientationResource highlights the one
     * matching the current orientation.
     */
    private ImageView btn_horizontal, btn_vertical;
    /**
     * Joystick image; onTouch reads ACTION_MOVE events on it and maps the touch angle to one of
     * eight directions.
     */
    private ImageView btn_joystick;
    private ImageView btn_setting;
    private ImageView btn_close_setting;
    private ImageView btn_camera_bird;
    /**
     * Shows the front or side camera icon; its drawable follows camera_direction and the ids are
     * swapped between portrait and landscape by updateConfigureResourceID.
     */
    private ImageView btn_camera_direction;
    private ImageView btn_reserve_full;

/**
 * Hidden in setLayout whenever curPlayMode is not negative, and again by most visibleLayout*
 * methods.
 */
private View layout_preparation;
    
    private TextView crane_total_point_camp;
    private TextView crane_total_point;
    
    private TextView text_reserve_value2;
    private TextView text_reserve_value3;
    
    private ImageView iv_start;
    /**
     * Looked up only in landscape, and only touched by handleByPlayStatus in landscape on a phone,
     * so it stays null on portrait layouts.
     */
    private ImageView h_start_image;
    private TextView crane_continue_timelimit2;

    /**
     * Holds the continue countdown and its button; visibleLayoutContinue and
     * visibleLayoutCountdownReady show it and the other layouts hide it.
     */
    private View crane_viewer_continue_layout;
    /**
     * Machine number text, formatted by notifyChangeValues as three padded digits followed by the
     * uppercased dai_display suffix.
     */
    private TextView crane_game_value;
    private TextView crane_reserve_total_no;
    /**
     * Play timer text; the countdown timer listener writes each tick and 00:00 when time is up,
     * and the viewer and idle modes reset it.
     */
    private TextView crane_play_time;
    private TextView crane_total_ticket;
    /**
     * Number of viewers from MQTTService, refreshed by notifyChangeValues.
     */
    private TextView crane_watch_count;
    /**
     * Accumulated play count, shown as count/target or as the target alone depending on
     * getAutoPOType; see notifyChangeValues.
     */
    private TextView accumulated_play_count_value;
    private View accumulated_play_count_view;


    /**
     * Reservation count: the queue size, or position/size once RESERVE_TYPE is 2, as set by
     * setWaitPeopleText.
     */
    private TextView text_reserve_value;

    /**
     * Prize-out animation view; setupAnimation loads its APNG and startPrizeAnims plays it once.
     */
    private ImageView prize_out_img;

    /**
     * Shown over the stream to viewers while the player is in a charge, staff-call or abnormal-end
     * lock, and hidden by the matching unlock.
     */
    private ConstraintLayout space_prepare_next_game;


    private ImageView btn_cp_chage;      // cp변환버튼
    /**
     * Toggles space_ticket_info; the panel text is rebuilt by updateTicketInfo each time it opens,
     * and onTouchEvent closes it.
     */
    private View btn_ticket_info;
    private View space_ticket_info;


    /**
     * Spinner shown while a payment request is pending.
     */
    private ProgressBar loadingIndicator;
    /**
     * Created once in setTimer, which onCreate runs before setLayout; handleByPlayStatus and
     * startPlay call stopTimer on it, so it must exist before any mode change.
     */
    private CountDownTimerHelperForGame countDownTimerHelper;

    private float layoutScaleMul;

    /**
     * Current play mode, static and so shared across instances. handleByPlayStatus stores it after
     * switching layouts: 10 viewer layout, 9 idle, 6 idle with payment enabled, 0 continue
     * countdown, 15 countdown-ready, 3 start animation, 2 playing, 4 prize-out, 8 connection-error
     * alert. It starts at 10.
     */
    public static int curPlayMode = 10;
    /**
     * Auth string sent with every pay request in procConsumeRequestPay; it is assigned from
     * outside through setAuth.
     */
    private static String sAuth = "";
    /**
     * Read by the scroll listener that setEnableScroll installs; while false the parent scroll
     * view is held at the top.
     */
    private boolean scrollEnabled;


    /**
     * Message code for the once-a-second continue countdown tick, not a delay; the delays are
     * passed separately when the message is sent.
     */
    private final int UPDATE_CONTINUE_TIME_LIMIT = 1000;
    /**
     * Message code that stops the countdown and runs breakContinueCountDown.
     */
    private final int BREAK_CONTINUE_TIME_LIMIT_UNLOCK = 9001;

    /****************************************************************************************************
     * ScreenUI
     ****************************************************************************************************/
    private TextView news_title;
    private HorizontalScrollView news_scroll;
    /**
     * Index into globals.contents.newsList of the item to show next; newsHandler wraps it to 0
     * once it reaches the list size.
     */
    private int news_idx = 0;

    // Slides the current news item in, scrolls it if it is wider than the view, then queues the next one
    @SuppressLint("HandlerLeak")
    public Handler newsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the only one handled. Each shown item schedules the next 0 message, so
            // a single chain runs once setNews has cleared the queue.
            if (msg.what == 0) {
                // Wraps after the last item, so with 3 items the index 3 goes back to 0.
                if (news_idx >= globals.contents.newsList.size()) {
                    news_idx = 0;
                }
                String contents = globals.contents.newsList.get(news_idx).contents;
                // Posted to the view so getWidth returns the measured width rather than 0 before
                // layout has happened.
                news_scroll.post(() -> {
                    // Slides the text in from the right edge of the scroll view to its resting
                    // place over 500 ms.
                    Animation animation = new TranslateAnimation(news_scroll.getWidth(), 0.0f, 0.0f, 0.0f);
                    animation.setDuration(500);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation anim) {
                            // Setting the text at animation start makes the new item appear only
                            // as it slides in.
                            news_title.setText(contents);
                        }

                        @Override
                        public void onAnimationEnd(Animation anim) {
                            // Text wider than the visible strip is scrolled left after a 1 s pause
                            // so its end comes into view; shorter text just stays for 2 s.
                            if (news_title.getWidth() > news_scroll.getWidth()) {
                                delay(1000, () -> {
                                    // Negative value, the leftward shift that brings the text's
                                    // end 10 px inside the strip. With a 300 px strip and 500 px
                                    // of text, distance is 300 - 510 = -210.
                                    int distance = news_scroll.getWidth() - (news_title.getWidth() + 10);
                                    Animation scrollAnimation = new TranslateAnimation(0.0f, distance, 0.0f, 0.0f);
                                    // About 13 ms per pixel, so the -210 px example scrolls for
                                    // 2730 ms.
                                    scrollAnimation.setDuration(Math.abs(distance * 13));
                                    scrollAnimation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationEnd(Animation scrollAnim) {
                                            scrollAnim.setFillAfter(true);
                                            delay(1000, () -> {
                                                // Clears the text, moves to the next item and queues
                                                // it 2 s later, which leaves a blank gap between
                                                // items.
                                                news_title.setText("");
                                                news_idx += 1;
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
                                // Short items stay 2 s, then follow the same clear, advance and 2
                                // s wait as long ones.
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
    //RESERVE_TYPE
    //	{0:예약신청][1:예약마감][2:예약취소]
    private int RESERVE_TYPE = -1;

    /**
     * Set by the lock callbacks (maintenance, CP charge, abnormal end, staff call, prize-out) and
     * cleared by their unlocks. While true, reservation and updateReservation only refresh values
     * instead of switching the layout.
     */
    private boolean m_bLockStatus = false;
    /**
     * True only while mode 3's start animation runs; every handleByPlayStatus call clears it
     * first, and while it is true reservation updates leave the layout alone.
     */
    private boolean m_bMiniStart = false;
    /**
     * Gates the start and continue buttons. Modes 0, 6 and 15 set it; procConsumeRequestPay clears
     * it for 5 s after each request, so a double tap cannot send two payments.
     */
    private boolean isPayable = false;
    /**
     * Whether this user won the last prize-out, found by comparing the winner name with the stored
     * nickname; returned to the caller as the isPlayer extra.
     */
    private boolean isPlayer = false;
    /**
     * Whether the assist button may be shown; computed by setAssistStatus and reset by giveupPlay.
     */
    private boolean is_assist_active = false;
    /**
     * continue_playcount at the last prize-out. setAssistStatus counts plays since this value, so
     * a prize-out restarts the assist count.
     */
    private int lastPoPlayCount = 0;
    /**
     * Camera view: 0 and 2 show the front icon, 1 the side icon; btn_camera_bird requests 2 and
     * btn_camera_direction toggles between 0 and 1.
     */
    private int camera_direction = 0;
    private boolean isRequestChangeOrientation = false;
    /**
     * When true together with is_firstCharge, entering mode 0 sends a CP charge request; every
     * assignment in this class sets it to false.
     */
    private boolean useRequestTime = false;

    /**
     * True until the first Z press of a play; it selects the drop or down images and sounds for
     * that first press and the catch ones afterwards.
     */
    private boolean is_firstZ = true;
    /**
     * Whether the Z button accepts touches; while false the Z blink branch shows the disabled
     * image but keeps its 500 ms chain running.
     */
    private boolean is_btnZ_Enabled = false;
    /**
     * Set when the play timer ends or a server timeout arrives; from then on blinking, touches and
     * most control callbacks are ignored until mode 0 or 15 clears it.
     */
    private boolean is_timeout = false;
    /**
     * Set by initXWaiting and cleared when a new play is paid for; visibleLayoutPlayGame uses it
     * to restart the X blink after the layout is rebuilt.
     */
    private boolean is_xWaiting = false;
    /**
     * Whether the settings popup is open; control touches return early while it is, and
     * onConfigurationChanged reopens it after re-inflating.
     */
    private boolean is_showSetting = false;
    /**
     * Cleared when a camera change is requested and set again when the server reports the new
     * camera, so the camera buttons ignore taps in between.
     */
    private boolean is_cameraEnable = true;
    private boolean is_setting = false;
    /**
     * Taken from continue_count_limit in onCreate and from continue_playcount in auth, where a
     * positive value switches to mode 0.
     */
    private int continueCount = 0;

    /****************************************************************************************************
     * socket network
     ****************************************************************************************************/
    private Date m_timeoutLast = new Date(); //시간 관련 변수
    /**
     * Counts stream info-99 events that arrive less than two whole seconds apart, since
     * diffSeconds truncates; reaching 2, 5 and 10 moves the connection icon to normal, bad and
     * finally the error alert.
     */
    private int m_timeoutCount = 0;
    /**
     * Startup timeout runnable from onCreate; it is removed when the stream reports info 4 or the
     * activity closes, otherwise it shows the connection error.
     */
    private Runnable currentHandlePostRunnable = null;
    /**
     * Both handlers run on the main looper, so service callbacks that may arrive on other threads
     * change views on the UI thread.
     */
    private  Handler socketInterfaceHandler = new Handler(Looper.getMainLooper());
    private  Handler mqttInterfaceHandler = new Handler(Looper.getMainLooper());

    /****************************************************************************************************
     * countdown
     ****************************************************************************************************/
    private TextView crane_continue_timelimit;
    /**
     * Remaining seconds of the continue or priority countdown. instantUIHandler lowers it once a
     * second, and several server values reset it: limit, priority_time_limit, continue_time_limit,
     * continue_charge_time_limit and continueTimerValue.
     */
    private int continueTimeLimit = 0;

    /****************************************************************************************************
     * Payment Method
     ****************************************************************************************************/
    private boolean is_firstCharge = true;
    /**
     * Seconds waited for a payment response; paymentHandler shows the payment error alert when a
     * tick finds it at 5, and endPaymentTimer resets it to 0.
     */
    private int paymentCount = 0;
    /**
     * Server text for the can't-play alert (type 12); when empty the alert uses a localized
     * default.
     */
    private String messageFromCO = "";
    /**
     * Chosen payment method; setPaymentType forces point whenever the play has no ticket price or
     * the user lacks tickets.
     */
    private PaymentType paymentType = PaymentType.point;

    /****************************************************************************************************
     * socket network
     ****************************************************************************************************/
    private ImageView icon_connection;
    /**
     * Runs the delayed down-stop sound for machine 9's first Z press; it is separate from
     * btnHandler, so clearing the button blinks does not cancel it.
     */
    private Handler delayHandlerDownStopSE = new Handler();

    // Marks the connection as lost once nothing has been received for more than 5.1 seconds
    @SuppressLint("HandlerLeak")
    private Handler networkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 0 is used. Every stream info-99 event queues one 0 message a second
            // later, and each check that finds the stream still fresh reschedules itself, so
            // several checks can be pending at once.
            if (msg.what == 0) {
                // diffSeconds truncates to whole seconds, so this branch fires once 6 or more
                // seconds have passed since the last info-99 event. It then sets the
                // @icon_connection_goo image, resets the count and drops all pending checks; the
                // next info-99 event starts checking again.
                if (diffSeconds(m_timeoutLast, new Date()) > 5.1) {
                    setMultiLangImage(icon_connection, "@icon_connection_goo");
                    m_timeoutCount = 1;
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
    private int DrawableBtnCameraSide = R.drawable.crane_play_port_btn_camera_side;
    /**
     * Resource ids kept in fields so they can be swapped at runtime: updateConfigureResourceID
     * changes the camera and Z ids, changeLangCommon the reservation ids, and the Z callbacks
     * switch Z to the catch ids.
     */
    private int DrawableBtnCameraFront = R.drawable.crane_play_port_btn_camera_front;
    private int DrawableBtnVibOnCircle = R.drawable.crane_setting_btn_vib_on_circle;
    private int DrawableBtnVibOnCircleOn = R.drawable.crane_setting_btn_vib_on_circle_on;
    private int DrawableBtnVibOneCircle = R.drawable.crane_setting_btn_vib_one_circle;
    private int DrawableBtnVibOneCircleOn = R.drawable.crane_setting_btn_vib_one_circle_on;
    private int DrawableBtnVibOffCircle = R.drawable.crane_setting_btn_vib_off_circle;
    private int DrawableBtnVibOffCircleOn = R.drawable.crane_setting_btn_vib_off_circle_on;
    private int DrawableBtnSoundOnCircle = R.drawable.crane_setting_btn_sound_on_circle;
    private int DrawableBtnSoundOnCircleOn = R.drawable.crane_setting_btn_sound_on_circle_on;
    private int DrawableBtnSoundOffCircle = R.drawable.crane_setting_btn_sound_off_circle;
    private int DrawableBtnSoundOffCircleOn = R.drawable.crane_setting_btn_sound_off_circle_on;
    private int DrawableBtnHorizontalOff = R.drawable.crane_setting_btn_horizontal_off;
    private int DrawableBtnHorizontalOn = R.drawable.crane_setting_btn_horizontal_on;
    private int DrawableBtnVerticalOff = R.drawable.crane_setting_btn_vertical_off;
    private int DrawableBtnVerticalOn = R.drawable.crane_setting_btn_vertical_on;
    private int DrawableBtnCtrlLeftDisable = R.drawable.crane_play_port_btn_ctrl_left_disable;
    private int DrawableBtnCtrlLeftOnAct = R.drawable.crane_play_port_btn_ctrl_left_act;
    private int DrawableBtnCtrlLeftOnNor = R.drawable.crane_play_port_btn_ctrl_left_nor;
    private int DrawableBtnCtrlRightDisable = R.drawable.crane_play_port_btn_ctrl_right_disable;
    private int DrawableBtnCtrlRightOnAct = R.drawable.crane_play_port_btn_ctrl_right_act;
    private int DrawableBtnCtrlRightOnNor = R.drawable.crane_play_port_btn_ctrl_right_nor;
    private int DrawableBtnCtrlUpDisable = R.drawable.crane_play_port_btn_ctrl_up_disable;
    private int DrawableBtnCtrlUpOnAct = R.drawable.crane_play_port_btn_ctrl_up_act;
    private int DrawableBtnCtrlUpOnNor = R.drawable.crane_play_port_btn_ctrl_up_nor;
    private int DrawableBtnCtrlDownDisable = R.drawable.crane_play_port_btn_ctrl_down_disable;
    private int DrawableBtnCtrlDownOnAct = R.drawable.crane_play_port_btn_ctrl_down_act;
    private int DrawableBtnCtrlDownOnNor = R.drawable.crane_play_port_btn_ctrl_down_nor;
    /**
     * The Z ids start as the up-arrow images and are replaced per play type before they are used.
     */
    private int DrawableBtnCtrlZDisable = R.drawable.crane_play_port_btn_ctrl_up_disable;
    private int DrawableBtnCtrlZOnAct = R.drawable.crane_play_port_btn_ctrl_up_act;
    private int DrawableBtnCtrlZOnNor = R.drawable.crane_play_port_btn_ctrl_up_nor;
    private int DrawableBtnReservation = R.drawable.crane_btn_reservation;
    private int DrawableBtnReservationFull = R.drawable.crane_btn_reservation_full;
    private int DrawableBtnReservationCancel = R.drawable.crane_btn_reservation_cancel;


    /**
     * Play type derived from machine_id in notifyChangeValues (NOC, CLENA, GONE, POCHITORE or
     * DEFAULT); it decides which control buttons appear and how Z and the stops are sent.
     */
    private String NOW_PLAY_TYPE = "DEFAULT";
    /**
     * Set from issueAuthData.move_type being L, and picks the left or right X images.
     */
    private boolean IS_LEFT = false; //크레인의 X축이 왼쪽인지 오른쪽인지 여부

    /**
     * Empty means no direction; stopJoyStick and an arrow release reset it to empty.
     */
    private String JOYSTICK_DIRECTION = ""; //조이스틱 방향
    /**
     * Direction names are sent unchanged to moveJoyStick on the socket; STOP and CATCH are sent as
     * literals elsewhere.
     */
    private String JOYSTICK_MOVE_UP = "UP";
    private String JOYSTICK_MOVE_RIGHT_UP = "RIGHT_UP";
    private String JOYSTICK_MOVE_RIGHT = "RIGHT";
    private String JOYSTICK_MOVE_RIGHT_DOWN = "RIGHT_DOWN";
    private String JOYSTICK_MOVE_DOWN = "DOWN";
    private String JOYSTICK_MOVE_LEFT_DOWN = "LEFT_DOWN";
    private String JOYSTICK_MOVE_LEFT = "LEFT";
    private String JOYSTICK_MOVE_LEFT_UP = "LEFT_UP";
    /**
     * True while a move command has been sent without a following STOP; it keeps repeated
     * ACTION_MOVE events in one direction from resending the same move.
     */
    private boolean IS_MOVING = false;
    /**
     * Last direction seen by checkChangeDirection, used to detect a change of direction while
     * moving.
     */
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

    /**
     * Set from processPrizeOut's value flag; it selects the no-stock alert (7) over the prize-out
     * one (11) and, in mode 4, the exit reason.
     */
    private boolean IS_NO_STOCK = false;
    /**
     * Set when Y is released on POCHITORE or DEFAULT machines and when time runs out; the Y blink
     * branch consumes it to stop blinking once, and modes 0 and 15 clear it.
     */
    private boolean is_endControl = false;

    // Blinks the movement buttons by toggling their tag between 1 and 2 every 500 ms
    @SuppressLint("HandlerLeak")
    public Handler btnHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // After a timeout the message is dropped without rescheduling, which ends every blink
            // chain.
            if (is_timeout) {
                return;
            }
            switch (msg.what) {
                case BTN_DIV_X: {
                    // The tag alternates between 1 and 2: on 1 the active image is shown, on 2 the
                    // normal one, so each blinking button flips its image every 500 ms.
                    if ((Integer) crane_btn_move_x.getTag() == 1) {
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
                    btnHandler.sendEmptyMessageDelayed(BTN_DIV_X, 500);
                    break;
                }
                case BTN_DIV_Y: {
                    // A pending end-of-control stops the Y chain and clears the flag in the same
                    // step.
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
                    btnHandler.sendEmptyMessageDelayed(BTN_DIV_Y, 500);
                    break;
                }
                case BTN_DIV_Z:
                case BTN_DIV_CATCH: {
                    // The Z button must already carry an Integer tag, which initCtrlZButton,
                    // startBtnFlicker and the Z callbacks set.
                    int tag = (Integer) crane_btn_move_z.getTag();
                    // While Z is disabled the disabled image is reapplied each tick and the tag is
                    // left as it is.
                    if (!is_btnZ_Enabled) {
                        crane_btn_move_z.setImageResource(DrawableBtnCtrlZDisable);
                    } else if (tag == 1) {
                        crane_btn_move_z.setImageResource(DrawableBtnCtrlZOnAct);
                        crane_btn_move_z.setTag(2);
                    } else {
                        crane_btn_move_z.setImageResource(DrawableBtnCtrlZOnNor);
                        crane_btn_move_z.setTag(1);
                    }
                    btnHandler.sendEmptyMessageDelayed(BTN_DIV_Z, 500);
                    break;
                }
                case BTN_DIV_UP: {
                    if ((Integer) crane_btn_move_up.getTag() == 1) {
                        crane_btn_move_up.setImageResource(DrawableBtnCtrlUpOnAct);
                        crane_btn_move_up.setTag(2);
                    } else {
                        // The normal image is not restored while the user is holding this arrow,
                        // so the pressed image stays.
                        if (JOYSTICK_DIRECTION != JOYSTICK_MOVE_UP) {
                            crane_btn_move_up.setImageResource(DrawableBtnCtrlUpOnNor);
                        }
                        crane_btn_move_up.setTag(1);
                    }
                    btnHandler.sendEmptyMessageDelayed(BTN_DIV_UP, 500);
                    break;
                }
                case BTN_DIV_DOWN: {
                    if ((Integer) crane_btn_move_down.getTag() == 1) {
                        crane_btn_move_down.setImageResource(DrawableBtnCtrlDownOnAct);
                        crane_btn_move_down.setTag(2);
                    } else {
                        if (JOYSTICK_DIRECTION != JOYSTICK_MOVE_DOWN) {
                            crane_btn_move_down.setImageResource(DrawableBtnCtrlDownOnNor);
                        }
                        crane_btn_move_down.setTag(1);
                    }
                    btnHandler.sendEmptyMessageDelayed(BTN_DIV_DOWN, 500);
                    break;
                }
                case BTN_DIV_LEFT: {
                    if ((Integer) crane_btn_move_left.getTag() == 1) {
                        crane_btn_move_left.setImageResource(DrawableBtnCtrlLeftOnAct);
                        crane_btn_move_left.setTag(2);
                    } else {
                        if (JOYSTICK_DIRECTION != JOYSTICK_MOVE_LEFT) {
                            crane_btn_move_left.setImageResource(DrawableBtnCtrlLeftOnNor);
                        }
                        crane_btn_move_left.setTag(1);
                    }
                    btnHandler.sendEmptyMessageDelayed(BTN_DIV_LEFT, 500);
                    break;
                }
                case BTN_DIV_RIGHT: {
                    if ((Integer) crane_btn_move_right.getTag() == 1) {
                        crane_btn_move_right.setImageResource(DrawableBtnCtrlRightOnAct);
                        crane_btn_move_right.setTag(2);
                    } else {
                        if (JOYSTICK_DIRECTION != JOYSTICK_MOVE_RIGHT) {
                            crane_btn_move_right.setImageResource(DrawableBtnCtrlRightOnNor);
                        }
                        crane_btn_move_right.setTag(1);
                    }
                    btnHandler.sendEmptyMessageDelayed(BTN_DIV_RIGHT, 500);
                    break;
                }
            }
        }
    };

    private boolean is_dialog_lock = false;
    /**
     * Message for the next type 7 alert; didShowAlert reads it once, falls back to a localized
     * text when it is null, and then clears it.
     */
    private String alert_msg = null;
    /**
     * Type of the alert on screen, 0 when none; instantUIHandler reads it to rewrite the countdown
     * text, and didShowAlert will not replace a staff-call alert (14) while the staff-call lock
     * holds.
     */
    private int NOW_ALERT_TYPE = 0;

    /**
     * The single Dialog_Alert this activity keeps; didShowAlert dismisses the previous one before
     * creating a new one.
     */
    private Dialog_Alert alert = null;
    /**
     * Dismissed by notReserved when the user turns out not to hold a reservation.
     */
    private Dialog_ReserveCheck reserveCheckDialog = null;

    /**
     * Drives the continue countdown. Each UPDATE_CONTINUE_TIME_LIMIT message lowers
     * continueTimeLimit by one and schedules the next tick a second later; when the value drops
     * below 0 the countdown completes. closeActivity sets this field to null, which also turns
     * every later CloseHandler call into a no-op.
     */
    @SuppressLint("HandlerLeak")
    private Handler instantUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_CONTINUE_TIME_LIMIT: {
                    // While a GameAlert is waiting for the user the count is frozen: the tick is
                    // only rescheduled, not decremented.
                    if (GameAlert.getInstance().getIsWaiting()) {
                        removeMessages(UPDATE_CONTINUE_TIME_LIMIT);
                        sendEmptyMessageDelayed(UPDATE_CONTINUE_TIME_LIMIT, 1000);
                        break;
                    }

                    // The count shows 0 before completing. Starting from 3, the ticks show 2, 1
                    // and 0, and the fourth tick reaches -1 and calls continueCountDownComplete.
                    continueTimeLimit--;
                    if (continueTimeLimit >= 0) {
                        crane_continue_timelimit.setText(String.format("%d", continueTimeLimit));
                        if (alert != null) {
                            if (alert.isShowing()) {
                                switch (NOW_ALERT_TYPE) {
                                    // Type 8 and 9 alerts append the remaining time as mm:ss after
                                    // their localized text.
                                    case 8: {
                                        // %02d pads with zeros: 125 s shows as "02:05".
                                        int minute = (continueTimeLimit / 60) % 60;
                                        int seconds = continueTimeLimit % 60;
                                        alert.updateMessage(MLString.localized("#waiting_resume_player") + String.format("%02d:%02d", minute, seconds));
                                        break;
                                    }
                                    case 9: {
                                        int minute = (continueTimeLimit / 60) % 60;
                                        int seconds = continueTimeLimit % 60;
                                        alert.updateMessage(MLString.localized("#mess_player_charge") + String.format("%02d:%02d", minute, seconds));
                                        break;
                                    }
                                    // Type 6 shows the CP shortage text plus the plain seconds,
                                    // with the waiting count added in mode 0; campaign booths keep
                                    // their fixed text.
                                    case 6: {
                                        if (!GlobalData.getInstance().getIsCampaingBoothWithPoint()) {
                                            if (curPlayMode == 0) {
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
                        // Any duplicate tick is removed before the next is scheduled, so only one
                        // chain counts down.
                        removeMessages(UPDATE_CONTINUE_TIME_LIMIT);
                        sendEmptyMessageDelayed(UPDATE_CONTINUE_TIME_LIMIT, 1000);
                    } else {
                        removeMessages(UPDATE_CONTINUE_TIME_LIMIT);
                        continueCountDownComplete();
                    }
                    break;
                }

                case BREAK_CONTINUE_TIME_LIMIT_UNLOCK: {
                    removeMessages(UPDATE_CONTINUE_TIME_LIMIT);
                    removeMessages(BREAK_CONTINUE_TIME_LIMIT_UNLOCK);
                    breakContinueCountDown();
                    break;
                }
                // Any other code clears both countdown messages.
                default: {
                    removeMessages(UPDATE_CONTINUE_TIME_LIMIT);
                    removeMessages(BREAK_CONTINUE_TIME_LIMIT_UNLOCK);
                    break;
                }
            }
        }
    };

    /**
     * Waits for a payment response. startPaymentTimer posts the first 0 message after 1 s, and
     * each tick raises paymentCount until a tick finds it at 5, about 6 s in, and shows the
     * payment error alert (type 1). Every payment response calls endPaymentTimer, which removes
     * the messages and resets the count.
     */
    @SuppressLint("HandlerLeak")
    private Handler paymentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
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

    /**
     * Debounce flag for waitButtonClick; it is set on an accepted click and cleared by a delayed
     * runnable, 500 ms later by default.
     */
    private boolean waitingClick = false;
    /**
     * Charge web dialog created by showChargeItems; isOpenChargeDialog records whether it is open
     * so closeChargeItems and onResume can close it.
     */
    private DialogNoticeWebpage dialog_game_charge = null;
    private boolean isOpenChargeDialog = false;

    /**
     * scrollEnabled starts true, so the screen scrolls until a play mode disables it.
     */
    public Activity_Game() {
        scrollEnabled = true;
    }


    /**
     * Does nothing unless the charge dialog is flagged open. Any exception from closing its
     * external app drops the dialog reference; the flag is cleared either way, but only when a
     * dialog exists.
     */
    private void closeChargeItems(){
        if (!isOpenChargeDialog) {
            return;
        }
        if (dialog_game_charge != null) {
            try {
                dialog_game_charge.closeStartedExternalApp();
            } catch (Exception e) {
                dialog_game_charge = null;
            } finally {
                isOpenChargeDialog = false;
            }
        }
    }

    /**
     * Posts the close with no delay; once closeActivity has nulled instantUIHandler the call does
     * nothing.
     */
    private void CloseHandler(boolean isPrizeout) {
        if (instantUIHandler != null) {
            instantUIHandler.post(createCloseHandleRunnable(isPrizeout));
        }
    }

    /**
     * The runnable closes the charge dialog, shows the alert that DIALOG_TYPE_ERROR_NOTICE
     * selects, then closes the activity. Exceptions inside are caught and ignored.
     */
    private Runnable createCloseHandleRunnable(boolean _isPrizeout){
        return ()->{
                try {
                    closeChargeItems();
                    didShowAlert(Dialog_Alert.DIALOG_TYPE_ERROR_NOTICE);
                    closeActivity(_isPrizeout);
                }catch (Exception e){
                    //abnormal runnable
                }
        };
    }

    /**
     * Applies the language to texts and images shared by every layout, and swaps the three
     * reservation drawable ids so later setReserveLayoutType calls pick the localized images.
     */
    private void changeLangCommon() {
        setMultiLangImage(R.id.layout_navi_back_button, "@btn_returnlist");
        setMultiLangImage(btn_setting, "@btn_settings");
        setMultiLangText(R.id.game_settings_title, "#settings_title");
        setMultiLangText(R.id.game_settings_vibration, "#settings_vib");
        setMultiLangText(R.id.game_settings_sound, "#settings_sound");
        setMultiLangText(R.id.game_settings_usage_instructions, "#settings_ori");
        setMultiLangImage(R.id.next_button, "@btn_continue");
        setMultiLangImage(R.id.next_in_line_button, "@btn_continue_preparation");
        DrawableBtnReservation = MultiLangDictionary.getInstance().getResourceId("@btn_reserve");
        DrawableBtnReservationFull = MultiLangDictionary.getInstance().getResourceId("@btn_reserve_full");
        DrawableBtnReservationCancel = MultiLangDictionary.getInstance().getResourceId("@btn_reserve_cancel");
    }

    /**
     * Phone portrait images for the price, CP, timer and reservation panels; changeLang calls
     * exactly one of the four variants after its orientation and device passes.
     */
    private void changeLangPhonePort(){
        setMultiLangImage(R.id.v_space_play_price, "@v_space_play_price");
        setMultiLangImage(R.id.v_space_user_cp, "@v_space_user_cp");
        setMultiLangImage(btn_cp_chage, "@h_btn_cp_chage");
        setMultiLangImage(R.id.v_space_timercontinue, "@v_space_timercontinue");
        setMultiLangImage(R.id.v_space_timerplay, "@v_space_timerplay");
        setMultiLangImage(R.id.v_space_reserve, "@v_space_reserve");
    }

    /**
     * Phone landscape variant; it writes landscape images into the same view ids that the portrait
     * variant uses.
     */
    private void changeLangPhoneLand(){
        setMultiLangImage(R.id.v_space_play_price, "@h_space_play_price");
        setMultiLangImage(R.id.v_space_user_cp, "@h_space_user_cp");
        setMultiLangImage(btn_cp_chage, "@h_btn_cp_chage");
        setMultiLangImage(R.id.v_space_timercontinue, "@h_space_timercontinue");
        setMultiLangImage(R.id.v_space_timerplay, "@h_space_timerplay");
        setMultiLangImage(R.id.v_space_reserve,"@h_space_reserve");
    }

    /**
     * Tablet portrait variant of the same panel images.
     */
    private void changeLangTabPort(){
        setMultiLangImage(R.id.v_space_play_price, "@v_ipad_space_play_price");
        setMultiLangImage(R.id.v_space_user_cp, "@v_ipad_space_user_cp");
        setMultiLangImage(btn_cp_chage, "@h_btn_cp_chage");
        setMultiLangImage(R.id.v_space_timercontinue, "@v_ipad_space_timercontinue");
        setMultiLangImage(R.id.v_space_timerplay, "@v_ipad_space_timerplay");
        setMultiLangImage(R.id.v_space_reserve, "@v_ipad_space_reserve");
    }

    /**
     * Tablet landscape variant of the same panel images.
     */
    private void changeLangTabLand(){
        setMultiLangImage(R.id.v_space_play_price, "@h_ipad_space_play_price");
        setMultiLangImage(R.id.v_space_user_cp, "@h_ipad_space_user_cp");
        setMultiLangImage(btn_cp_chage, "@h_btn_cp_chage");
        setMultiLangImage(R.id.v_space_timercontinue, "@h_ipad_space_timercontinue");
        setMultiLangImage(R.id.v_space_timerplay, "@h_ipad_space_timerplay");
        setMultiLangImage(R.id.v_space_reserve, "@h_ipad_space_reserve");
    }

    /**
     * Shuts the game down and finishes the activity. The early return on a null instantUIHandler
     * makes it run only once, because the method nulls that handler itself.
     */
    private void closeActivity(boolean isPrizeout) {
        if (instantUIHandler == null) {
            return;
        }
        // Frame 3 of the current stack is logged as Class.method(file:line) so the log shows which
        // code asked for the close.
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        StackTraceElement caller = trace[3];
        String className = caller.getClassName();
        className = className.substring(className.lastIndexOf(".") + 1);
        String functionName = caller.getMethodName();
        int lineNumber = caller.getLineNumber();
        String filename = caller.getFileName();

        String traceStr = String.format("%s.%s(%s:%d)", className, functionName, filename, lineNumber);
        UtilLog.d("closeActivity isPrizeout=" + isPrizeout + ", " + traceStr);

        // Leaves the MQTT viewer group and unregisters the play callbacks before the socket is
        // closed, so later MQTT messages no longer reach this activity.
        MQTTService.instance.viewerOut();
        MQTTService.setMQTTPlayInterface(null);

        if(SocketNetworkService.instance != null && SocketNetworkService.instance.getSocketHelper() != null) {
            // In mode 4 the exit reason depends on stock and on whether the user tapped through
            // the prize-out alert; every other case, including mode 4 with stock and
            // PRIZEOUT_GOTOPRIZELIST set, reports the mode name.
            if(curPlayMode == 4 && IS_NO_STOCK && PRIZEOUT_GOTOPRIZELIST){
                SocketNetworkService.instance.getSocketHelper().sendExitMessage("By user touch in stock 0");
            }else if(curPlayMode == 4 && IS_NO_STOCK && !PRIZEOUT_GOTOPRIZELIST){
                SocketNetworkService.instance.getSocketHelper().sendExitMessage("By app timer in stock 0");
            } else if (curPlayMode == 4 && !IS_NO_STOCK && !PRIZEOUT_GOTOPRIZELIST){
                SocketNetworkService.instance.getSocketHelper().sendExitMessage("By user touch in prizeout");
            }else{
                String sendMessage;
                try {
                    // curPlayMode indexes CRANE_MODE_STRING; an index outside the array throws and
                    // the reason is sent as nil instead.
                    sendMessage = "By user close in Status=" + Values.CRANE_MODE_STRING[curPlayMode];
                    SocketNetworkService.instance.getSocketHelper().sendExitMessage(sendMessage);
                }catch (Exception e) {
                    e.printStackTrace();
                    SocketNetworkService.instance.getSocketHelper().sendExitMessage("By user close in Status=nil");
                }
            }
            // The receiver and connect callbacks are cleared before the socket is closed, so this
            // activity is no longer registered for socket events afterwards.
            SocketNetworkService.setSocketReceiverInterface(null);
            SocketNetworkService.setSocketConnectInterface(null);

            SocketHelper _socketHelper = SocketNetworkService.instance.getSocketHelper();
            // Clears the shared isMyResume flag, which several callbacks here read.
            SocketNetworkService.property.isMyResume = false;

            if (_socketHelper != null) {
                _socketHelper.closeSocket();
            }

        }

        // In mode 0, a countdown already below its full limit has ticked at least once, and the
        // turn is given up before leaving.
        if( curPlayMode == 0 &&
            continueTimeLimit < SocketNetworkService.property.continue_time_limit) {
            giveupPlay();
        }

        if (instantUIHandler != null) {
            instantUIHandler.removeMessages(UPDATE_CONTINUE_TIME_LIMIT);

        }

        // Cancels the startup timeout so it cannot show an alert after the close.
        if (currentHandlePostRunnable != null) {
            instantUIHandler.removeCallbacks(currentHandlePostRunnable);
        }

        // From here CloseHandler, and any repeat call of this method, do nothing.
        instantUIHandler = null;

        if (soundHelper != null) {
            soundHelper.stopAll();
        }


        // Only a prize-out close reports RESULT_OK with isPlayer; other closes keep whatever
        // result was set earlier, such as code 2 with isErr.
        if (isPrizeout) {
            Intent intent = new Intent();
            intent.putExtra("isPlayer", isPlayer);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Keeps JOYSTICK_PREV_DIRECTION in step with JOYSTICK_DIRECTION. When the direction changes
     * while moving it clears IS_MOVING so the caller sends a new move: moving UP and then pressing
     * RIGHT sets IS_MOVING false, and the caller's check then sends RIGHT.
     */
    private void checkChangeDirection()
    {
        if(JOYSTICK_PREV_DIRECTION.equals(""))
        {
            JOYSTICK_PREV_DIRECTION = JOYSTICK_DIRECTION;
        }
        else if (!JOYSTICK_PREV_DIRECTION.equals(JOYSTICK_DIRECTION) && IS_MOVING )
        {
            JOYSTICK_PREV_DIRECTION = JOYSTICK_DIRECTION;
            IS_MOVING = false;
        }
        else
        {
            JOYSTICK_PREV_DIRECTION = JOYSTICK_DIRECTION;
        }
    }

    /**
     * Picks the joystick image for the current direction; an empty or unknown direction shows the
     * neutral stick.
     */
    private void changeJoyStickImage()
    {
        int _drawableId = 0;
        if(JOYSTICK_DIRECTION.equals(JOYSTICK_MOVE_UP))
        {
            _drawableId = R.drawable.crane_play_port_btn_ctrl_joystick_up;
        }
        else if(JOYSTICK_DIRECTION.equals(JOYSTICK_MOVE_RIGHT_UP))
        {
            _drawableId = R.drawable.crane_play_port_btn_ctrl_joystick_right_up;
        }
        else if(JOYSTICK_DIRECTION.equals(JOYSTICK_MOVE_RIGHT))
        {
            _drawableId = R.drawable.crane_play_port_btn_ctrl_joystick_right;
        }
        else if(JOYSTICK_DIRECTION.equals(JOYSTICK_MOVE_RIGHT_DOWN))
        {
            _drawableId = R.drawable.crane_play_port_btn_ctrl_joystick_right_down;
        }
        else if(JOYSTICK_DIRECTION.equals(JOYSTICK_MOVE_DOWN))
        {
            _drawableId = R.drawable.crane_play_port_btn_ctrl_joystick_down;
        }
        else if(JOYSTICK_DIRECTION.equals(JOYSTICK_MOVE_LEFT_DOWN))
        {
            _drawableId = R.drawable.crane_play_port_btn_ctrl_joystick_left_down;
        }
        else if(JOYSTICK_DIRECTION.equals(JOYSTICK_MOVE_LEFT))
        {
            _drawableId = R.drawable.crane_play_port_btn_ctrl_joystick_left;
        }
        else if(JOYSTICK_DIRECTION.equals(JOYSTICK_MOVE_LEFT_UP))
        {
            _drawableId = R.drawable.crane_play_port_btn_ctrl_joystick_left_up;
        }
        else
        {
            _drawableId = R.drawable.crane_play_port_btn_ctrl_joystick;
        }
        btn_joystick.setImageResource(_drawableId);
    }

    /**
     * Returns a callback that does all its work in surfaceChanged, which fires after the surface
     * is created and again on every size change.
     */
    private SurfaceHolder.Callback CreateSurfaceHolder()
    {
        return new SurfaceHolder.Callback() {
        @Override
            public void surfaceCreated(SurfaceHolder holder){
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder){
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
                UtilLog.d("surfaceChanged : format = " +format + ", width = " + width + ", height = " +height);

                try {
                    // A player that already exists, for example after onConfigurationChanged
                    // re-inflates the layout, is only pointed at the new surface.
                    if (mVideoStreamPlayer != null) {
                        mVideoStreamPlayer.setDisplay(holder);

                    } else {
                        // First surface: builds the stream player from the MQTT auth data, wires
                        // its listeners and prepares it; playback starts in the prepared listener.
                        mVideoStreamPlayer = new MediaPlayer(Activity_Game.this.getBaseContext());
                        UtilLog.d("Application Context :: " + getApplicationContext().toString());
                        UtilLog.d("Base Context :: "+getBaseContext());

                        mVideoStreamPlayer.setStreamingIP(MQTTService.instance.issueAuthData.keepalive_ip);
                        // A port string that is not a number throws here; the catch below shows
                        // the message and closes the screen.
                        mVideoStreamPlayer.setStreamingPort(Integer.parseInt(MQTTService.instance.issueAuthData.keepalive_port));
                        mVideoStreamPlayer.setAuth(MQTTService.instance.issueAuthData.auth_key);
                        mVideoStreamPlayer.setHolePunch();

                        mVideoStreamPlayer.setOnPreparedListener(mp -> {
                            UtilLog.d(TAG + "_video");
                            mVideoStreamPlayer.start();
                        });

                        mVideoStreamPlayer.setOnErrorListener((mp, what, extra) -> {
                            UtilLog.d(TAG + "_video");
                            UtilLog.d("onError " + what + ", " + extra);
                            return false;
                        });

                        // Info code 99 is treated as a stream health event and code 4 as the
                        // stream becoming ready; all other codes are only logged.
                        mVideoStreamPlayer.setOnInfoListener((mp, what, extra) -> {
                            switch(what){
                                case 99:
                                    UtilLog.d(TAG + "_video");
                                    Date timeoutNow = new Date();

                                    // An event less than two whole seconds after the previous one
                                    // extends the run; a longer gap restarts the count at 1.
                                    if(diffSeconds(m_timeoutLast, timeoutNow) < 1.1){
                                        m_timeoutCount++;
                                    }
                                    else {
                                        m_timeoutCount = 1;
                                    }

                                    // Each event also schedules a freshness check in
                                    // networkHandler one second later.
                                    networkHandler.sendEmptyMessageDelayed(0,1000);

                                    // The icon worsens as the run grows: at 2 it shows normal, at
                                    // 5 bad, and at 10 the connection error alert appears unless
                                    // the screen is in prize-out or no-stock state.
                                    switch(m_timeoutCount){
                                        case 2:
                                            setMultiLangImage(icon_connection, "@icon_connection_nor");
                                            break;
                                        case 5:
                                            setMultiLangImage(icon_connection, "@icon_connection_bad");
                                            break;
                                        case 10:
                                            if (curPlayMode != 4 && !IS_NO_STOCK) {
                                                networkHandler.removeCallbacksAndMessages(null);
                                                dismissViewProgress();
                                                didShowAlert(2);
                                            }
                                        default:
                                            break;
                                    }

                                    m_timeoutLast = timeoutNow;

                                    UtilLog.d("m_timeoutCount = " + m_timeoutCount);
                                    break;
                                // Stream ready: hides the progress view and cancels onCreate's
                                // startup timeout so it never shows the connection error.
                                case 4:
                                    dismissViewProgress();
                                    if (instantUIHandler != null) {
                                        if(currentHandlePostRunnable != null) {
                                            instantUIHandler.removeCallbacks(currentHandlePostRunnable);
                                        }
                                    }
                                default:
                                    break;
                            }
                            UtilLog.d(TAG + "_video");
                            UtilLog.d("Info from MediaPlayer:" + what + ", " + extra);
                            return false;
                        });

                        mVideoStreamPlayer.setOnCompletionListener(mp -> {
                            UtilLog.d(TAG + "_video");
                        });

                        mVideoStreamPlayer.setOnBufferingUpdateListener((mp, percent) -> {
                            UtilLog.d(TAG + "_video");
                            UtilLog.d("onBufferingUpdate " + percent + "%");
                        });

                        mVideoStreamPlayer.setOnSeekCompleteListener(mp -> {
                            UtilLog.d(TAG + "_video");
                        });

                        mVideoStreamPlayer.setOnVideoSizeChangedListener((mp, videoWidth, videoHeight) -> {
                            UtilLog.d(TAG + "_video Marlow");
                            UtilLog.d("onVideoSizeChanged " + videoWidth + "x" + videoHeight);
                        });

                        mVideoStreamPlayer.setDisplay(holder);
                        mVideoStreamPlayer._prepare();
                    }
                } catch (Exception e){
                    Toast.makeText(Activity_Game.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    CloseHandler(false);
                }
            }
        };
    }

    /**
     * Called when the continue countdown passes 0. It clears the limit, closes any alert and the
     * shared resume state, and gives up the turn in modes 6, 15, 0 and 2; other modes only reset.
     */
    private void continueCountDownComplete(){
        continueTimeLimit = 0;

        if (alert != null && alert.isShowing()) {
            alert.dismiss();
        }

        SocketNetworkService.property.isMyResume = false;
        SocketNetworkService.property.limit = 0;

        switch (curPlayMode) {
            case 6:
            case 15:
            case 0:
            case 2:
                giveupPlay();
            default:
                break;
        }
    }

    /**
     * Same reset as continueCountDownComplete, run when an abnormal-end unlock stops the
     * countdown, but it gives up the turn only in modes 0, 2 and 15.
     */
    private void breakContinueCountDown(){
        continueTimeLimit = 0;

        if(alert != null && alert.isShowing()){
            alert.dismiss();
        }

        SocketNetworkService.property.isMyResume = false;
        SocketNetworkService.property.limit = 0;

        switch (curPlayMode) {
            case 0:
            case 2:
            case 15:
                giveupPlay();
            default:
                break;
        }
    }

    /**
     * Logs the reservation and viewer numbers, then switches to the viewer layout (mode 10).
     */
    private void changeViewerMode(){
        UtilLog.printCaller("changeViewerMode");

        UtilLog.d("isReserved :: " + MQTTService.instance.isReservedCurrentDai());
        UtilLog.d("viewingPeople :: " + MQTTService.instance.getWatchPeople());
        UtilLog.d("watch_people_limit :: " + SocketNetworkService.property.watch_people_limit);

        handleByPlayStatus(10);
    }


    /** Delegates - MQTTService */
    private MQTTService.MQTTPlayInterface createMQTTPlayInterface() {
        // MQTT callbacks. Most post their work to mqttInterfaceHandler so it runs on the main
        // thread; changeReserveStatus calls the alert singletons directly.
        return new MQTTService.MQTTPlayInterface() {
            @Override
            public void procMQTTDisconnected() {
                // A lost MQTT link goes through mode 8, which shows the connection error alert
                // that closes the screen after 3 s.
                mqttInterfaceHandler.post(() -> handleByPlayStatus(8));
            }

            @Override
            public void changedCamera(int value) {
                mqttInterfaceHandler.post(() -> {
                    // The server has confirmed the camera, so camera taps are accepted again.
                    is_cameraEnable = true;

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

                    // The camera index is forwarded only while the socket helper exists and its
                    // socket is open.
                    if (SocketNetworkService.instance.getSocketHelper() != null) {
                        if (!SocketNetworkService.instance.getSocketHelper().isSocketClosed()) {
                            // This sends camera_direction as the switch above has set it from value.
                            SocketNetworkService.instance.getSocketHelper().setCameraIndex(camera_direction);
                        }
                    }
                });
            }

            // Keeps the server text for the can't-play alert (12), which closes the screen after 3
            // s.
            @Override
            public void processCantPlayAnymore5S(String msg) {
                mqttInterfaceHandler.post(() -> {
                    messageFromCO = msg;
                    didShowAlert(12);
                });
            }

            // Reservation data changed. While locked or in the start animation it only refreshes
            // the numbers.
            @Override
            public void updateReservation() {
                mqttInterfaceHandler.post(() -> {
                    int waitNum = MQTTService.instance.getWaitNum();

                    if (m_bLockStatus || m_bMiniStart) {
                        UtilLog.info("Kestrel >>>>>> statusLock=" + m_bLockStatus + ", m_bMiniStart=" + m_bMiniStart + " <<<<<<<");

                        notifyChangeValues();
                        return;
                    } else if (waitNum != -1) {
                        changeViewerMode();
                    } else {
                        // With wait number -1 and a reservation on this machine, a missing or
                        // closed socket is opened again and the alert and reserve panel are
                        // hidden.
                        boolean isReserved = MQTTService.instance.isReservedCurrentDai();
                        if (isReserved && MQTTService.instance.getWaitNum() == -1) {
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
                // Runs on the calling thread without posting. It compares the previous and current
                // wait numbers from MQTTService to pick the GameAlert or ReserveStatus banner, and
                // any other combination hides both.
                int preWaitNum = MQTTService.instance.getPrevWaitNum();
                int waitNum = MQTTService.instance.getWaitNum();
                boolean reserve = MQTTService.instance.isReservedCurrentDai();
                String daiNo = MQTTService.instance.getReservedDaiNoFull();

                // For example, previous 1 and current -1 with a reservation here shows YOURTURN.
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
                    GameAlert.getInstance().hide();
                    ReserveStatus.getInstance().hide();
                }
            }

            // Shows alert 15 with the server's reservation message; confirming closes the screen.
            @Override
            public void showDailogReserveStockLimit() {
                mqttInterfaceHandler.post(() -> didShowAlert(15));
            }

            @Override
            public void notifyPlayChangeValues() {
                mqttInterfaceHandler.post(() -> notifyChangeValues());
            }
            // Applies the machine's process message. Lock messages show the matching cover only to
            // users whose wait number is not -1, and the unlock messages hide it.
            @Override
            public void onProcessMessage(String message, String preMessage) {
                mqttInterfaceHandler.post(()-> {
                    switch (message) {
                        case "CP_CHARGE_LOCK":
                        case "STAFF_CALL_LOCK":
                        case "ABNORMAL_END_LOCK":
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

                        case "PRIZEOUT_LOCK_NO_STOCK_PO":
                            if (MQTTService.instance.getWaitNum() != -1) {
                                cover_movie_prizeout.setVisibility(View.VISIBLE);
                            } else {
                                cover_movie_prizeout.setVisibility(View.GONE);
                            }

                            // The no-stock alert (7) appears only when MQTTService reports no
                            // stock for this machine; alert_msg carries the server text into it.
                            if (MQTTService.instance.isNoStockPoCurrentDai()) {
                                alert_msg = MQTTService.instance.getProcessMessage();
                                didShowAlert(7);
                            }
                            break;

                        // Maintenance shows alert 5, which closes the screen after 3 s, as well as
                        // the cover.
                        case "ADMIN_MAINTENANCE_LOCK":
                            didShowAlert(5);
                            cover_movie_maintenance.setVisibility(View.VISIBLE);
                            break;

                        case "ADMIN_MAINTENANCE_UNLOCK":
                            cover_movie_maintenance.setVisibility(View.GONE);
                            break;

                        // NONE and any unknown message hide all three overlays.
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
        // Connection callbacks that do nothing; the empty runOnUiThread bodies have no effect.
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
    private Runnable createPostInitTimeLimit() { return () -> onPostInitTimeLimit(); }

    /** Delegates - ReserveStatus 위치옮기기 */
    private ReserveStatus.ReserveStatusCallback createReserveStatusCallback() {
        // Tapping move in the reserve banner sets the enter-game-finish preference and closes the
        // screen.
        return new ReserveStatus.ReserveStatusCallback() {
            @Override public void onClickMoveDai() {
                globals.prefs.setEnterGameFinish(true);
                CloseHandler(false);
            }
        };
    }


    /**
     * Socket callbacks. Almost all post to socketInterfaceHandler so views change on the main
     * thread; processPrizeOut sets its fields before posting, and processExitGame closes through
     * CloseHandler.
     */
    private SocketNetworkService.SocketReceiverInterface createSocketReceiverInterface(){
        return new SocketNetworkService.SocketReceiverInterface() {
            // Shows the control buttons that fit the current play type while waiting for the Z move.
            private void setVisibleButtonsZWaiting() {
                // Arrow-form switch cases do not fall through. The default leaves the four arrow
                // buttons as they were.
                switch (NOW_PLAY_TYPE) {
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
                    default -> {
                        crane_btn_move_x.setVisibility(View.VISIBLE);
                        crane_btn_move_y.setVisibility(View.VISIBLE);
                        crane_btn_move_z.setVisibility(View.GONE);
                        btn_joystick.setVisibility(View.GONE);
                    }
                }
            }

            // Auth result; value 3 is ignored. A positive continue_playcount resumes into the
            // continue countdown (mode 0); otherwise a non-negative remaining time starts the
            // priority countdown (mode 15) with the YOURTURN alert.
            @Override
            public void auth(int value, String message) {
                socketInterfaceHandler.post(() -> {
                    if (value != 3) {
                        continueTimeLimit = SocketNetworkService.instance.getSocketHelper().continue_remainingTime;
                        continueCount = SocketNetworkService.property.continue_playcount;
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
                // Returns before posting while a resume is in progress, so reservation updates
                // cannot change the layout then.
                if (SocketNetworkService.property.isMyResume) return;
                socketInterfaceHandler.post(() -> {
                    int waitNum = SocketNetworkService.instance.getWaitNumber();
                    int waitPeople = SocketNetworkService.instance.getWaitPeople();
                    String reservedLog = "isReserved :: " + MQTTService.instance.isReservedCurrentDai();
                    if (!m_bLockStatus && !m_bMiniStart) {
                        if (waitNum != -1) {
                            // Wait number 0 with a reservation here, outside modes 2, 3, 15 and 7,
                            // starts the priority countdown from priority_time_limit.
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
                                    // Otherwise the viewer layout is shown unless a play, a
                                    // continue or a countdown is already running.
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
                            // Wait number -1 falls back to the viewer layout unless the screen is
                            // playing, starting or in the priority countdown.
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

            // Another session holds the machine: a toast is shown and the screen closes at once.
            @Override
            public void sessionGamerInUse(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    globals.makeToast(MLString.localized("#play_ready_waiting"));
                    closeActivity(false);
                });
            }

            // Payment accepted. Stops the payment wait and countdown, clears the charge and resume
            // state and requests the front camera, then starts play directly in mode 0 or runs the
            // start animation (mode 3) otherwise.
            @Override
            public void paymentResponseOK(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    endPaymentTimer();
                    instantUIHandler.removeMessages(UPDATE_CONTINUE_TIME_LIMIT);
                    continueTimeLimit = 0;
                    SocketNetworkService.property.isMyResume = false;
                    is_firstCharge = true;
                    SocketNetworkService.property.limit = 0;
                    changeCameraDirection(0, 0);
                    is_cameraEnable = true;
                    notifyChangeValues();
                    if (curPlayMode == 0) {
                        startPlay();
                    } else {
                        handleByPlayStatus(3);
                    }
                });
            }

            // The server message is shown as a toast, with a localized default when the bundle has
            // none.
            @Override
            public void paymentResponseInUse(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    endPaymentTimer();
                    globals.makeToast(bundle.getString("message", MLString.localized("#play_ready_waiting")));
                });
            }

            // Not enough CP: alert 6 offers a charge.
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

            // Only stops the payment wait; the charge itself happens in the dialog.
            @Override
            public void paymentResponseCPCharge(Bundle bundle) {
                socketInterfaceHandler.post(() -> endPaymentTimer());
            }

            // A socket close goes through mode 8, the connection error alert.
            @Override
            public void closeSocket(Bundle bundle) {
                socketInterfaceHandler.post(() -> handleByPlayStatus(8));
            }

            // X phase begins. Machine 14 turns on the joystick and turns Z off instead of blinking
            // X.
            @Override
            public void initXWaiting(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    soundHelper.nextStepStop();
                    is_xWaiting = true;
                    if (NOW_MACHINE_ID == 14) {
                        crane_btn_move_z.setOnTouchListener(null);
                        is_btnZ_Enabled = false;
                        btn_joystick.setOnTouchListener(Activity_Game.this);
                        btn_joystick.setImageResource(R.drawable.crane_play_port_btn_ctrl_joystick);
                        btn_camera_direction.setImageResource(DrawableBtnCameraFront);
                    } else {
                        startBtnFlicker(true);
                    }
                });
            }

            // The server sent the remaining play time: the play timer is restarted through
            // startPlay, which uses playingRemainingTime when it is positive.
            @Override
            public void sessionPlayingRemainingTime(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    instantUIHandler.removeMessages(0);
                    countDownTimerHelper.stopTimer();
                    startPlay();
                });
            }

            @Override
            public void sessionViewingPeople(Bundle bundle) {
                socketInterfaceHandler.post(() -> notifyChangeValues());
            }

            // A positive continue timer value from the service puts the screen into the continue
            // countdown.
            @Override
            public void sessionRemainingTime(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    continueTimeLimit = SocketNetworkService.instance.continueTimerValue;
                    if (continueTimeLimit > 0) handleByPlayStatus(0);
                });
            }

            // message must be a numeric string; values other than 0, 1 and 2 leave
            // camera_direction unchanged but still re-enable the camera buttons.
            @Override
            public void sessionCameraChange(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    is_cameraEnable = true;
                    switch (Integer.parseInt(bundle.getString("message"))) {
                        case 0 ->{
                            camera_direction = 0;
                            btn_camera_direction.setImageResource(DrawableBtnCameraFront);
                        }
                        case 1 ->{
                            camera_direction = 1;
                            btn_camera_direction.setImageResource(DrawableBtnCameraSide);
                        }
                        case 2 ->{
                            camera_direction = 2;
                            btn_camera_direction.setImageResource(DrawableBtnCameraFront);
                        }
                    }
                });
            }

            // In viewer or idle mode, refreshes the reservation button unless this user already
            // holds a reservation here.
            @Override
            public void update() {
                socketInterfaceHandler.post(() -> {
                    if (curPlayMode == 10 || curPlayMode == 9) {
                        if (!MQTTService.instance.isReservedCurrentDai()) showReserveButton();
                    }
                });
            }

            // Z has stopped, so every control is disabled.
            @Override
            public void stopCtrlZ(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    soundHelper.nextStepStop();
                    procAllDisableButton();
                });
            }

            // A machine error goes through mode 8.
            @Override
            public void machineStatusError(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    handleByPlayStatus(8);
                    soundHelper.nextStepStop();
                });
            }

            // Z movement phase. POCHITORE and DEFAULT disable everything; NOC turns Z into the
            // catch button and blinks it on machines 4, 5 and 9; other types show X, Y and Z with
            // only Z active.
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public void procForMovingZ(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    soundHelper.nextStepStop();
                    if (is_timeout) return;
                    if (NOW_PLAY_TYPE.equals("POCHITORE") || NOW_PLAY_TYPE.equals("DEFAULT")) {
                        procAllDisableButton();
                    } else if (NOW_PLAY_TYPE.equals("NOC")) {
                        crane_btn_move_x.setVisibility(View.GONE);
                        crane_btn_move_y.setVisibility(View.GONE);
                        procJoyStickButtonState(false);
                        crane_btn_move_z.setVisibility(View.VISIBLE);
                        crane_btn_move_x.setOnTouchListener(null);
                        crane_btn_move_y.setOnTouchListener(null);
                        crane_btn_move_z.setOnTouchListener(Activity_Game.this);
                        is_btnZ_Enabled = true;
                        DrawableBtnCtrlZDisable = R.drawable.crane_play_port_btn_ctrl_catch_disable;
                        DrawableBtnCtrlZOnNor = R.drawable.crane_play_port_btn_ctrl_catch_nor;
                        DrawableBtnCtrlZOnAct = R.drawable.crane_play_port_btn_ctrl_catch_act;
                        crane_btn_move_z.setTag(1);
                        crane_btn_move_z.setImageResource(DrawableBtnCtrlZOnNor);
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

            // Waiting for Z: disables all controls, shows the set for the play type, then
            // re-enables only Z.
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public void procForZWaiting(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    soundHelper.nextStepStop();
                    if (is_timeout) return;
                    procAllDisableButton();
                    setVisibleButtonsZWaiting();
                    crane_btn_move_x.setOnTouchListener(null);
                    crane_btn_move_y.setOnTouchListener(null);
                    crane_btn_move_z.setOnTouchListener(Activity_Game.this);
                    is_btnZ_Enabled = true;
                    crane_btn_move_z.setImageResource(DrawableBtnCtrlZOnNor);
                });
            }

            // The catch images are set before disabling, so the disabled Z shows the catch
            // variant.
            @Override
            public void procForZMove(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    soundHelper.nextStepStop();
                    DrawableBtnCtrlZDisable = R.drawable.crane_play_port_btn_ctrl_catch_disable;
                    DrawableBtnCtrlZOnNor = R.drawable.crane_play_port_btn_ctrl_catch_nor;
                    procAllDisableButton();
                });
            }

            // Arm moving. A held button on non-joystick types gets a synthetic ACTION_UP on Y so
            // its release handling (stop, camera, level) runs; then the Z button is reset or all
            // controls are disabled.
            @Override
            public void machineStatusMovingArm(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    soundHelper.nextStepStop();
                    if (is_timeout) return;
                    if (soundHelper.isButtonDown && !NOW_PLAY_TYPE.equals("JOYSTICK") && !NOW_PLAY_TYPE.equals("NOC")) {
                        MotionEvent motionEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
                        onTouch(crane_btn_move_y, motionEvent);
                    }
                    switch (NOW_PLAY_TYPE) {
                        case "CLENA", "GONE" -> initCtrlZButton();
                        case "JOYSTICK", "NOC" -> initCtrlZButton();
                        default -> procAllDisableButton();
                    }

                });
            }

            // XY phase. NOC sets control_level 3 and enables Z and the four arrows. Other
            // non-joystick types release a held X with a synthetic ACTION_UP, which sends stopX
            // and moves the camera, then blink Y.
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public void procForXYWaiting(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    if (NOW_PLAY_TYPE.equals("NOC")) {
                        soundHelper.is_yWaiting = true;
                    }
                    soundHelper.nextStepStop();
                    if (is_timeout) return;

                    if (NOW_PLAY_TYPE.equals("NOC")) {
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
                    } else if (!NOW_PLAY_TYPE.equals("JOYSTICK")) {
                        if (soundHelper.isButtonDown) {
                            MotionEvent motionEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
                            onTouch(crane_btn_move_x, motionEvent);
                        }
                        startBtnFlicker(false);
                    }
                });
            }

            // Mirror of procForXYWaiting for JOYSTICK: level 3, joystick and Z enabled, arrows
            // hidden; other non-NOC types release X and blink Y.
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public void machineStatusWaitingFront(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    if (NOW_PLAY_TYPE.equals("JOYSTICK")) {
                        soundHelper.is_yWaiting = true;
                    }
                    soundHelper.nextStepStop();
                    if (is_timeout) return;
                    if (NOW_PLAY_TYPE.equals("JOYSTICK")) {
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
                    } else if (!NOW_PLAY_TYPE.equals("NOC")) {
                        if (soundHelper.isButtonDown) {
                            MotionEvent motionEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
                            onTouch(crane_btn_move_x, motionEvent);
                        }
                        startBtnFlicker(false);
                    }
                });
            }

            // Support request accepted. Type 1 is assist and anything else staff call; the
            // question button is disabled and the judge music starts.
            @Override
            public void procSupportWaiting(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    String supportLog = "procSupportWaiting type = " + bundle.getInt("type") + " message = " + bundle.getString("message");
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

            // Support finished. An empty message uses a fixed assist text or, for staff call, just
            // hides the alert; 200 ms later the assist and staff-call flags are cleared again.
            @Override
            public void procSupportComplete(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    soundHelper.playViewer(MQTTService.instance.serviceList.bgm_advertise);
                    if (bundle.getInt("type") == 1) {
                        if (Objects.equals(bundle.getString("message"), "")) {
                            GameAlert.getInstance().show(GameAlertType.ASSIST_COMPLETE,
                                    "アシスト対応が完了しました。\\nうまく狙って景品を獲得しましょう！");
                            setAssistStatus();
                        } else {
                            GameAlert.getInstance().show(GameAlertType.ASSIST_COMPLETE, bundle.getString("message"));
                            setAssistStatus();
                        }
                    } else {
                        if (Objects.equals(bundle.getString("message"), "")) {
                            GameAlert.getInstance().hide();
                        } else {
                            GameAlert.getInstance().show(GameAlertType.STAFFCALL_COMPLETE, bundle.getString("message"));
                        }
                    }
                    soundHelper.playVibe(3);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                GameAlert.getInstance().setIsUseStaffCall(false);
                                GameAlert.getInstance().setIsAssist(false);
                                setQuestionEnable(false);
                            },
                            200);
                });
            }

            // The lock and unlock callbacks below set m_bLockStatus, which holds off
            // reservation-driven layout changes while true.
            @Override
            public void processAdminMaintenanceUnlock(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    m_bLockStatus = false;
                    dismissAlert();
                    cover_movie_maintenance.setVisibility(View.GONE);
                });
            }

            @Override
            public void processAdminMaintenanceLock(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    m_bLockStatus = true;
                    didShowAlert(5);
                    cover_movie_maintenance.setVisibility(View.VISIBLE);
                });
            }

            @Override
            public void processCPChargeUnlock(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    m_bLockStatus = false;
                    instantUIHandler.removeMessages(UPDATE_CONTINUE_TIME_LIMIT);
                    dismissAlert();
                });
            }

            // The player is charging CP: the countdown starts from continueTimerValue with alert
            // 9, whose text instantUIHandler rewrites each second.
            @Override
            public void processCPChargeLock(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    m_bLockStatus = true;
                    new StringBuilder().append("processCPChargeLock m_bLockStatus = ").append(m_bLockStatus).append(", ::").append(MQTTService.instance.getWaitNum());
                    continueTimeLimit = SocketNetworkService.instance.continueTimerValue;
                    didShowAlert(9);
                    instantUIHandler.sendEmptyMessageDelayed(UPDATE_CONTINUE_TIME_LIMIT, 1000);
                });
            }

            // Abnormal end: viewers (wait number not -1) see alert 8, and the countdown starts
            // immediately for everyone.
            @Override
            public void processAbnormalEndLock(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    m_bLockStatus = true;
                    if (MQTTService.instance.getWaitNum() != -1) {
                        didShowAlert(8);
                    }
                    continueTimeLimit = SocketNetworkService.instance.continueTimerValue;
                    instantUIHandler.sendEmptyMessageDelayed(UPDATE_CONTINUE_TIME_LIMIT, 0);
                });
            }

            // Unlock after an abnormal end: the break message stops the countdown and gives up the
            // turn in modes 0, 2 and 15.
            @Override
            public void processAbnormalEndUnLock(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    SocketNetworkService.property.isMyResume = false;
                    m_bLockStatus = false;
                    instantUIHandler.sendEmptyMessageDelayed(BREAK_CONTINUE_TIME_LIMIT_UNLOCK, 0);
                    dismissAlert();
                });
            }

            // Staff call: alert 14, which didShowAlert will not replace while GameAlert's
            // staff-call lock holds.
            @Override
            public void processStaffCallLock(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    m_bLockStatus = true;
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

            // Prize-out finished: back to idle (mode 6) when nobody waits and po_continue_type is
            // not 2, otherwise to the viewer layout.
            @Override
            public void processPrizeoutUnlock(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
                    m_bLockStatus = false;
                    dismissAlert();
                    cover_movie_prizeout.setVisibility(View.GONE);
                    if (MQTTService.instance.getWaitingPeople() <= 0 && SocketNetworkService.property.po_continue_type != 2) {
                        handleByPlayStatus(6);
                    } else {
                        handleByPlayStatus(10);
                    }
                });
            }

            // Prize-out. isPlayer, IS_NO_STOCK and the lock are set on the calling thread before
            // the UI work is posted, so closeActivity and the alerts see them.
            @Override
            public void processPrizeOut(Bundle bundle, Boolean value, Boolean is_play_end) {
                isPlayer = bundle.getString("name", "").equals(globals.prefs.getUserNick());
                IS_NO_STOCK = value;
                m_bLockStatus = true;
                socketInterfaceHandler.post(() -> {
                    handleByPlayStatus(4);
                    showNoStockPopOver(bundle.getString("message"));
                });
            }

            // Missed catch: the continue countdown restarts from continue_time_limit.
            @Override
            public void processFail(Bundle bundle) {
                socketInterfaceHandler.post(() -> {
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

            // Closes through CloseHandler without posting to socketInterfaceHandler first.
            @Override
            public void processExitGame(Bundle bundle) {
                CloseHandler(false);
            }

            @Override
            public void processGamerInUse(Bundle bundle) {
            }
        };
    }


    /**
     * new Handler() binds to the calling thread's looper, so this must run on a looper thread;
     * every caller here is on the UI thread.
     */
    private void delay(long delay, Runnable runnable) {
        new Handler().postDelayed(runnable, delay);
    }

    /**
     * Builds and shows one Dialog_Alert for the given type, replacing any current one, except that
     * nothing happens while the staff-call alert (14) is up under the staff-call lock. Types 2, 5,
     * 7 and 12 also close the screen by themselves after 3 s.
     */
    private void didShowAlert(int alertType) {
        if (!(NOW_ALERT_TYPE == 14 && GameAlert.getInstance().getIsStaffCallLock())) {
            dismissViewProgress();

            dismissAlert();
            // The start-countdown overlay is hidden whenever an alert appears.
            crane_count_layout.setVisibility(View.GONE);

            String strConfirm = MLString.localized("#btn_confirm");
            String strCancel = MLString.localized("#btn_cancel");
            boolean isCancel = false;
            boolean needCloseActivity = false;
            String message = "";

            // Set before the switch, so nested didShowAlert calls and instantUIHandler see the new
            // type.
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

                // Connection error; the screen closes by itself 3 s after showing, with result
                // code 2 and isErr.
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

                // Exit confirmation: confirming gives up the turn and closes after 1 s.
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
                            giveupPlay();
                            CloseHandler(false, 1000);
                        }
                    };
                    break;

                // Cancel-reservation prompt. Cancelling during prize-out (mode 4) follows with
                // alert 11. Confirming cancels the reservation when there is one, or gives up the
                // play, and closes after 1 s.
                case 4:
                    isCancel = true;
                    message = MLString.localized("#dialog_reserve_cancel");

                    listener = new Dialog_Alert.AlertResultListener() {
                        @Override
                        public void onCancelAlertResult() {
                            alert.cancel();
                            if (curPlayMode == 4) {
                                didShowAlert(11);
                            }
                        }

                        @Override
                        public void onConfirmAlertResult() {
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

                // Maintenance message from MQTTService; confirming closes after 1 s, and the
                // screen closes itself after 3 s in any case.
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

                // CP shortage. Campaign booths show a fixed text with a single button that does
                // nothing else; other booths offer a charge.
                case 6:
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
                                // A second tap within 500 ms is ignored.
                                if (waitButtonClick()) {
                                    return;
                                }
                                // The charge page opens 500 ms later; in mode 0 the first charge
                                // also sends requestCPChargeRequest and restarts the countdown
                                // from continue_charge_time_limit.
                                new Handler().postDelayed(() -> showChargeItems(), 500);
                                if (curPlayMode == 0 && is_firstCharge && !SocketNetworkService.property.isMyResume) {
                                    is_firstCharge = false;
                                    continueTimeLimit = SocketNetworkService.property.continue_charge_time_limit;
                                    SocketNetworkService.instance.getSocketHelper().requestCPChargeRequest();
                                }
                            }
                        };
                    }
                    break;

                // No-stock text from alert_msg, or a localized default. Confirming closes with a
                // prize-out result; otherwise the screen closes itself after 3 s.
                case 7:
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
                            PRIZEOUT_GOTOPRIZELIST = true;
                            closeActivity(true);
                        }
                    };

                    needCloseActivity = true;
                    break;

                // Waiting for the player to resume; reserved users are asked about cancelling
                // (alert 4), others close after 300 ms.
                case 8:
                    message = MLString.localized("#waiting_resume_player");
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

                // Player is charging; instantUIHandler rewrites this text each second, and
                // confirming closes after 1 s.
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

                // Like the non-campaign branch of type 6, but the charge page opens at once and
                // isMyResume is set.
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
                                SocketNetworkService.property.isMyResume = true;
                                continueTimeLimit = SocketNetworkService.property.continue_charge_time_limit;
                                SocketNetworkService.instance.getSocketHelper().requestCPChargeRequest();
                            }
                        }
                    };
                    break;

                // Prize-out notice; reserved users are asked about cancelling, others close with a
                // prize-out result.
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

                // Can't-play alert using messageFromCO; confirming closes at once, and the screen
                // also closes itself after 3 s.
                case 12:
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

                // Reservation cancel prompt with a fixed text; confirming cancels and resets the
                // reservation button.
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
                    message = "予約の取り消しを行いますか？";
                    break;

                // Fixed text for a staff-call lock, with the same confirm handling as type 8.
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

                // Reservation limit message from MQTTService; confirming closes, the second button
                // keeps the screen.
                case 15:
                    isCancel = true;
                    message = MQTTService.instance.getReserveMessage();
                    strConfirm = MLString.localized("#back_prizelist");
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

                // Unknown types show an empty message with both buttons and no listener.
                default:
                    isCancel = true;
                    break;
            }

            // A new dialog each time; it cannot be cancelled by touch, and onAlertKey swallows the
            // back key.
            alert = new Dialog_Alert(this);
            alert.setMsg(message);
            alert.setConfirmTitle(strConfirm);
            alert.setCancelTitle(strCancel);
            alert.setIsUseCancelBtn(isCancel);
            alert.setAlertListener(listener);
            alert.setCancelable(false);
            alert.setOnDismissListener((dialog) -> onAlertDismissed(dialog));
            alert.setOnKeyListener((dialog, keyCode, event) -> onAlertKey(dialog, keyCode, event));

            // The dialog is only shown while the activity is visible, but it is still kept in
            // alert and the auto-close below still runs.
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
                switch (alertType) {
                    // Types 7 and 12 close with a prize-out result; type 2 closes with result code
                    // 2 and isErr; the rest close plainly.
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
     * Whole seconds between two dates: the long division drops the remainder before widening to
     * double, so 5900 ms gives 5.0, and an end before the start gives a negative result.
     */
    private double diffSeconds(Date startDate, Date endDate) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();
        return different / 1000;
    }

    /**
     * Only a showing alert is cancelled and cleared; a dialog that was never shown stays
     * referenced and its type stays in NOW_ALERT_TYPE.
     */
    private void dismissAlert() {
        if (alert != null && alert.isShowing()) {
            alert.cancel();
            alert.dismiss();
            alert = null;
            alert_msg = null;
            NOW_ALERT_TYPE = 0;
            is_dialog_lock = false;
        }
    }

    /**
     * Undoes startPaymentTimer: hides the spinner, restores the start and continue buttons,
     * reloads CP and stops the payment wait.
     */
    private void endPaymentTimer() {
        hideIndicator();
        btn_start.setVisibility(View.VISIBLE);
        btn_continue.setVisibility(View.VISIBLE);
        refreshUserCP();

        if (!isLandscape && !globals.methods.isTablet(this)) {
            space_start.setVisibility(View.VISIBLE);
            space_starting.setVisibility(View.GONE);
        }

        btn_starting.setVisibility(View.GONE);
        btn_continuing.setVisibility(View.GONE);
        paymentHandler.removeMessages(0);
        paymentCount = 0;
    }

    public static String getAuth() {
        return sAuth;
    }

    /**
     * Resets the assist count together with the turn and tells the server to give the turn up; the
     * socket helper must exist.
     */
    private void giveupPlay() {
        lastPoPlayCount = 0;
        is_assist_active = false;
        SocketNetworkService.instance.getSocketHelper().giveupPlay(MQTTService.instance.serviceList.service_product_id);
    }

    /**
     * Central mode switch. A waiting GameAlert for the user whose turn it is (reserved here, wait
     * number -1) blocks the change entirely, so curPlayMode is not updated; otherwise it disables
     * the question button, applies the mode and stores it.
     */
    private void handleByPlayStatus(int playMode) {
        UtilLog.printCaller("handleByPlayStatus playMode=" + playMode);
        // Cleared on every call; only mode 3 sets it again.
        m_bMiniStart = false;

        if (isLandscapeOrientation() && !globals.methods.isTablet(this)) {
            h_start_image.setVisibility(View.GONE);
        }

        if (GameAlert.getInstance().getIsWaiting()
                && MQTTService.instance.isReservedCurrentDai()
                && MQTTService.instance.getWaitNum() == -1) {
            return;
        } else {
            setQuestionEnable(false);

            switch (playMode) {
                // Mode 8 only shows the connection error alert, which closes the screen.
                case 8:
                    didShowAlert(2);
                    break;
                case 10:
                    // Viewer mode: advert music, the timer reset to 00:00 and all blinks stopped.
                    setEnableScroll(true);
                    soundHelper.playViewer(MQTTService.instance.serviceList.bgm_advertise);
                    crane_play_time.setText("00:00");
                    countDownTimerHelper.stopTimer();
                    btnHandler.removeCallbacksAndMessages(null);
                    visibleLayoutViewer();
                    break;

                case 9:
                    visibleLayoutIdle();
                    break;

                // Idle with payment allowed: resets the play-time request and timer and enables
                // the question button.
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

                // Continue countdown: clears the per-play flags so the next play starts fresh,
                // stops all sound effects and allows payment.
                case 0:
                    setEnableScroll(true);
                    // A pending charge sends the CP charge request now and restarts the countdown
                    // from continue_charge_time_limit.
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

                // Priority countdown, with the same resets as mode 0 except that sound effects
                // keep playing.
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

                // Start animation: scrolling is locked and startCountDownAnims leads to startPlay
                // and mode 2.
                case 3:
                    setEnableScroll(false);
                    m_bMiniStart = true;
                    visibleLayoutPlayReady();
                    startCountDownAnims();
                    break;

                // Playing: images are updated for the play type, blinks cleared and support flags
                // reset before the play layout is built.
                case 2:
                    setEnableScroll(false);
                    updateConfigureResourceID();
                    btnHandler.removeCallbacksAndMessages(null);
                    GameAlert.getInstance().setIsUseStaffCall(false);
                    GameAlert.getInstance().setIsAssist(false);
                    visibleLayoutPlayGame();
                    break;

                // Prize-out keeps the current layout; showNoStockPopOver handles the screen.
                case 4:
                    setEnableScroll(true);
                    break;
            }
        }

        // The assist button follows the newly stored mode.
        curPlayMode = playMode;
        setAssistStatus();
    }

    private void hideIndicator() {
        loadingIndicator.setVisibility(View.GONE);
    }


	/**
	 * Resets the controls for the arm-moving state, leaving Z disabled but showing its normal
	 * image with tag 1. Skipped once timed out or after Z was pressed (control_level above 3).
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initCtrlZButton() {

		if(is_timeout || control_level > 3) {
			return;
		}

		updateConfigureResourceID();
		switch (NOW_PLAY_TYPE) {
			case "JOYSTICK":
				crane_btn_move_x.setVisibility(View.GONE);
				crane_btn_move_y.setVisibility(View.GONE);
				btn_joystick.setVisibility(View.VISIBLE);
				crane_btn_move_up.setVisibility(View.GONE);
				crane_btn_move_down.setVisibility(View.GONE);
				crane_btn_move_left.setVisibility(View.GONE);
				crane_btn_move_right.setVisibility(View.GONE);
				crane_btn_move_z.setVisibility(View.VISIBLE);

				crane_btn_move_x.setOnTouchListener(this);
				crane_btn_move_y.setOnTouchListener(null);
				crane_btn_move_z.setOnTouchListener(null);
				is_btnZ_Enabled = false;
				break;
			case "NOC":
				crane_btn_move_x.setVisibility(View.GONE);
				crane_btn_move_y.setVisibility(View.GONE);
				btn_joystick.setVisibility(View.GONE);
				crane_btn_move_up.setVisibility(View.VISIBLE);
				crane_btn_move_down.setVisibility(View.VISIBLE);
				crane_btn_move_left.setVisibility(View.VISIBLE);
				crane_btn_move_right.setVisibility(View.VISIBLE);
				crane_btn_move_z.setVisibility(View.VISIBLE);

				crane_btn_move_x.setOnTouchListener(this);
				crane_btn_move_y.setOnTouchListener(null);
				crane_btn_move_z.setOnTouchListener(null);
				is_btnZ_Enabled = false;
				break;
			case "GONE":
			case "CLENA":
				crane_btn_move_x.setVisibility(View.VISIBLE);
				crane_btn_move_y.setVisibility(View.VISIBLE);
				crane_btn_move_z.setVisibility(View.VISIBLE);
				btn_joystick.setVisibility(View.GONE);
				crane_btn_move_up.setVisibility(View.GONE);
				crane_btn_move_down.setVisibility(View.GONE);
				crane_btn_move_left.setVisibility(View.GONE);
				crane_btn_move_right.setVisibility(View.GONE);
				crane_btn_move_x.setOnTouchListener(this);
				crane_btn_move_y.setOnTouchListener(null);
				crane_btn_move_z.setOnTouchListener(null);
				is_btnZ_Enabled = false;
				break;
			case "DEFAULT":
			default:
				procAllDisableButton();
				crane_btn_move_x.setVisibility(View.VISIBLE);
				crane_btn_move_y.setVisibility(View.VISIBLE);
				crane_btn_move_z.setVisibility(View.GONE);
				btn_joystick.setVisibility(View.GONE);

				crane_btn_move_x.setOnTouchListener(this);
				crane_btn_move_y.setOnTouchListener(null);
				crane_btn_move_z.setOnTouchListener(null);
				is_btnZ_Enabled = false;
				break;
		}

		crane_btn_move_z.setTag(1);
		crane_btn_move_z.setImageResource(DrawableBtnCtrlZOnNor);
	}

	/**
	 * A play with price_ticket 0 always counts as affordable; with a price of 2 and 1 ticket it
	 * does not.
	 */
	private boolean isEnoughTicket() {
		int curTicketCount = globals.prefs.getUserTicketCount();
		int playTicketCount = MQTTService.instance.issueAuthData.price_ticket;
		return playTicketCount <= curTicketCount;
	}

	/**
	 * Asks MQTTService to switch the camera; the buttons stay disabled until changedCamera or
	 * sessionCameraChange reports it.
	 */
	private static void requestCameraChange(int direction) {

		MQTTService.instance.changeCamera(direction);
	}

	/**
	 * Closes at once; no delay is applied here.
	 */
	private void closeActivityLater(final boolean isPrizeout) {

		closeActivity(isPrizeout);
	}

	/**
	 * Startup timeout from onCreate: it runs when the stream has not reported info 4 within
	 * Values.TIME_LIMIT and shows the connection error, which closes after 3 s.
	 */
	private void onPostInitTimeLimit() {

		dismissViewProgress();
		currentHandlePostRunnable = null;
		didShowAlert(2);
	}

	/**
	 * Any dismissal clears the current alert type, so instantUIHandler stops rewriting alert
	 * texts.
	 */
	private void onAlertDismissed(DialogInterface dialogInterface) {

		NOW_ALERT_TYPE = 0;
	}

	// Swallows the back key while the alert is shown
	private static boolean onAlertKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {

		new StringBuilder().append("DialogAlert onKey keyCode=").append(keyCode).append(", keyEvent=").append(keyEvent.toString());
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	/**
	 * btn_start_add is wired only 1.5 s after onStart.
	 */
	private void onStartAddClickListener() {

		View vStartAdd = findViewById(R.id.btn_start_add);
		vStartAdd.setOnClickListener(this);
	}

	/**
	 * Stops all blinking, disables the joystick, detaches every control listener and shows the
	 * disabled images; the X image follows IS_LEFT.
	 */
	private void procAllDisableButtonRun() {

		btnHandler.removeCallbacksAndMessages(null);
		procJoyStickButtonState(false);

		crane_btn_move_z.setOnTouchListener(null);
		is_btnZ_Enabled = false;

		crane_btn_move_x.setOnTouchListener(null);
		crane_btn_move_y.setOnTouchListener(null);

		crane_btn_move_up.setOnTouchListener(null);
		crane_btn_move_up.setImageResource(DrawableBtnCtrlUpDisable);
		crane_btn_move_left.setOnTouchListener(null);
		crane_btn_move_left.setImageResource(DrawableBtnCtrlLeftDisable);
		crane_btn_move_right.setOnTouchListener(null);
		crane_btn_move_right.setImageResource(DrawableBtnCtrlRightDisable);
		crane_btn_move_down.setOnTouchListener(null);
		crane_btn_move_down.setImageResource(DrawableBtnCtrlDownDisable);
		if (IS_LEFT) {
			crane_btn_move_x.setImageResource(DrawableBtnCtrlLeftDisable);
		} else {
			crane_btn_move_x.setImageResource(DrawableBtnCtrlRightDisable);
		}
		crane_btn_move_y.setImageResource(DrawableBtnCtrlUpDisable);
		crane_btn_move_z.setImageResource(DrawableBtnCtrlZDisable);
	}

	/**
	 * Reopens payment after procConsumeRequestPay's 5 s lock.
	 */
	private void enablePayable() {

		isPayable = true;
	}

	/**
	 * Both parameters are ignored; the result is the GameAlert visibility.
	 */
	private static boolean isAlertShowing(View view, MotionEvent motionEvent) {

		GameAlert alert = GameAlert.getInstance();
		return alert.getIsShow();
	}

	/**
	 * The charge dialog closed: values and CP are refreshed, which also re-checks the payment
	 * type.
	 */
	private void onChargeDialogDismissed(DialogInterface dialogInterface) {

		notifyChangeValues();
		refreshUserCP();
		isOpenChargeDialog = false;
	}

	/**
	 * Hides the navigation bar; sticky immersive mode lets a swipe show it briefly.
	 */
	private void hideSystemUi() {
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * This and the next two methods are thin wrappers that each call startPlay.
	 */
	private void startPlayOnAnimEnd() {

		startPlay();
	}

	private void startPlayOnCountDownTick() {

		startPlay();
	}

	private void startPlayOnCountDownEnd() {

		startPlay();
	}

	/**
	 * Without stock, message_en is used unchanged with alert 7; with stock, literal backslash-n
	 * pairs in message become real line breaks before alert 11 is shown.
	 */
	private void showPrizeAlert(final String message, final String message_en) {


		alert_msg = message.replaceAll("\\\\n", "\n");
		if (IS_NO_STOCK) {
			alert_msg = message_en;
			didShowAlert(7);
		} else {
			didShowAlert(11);
		}
	}

	/**
	 * Shows the prize alert 1 s later, passing the same text for both languages.
	 */
	private void delayPrizeAlert(final String message) {
		delay(1000, () -> showPrizeAlert(message, message));
	}

	private void clearWaitingClick() {

		waitingClick = false;
	}

	/**
	 * One line per ticket from getFirst3Ticket; English puts the number before the date, other
	 * languages the date before the number.
	 */
	private String makeTicketInfoText() {
		String infoText = "";
		for (PlayTicketInfo item : globals.prefs.getFirst3Ticket()) {
			if (LangUtil.getUserSettingLang() == LangUtil.SUPPORT_LANG.en) {
				infoText += (String.format(MLString.localized("#ticket_info_list"), item.num, item.date) + "\n");
			} else {
				infoText += (String.format(MLString.localized("#ticket_info_list"), item.date, item.num) + "\n");
			}
		}

		return infoText;
	}

	/**
	 * Empty when no tickets remain beyond the first three.
	 */
	private String makeTicketOtherInfoText() {
		int remainCount = globals.prefs.getTicketlater3Count();
		if (remainCount == 0) {
			return "";
		}
		return String.format(MLString.localized("#ticket_info_other"), remainCount);
	}

	/**
	 * Vibe pattern 1 uses joystick vibe 2, higher patterns use 1 and 0 uses none; then the move
	 * sound plays and the direction is sent.
	 */
	private void moveJoyStick() {
		if (globals.prefs.getVibePettern() == 1) {
			soundHelper.playJoyStickVibe(2);
		} else if (globals.prefs.getVibePettern() > 1) {
			soundHelper.playJoyStickVibe(1);
		}
		soundHelper.playSE_JoyStick(MQTTService.instance.serviceList.getSEMoveJoystick());

		SocketNetworkService.instance.getSocketHelper().moveJoyStick(JOYSTICK_DIRECTION);
	}

	/**
	 * Refreshes everything from MQTT data. It parses the machine number and maps machine_id to
	 * NOW_PLAY_TYPE, then fills the machine, viewer, price, CP and count texts. Missing
	 * issueAuthData returns before any text changes.
	 */
	private void notifyChangeValues() {

		int dai_no = 0;
		try {
			final IssueAuthMessage.IssueAuthData authData = MQTTService.instance.issueAuthData;
			if (authData == null) {
				return;
			}
			// dai_no arrives as dai_ plus digits, so dai_12 gives 12. A non-numeric rest throws
			// before NOW_MACHINE_ID and NOW_PLAY_TYPE are updated, leaving the old type and
			// machine number 0.
			final String szDaiNo = authData.dai_no.replace("dai_", "");
			dai_no = Integer.parseInt(szDaiNo);
			NOW_MACHINE_ID = MQTTService.instance.issueAuthData.machine_id;
			switch (NOW_MACHINE_ID) {
				case 4:
				case 5:
				case 9:
					NOW_PLAY_TYPE = "NOC";
					break;
				case 7:
					NOW_PLAY_TYPE = "CLENA";
					break;
				case 6:
					// Machine 6 also resets the Z image to the current normal id.
					crane_btn_move_z.setImageResource(DrawableBtnCtrlZOnNor);
					NOW_PLAY_TYPE = "GONE";
					break;
				case 8:
					NOW_PLAY_TYPE = "POCHITORE";
					// POCHITORE also forces camera_direction to 2.
					camera_direction = 2;
					break;
				case 18:
				case 19:
				case 20:
				case 21:
				case 22:
					NOW_PLAY_TYPE = "NOC";
					break;
				case 14:
					NOW_PLAY_TYPE = "NOC";
					break;
				case 23:
				case 24:
				case 25:
					NOW_PLAY_TYPE = "NOC";
					break;
				default:
					NOW_PLAY_TYPE = "DEFAULT";
					break;
			}

			IS_LEFT = MQTTService.instance.issueAuthData.move_type.equals("L");

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// %03d pads and %S uppercases: number 7 with dai_display a shows 007A.
		String dai_str = String.format("%03d%S", dai_no, MQTTService.instance.serviceList.dai_display);

		crane_game_value.setText(dai_str);
		crane_watch_count.setText("" + MQTTService.instance.getWatchPeople());

		setWaitPeopleText();

		// A viewer in mode 10 without a reservation here gets a refreshed reservation button.
		if(curPlayMode == 10 && !MQTTService.instance.isReservedCurrentDai()) {
			showReserveButton();
		}

		text_view_playprice.setText("" + MQTTService.instance.serviceList.service_price);
		text_view_playprice_camp.setText("" + MQTTService.instance.serviceList.service_price);
		// A ticket price of 0 shows -- instead of 0.
		if (MQTTService.instance.serviceList.price_ticket == 0) {
			text_view_playticket.setText("--");
		} else {
			text_view_playticket.setText("" + MQTTService.instance.serviceList.price_ticket);
		}

		setUserCPtoView();

		if(accumulated_play_count_view != null && accumulated_play_count_value != null) {
			// Auto prize-out type 1 shows played/target. Type 2 shows that only to the user whose
			// turn it is and the target alone to others; any other type hides the counter.
			if(MQTTService.instance.getAutoPOType() == 1) {
				accumulated_play_count_value.setText(MQTTService.instance.getAccumulatedPlayCount() + "/" + MQTTService.instance.getAutoPOCount());
				accumulated_play_count_view.setVisibility(View.VISIBLE);
			} else if(MQTTService.instance.getAutoPOType() == 2) {
				if(MQTTService.instance.isReservedCurrentDai() && MQTTService.instance.getWaitNum() == -1) {
					accumulated_play_count_value.setText(MQTTService.instance.getAccumulatedPlayCount() + "/" + MQTTService.instance.getAutoPOCount());
				} else {
					accumulated_play_count_value.setText(MQTTService.instance.getAutoPOCount() + "");
				}
				accumulated_play_count_view.setVisibility(View.VISIBLE);
			} else {
				accumulated_play_count_view.setVisibility(View.GONE);
			}
		} else if(accumulated_play_count_view != null) {
			accumulated_play_count_view.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs the disable on the UI thread; called from the UI thread, runOnUiThread runs it
	 * immediately.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void procAllDisableButton() {

		runOnUiThread(() -> procAllDisableButtonRun());
	}

	/**
	 * Locks payment for 5 s, then sends the request with sAuth, the chosen payment type and the
	 * product id.
	 */
	private void procConsumeRequestPay() {
		isPayable = false;
		new Handler().postDelayed(() -> enablePayable(), 5*1000);

		SocketNetworkService.instance.getSocketHelper().requestPay(sAuth, paymentType, MQTTService.instance.serviceList.service_product_id);
	}

	/**
	 * Enabled shows the lit stick and accepts touches; disabled shows the dark stick and detaches
	 * the listener.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void procJoyStickButtonState(boolean enable) {
		if (enable) {
			btn_joystick.setOnTouchListener(this);
			btn_joystick.setImageResource(R.drawable.btn_stick);
		} else {
			btn_joystick.setOnTouchListener(null);
			btn_joystick.setImageResource(R.drawable.btn_stick_dark);

		}
	}

	/**
	 * Fetches the user's CP from the server through ApiRequester.
	 */
	private void refreshUserCP() {
		ApiRequester.requestAPIUserPoint(globals, this);
	}

	/**
	 * Shows the assist button or a countdown badge in mode 0; nothing changes when request_support
	 * is 0.
	 */
	private void setAssistStatus() {
		SocketNetworkService.SocketControlProperty property = SocketNetworkService.property;

		if (property.request_support == 0) {
			return;
		}
		final int currentPlayCount = property.continue_playcount;
		final int supportCount = property.support_count;
		int assistRemainingCount = 0;
		try {
			// Plays since the last prize-out modulo support_count, later turned into plays left.
			// With 7 plays, the last prize-out at 2 and support_count 3: 5 % 3 = 2, so 1 play is
			// left. A support_count of 0 throws, the catch leaves 0, and 0 plays are left.
			assistRemainingCount = (currentPlayCount - lastPoPlayCount) % supportCount;
		} catch (Exception e) {
			UtilLog.error(e);
		}

		assistRemainingCount = supportCount - assistRemainingCount;
		// Active once at least support_count plays have passed since the last prize-out, unless an
		// assist is already running; in the example above 5 >= 3 makes it active.
		if (currentPlayCount - lastPoPlayCount >= supportCount &&
				lastPoPlayCount < currentPlayCount
				&& !GameAlert.getInstance().getIsAssist()) {
			is_assist_active = true;
		} else {
			btn_assist.setVisibility(View.GONE);
			is_assist_active = false;
		}
		UtilLog.info("assistRemainingCount - " + assistRemainingCount + " Support Count - " + supportCount + " active - " + is_assist_active);

		if (curPlayMode == 0) {
			btn_assist.setVisibility(is_assist_active ? View.VISIBLE : View.GONE);
			space_assist_count.setVisibility(is_assist_active ? View.GONE : View.VISIBLE);
			text_assist_count.setVisibility(is_assist_active ? View.GONE : View.VISIBLE);
			text_assist_count.setText(String.valueOf(assistRemainingCount));
			if (is_assist_active) {
				if (!GameAlert.getInstance().getIsAssist()) {
					// The assist alert pops up only on the play where the count since the last
					// prize-out equals support_count exactly, not on later plays.
					if (supportCount == currentPlayCount - lastPoPlayCount) {
						GameAlert.getInstance().show(GameAlertType.ASSIST);
					}
				} else {
					btn_assist.setVisibility(View.GONE);
				}
			}

			// The badge appears only in the last three plays before assist: 2 left shows it and 4
			// left hides it.
			if (assistRemainingCount > 3 || GameAlert.getInstance().getIsAssist()) {
				space_assist_count.setVisibility(View.GONE);
				text_assist_count.setVisibility(View.GONE);
			}
		} else {
			btn_assist.setVisibility(View.GONE);
			space_assist_count.setVisibility(View.GONE);
			text_assist_count.setVisibility(View.GONE);
		}

		// Outside mode 0 everything is hidden, the same as the else branch above.
		if (curPlayMode != 0) {
			btn_assist.setVisibility(View.GONE);
			space_assist_count.setVisibility(View.GONE);
			text_assist_count.setVisibility(View.GONE);
		}
	}

	public static void setAuth(String auth) {
		sAuth = auth;
	}

	/**
	 * Stores the flag, resets the scroll to the top when disabling, and installs a listener that
	 * snaps back to the top on any later scroll while disabled. Without an sv_parent view only the
	 * flag changes.
	 */
	private void setEnableScroll(boolean enable) {
		this.scrollEnabled = enable;
		CustomScrollView scrollView = findViewById(R.id.sv_parent);
		if(scrollView == null) {
			return;
		}
		scrollView.setEnabled(scrollEnabled);
		if (!scrollEnabled) {
			scrollView.scrollTo(0, 0);
		}
		scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {

			@Override
			public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				if (!Activity_Game.this.scrollEnabled) {
					scrollView.scrollTo(0, 0);
				}
			}
		});
	}

	/**
	 * Registers this activity's socket and MQTT callbacks, then fills the views. It needs
	 * setLayout first, and onConfigurationChanged repeats both after re-inflating the layout.
	 */
	private void setInit() {

		// Only whether an auth value exists is logged, not the value itself.
		UtilLog.info("authkey set : " + (sAuth != null && !sAuth.isEmpty()));

		SocketNetworkService.setSocketReceiverInterface(createSocketReceiverInterface());
		SocketNetworkService.setSocketConnectInterface(createSocketConnectInterface());
		MQTTService.setMQTTPlayInterface(createMQTTPlayInterface());

		updateBtnOrientationResource();
		setNews();
		notifyChangeValues();
		procAllDisableButton();
		// The video player is created or rebound when this callback's surfaceChanged runs.
		mSurfaceView.getHolder().addCallback(CreateSurfaceHolder());

		TextView serviceTitle = getViewById(R.id.txt_service_title);
		if(serviceTitle != null) {
			serviceTitle.setText(MQTTService.instance.serviceList.service_title);
		}
		// Connection tracking restarts with the current time and a zero count.
		m_timeoutLast = new Date();
		m_timeoutCount = 0;

		setMultiLangImage(icon_connection, "@icon_connection_goo");

		setupPrizeInfoWebview();

		setupAnimation();
	}

	//>

	//////////////////////////////////////////////////////////////////////////////////////////////////
	private void setLayout()
	{
		// Finds every view and wires the click listeners; it runs again after each configuration
		// change because the layout is re-inflated.
		GameAlert.getInstance().setParentView(findViewById(R.id.game_main_layout));

		crane_game_value = getViewById(R.id.crane_game_value);
		crane_watch_count = getViewById(R.id.crane_watch_count);
		crane_total_point = getViewById(R.id.crane_total_point);
		crane_total_ticket = getViewById(R.id.crane_total_ticket);

		icon_connection = getViewById(R.id.icon_connection);

		news_title = getViewById(R.id.news_title);
		news_scroll = getViewById(R.id.news_scroll);

		cover_movie_area = getViewById(R.id.cover_movie_area);
		cover_movie_area.setOnClickListener(this);

		btn_camera_direction = getViewById(R.id.btn_camera_direction);
		btn_camera_direction.setOnClickListener(this);
		is_cameraEnable = true;

		btn_camera_bird = getViewById(R.id.btn_camera_bird);
		btn_camera_bird.setOnClickListener(this);

		btn_assist = getViewById(R.id.btn_assist);
		btn_assist.setOnClickListener(this);
		space_assist_count = getViewById(R.id.btn_assist_count);
		text_assist_count = getViewById(R.id.text_assist_count);

		space_prepare_next_game = getViewById(R.id.space_prepare_next_game);

		cover_movie_prizeout = getViewById(R.id.cover_movie_prizeout);
		cover_movie_maintenance = getViewById(R.id.cover_movie_maintenance);

		crane_play_time = getViewById(R.id.crane_play_time);
		layout_play_ui = getViewById(R.id.layout_play_ui);
		layout_play_now = getViewById(R.id.layout_play_now);
		layout_preparation = getViewById(R.id.layout_preparation);

		crane_count_layout = getViewById(R.id.crane_count_layout);
		crane_count_layout.setOnClickListener(this);

		iv_start = getViewById(R.id.iv_start);
		prize_out_img = getViewById(R.id.prize_out_img);

		btn_start = getViewById(R.id.btn_start);
		btn_start.setOnClickListener(this);     // 결제 버튼
		text_view_playprice = getViewById(R.id.text_view_playprice);
		text_view_playticket = getViewById(R.id.text_view_playticket);
		findViewById(R.id.btn_gopurcharepage).setOnClickListener(this);
		findViewById(R.id.layout_navi_back_button).setOnClickListener(this);

		btn_cp_chage = getViewById(R.id.btn_cp_chage);  // 결제 시 cp와 ticket 버튼
		btn_cp_chage.setOnClickListener(this);

		crane_reserve_total_no = getViewById(R.id.crane_reserve_total_no);
		btn_reservation = getViewById(R.id.btn_reservation);
		btn_reservation.setOnClickListener(this);

		crane_viewer_continue_layout = getViewById(R.id.crane_viewer_continue_layout);
		btn_continue = getViewById(R.id.btn_continue);
		btn_continue.setOnClickListener(this);
		crane_continue_timelimit = getViewById(R.id.crane_continue_timelimit);
		layout_reserve = getViewById(R.id.layout_reserve);
		space_reserve = getViewById(R.id.space_reserve);
		text_reserve_value = getViewById(R.id.text_reserve_value);
		crane_btn_move_x = getViewById(R.id.crane_btn_move_x);
		crane_btn_move_y = getViewById(R.id.crane_btn_move_y);
		crane_btn_move_z = getViewById(R.id.crane_btn_move_z);
		btn_joystick = getViewById(R.id.btn_joystick);
		crane_btn_move_up = getViewById(R.id.crane_btn_move_up);
		crane_btn_move_down = getViewById(R.id.crane_btn_move_down);
		crane_btn_move_left = getViewById(R.id.crane_btn_move_left);
		crane_btn_move_right = getViewById(R.id.crane_btn_move_right);
		mSurfaceView = getViewById(R.id.surface_main);
		btn_continuing = getViewById(R.id.btn_continuing);
		btn_starting = getViewById(R.id.btn_starting);
		loadingIndicator = getViewById(R.id.loading_indicator);

		// space_start is looked up only on tablet landscape and phone portrait, space_starting
		// only on phone portrait and h_start_image only in landscape; otherwise these fields keep
		// their earlier values.
		if(globals.methods.isTablet(this) == true)
		{
			if(isLandscapeOrientation() == true)
			{
				space_start = getViewById(R.id.space_start);
			}
		}else
		{
			if(isLandscapeOrientation() == false)
			{
				space_starting = getViewById(R.id.space_starting);
				space_start = getViewById(R.id.space_start);
			}
		}
		if(isLandscapeOrientation() == true)
		{
			h_start_image = getViewById(R.id.h_start_image);
		}

		/// 세팅 버튼들
		btn_vib_off = getViewById(R.id.btn_vib_off);
		btn_vib_on = getViewById(R.id.btn_vib_on);
		btn_vib_one = getViewById(R.id.btn_vib_one);
		btn_sound_on = getViewById(R.id.btn_sound_on);
		btn_sound_off = getViewById(R.id.btn_sound_off);
		btn_vib_off.setOnClickListener(this);
		btn_vib_on.setOnClickListener(this);
		btn_vib_one.setOnClickListener(this);
		btn_sound_off.setOnClickListener(this);
		btn_sound_on.setOnClickListener(this);

		btn_horizontal = getViewById(R.id.btn_horizontal);
		btn_horizontal.setOnClickListener(this);    // 가로 세로 변환
		btn_vertical = getViewById(R.id.btn_vertical);
		btn_vertical.setOnClickListener(this);

		view_setting_pop = getViewById(R.id.view_setting_pop);
		btn_close_setting = getViewById(R.id.btn_close_setting);
		btn_close_setting.setOnClickListener(this);
		btn_setting = getViewById(R.id.btn_setting);
		btn_setting.setOnClickListener(this);
		getViewById(R.id.space_close_setting).setOnClickListener(this);

		// Any touch on the main layout closes the settings popup and still lets the touch
		// continue.
		getViewById(R.id.game_main_layout).setOnTouchListener((view, motionEvent) -> {
			view_setting_pop.setVisibility(View.GONE);          // 뷰를 터치할 경우 설정 창이 꺼지도록 한다.
			return false;
		});

		updateBtnViveResource();
		setVolume();
		//////////////////////////////////////////////////////////////////////////////////////////////////
		btn_useSP = getViewById(R.id.btn_useSP);
		btn_useSP.setOnClickListener(this);

		btn_useTicket = getViewById(R.id.btn_useTicket);
		btn_useTicket.setOnClickListener(this);

		btn_useSP_disabled = getViewById(R.id.btn_useSP_disabled);

		btn_ticket_info = getViewById(R.id.btn_ticket_info);
		btn_ticket_info.setOnClickListener(this);
		space_ticket_info = getViewById(R.id.space_ticket_info);
		space_ticket_info.setVisibility(View.GONE);
		//////////////////////////////////////////////////////////////////////////////////////////////////
		btn_question = getViewById(R.id.btn_question);
		btn_question.setOnClickListener(this);

		btn_question_disable = getViewById(R.id.btn_question_disable);
		btn_question_disable.setEnabled(false);

		accumulated_play_count_view = getViewById(R.id.accumulated_play_count_view);
		accumulated_play_count_value = getViewById(R.id.accumulated_play_count_value);
		text_view_playprice_camp = getViewById(R.id.text_view_playprice_camp);
		crane_total_point_camp = getViewById(R.id.crane_total_point_camp);
		//////////////////////////////////////////////////////////////////////////////////////////////////
		screenWidth = globals.methods.getScreenWidth(this);
		// Screen width and height place the web dialogs at half width and half height.
		screenHeight = globals.methods.getScreenHeight(this);

		// curPlayMode is static, so this reads the mode from before the layout was rebuilt.
		if(curPlayMode > -1)
		{
			layout_preparation.setVisibility(View.GONE);
		}
		cover_movie_maintenance.setVisibility(View.GONE);
		changeLang();

		setVisibleCampingUI(GlobalData.getInstance().getIsCampaingBoothWithPoint()); // 캠프 상태 UI
	}

	private void setNews()
	{
		// The ticker cannot be scrolled by hand; its touches are swallowed.
		news_scroll.setOnTouchListener((view, event) -> {
			return true;
		});

		// An empty list starts no ticker; otherwise any old chain is cleared before the first item
		// is queued.
		if(globals.contents.newsList.size() > 0)
		{
			newsHandler.removeCallbacksAndMessages(null);
			newsHandler.sendEmptyMessageDelayed(0, 0);
		}
	}

	/**
	 * Ticket payment is kept only when the play has a ticket price above 0 and the user holds
	 * enough tickets; otherwise it falls back to point. The button for the resulting type is shown
	 * and the other hidden.
	 */
	private void setPaymentType(PaymentType type)
	{
		PaymentType typeTmp = type;
		boolean disableTicket = false;

		IssueAuthMessage.IssueAuthData issueAuthData = MQTTService.instance.issueAuthData;
		if ((issueAuthData != null ? issueAuthData.price_ticket : 0) > 0 && isEnoughTicket()) {
			disableTicket = false;
		} else {
			typeTmp = PaymentType.point;
			disableTicket = true;
		}
		btn_useSP_disabled.setVisibility(View.INVISIBLE);
		String logMessage = "setPaymentType - typeTmp:" + typeTmp + " disableTicket: " + disableTicket + " isEnoughTicket: " + isEnoughTicket();
		if (typeTmp == PaymentType.point) {
			btn_useSP.setVisibility(View.VISIBLE);
			btn_useTicket.setVisibility(View.INVISIBLE);
		} else {
			btn_useTicket.setVisibility(View.VISIBLE);
			btn_useSP.setVisibility(View.INVISIBLE);
		}
		paymentType = typeTmp;
	}

	/**
	 * The question button is enabled only if all checks pass, in this order: enough CP (point) or
	 * enough tickets (other types), staff call not in use, then enable. Any failed check
	 * shows the disabled image instead. Exactly one of the two images is visible afterwards.
	 */
	private void setQuestionEnable(Boolean enable)
	{
		if (paymentType == PaymentType.point)
		{
			if (globals.prefs.getUserCP() < MQTTService.instance.serviceList.service_price)
			{
				btn_question_disable.setVisibility(View.VISIBLE);
				btn_question.setVisibility(View.GONE);
				return;
			}
		}
		else
		{
			if (!isEnoughTicket())
			{
				btn_question_disable.setVisibility(View.VISIBLE);
				btn_question.setVisibility(View.GONE);
				return;
			}
		}
		if (Boolean.valueOf(GameAlert.getInstance().getIsUseStaffCall()))
		{
			btn_question_disable.setVisibility(View.VISIBLE);
			btn_question.setVisibility(View.GONE);
			return;
		}
		if (enable)
		{
			btn_question_disable.setVisibility(View.GONE);
			btn_question.setVisibility(View.VISIBLE);
		} else {
			btn_question_disable.setVisibility(View.VISIBLE);
			btn_question.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the reservation button as type 0 (reserve), 1 (full, not clickable) or 2 (cancel),
	 * then refreshes the counts, whose format depends on RESERVE_TYPE.
	 */
	private void setReserveLayoutType(int reserveType)
	{
		btn_reservation.setVisibility(View.VISIBLE);
		RESERVE_TYPE = reserveType;

		switch (reserveType)
		{
			case 0:
			{
				btn_reservation.setImageResource(DrawableBtnReservation);
				btn_reservation.setOnClickListener(this);    //예약상태 : [예약신청!]
				break;
			}
			case 1:
			{
				btn_reservation.setImageResource(DrawableBtnReservationFull);        //예약상태 : 예약마감[인원마감]
				btn_reservation.setOnClickListener(null);
				break;
			}
			case 2:
			{
				btn_reservation.setImageResource(DrawableBtnReservationCancel);      //예약상태 : [예약취소]
				btn_reservation.setOnClickListener(this);
				break;
			}
		}
		setWaitPeopleText();
	}

	/**
	 * Creates the play timer once and keeps it stopped until startPlay. When time runs out the
	 * controls lock and the stop matching the play type is sent: none for NOC and JOYSTICK, Z for
	 * GONE and CLENA, Y otherwise.
	 */
	private void setTimer()
	{
		if(countDownTimerHelper == null)
		{
			countDownTimerHelper = new CountDownTimerHelperForGame();
			countDownTimerHelper.setTimerListener(new CountDownTimerHelperForGame.TimerListener()
			{
				@Override public void onTimerFinished()
				{
					crane_play_time.setText("00:00");
					if(btnHandler != null)
						btnHandler.removeCallbacksAndMessages(null);

					is_endControl = true;
					is_timeout = true;
					soundHelper.stopSE_All();        //조작돼지끝, 줄올라가는소리 종료
					procAllDisableButton();
					switch(NOW_PLAY_TYPE)
					{
						case "NOC":
						case "JOYSTICK":
							break;
						case "GONE":
						case "CLENA":
							SocketNetworkService.instance.getSocketHelper().stopZ();    // 조작 : 줄
							break;
						default:
							SocketNetworkService.instance.getSocketHelper().stopY();
							break;
					}
				}

				@Override public void onTimerTic(String curTime)
				{
					crane_play_time.setText(curTime);
				}
			});
			countDownTimerHelper.stopTimer();
		}
	}

	/**
	 * Campaign booths hide the point views and show the ticket and await views; other booths get
	 * the reverse. Ids without a view in this layout are skipped.
	 */
	private void setVisibleCampingUI(boolean visible)    // 캠프 상태 UI

	{
		Integer[] campaignHiddenIds = new Integer[]{
				R.id.crane_left_layout_02_pt,
				R.id.game_layout_await_00_pt,
		};

		Integer[] campaignShownIds = new Integer[]{
				R.id.crane_left_layout_02_ticket,
				R.id.game_layout_await_00,
		};

		for(Integer id : campaignHiddenIds)
		{
			if(id == null)
				continue;

			View targetView = findViewById(id);
			if(targetView == null)
				continue;

			targetView.setVisibility(visible ? View.GONE : View.VISIBLE);
		}

		for(Integer id : campaignShownIds)
		{
			if(id == null)
				continue;

			View targetView = findViewById(id);
			if(targetView == null)
				continue;

			targetView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

	}

	/**
	 * Hidden means GONE in landscape and INVISIBLE in portrait, which keeps the panel's space in
	 * portrait.
	 */
	private void setVisibleReserveLayout(boolean visible)
	{
		layout_reserve.setVisibility(visible == true ? View.VISIBLE : (isLandscapeOrientation() == true ? View.GONE : View.INVISIBLE));
	}

	/**
	 * Muted highlights the off button, unmuted highlights the on button; skipped when either
	 * button is absent.
	 */
	private void setVolume()
	{
		if(btn_sound_off == null || btn_sound_on == null)
			return;

		if(globals.prefs.getSoundMute())
		{
			btn_sound_off.setImageResource(DrawableBtnSoundOffCircleOn);
			btn_sound_on.setImageResource(DrawableBtnSoundOffCircle);
		} else
		{
			btn_sound_off.setImageResource(DrawableBtnSoundOffCircle);
			btn_sound_on.setImageResource(DrawableBtnSoundOnCircleOn);
		}
	}
	/**
	 * Negative counts are clamped to 0 for text_reserve_value: 5 waiting without a reservation
	 * shows 5, and position 2 of 5 with RESERVE_TYPE 2 shows 2/5.
	 */
	private void setWaitPeopleText()
	{
		if(MQTTService.instance == null)
			return;

		int index = MQTTService.instance.getWaitNum();
		int size = MQTTService.instance.getWaitingPeople();

		if(index < 0)
			index = 0;
		if(size < 0)
			size = 0;

		if(RESERVE_TYPE != 2)
		{
			text_reserve_value.setText(size + "");
		}else
		{
			text_reserve_value.setText(index + "/" + size);
		}
		// 예약 대기 인원
		// This total is read again without the clamp above, so a negative count appears here as
		// is.
		crane_reserve_total_no.setText(MQTTService.instance.getWaitingPeople() + "");
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	//< Animation
	private void setupAnimation()
	{
		// Service animations are cached locally and loaded from the cached file; a load failure or
		// an empty name uses the bundled asset instead.
		String aniPlayStart = MQTTService.instance.serviceList.getAniPlayStart();
		if (aniPlayStart != null && !aniPlayStart.isEmpty())
		{
			// 캐시한 뒤 표시한다.
			String path = APNGCacheManager.getInstance(this).cacheAPNGImage(MQTTService.instance.serviceList.getAniPlayStart());
			try
			{
				FileLoader loader = new FileLoader(path);
				iv_start.setImageDrawable(new APNGDrawable(loader));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				iv_start.setImageDrawable(new APNGDrawable(new AssetStreamLoader(this, "ani_play_start.png")));
			}
		}
		else
		{
			// default 로 그린다.
			iv_start.setImageDrawable(new APNGDrawable(new AssetStreamLoader(this, "ani_play_start.png")));
		}

		String aniPrizeOut = MQTTService.instance.serviceList.getAniPrizeOut();
		if (aniPrizeOut != null && !aniPrizeOut.isEmpty())
		{
			// 캐시한 뒤 표시한다.
			String path = APNGCacheManager.getInstance(this).cacheAPNGImage(MQTTService.instance.serviceList.getAniPrizeOut());
			try
			{
				FileLoader loader = new FileLoader(path);
				prize_out_img.setImageDrawable(new APNGDrawable(loader));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				prize_out_img.setImageDrawable(new APNGDrawable(new AssetStreamLoader(this, "ani_prize_out.png")));
			}
		}
		else
		{
			// default 로 그린다.
			prize_out_img.setImageDrawable(new APNGDrawable(new AssetStreamLoader(this, "ani_prize_out.png")));
		}
	}

	/**
	 * Loads the prize info page into a non-interactive WebView: touches are swallowed, part1
	 * swallows clicks, and the app's agent string is appended to the default one.
	 */
	private void setupPrizeInfoWebview()
	{
		WebView webView = findViewById(R.id.webview_prizeinfo);
		if (webView == null) return;

		// Disable touch
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Consume clicks
		ConstraintLayout part1 = findViewById(R.id.part1);
		part1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		// Customize User-Agent
		WebSettings webSettings = webView.getSettings();
		String customUserAgent = webSettings.getUserAgentString() + " " + getWebViewUserAgent();
		webSettings.setUserAgentString(customUserAgent);

		// Load URL
		String url = String.format(
				"%s%s%s?sc=%s&pi=%s",
				Constants.WEBVIEW_HOST, LangUtil.getLangPath(), URLs.OVERLAY_GIFT_INFO.getValue(),
				MQTTService.instance.serviceList.service_code,
				MQTTService.instance.serviceList.product_idx);
		// The URL is host, language path and page, with the service code as sc and the product
		// index as pi.
		webView.loadUrl(url);
	}
	//>

	//////////////////////////////////////////////////////////////////////////////////////////////////
	//< 버튼 다이얼로그들.
	private void showAskView()
	{
		// Opens the inquiry page with the machine number and the URL-encoded service title; the
		// dialog is placed at screen centre with a 100 dp size.
		String deviceCode = SocketNetworkService.property.getDaiNumber();
		String item_name = MQTTService.instance.serviceList.service_title;

		String ask_url = Activity_Web.createAskWebViewURL(this, URLs.URL_ASK, "&dai=" + deviceCode + "&title=" + Uri.encode(item_name));

		DialogNoticeWebpage dialog = new DialogNoticeWebpage(this, ask_url);
		dialog.popHelper.setViewLeft(screenWidth / 2);
		dialog.popHelper.setViewTop(screenHeight / 2);
		dialog.popHelper.setViewWidth(globals.methods.convertDPtoPX(100));
		dialog.popHelper.setViewHeight(globals.methods.convertDPtoPX(100));
		dialog.show();
	}
	/**
	 * Builds a new charge dialog on each call. Closing it refreshes values and CP, clears the open
	 * flag and calls closeBot on the socket helper.
	 */
	private void showChargeItems()
	{
		String userLang = LangUtil.getUserSettingLang().toString();
		String url = Constants.WEBVIEW_HOST + LangUtil.getLangPath() + URLs.URL_PURCHASE.getValue();
		{
			dialog_game_charge = new DialogNoticeWebpage(this, url);
			dialog_game_charge.popHelper.setViewLeft(screenWidth / 2);
			dialog_game_charge.popHelper.setViewTop(screenHeight / 2);
			dialog_game_charge.popHelper.setViewWidth(globals.methods.convertDPtoPX(100));
			dialog_game_charge.popHelper.setViewHeight(globals.methods.convertDPtoPX(100));
			isOpenChargeDialog = true;
			dialog_game_charge.setOnDismissListener((dialog) -> {
				onChargeDialogDismissed(dialog);

				//다이얼로그가 꺼질 때 클로즈 봇 업데이트.
				SocketNetworkService.instance.getSocketHelper().closeBot();
			});

			dialog_game_charge.show();
		}
	}

	
	//경품 정보 웹페이지 팝업
	private void showGiftInfo()
	{
		// Prize info page in a dialog that holds this activity; closing it restores full screen.
		// The listener is set after show, so it covers the later dismissal.
		String url = Constants.WEBVIEW_HOST + String.format("%s%s?sc=%s&pi=%s",
				LangUtil.getLangPath(),
				URLs.OVERLAY_GIFT_INFO.getValue(),
				MQTTService.instance.serviceList.service_code,
				MQTTService.instance.serviceList.product_idx);

		DialogNoticeWebpage dialog = new DialogNoticeWebpage(this, url);
		dialog.activity_game = this;
		

		dialog.popHelper.setViewLeft(this.screenWidth / 2);
		dialog.popHelper.setViewTop(this.screenHeight / 2);
		dialog.popHelper.setViewWidth(globals.methods.convertDPtoPX(100));
		dialog.popHelper.setViewHeight(globals.methods.convertDPtoPX(100));

		dialog.show();

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				System.out.println("Tomas on Dismiss");
				showFullScreen();
			}
		});
	}
	
	//로딩화면 보여주기
	private void showIndicator()
	{
		loadingIndicator.setVisibility(View.VISIBLE);
	}
	
	//법적 고지 웹페이지 팝업
	private void showLawView()
	{
		// Legal notice page, loaded without a language path.
		String url = Constants.WEBVIEW_HOST + URLs.OVERLAY_LAW.getValue();

		DialogNoticeWebpage dialog = new DialogNoticeWebpage(this, url);
		dialog.popHelper.setViewLeft(this.screenWidth / 2);
		dialog.popHelper.setViewTop(this.screenHeight / 2);
		dialog.popHelper.setViewWidth(globals.methods.convertDPtoPX(100));
		dialog.popHelper.setViewHeight(globals.methods.convertDPtoPX(100));

		dialog.show();
	}
		
	//재고 없음 팝업 처리
	private void showNoStockPopOver(String msg)
	{
		// Stops play: sounds switch to the prize-out effect, the timer and blinks stop and the
		// layouts clear, then the assist count restarts from this play before the animation runs.
		soundHelper.stopAll();
		soundHelper.playSE_PrizeOut(MQTTService.instance.serviceList.getSEPrizeOut());
		crane_play_time.setText("00:00");
		countDownTimerHelper.stopTimer();
		btnHandler.removeCallbacksAndMessages(null);
				
		visibleGetPrize();
		
		// 재고 없을 경우 애니매이션 팝업
		lastPoPlayCount = SocketNetworkService.property.continue_playcount;

		startPrizeAnims(msg);
	}
	
	//예약 버튼 처리
	private void showReserveButton()
	{
		// Reserved here shows cancel (2). Otherwise the button is full when one more person would
		// reach reserve_people_limit: with limit 5, 4 waiting gives 4 + 1 >= 5 and full, while 3
		// waiting allows reserving.
		setVisibleReserveLayout(true);
		if(MQTTService.instance.isReservedCurrentDai())
		{	//예약자인 경우 예약중
			setReserveLayoutType(2);
		}
		else if(MQTTService.instance.getWaitingPeople() + 1 >= MQTTService.instance.issueAuthData.reserve_people_limit)
		{ //예약자수가 가득차서 예약이 불가능하다.
			setReserveLayoutType(1);
		}
		else
		{
			setReserveLayoutType(0);
		}
	}
	
	//플레이 설정
	private void showSettingPopup(boolean isShow)
	{
		// Opens or closes the settings popup and records the state in is_showSetting, which blocks
		// control touches.
		if(isShow)
		{
			is_showSetting = true;
			
			view_setting_pop.setVisibility(View.VISIBLE);
		}
		else
		{
			is_showSetting = false;
			
			view_setting_pop.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Plays the start animation once and starts play when it ends; the callback unregisters itself
	 * so a reused drawable does not fire it again.
	 */
	private void startAnim1()
	{
		try {
			// A drawable that is not an APNGDrawable throws here. The catch below still hides the
			// countdown and starts play after 2000 ms, just without the animation.
			APNGDrawable apngDrawable = (APNGDrawable) iv_start.getDrawable();
			apngDrawable.setLoopLimit(1);
			iv_start.setImageDrawable(apngDrawable);
			iv_start.setVisibility(View.VISIBLE);
			prize_out_img.setVisibility(View.GONE);

			apngDrawable.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
				@Override
				public void onAnimationEnd(Drawable drawable) {
					super.onAnimationEnd(drawable);
					apngDrawable.unregisterAnimationCallback(this);
					crane_count_layout.setVisibility(View.GONE);
					iv_start.setVisibility(View.GONE);

					apngDrawable.stop();
					startPlay();
				}
			});

			apngDrawable.start();
		} catch (Exception ex) {
			new Handler(Looper.getMainLooper()).postDelayed(() -> {
				crane_count_layout.setVisibility(View.GONE);

				iv_start.setVisibility(View.GONE);
				startPlay();
			}, 2000);
		}
	}
	
	//버튼 깜박임 시작
	@SuppressLint("ClickableViewAccessibility")
	private void startBtnFlicker(boolean isX)
	{
		// Starts the blink for the current step after clearing any other. Joystick machines 14 and
		// 18 to 22 blink Z; NOC only enables and resets the four arrows without blinking; other
		// types blink X when isX is true and Y otherwise.
		if(is_timeout == true)
			return;
		
		btnHandler.removeCallbacksAndMessages(null);
		
		if(NOW_PLAY_TYPE.equals("JOYSTICK"))
		{
			btn_joystick.setOnTouchListener(this);
			btn_joystick.setImageResource(R.drawable.crane_play_port_btn_ctrl_joystick);
			
			btn_camera_direction.setImageResource(DrawableBtnCameraFront);
			switch (NOW_MACHINE_ID) 
			{
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 14:
				crane_btn_move_z.setTag(Integer.valueOf(1));
				btnHandler.sendEmptyMessageDelayed(BTN_DIV_Z, 500);
				break;
			default:
				crane_btn_move_z.setOnTouchListener(null);
				is_btnZ_Enabled = false;
				break;
			}
		}
		else if(NOW_PLAY_TYPE.equals("NOC"))
		{
			crane_btn_move_up.setOnTouchListener(this);
			crane_btn_move_down.setOnTouchListener(this);
			crane_btn_move_left.setOnTouchListener(this);
			crane_btn_move_right.setOnTouchListener(this);

			btn_camera_direction.setImageResource(DrawableBtnCameraFront); // direction iamge
			
			crane_btn_move_up.setImageResource(R.drawable.crane_play_port_btn_ctrl_up_nor); // 위 버튼 처리
			crane_btn_move_down.setImageResource(R.drawable.crane_play_port_btn_ctrl_down_nor); // 아래 버튼 처리
			crane_btn_move_left.setImageResource(R.drawable.crane_play_port_btn_ctrl_left_nor); // 왼쪽 버튼 처리
			crane_btn_move_right.setImageResource(R.drawable.crane_play_port_btn_ctrl_right_nor); // 오른쪽 버튼 처리
			
			crane_btn_move_up.setTag(Integer.valueOf(1));
			crane_btn_move_down.setTag(Integer.valueOf(1));
			crane_btn_move_left.setTag(Integer.valueOf(1));
			crane_btn_move_right.setTag(Integer.valueOf(1));
			crane_btn_move_z.setTag(Integer.valueOf(1));
		}
		else
		{
			if(isX)
			{
				crane_btn_move_x.setOnTouchListener(this);
				crane_btn_move_y.setOnTouchListener(null);
				
				btn_camera_direction.setImageResource(DrawableBtnCameraFront); // direction iamge

				crane_btn_move_x.setTag(Integer.valueOf(1));

				if(IS_LEFT)
				{
					crane_btn_move_x.setImageResource(DrawableBtnCtrlLeftOnNor); // 왼쪽 버튼 처리
				}
				else
				{
					crane_btn_move_x.setImageResource(DrawableBtnCtrlRightOnNor); // 오른쪽 버튼 처리					
				}
				crane_btn_move_y.setImageResource(DrawableBtnCtrlUpDisable); // 위 버튼 처리
				
				btnHandler.sendEmptyMessageDelayed(BTN_DIV_X, 500);
			}
			else
			{
				crane_btn_move_x.setOnTouchListener(null);
				crane_btn_move_y.setOnTouchListener(this);
				
				// The Y step shows the side camera icon and puts X into its disabled image.
				btn_camera_direction.setImageResource(DrawableBtnCameraSide);
				
				crane_btn_move_y.setTag(Integer.valueOf(1));
				
				crane_btn_move_y.setImageResource(DrawableBtnCtrlUpOnNor);

				if(IS_LEFT)
				{
					crane_btn_move_x.setImageResource(DrawableBtnCtrlLeftDisable); // 왼쪽 버튼 처리
				}
				else
				{
					crane_btn_move_x.setImageResource(DrawableBtnCtrlRightDisable); // 오른쪽 버튼 처리					
				}
				
				btnHandler.sendEmptyMessageDelayed(BTN_DIV_Y, 500);
			}
		}
	}
	
	//게임 카운트 시작
	private void startCountDownAnims()
	{
		// Shows the countdown overlay, plays the start sound and runs startAnim1. Any failure,
		// including running out of memory, hides the start image and retries startAnim1 after 2 s.
		crane_count_layout.setVisibility(View.VISIBLE);

		try
		{
			soundHelper.stopAll();
			soundHelper.playSE_Start(MQTTService.instance.serviceList.getSEPlayStart());

			startAnim1();
		}catch(Exception e){
			new Handler(Looper.getMainLooper()).postDelayed(() -> {
				iv_start.setVisibility(View.GONE);
				startAnim1();
			}, 2000);
		}catch (java.lang.OutOfMemoryError e){
			new Handler(Looper.getMainLooper()).postDelayed(() -> {
				iv_start.setVisibility(View.GONE);
				startAnim1();
			}, 2000);
		}
	}
	
	//결제 버튼 타이머 시작
	private void startPaymentTimer()
	{
		// Swaps start and continue for their pending versions, showing only those whose original
		// was visible, then shows the spinner and starts the 1 s payment wait ticks.
		showIndicator();
		
		int startVisible = btn_start.getVisibility();
		int continueVisible = btn_continue.getVisibility();
		
		btn_start.setVisibility(View.GONE);
		btn_continue.setVisibility(View.GONE);
		
		if(startVisible == View.VISIBLE)
			btn_starting.setVisibility(View.VISIBLE);
		
		if(continueVisible == View.VISIBLE)
			btn_continuing.setVisibility(View.VISIBLE);
		
		paymentHandler.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * Starts a play: resume music, a play timer from playingRemainingTime when positive or
	 * play_time_limit otherwise, fresh connection tracking, then mode 2. The remaining time is
	 * cleared afterwards so the next play uses the full limit.
	 */
	private void startPlay()
	{
		soundHelper.stopAll();
		soundHelper.playOnResume(1,  MQTTService.instance.serviceList);

		int time;
		countDownTimerHelper.stopTimer();
		time = SocketNetworkService.instance.playingRemainingTime > 0 ? SocketNetworkService.instance.playingRemainingTime : SocketNetworkService.property.play_time_limit;
		time = SocketNetworkService.instance.playingRemainingTime > 0 ? SocketNetworkService.instance.playingRemainingTime : SocketNetworkService.property.play_time_limit;

		countDownTimerHelper.startTimer(time);

		m_timeoutLast = new Date();
		m_timeoutCount = 0;

		handleByPlayStatus(2);

		if(SocketNetworkService.instance.playingRemainingTime > 0)
			SocketNetworkService.instance.playingRemainingTime = 0;
	}
	
	//PO시 애니매이션
	private void startPrizeAnims(String msg)
	{
		// Plays the prize-out animation once; 1 s after it ends the cover appears and the prize
		// alert (7 or 11) follows. Any failure retries the whole method after 2 s.
		try
		{
			crane_count_layout.setVisibility(View.VISIBLE);

			APNGDrawable apngDrawable = (APNGDrawable) prize_out_img.getDrawable();
			apngDrawable.setLoopLimit(1);
			prize_out_img.setVisibility(View.VISIBLE);
			apngDrawable.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
				@Override
				public void onAnimationEnd(Drawable drawable) {
					super.onAnimationEnd(drawable);
					apngDrawable.unregisterAnimationCallback(this);
					apngDrawable.stop();
					delay(1000, () -> {
						cover_movie_prizeout.setVisibility(View.VISIBLE);
						alert_msg = msg.replaceAll("\\\\n", "\n");
						if(IS_NO_STOCK)
						{
							alert_msg = msg;
							didShowAlert(7);
						}
						else
							didShowAlert(11);
					});
				}

				@Override
				public void onAnimationStart(Drawable drawable) {
					super.onAnimationStart(drawable);
				}
			});
			apngDrawable.start();


		}catch(Exception e){
			new Handler(Looper.getMainLooper()).postDelayed(() -> {
				startPrizeAnims(msg);
			}, 2000);
		}
	}
	
	/**
	 * Sends STOP and resets the stick image only when a move is outstanding.
	 */
	private void stopJoyStick()
	{
		if(IS_MOVING == false)
			return;
		
		JOYSTICK_DIRECTION = "";			
		changeJoyStickImage();

		soundHelper.stopJoyStickVibe();
		soundHelper.stopSE_JoyStick();

		SocketNetworkService.instance.getSocketHelper().moveJoyStick("STOP");
		IS_MOVING = false;			
	}
	
	//코인팩 구매버튼 사용 유무
	private void updateBtnChangeResource(boolean isDisable)
	{
		// Disabled during play and start: the listener is removed and the disabled image for the
		// device and orientation is set. Enabled restores the listener and the normal image.
		if(isDisable)
		{
			btn_cp_chage.setOnClickListener(null);
			if (!globals.methods.isTablet(this))
			{
				if(isLandscapeOrientation())
				{
					setMultiLangImage(btn_cp_chage, "@h_btn_cp_chage_disable");
				}
				else
				{
					setMultiLangImage(btn_cp_chage, "@v_btn_cp_chage_disable");
				}
			}
			else
			{
				if(isLandscapeOrientation())
				{
					setMultiLangImage(btn_cp_chage, "@h_ipad_btn_cp_chage_disable");
				}
				else
				{
					setMultiLangImage(btn_cp_chage, "@v_ipad_btn_cp_chage_disable");
				}
			}
		}
		else
		{
			btn_cp_chage.setOnClickListener(this);
			if (!globals.methods.isTablet(this))
			{
				if(isLandscapeOrientation())
				{
					setMultiLangImage(btn_cp_chage, "@h_btn_cp_chage");
				}
				else
				{
					setMultiLangImage(btn_cp_chage, "@v_btn_cp_chage");
				}
			}
			else
			{
				if(isLandscapeOrientation())
				{
					setMultiLangImage(btn_cp_chage, "@h_btn_cp_chage");
				}
				else
				{
					setMultiLangImage(btn_cp_chage, "@v_btn_cp_chage");
				}
			}
		}
	}

	/**
	 * Highlights the button for the current orientation.
	 */
	private void updateBtnOrientationResource()
	{
		if(isLandscapeOrientation())
		{
			btn_horizontal.setImageResource(DrawableBtnHorizontalOn);
			btn_vertical.setImageResource(DrawableBtnVerticalOff);
		}
		else
		{
			btn_horizontal.setImageResource(DrawableBtnHorizontalOff);
			btn_vertical.setImageResource(DrawableBtnVerticalOn);
		}
	}

	//진동 리소스 업데이트
	private void updateBtnViveResource()
	{
		// Patterns 0, 1 and 2 highlight off, one and on; any other value leaves the images.
		// Skipped if any of the three buttons is missing.
		if(btn_vib_off == null || btn_vib_on == null || btn_vib_one == null)
			return;
		
		int vibePattern = globals.prefs.getVibePettern();
		switch (vibePattern) {
		case 0:
			btn_vib_off.setImageResource(DrawableBtnVibOffCircleOn);
			btn_vib_one.setImageResource(DrawableBtnVibOneCircle);
			btn_vib_on.setImageResource(DrawableBtnVibOnCircle);
			break;
		case 1:
			btn_vib_off.setImageResource(DrawableBtnVibOffCircle);
			btn_vib_one.setImageResource(DrawableBtnVibOneCircleOn);
			btn_vib_on.setImageResource(DrawableBtnVibOnCircle);
			break;
		case 2:
			btn_vib_off.setImageResource(DrawableBtnVibOffCircle);
			btn_vib_one.setImageResource(DrawableBtnVibOneCircle);
			btn_vib_on.setImageResource(DrawableBtnVibOnCircleOn);
			break;
		default:
			break;
		}
	}

	//기기 환경 설정
	private void updateConfigureResourceID()
	{
		//버튼 리소스 처리
		switch (NOW_PLAY_TYPE)
		{
		// Z images by play type: JOYSTICK and GONE use down or drop images for the first Z press
		// and catch images after it; NOC and CLENA always use catch images; other types keep the
		// current ids.
		case "JOYSTICK":
			if(is_firstZ)
			{
				DrawableBtnCtrlZDisable = R.drawable.crane_play_port_btn_ctrl_down_dim;
				DrawableBtnCtrlZOnNor = R.drawable.crane_play_port_btn_ctrl_down_nor;
				DrawableBtnCtrlZOnAct = R.drawable.crane_play_port_btn_ctrl_down_act;
			}
			else
			{
				DrawableBtnCtrlZDisable = R.drawable.crane_play_port_btn_ctrl_catch_disable;
				DrawableBtnCtrlZOnNor = R.drawable.crane_play_port_btn_ctrl_catch_nor;
				DrawableBtnCtrlZOnAct = R.drawable.crane_play_port_btn_ctrl_catch_act;
			}
			break;
		case "NOC":
			DrawableBtnCtrlZDisable = R.drawable.crane_play_port_btn_ctrl_catch_disable;
			DrawableBtnCtrlZOnNor = R.drawable.crane_play_port_btn_ctrl_catch_nor;
			DrawableBtnCtrlZOnAct = R.drawable.crane_play_port_btn_ctrl_catch_act;
			break;
		case "GONE":
			if(is_firstZ)
			{
				DrawableBtnCtrlZDisable = R.drawable.crane_play_port_btn_ctrl_drop_disable;
				DrawableBtnCtrlZOnNor = R.drawable.crane_play_port_btn_ctrl_drop_nor;
			}
			else
			{
				DrawableBtnCtrlZDisable = R.drawable.crane_play_port_btn_ctrl_catch_disable;
				DrawableBtnCtrlZOnNor = R.drawable.crane_play_port_btn_ctrl_catch_nor;
			}
			break;
		case "CLENA":
			DrawableBtnCtrlZDisable = R.drawable.crane_play_port_btn_ctrl_catch_disable;
			DrawableBtnCtrlZOnNor = R.drawable.crane_play_port_btn_ctrl_catch_nor;
			break;
		default:
			break;
		}
		
		//가로 세로 방향에따른 카메라 아이콘 처리
		if(isLandscapeOrientation())
		{
			// Camera icons are swapped to the landscape or portrait ids.
			DrawableBtnCameraSide = R.drawable.crane_land_btn_camera_side;
			DrawableBtnCameraFront = R.drawable.crane_land_btn_camera_front;
		}
		else
		{
			DrawableBtnCameraSide = R.drawable.crane_play_port_btn_camera_side;
			DrawableBtnCameraFront = R.drawable.crane_play_port_btn_camera_front;					
		}
	}
	
	//결제 리소스 설정
	private void updateViewPaymentType()
	{
		// Reapplies the current payment type, which may now fall back to point after a ticket
		// count change.
		setPaymentType(paymentType);
	}

	//재고가 없을때 실행
	private void visibleGetPrize()
	{
		
		// The play controls end GONE in either orientation, while the continue layout below stays
		// INVISIBLE in portrait.
		layout_play_ui.setVisibility(isLandscapeOrientation() ? View.GONE : View.INVISIBLE);

		layout_play_ui.setVisibility(isLandscapeOrientation() ? View.GONE : View.GONE);

		setVisibleReserveLayout(false);
		layout_play_now.setVisibility(View.GONE);
		layout_preparation.setVisibility(View.GONE);
		crane_viewer_continue_layout.setVisibility(isLandscapeOrientation() ? View.GONE : View.INVISIBLE);
	}
	
	//재시도시 실행
	private void visibleLayoutContinue()
	{
		// Continue layout: hides the other sections, shows the countdown with the current seconds
		// and starts its 1 s ticks.
		new StringBuilder().append("visibleLayoutContinue isReserved :: ").append(MQTTService.instance.isReservedCurrentDai());
		
		layout_play_ui.setVisibility(isLandscapeOrientation() ? View.GONE : View.INVISIBLE);

		layout_play_ui.setVisibility(isLandscapeOrientation() ? View.GONE : View.GONE);
		
		layout_reserve.setVisibility(View.GONE);
		layout_play_now.setVisibility(View.GONE);
		layout_preparation.setVisibility(View.GONE);
		btn_continuing.setVisibility(View.GONE);

		updateBtnChangeResource(false);
		
		findViewById(R.id.img_game_instant_ready).setVisibility(View.VISIBLE);
		crane_continue_timelimit.setText(Integer.toString(continueTimeLimit));
		crane_viewer_continue_layout.setVisibility(View.VISIBLE);
		crane_count_layout.setVisibility(View.GONE);

		if(continueTimeLimit > 0)
		{
			instantUIHandler.removeMessages(UPDATE_CONTINUE_TIME_LIMIT);
		}
		
		instantUIHandler.sendEmptyMessageDelayed(UPDATE_CONTINUE_TIME_LIMIT, 1000);

		setMultiLangImage(R.id.next_button,"@btn_continue");

		setMultiLangImage(R.id.next_in_line_button,"@btn_continue_preparation");
	}
	
	//재고가 있고 게임을 시작하기 전 상태 일때
	private void visibleLayoutCountdownReady()
	{
		// Same as visibleLayoutContinue, but with the instant continue button images.
		new StringBuilder().append("visibleLayoutCountDownStart isReserved :: ").append(MQTTService.instance.isReservedCurrentDai());
		
		layout_play_ui.setVisibility(isLandscapeOrientation() ? View.GONE : View.INVISIBLE);

		layout_play_ui.setVisibility(isLandscapeOrientation() ? View.GONE : View.GONE);
		
		layout_reserve.setVisibility(View.GONE);
		layout_play_now.setVisibility(View.GONE);
		layout_preparation.setVisibility(View.GONE);
		btn_continuing.setVisibility(View.GONE);

		updateBtnChangeResource(false);
		
		findViewById(R.id.img_game_instant_ready).setVisibility(View.VISIBLE);
		crane_continue_timelimit.setText(Integer.toString(continueTimeLimit));
		crane_viewer_continue_layout.setVisibility(View.VISIBLE);
		crane_count_layout.setVisibility(View.GONE);

		if(continueTimeLimit > 0)
		{
			instantUIHandler.removeMessages(UPDATE_CONTINUE_TIME_LIMIT);
		}
		
		instantUIHandler.sendEmptyMessageDelayed(UPDATE_CONTINUE_TIME_LIMIT, 1000);
		
		btn_continue.setImageResource(R.drawable.crane_btn_continue_instant);
		btn_continuing.setImageResource(R.drawable.crane_btn_continuing_instant);
	}

    /**
     * Machine id from issueAuthData, read in notifyChangeValues; several branches also check it
     * for 4, 9, 14 and 18 to 22.
     */
    private int NOW_MACHINE_ID = 0;
    /**
     * Control step of the current play: 1 after paying (X next), 2 after X is released, 3 after Y
     * or an XY wait, 4 once Z is pressed. onConfigurationChanged uses it to restore the controls,
     * and initCtrlZButton ignores values above 3.
     */
    private int control_level = 0;


    /**
     * The layout is set, the startup timeout is armed, and the play timer is created before
     * setLayout and setInit; the screen closes early if the MQTT service list is missing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_game);
        updateConfigureResourceID();

        addTracker("ゲーム画面");

        showViewProgress();

        currentHandlePostRunnable = createPostInitTimeLimit();
        // If the stream does not report info 4 within Values.TIME_LIMIT, onPostInitTimeLimit shows
        // the connection error.
        instantUIHandler.postDelayed(currentHandlePostRunnable, Values.TIME_LIMIT);
        // Locks the requested orientation to the one the screen currently has.
        if (isLandscapeOrientation()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Keeps the screen on, and turns it on, while the game is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setFormat(PixelFormat.TRANSPARENT);

        continueCount = SocketNetworkService.property.continue_count_limit;
        if (MQTTService.instance.serviceList == null) {
            // 초기화 오류
            CloseHandler(false);
            return;
        }
        setTimer();

        useRequestTime = false;

        setLayout();
        setInit();
        findViewById(R.id.crane_btn_close).setOnClickListener(this);
        getIntent().getIntExtra("g_status", 6);
        showSettingPopup(false);

        // The countdown resumes from the service's stored limit.
        continueTimeLimit = SocketNetworkService.property.limit;

        // Ticket payment is asked for first; setPaymentType falls back to point when tickets are
        // not usable.
        setPaymentType(PaymentType.ticket);
        setEnableScroll(true);

        MQTTService.instance.showPlayView();
    }

    /**
     * Reloads CP on each start and wires btn_start_add 1.5 s later.
     */
    @Override
    protected void onStart() {
        super.onStart();
        refreshUserCP();
        delay(1500, () -> onStartAddClickListener());
    }

    /**
     * Marks the activity visible for didShowAlert, restarts music if it stopped, closes a leftover
     * charge dialog, resumes the stream, and shows alert 14 again if the staff-call lock still
     * holds.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.activityResumed();
        ReserveStatus.getInstance().setCallback(createReserveStatusCallback());
        System.out.println("Debug onResume");
        Log.d("Activity_Game", "Activity_Game onResume activity is visible :: " + MyApplication.isActivityVisible());
        if (!soundHelper.isPlayingBGM()) {
            soundHelper.restartBGM();
        }
        closeChargeItems();
        if (!soundHelper.isPlayingBGM()) {
            // Music set 1 during play (mode 2), set 2 otherwise.
            if (curPlayMode == 2) {
                soundHelper.playOnResume(1, MQTTService.instance.serviceList);
            } else {
                soundHelper.playOnResume(2, MQTTService.instance.serviceList);
            }
        }
        showFullScreen();
        if (mVideoStreamPlayer != null) {
            mVideoStreamPlayer.start();
        }
        Log.d("Activity_Game", "onResume isLandscape :: " + isLandscapeOrientation());
        if (GameAlert.getInstance().getIsStaffCallLock()) {
            m_bLockStatus = true;
            didShowAlert(14);
        } else {
            GameAlert.getInstance().reShow();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Marks the activity hidden, so new alerts are created but not shown, and pauses the music and
     * the stream.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("Activity_Game", "Activity_Game onPause activity is visible :: " + MyApplication.isActivityVisible());
        MyApplication.activityPaused();
        soundHelper.pauseBGM();
        if (mVideoStreamPlayer != null) {
            mVideoStreamPlayer.pause();
        }
    }

    /**
     * Stops every timer, handler and sound and releases the stream before closing the socket
     * service.
     */
    @Override
    protected void onDestroy() {
        dismissAlert();
        GameAlert.getInstance().setIsStaffCallLock(false);
        if (soundHelper != null) {
            soundHelper.stopAll();
        }
        if (countDownTimerHelper != null) {
            countDownTimerHelper.stopTimer();
        }
        if (btnHandler != null) {
            btnHandler.removeCallbacksAndMessages(null);
        }
        if (newsHandler != null) {
            newsHandler.removeCallbacksAndMessages(null);
        }
        if (mVideoStreamPlayer != null) {
            mVideoStreamPlayer.release();
        }
        if (paymentHandler != null) {
            paymentHandler.removeCallbacksAndMessages(null);
        }
        if (networkHandler != null) {
            networkHandler.removeCallbacksAndMessages(null);
        }
        if (instantUIHandler != null) {
            instantUIHandler.removeCallbacksAndMessages(null);
        }
        closeSocketNetworkService();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored
        if (resultCode != RESULT_OK) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dismisses the reservation check dialog when told the user is not reserved.
     */
    @Override
    public void notReserved() {
        super.notReserved();
        if (reserveCheckDialog != null) {
            reserveCheckDialog.dismiss();
        }
    }

    /**
     * Disables camera taps until the server confirms, then requests the camera after delayMillis;
     * the X and Y releases use 500 ms.
     */
    public void changeCameraDirection(int camera_direction, int delayMillis) {
        is_cameraEnable = false;
        this.camera_direction = camera_direction;
        Log.d("Camera", "Change Camera Direction - " + camera_direction);
        new Handler().postDelayed(() -> requestCameraChange(camera_direction), delayMillis);
    }


    /**
     * Idle layout: the play-now section is shown, reservation hidden and the charge button
     * enabled.
     */
    private void visibleLayoutIdle()
    {
        Log.d("ViewLayout", "visibleLayoutIdle NOW_PLAY_TYPE :: " + NOW_PLAY_TYPE);
        layout_play_now.setVisibility(View.VISIBLE);
        layout_preparation.setVisibility(View.GONE);
        layout_play_ui.setVisibility(View.GONE);
        crane_viewer_continue_layout.setVisibility(isLandscapeOrientation() ? View.GONE : View.INVISIBLE);
        updateBtnChangeResource(false);
        crane_count_layout.setVisibility(View.GONE);
        setVisibleReserveLayout(false);
    }

    /**
     * Play layout: shows the controls for the play type and blinks the first step where the type
     * needs it, hides the close and reservation controls and disables the charge button.
     */
    private void visibleLayoutPlayGame()    // 크레인 사용중인 상태
    {
        Log.d("ViewLayout", "visibleLayoutPlayGame NOW_PLAY_TYPE :: " + NOW_PLAY_TYPE);

        switch (NOW_PLAY_TYPE) {
            case "JOYSTICK":
                IS_MOVING = false;
                crane_btn_move_x.setVisibility(View.GONE);
                crane_btn_move_y.setVisibility(View.GONE);
                crane_btn_move_z.setVisibility(View.VISIBLE);
                crane_btn_move_up.setVisibility(View.GONE);
                crane_btn_move_down.setVisibility(View.GONE);
                crane_btn_move_left.setVisibility(View.GONE);
                crane_btn_move_right.setVisibility(View.GONE);
                btn_joystick.setVisibility(View.VISIBLE);

                switch (NOW_MACHINE_ID) {
                    case 14:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                        startBtnFlicker(false);
                        break;
                    default:
                        btn_joystick.setImageResource(R.drawable.crane_play_port_btn_ctrl_joystick_disable);
                        crane_btn_move_z.setImageResource(DrawableBtnCtrlZDisable);
                        break;
                }
                break;
            case "NOC":
                startBtnFlicker(false);
                IS_MOVING = false;
                crane_btn_move_x.setVisibility(View.GONE);
                crane_btn_move_y.setVisibility(View.GONE);
                crane_btn_move_z.setVisibility(View.VISIBLE);
                crane_btn_move_up.setVisibility(View.VISIBLE);
                crane_btn_move_down.setVisibility(View.VISIBLE);
                crane_btn_move_left.setVisibility(View.VISIBLE);
                crane_btn_move_right.setVisibility(View.VISIBLE);
                btn_joystick.setVisibility(View.GONE);
                crane_btn_move_z.setImageResource(DrawableBtnCtrlZDisable);
                break;
            case "GONE":
            case "CLENA":
                // GONE and CLENA resume the X blink only before X was released (level below 2);
                // the default branch also allows level 2.
                if (is_xWaiting && control_level < 2)
                    startBtnFlicker(true);
                btn_joystick.setVisibility(View.GONE);
                crane_btn_move_z.setImageResource(DrawableBtnCtrlZDisable);
                crane_btn_move_z.setVisibility(View.VISIBLE);
                crane_btn_move_x.setVisibility(View.VISIBLE);
                crane_btn_move_y.setVisibility(View.VISIBLE);
                crane_btn_move_up.setVisibility(View.GONE);
                crane_btn_move_down.setVisibility(View.GONE);
                crane_btn_move_left.setVisibility(View.GONE);
                crane_btn_move_right.setVisibility(View.GONE);
                break;
            default:
                if (is_xWaiting && control_level < 3)
                    startBtnFlicker(true);
                btn_joystick.setVisibility(View.GONE);
                crane_btn_move_z.setVisibility(View.GONE);
                crane_btn_move_x.setVisibility(View.VISIBLE);
                crane_btn_move_y.setVisibility(View.VISIBLE);
                crane_btn_move_up.setVisibility(View.GONE);
                crane_btn_move_down.setVisibility(View.GONE);
                crane_btn_move_left.setVisibility(View.GONE);
                crane_btn_move_right.setVisibility(View.GONE);
                break;
        }

        layout_play_ui.setVisibility(View.VISIBLE);
        layout_play_now.setVisibility(View.GONE);
        crane_viewer_continue_layout.setVisibility(isLandscapeOrientation() ? View.GONE : View.INVISIBLE);
        findViewById(R.id.crane_btn_close).setVisibility(View.GONE);

        setVisibleReserveLayout(false);
        updateBtnChangeResource(true);
        crane_count_layout.setVisibility(View.GONE);
    }

    /**
     * Start countdown layout: controls hidden, countdown overlay shown, charge button disabled.
     */
    private void visibleLayoutPlayReady()    // 예약은 하였고 크레인을 사용 하기 위해 기다림.
    {
        Log.d("ViewLayout", "visibleLayoutPlayReady NOW_PLAY_TYPE :: " + NOW_PLAY_TYPE);
        IS_MOVING = false;
        layout_play_ui.setVisibility(View.GONE);

        layout_play_now.setVisibility(View.GONE);
        layout_preparation.setVisibility(View.GONE);
        crane_viewer_continue_layout.setVisibility(isLandscapeOrientation() ? View.GONE : View.INVISIBLE);
        findViewById(R.id.crane_btn_close).setVisibility(View.GONE);

        setVisibleReserveLayout(false);
        updateBtnChangeResource(true);
        crane_count_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Viewer layout: the reservation button is refreshed and shown and the play sections hidden.
     */
    private void visibleLayoutViewer()    // 크레인 비어있는 상태
    {
        Log.d("ViewLayout", "visibleLayoutViewer NOW_PLAY_TYPE :: " + NOW_PLAY_TYPE);

        layout_play_ui.setVisibility(isLandscapeOrientation() ? View.GONE : View.INVISIBLE);

        layout_play_ui.setVisibility(View.GONE);
        layout_play_now.setVisibility(View.GONE);
        layout_preparation.setVisibility(View.GONE);
        showReserveButton();
        updateBtnChangeResource(false);
        crane_viewer_continue_layout.setVisibility(isLandscapeOrientation() ? View.GONE : View.INVISIBLE);
        crane_count_layout.setVisibility(View.GONE);
    }


    // Handle a click event on the specified view.
    @Override
    public void onClick(View v) {
        // Taps within 500 ms of the last accepted one are ignored for every button.
        if (waitButtonClick())
            return;

        switch (v.getId()) {
            case R.id.layout_navi_back_button:
            case R.id.crane_btn_close: {
                // Leaving needs confirmation (alert 3) in modes 0 and 15 and when it is this
                // user's turn; otherwise the screen closes at once.
                if (curPlayMode != 0 && curPlayMode != 15
                        && (!MQTTService.instance.isReservedCurrentDai() || MQTTService.instance.getWaitNum() != -1)) {
                    CloseHandler(false);
                } else {
                    didShowAlert(3);
                }
            }
            break;
            case R.id.btn_assist: {
                GameAlert.getInstance().show(GameAlertType.ASSIST);
            }
            break;
            case R.id.btn_vib_off: { // 기본
                // The stored vibe values: off is 0, one is 1 and on is 2.
                globals.prefs.setVibePettern(0);
                updateBtnViveResource();
            }
            break;
            case R.id.btn_vib_on: { // 세게
                globals.prefs.setVibePettern(2);
                updateBtnViveResource();
            }
            break;
            case R.id.btn_vib_one: { // 약하게
                globals.prefs.setVibePettern(1);
                updateBtnViveResource();
            }
            break;
            case R.id.crane_btn_download:
                showLawView();
                break;
            // The staff-call alert opens only while the enabled question image is shown.
            case R.id.btn_question: {
                if (btn_question_disable.getVisibility() == View.VISIBLE)
                    return;
                GameAlert.getInstance().show(GameAlertType.STAFFCALL, curPlayMode, "");
            }
            break;
            case R.id.btn_gopurcharepage:
            case R.id.btn_cp_chage: {
                showChargeItems();
                Log.d("onClick", "btn_cp_chage isMyResume :: " + SocketNetworkService.property.isMyResume);
                // When it is this user's turn on an open socket, opening the charge page also
                // sends the CP charge request and marks the session as resuming.
                if (MQTTService.instance.getWaitNum() == -1 && MQTTService.instance.isReservedCurrentDai()
                        && SocketNetworkService.instance.getSocketHelper() != null
                        && !SocketNetworkService.instance.getSocketHelper().isSocketClosed()) {
                    is_firstCharge = false;
                    SocketNetworkService.property.isMyResume = true;
                    SocketNetworkService.instance.getSocketHelper().requestCPChargeRequest();
                }
                break;
            }

            case R.id.crane_viewer_camera_1:
            case R.id.btn_camera_direction: {
                // Taps are ignored until the last change is confirmed; 0 goes to 1, and 1 or 2
                // goes to 0.
                if (!is_cameraEnable)
                    break;
                // 정면
                if (camera_direction == 0)
                    camera_direction = 1;
                else if (camera_direction == 1)
                    camera_direction = 0;
                else
                    camera_direction = 0;
                changeCameraDirection(camera_direction, 0);
            }
            break;

            case R.id.btn_camera_bird: {
                // 천정
                if (camera_direction != 2 && is_cameraEnable)
                    changeCameraDirection(2, 0);
            }
            break;
            // Start, continue and X share this branch; payment goes out only when isPayable, and
            // sets control_level 1 for the coming X step.
            case R.id.crane_btn_move_x:
            case R.id.btn_continue:
            case R.id.btn_start_add:
            case R.id.btn_start: {
                if (is_showSetting)
                    return;
                if (isPayable) {
                    control_level = 1;
                    is_xWaiting = false;
                    useRequestTime = false;

                    startPaymentTimer();
                    procConsumeRequestPay();
                }
                instantUIHandler.removeMessages(UPDATE_CONTINUE_TIME_LIMIT, 1000);
            }
            break;

            case R.id.crane_btn_gift_info:
                showGiftInfo();
                break;
            // Reserved here asks to cancel (13); reserved elsewhere shows RERESERVATION; point
            // payment with too little CP shows alert 6 to offer a charge; otherwise a reservation
            // is sent.
            case R.id.btn_reservation: {
                if (is_showSetting)
                    return;
                if (MQTTService.instance.isReservedCurrentDai()) {
                    didShowAlert(13);
                } else if (MQTTService.instance.isReserved()) {
                    GameAlert.getInstance().show(GameAlertType.RERESERVATION);
                } else {
                    if (paymentType == PaymentType.point && globals.prefs.getUserCP() < MQTTService.instance.serviceList.service_price) {
                        didShowAlert(6);
                    } else {
                        MQTTService.instance.reservation(1);
                    }
                }
            }
            break;
            // Saves a PNG of the video surface under external storage, named by the current time,
            // and shows that time as a toast.
            case R.id.cover_movie_area: {
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
                Date date = new Date(System.currentTimeMillis());
                File file = new File(Environment.getExternalStorageDirectory() + "/CloudCatcher/" + dateFormat.format(date) + ".png");

                file.getParentFile().mkdir();
                saveCapture(mSurfaceView, file);
                Toast.makeText(this, dateFormat.format(date), Toast.LENGTH_SHORT).show();
            }
            break;

            case R.id.space_close_setting:
            case R.id.btn_close_setting: {
                showSettingPopup(false);
                break;
            }
            case R.id.btn_setting: {
                showSettingPopup(true);
                break;
            }

            // Toggles the ticket panel, rebuilding its text when it opens.
            case R.id.btn_ticket_info:
                if (space_ticket_info.getVisibility() == View.GONE){
                    updateTicketInfo();
                    space_ticket_info.setVisibility(View.VISIBLE);
                } else {
                    space_ticket_info.setVisibility(View.GONE);
                }
                break;

            // The visible payment button switches to the other payment type when tapped.
            case R.id.btn_useSP:
                setPaymentType(PaymentType.ticket);
                break;
            case R.id.btn_useTicket:
                setPaymentType(PaymentType.point);
                break;

            // btn_sound_on toggles mute, while btn_sound_off only mutes.
            case R.id.btn_sound_on:
                if (globals.prefs.getSoundMute()) {
                    soundHelper.restoreVolume();
                    globals.prefs.setSoundMute(false);
                    setVolume();
                    soundHelper.restartBGM();
                } else {
                    soundHelper.setMuteVolume();
                    globals.prefs.setSoundMute(true);
                    setVolume();
                }
                break;
            case R.id.btn_sound_off: {
                soundHelper.setMuteVolume();
                globals.prefs.setSoundMute(true);
                setVolume();
            }
            break;
            default:
                break;
        }
    }



    /**
     * Copies the drawing cache so the bitmap survives turning the cache off; returns null when no
     * cache could be drawn.
     */
    public Bitmap getViewCapture(View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap == null)
            return null;
        Bitmap grabShot = Bitmap.createBitmap(bitmap);
        view.setDrawingCacheEnabled(false);
        return grabShot;
    }

    /**
     * Applies language resources in passes: common, orientation, device, then device with
     * orientation. Later passes write some of the same views again, so the last pass wins.
     */
    public void changeLang() {
        changeLangCommon();
        if (isLandscapeOrientation()) {
            changeLangLand();
        } else {
            changeLangPort();
        }

        boolean isTablet = globals.methods.isTablet(this);
        if (isTablet) {
            changeLangTab();
        } else {
            changeLangPhone();
        }

        if (isLandscapeOrientation()) {
            if (isTablet) {
                changeLangTabLand();
            } else {
                changeLangPhoneLand();
            }
        } else {
            if (isTablet) {
                changeLangTabPort();
            } else {
                changeLangPhonePort();
            }
        }
    }

    /**
     * Dismisses the charge dialog, ignoring any failure such as a null dialog, and forgets it.
     */
    public void closeChargeDialog() {
        try {
            dialog_game_charge.dismiss();
        } catch (Exception e) {
        }
        isOpenChargeDialog = false;
        dialog_game_charge = null;
    }

    /**
     * Debounce with the default 500 ms.
     */
    private boolean waitButtonClick() {
        return waitButtonClick(500);
    }

    /**
     * The layout is re-inflated, so views are found and wired again, callbacks re-registered and
     * the mode reapplied. All blink messages are then cleared and the controls restored from
     * control_level.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateConfigureResourceID();
        setContentView(R.layout.activity_game);
        setLayout();
        setInit();

        soundHelper.stopSE_All();
        Log.d("onConfigurationChanged", "curlPlayMode :: " + curPlayMode + ", control_level=" + control_level);
        findViewById(R.id.crane_btn_close).setOnClickListener(this);
        handleByPlayStatus(curPlayMode);
        refreshUserCP();

        // init
        btnHandler.removeMessages(BTN_DIV_X);
        btnHandler.removeMessages(BTN_DIV_Y);
        btnHandler.removeMessages(BTN_DIV_Z);
        btnHandler.removeMessages(BTN_DIV_CATCH);
        btnHandler.removeMessages(BTN_DIV_UP);
        btnHandler.removeMessages(BTN_DIV_DOWN);
        btnHandler.removeMessages(BTN_DIV_LEFT);
        btnHandler.removeMessages(BTN_DIV_RIGHT);
        // Level 1 blinks X, 2 blinks Y and 3 replays the waiting callback for the play type; 0 and
        // 4 leave the controls as the mode set them.
        if (control_level == 1) {// x 대기 중
            startBtnFlicker(true);
        } else if (control_level == 2) {// y 대기 중
            startBtnFlicker(false);
        } else if (control_level == 3) {// z 대기 중
            switch (NOW_PLAY_TYPE) {
                case "JOYSTICK":
                    createSocketReceiverInterface().machineStatusWaitingFront(null);    // 조이스틱 대기 중
                    break;
                case "NOC":
                    createSocketReceiverInterface().procForXYWaiting(null);
                    break;
                case "GONE":
                    createSocketReceiverInterface().procForZWaiting(null);
                    break;
                case "CLENA":
                    createSocketReceiverInterface().procForMovingZ(null);
                    break;
                default:
                    procAllDisableButton();
                    break;
            }
        }

        showSettingPopup(is_showSetting);

    }


	/**
	 * Handles every control touch and consumes it. Down starts a move and its sound, move steers
	 * the joystick, up or cancel stops and advances control_level. Down and up are ignored after
	 * the play ended or timed out, and each branch returns early while settings are open.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (is_endControl || is_timeout) break;

				soundHelper.isButtonDown = true;

				// Y press: vibrate by the user's pattern, play the Y sound, send moveY and stop
				// the blink with the normal image.
				if (view == crane_btn_move_y) {
					if (is_showSetting == true) return true;

					soundHelper.playVibe(globals.prefs.getVibePettern());
					soundHelper.playSE_Y(MQTTService.instance.serviceList.getSEMoveY());
					SocketNetworkService.instance.getSocketHelper().moveY();
					btnHandler.removeCallbacksAndMessages(null);
					crane_btn_move_y.setImageResource(DrawableBtnCtrlUpOnNor);
				} else if (view == crane_btn_move_x) {
					if (is_showSetting == true) return true;

					soundHelper.playVibe(globals.prefs.getVibePettern());
					soundHelper.playSE_X(MQTTService.instance.serviceList.getSEMoveX());
					SocketNetworkService.instance.getSocketHelper().moveX();
					btnHandler.removeCallbacksAndMessages(null);

					if (IS_LEFT){
						crane_btn_move_x.setImageResource(DrawableBtnCtrlLeftOnNor);
					} else {
						crane_btn_move_x.setImageResource(DrawableBtnCtrlRightOnNor);
					}
				} else if (view == crane_btn_move_z) {
					if (is_showSetting == true) return true;

					// A Z press marks the last step, so initCtrlZButton no longer resets the
					// controls.
					control_level = 4;

					switch (NOW_PLAY_TYPE) {
						case "GONE":
							if (is_firstZ == true) {
								soundHelper.playVibe(globals.prefs.getVibePettern());
								soundHelper.playSE_Rotate();
							} else {
								if (globals.prefs.getVibePettern() > 0) {
									soundHelper.playVibe(1);
								}
								soundHelper.playSE_DownStop(MQTTService.instance.serviceList.getSEMoveCatch());
							}
							break;

						case "CLENA":
							soundHelper.playSE_DownStop(MQTTService.instance.serviceList.getSEMoveCatch());
							if (globals.prefs.getVibePettern() > 0) {
								soundHelper.playVibe(1);
							}
							break;
					}

					if (NOW_PLAY_TYPE.equals("JOYSTICK")) {
						procJoyStickButtonState(false);
						if (globals.prefs.getVibePettern() > 0) {
							soundHelper.playVibe(1);
						}

						// Machine 9's first press plays the down sound and the down-stop sound 2 s
						// later; later presses play the down-stop sound at once.
						if (NOW_MACHINE_ID == 9) {
							if (is_firstZ == true) {
								soundHelper.playSE_GeminiDown(MQTTService.instance.serviceList.getSEMoveDown());
								delayHandlerDownStopSE.postDelayed(new Runnable() {
									@Override
									public void run() {
										startGeminiDownStopSE();
									}
								}, 2000L);
							} else {
								startGeminiDownStopSE();
							}
						} else if (NOW_MACHINE_ID == 14) {
							if (is_firstZ == true) {
								soundHelper.playSE_GeminiDown(MQTTService.instance.serviceList.getSEMoveDown());
							}
						} else if (is_firstZ == true) {
							soundHelper.playSE_DownStop(MQTTService.instance.serviceList.getSEMoveDown());
						}

						// Joystick types send CATCH through the joystick command instead of moveZ,
						// and NOC does the same below.
						SocketNetworkService.instance.getSocketHelper().moveJoyStick("CATCH");
						btnHandler.removeCallbacksAndMessages(null);
						is_firstZ = false;
					} else if (NOW_PLAY_TYPE.equals("NOC")) {
						if (globals.prefs.getVibePettern() > 0) {
							soundHelper.playVibe(1);
						}
						if (is_firstZ == true) {
							soundHelper.playSE_GeminiDown(MQTTService.instance.serviceList.getSEMoveDown());
						}

						crane_btn_move_up.setOnTouchListener(null);
						crane_btn_move_up.setImageResource(DrawableBtnCtrlUpDisable);

						crane_btn_move_left.setOnTouchListener(null);
						crane_btn_move_left.setImageResource(DrawableBtnCtrlLeftDisable);

						crane_btn_move_right.setOnTouchListener(null);
						crane_btn_move_right.setImageResource(DrawableBtnCtrlRightDisable);

						crane_btn_move_down.setOnTouchListener(null);
						crane_btn_move_down.setImageResource(DrawableBtnCtrlDownDisable);

						SocketNetworkService.instance.getSocketHelper().moveJoyStick("CATCH");
						btnHandler.removeCallbacksAndMessages(null);
						is_firstZ = false;
					} else {
						// Other types send moveZ.
						SocketNetworkService.instance.getSocketHelper().moveZ();
						btnHandler.removeCallbacksAndMessages(null);
						updateConfigureResourceID();
					}
				} else if (view == crane_btn_move_up || view == crane_btn_move_down || view == crane_btn_move_left || view == crane_btn_move_right) {
					if (is_showSetting == true) return true;

					if (view == crane_btn_move_up) {
						JOYSTICK_DIRECTION = JOYSTICK_MOVE_UP;
						crane_btn_move_up.setImageResource(DrawableBtnCtrlUpOnAct);
					} else if (view == crane_btn_move_down) {
						JOYSTICK_DIRECTION = JOYSTICK_MOVE_DOWN;
						crane_btn_move_down.setImageResource(DrawableBtnCtrlDownOnAct);
					} else if (view == crane_btn_move_left) {
						JOYSTICK_DIRECTION = JOYSTICK_MOVE_LEFT;
						crane_btn_move_left.setImageResource(DrawableBtnCtrlLeftOnAct);
					} else if (view == crane_btn_move_right) {
						JOYSTICK_DIRECTION = JOYSTICK_MOVE_RIGHT;
						crane_btn_move_right.setImageResource(DrawableBtnCtrlRightOnAct);
					}

					// Pressing another arrow while moving clears IS_MOVING, so the new direction
					// is sent.
					checkChangeDirection();

					if (IS_MOVING == false) {
						IS_MOVING = true;
						moveJoyStick();
					}
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (view == btn_joystick) {
					if (is_showSetting == true) return true;

					// Offset from the stick centre; y grows downward, so up means y below 0.
					float x = event.getX() - btn_joystick.getWidth() / 2;
					float y = event.getY() - btn_joystick.getHeight() / 2;
					// Angle from the positive x axis folded to 0 to 180 degrees. A touch at (5,
					// -40) gives about 83 degrees with x > y, which is UP; (-30, -30) gives 135
					// and matches LEFT_UP.
					double slope = Math.abs(Math.atan2(y, x) * 180.0 / Math.PI);

					// Machine 4 treats the first joystick move as the Y wait and enables Z.
					if (soundHelper.is_yWaiting == false && NOW_MACHINE_ID == 4) {
						soundHelper.is_yWaiting = true;
						control_level = 3;

						crane_btn_move_z.setOnTouchListener(Activity_Game.this);
						is_btnZ_Enabled = true;
						crane_btn_move_z.setImageResource(DrawableBtnCtrlZOnNor);
					}

					// The checks run in order, so the straight directions win over the diagonals
					// whose ranges overlap them.
					if (slope > 67.5 && slope < 112.5 && x > y) {
						JOYSTICK_DIRECTION = JOYSTICK_MOVE_UP;
						checkChangeDirection();
						changeJoyStickImage();

						if (IS_MOVING == false) {
							IS_MOVING = true;
							moveJoyStick();
						}
					} else if (slope > 67.5 && slope < 112.5 && x < y) {
						JOYSTICK_DIRECTION = JOYSTICK_MOVE_DOWN;
						checkChangeDirection();
						changeJoyStickImage();

						if (IS_MOVING == false) {
							IS_MOVING = true;
							moveJoyStick();
						}
					} else if (slope > 157.5 && x < y) {
						JOYSTICK_DIRECTION = JOYSTICK_MOVE_LEFT;
						checkChangeDirection();
						changeJoyStickImage();

						if (IS_MOVING == false) {
							IS_MOVING = true;
							moveJoyStick();
						}
					} else if (slope < 22.5 && x > y) {
						JOYSTICK_DIRECTION = JOYSTICK_MOVE_RIGHT;
						checkChangeDirection();
						changeJoyStickImage();

						if (IS_MOVING == false) {
							IS_MOVING = true;
							moveJoyStick();
						}
					} else if (slope < 157.5 && slope > 67.5 && x < 0 && y < 0) {
						JOYSTICK_DIRECTION = JOYSTICK_MOVE_LEFT_UP;
						checkChangeDirection();
						changeJoyStickImage();

						if (IS_MOVING == false) {
							IS_MOVING = true;
							moveJoyStick();
						}
					} else if (slope > 22.5 && slope < 67.5 && x > 0 && y < 0) {
						JOYSTICK_DIRECTION = JOYSTICK_MOVE_RIGHT_UP;
						checkChangeDirection();
						changeJoyStickImage();

						if (IS_MOVING == false) {
							IS_MOVING = true;
							moveJoyStick();
						}
					} else if (slope > 22.5 && slope < 67.5 && x > 0 && y > 0) {
						JOYSTICK_DIRECTION = JOYSTICK_MOVE_RIGHT_DOWN;
						checkChangeDirection();
						changeJoyStickImage();

						if (IS_MOVING == false) {
							IS_MOVING = true;
							moveJoyStick();
						}
					} else if (slope < 157.5 && slope > 112.5 && x < 0 && y > 0) {
						JOYSTICK_DIRECTION = JOYSTICK_MOVE_LEFT_DOWN;
						checkChangeDirection();
						changeJoyStickImage();

						if (IS_MOVING == false) {
							IS_MOVING = true;
							moveJoyStick();
						}
					}
				}
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (is_endControl || is_timeout) break;

				soundHelper.isButtonDown = false;

				// Y release: Y disabled, level 3, the Y stop sent, and the camera back to front
				// after 500 ms except on POCHITORE.
				if (view == crane_btn_move_y) {
					if (is_showSetting == true) return true;

					soundHelper.stopVibe(globals.prefs.getVibePettern());
					crane_btn_move_y.setOnTouchListener(null);

					control_level = 3;
					crane_btn_move_y.setImageResource(DrawableBtnCtrlUpDisable);

					// POCHITORE and DEFAULT end control after Y; other types wait for Z.
					switch (NOW_PLAY_TYPE) {
						case "POCHITORE":
						case "DEFAULT":
							btnHandler.removeCallbacksAndMessages(null);
							is_endControl = true;
							break;
					}

					soundHelper.stopSE_All();
					SocketNetworkService.instance.getSocketHelper().stopY();
					if (camera_direction != 0 && !NOW_PLAY_TYPE.equals("POCHITORE")) {
                        changeCameraDirection(0, 500);
                    }

				} else if (view == crane_btn_move_x) {
					// X release: X disabled, level 2, stopX sent and the side camera requested
					// after 500 ms.
					if (is_showSetting == true) return true;

					soundHelper.stopVibe(globals.prefs.getVibePettern());
					crane_btn_move_x.setOnTouchListener(null);

					control_level = 2;

					if (IS_LEFT) {
						crane_btn_move_x.setImageResource(DrawableBtnCtrlLeftDisable);
					} else {
						crane_btn_move_x.setImageResource(DrawableBtnCtrlRightDisable);
					}

					soundHelper.stopSE_All();
					SocketNetworkService.instance.getSocketHelper().stopX();

					if (camera_direction != 1) {
						changeCameraDirection(1, 500);
					}
				} else if (view == crane_btn_move_z) {
					if (is_showSetting == true) return true;

					soundHelper.stopVibe(globals.prefs.getVibePettern());

					control_level = 4;

					// JOYSTICKで機種4以外の時はボタン画像だけ更新して以下飛ばす
					if (NOW_PLAY_TYPE.equals("JOYSTICK") && NOW_MACHINE_ID != 4) {
						// Machine 9 keeps Z usable with catch images, machine 14 shows it
						// disabled, and other joystick machines leave the image as it is.
						if (NOW_MACHINE_ID == 9) {
							is_firstZ = false;
							updateConfigureResourceID();
							crane_btn_move_z.setImageResource(DrawableBtnCtrlZOnNor);
						}
						if (NOW_MACHINE_ID == 14) {
							is_firstZ = false;
							updateConfigureResourceID();
							crane_btn_move_z.setImageResource(DrawableBtnCtrlZDisable);
						}
						return true;
					}

					crane_btn_move_z.setOnTouchListener(null);
					is_btnZ_Enabled = false;
					crane_btn_move_z.setImageResource(DrawableBtnCtrlZDisable);
					btnHandler.removeCallbacksAndMessages(null);

					if (is_firstZ == true && !NOW_PLAY_TYPE.equals("JOYSTICK") && !NOW_PLAY_TYPE.equals("NOC")) {
						soundHelper.stopSE_All();
					} else {
						soundHelper.stopSE_All();
					}

					// Machine 4 gets no Z stop command.
					if (NOW_MACHINE_ID != 4) {
						SocketNetworkService.instance.getSocketHelper().stopZ();
					}

					is_firstZ = false;

				} else if (view == btn_joystick) {
					if (is_showSetting == true) return true;
					stopJoyStick();
				} else if (view == crane_btn_move_up || view == crane_btn_move_down || view == crane_btn_move_left || view == crane_btn_move_right) {
					if (is_showSetting == true) return true;

					// Releasing an arrow restores its image and sends STOP only if a move is
					// outstanding.
					if (IS_MOVING) {
						if (JOYSTICK_DIRECTION == JOYSTICK_MOVE_UP)
							crane_btn_move_up.setImageResource(DrawableBtnCtrlUpOnNor);
						else if (JOYSTICK_DIRECTION == JOYSTICK_MOVE_DOWN)
							crane_btn_move_down.setImageResource(DrawableBtnCtrlDownOnNor);
						else if (JOYSTICK_DIRECTION == JOYSTICK_MOVE_LEFT)
							crane_btn_move_left.setImageResource(DrawableBtnCtrlLeftOnNor);
						else if (JOYSTICK_DIRECTION == JOYSTICK_MOVE_RIGHT)
							crane_btn_move_right.setImageResource(DrawableBtnCtrlRightOnNor);


						JOYSTICK_DIRECTION = "";

						soundHelper.stopJoyStickVibe();
						soundHelper.stopSE_JoyStick();
						SocketNetworkService.instance.getSocketHelper().moveJoyStick("STOP");
						IS_MOVING = false;
					}
				}
				break;
		}
		return true;
	}

	/**
	 * Touches that reach the activity close the ticket panel and are not consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		space_ticket_info.setVisibility(View.GONE);
		return false;
	}

	/**
	 * Back does nothing; leaving goes through the close buttons.
	 */
	@Override
	public void onBackPressed() {
		//do nothing
	}

	/**
	 * System bars are hidden again 500 ms after the window focus changes, for example after a
	 * dialog closes.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		showFullScreen();
	}

	/**
	 * Server timeout: the same lock as the play timer end, but no stop command is sent.
	 */
	public void procTimeout() {
		countDownTimerHelper.stopTimer();
		crane_play_time.setText("00:00");
		if (btnHandler != null) btnHandler.removeCallbacksAndMessages(null);
		is_endControl = true;
		is_timeout = true;
		procAllDisableButton();
	}


	/**
	 * Viewの内容をPNGでファイルに保存する。
	 */
	public void saveCapture(View view, File file) {
		// The file is truncated before compress; a null capture throws inside the try, which
		// leaves an empty file.
		Bitmap bitmap = getViewCapture(view);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file, false);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				// Do nothing
			}
		}
	}


	/**
	 * Writes CP and tickets, then re-checks the payment type, since the ticket count decides
	 * whether ticket payment stays.
	 */
	public void setUserCPtoView() {
		if (crane_total_point == null) return;

		String cpString = Integer.toString(globals.prefs.getUserCP());
		crane_total_point.setText(cpString);
		if (crane_total_point_camp != null) crane_total_point_camp.setText(cpString);

		int userTicket = globals.prefs.getUserTicketCount();
		if (crane_total_ticket != null) crane_total_ticket.setText(Integer.toString(userTicket));


		updateViewPaymentType();

	}

	/**
	 * Fills the ticket panel with up to three ticket lines, the count of the rest, and the
	 * localized title and comment.
	 */
	public void updateTicketInfo() {
		TextView title = getViewById(R.id.txt_ticket_info_title_one);
		TextView info_top = getViewById(R.id.txt_ticket_info_one);
		TextView info_bottom = getViewById(R.id.txt_ticket_info_bottom);
		TextView txt_one_comment = getViewById(R.id.txt_one_comment);

		info_top.setText(makeTicketInfoText());
		info_bottom.setText(makeTicketOtherInfoText());

		title.setText(MLString.localized("#ticket_info_title"));
		txt_one_comment.setText(MLString.localized("#ticket_info_comment"));
	}


	/**
	 * 一定時間後にクローズ処理を実行する
	 */
	private void CloseHandler(boolean isPrizeout, long delay) {
		// Delayed close; like the immediate version it does nothing once instantUIHandler is null.
		if (instantUIHandler != null) instantUIHandler.postDelayed(createCloseHandleRunnable(isPrizeout), delay);
	}


	/**
	 * Hides the system bars after 500 ms.
	 */
	public void showFullScreen() {
		new Handler().postDelayed(() -> hideSystemUi(), 500L);
	}

	/**
	 * Single-image language passes used by changeLang.
	 */
	private void changeLangLand() {
		setMultiLangImage(btn_start, "@h_btn_start");
	}

	private void changeLangTab() {
		setMultiLangImage(space_start, "@ipad_space_start");
	}

	private void changeLangPhone() {
		setMultiLangImage(space_start, "@space_start");
	}

	private void changeLangPort() {
		setMultiLangImage(btn_start, "@v_btn_start");
	}

	private void initVideoLayoutSize() {
	}

	/**
	 * Returns true, meaning ignore, while a click falls within delay ms of the last accepted one;
	 * otherwise accepts it and starts the delay.
	 */
	private boolean waitButtonClick(int delay) {
		if (waitingClick) return true;
		waitingClick = true;
		new Handler().postDelayed(() -> clearWaitingClick(), delay);

		return false;
	}

	/**
	 * Down-stop sound for machine 9, using the catch sound from the service list.
	 */
	private void startGeminiDownStopSE(){
		soundHelper.playSE_GeminiDownStop(MQTTService.instance.serviceList.getSEMoveCatch());
	}
}

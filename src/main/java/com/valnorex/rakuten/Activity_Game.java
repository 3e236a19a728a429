package com.valnorex.rakuten;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.valnorex.rakuten.dialog.DialogNoticeWebpage;
import com.valnorex.rakuten.dialog.Dialog_Alert;
import com.valnorex.rakuten.dialog.Dialog_ReserveCheck;
import com.valnorex.rakuten.global.PaymentType;
import com.valnorex.rakuten.helper.CountDownTimerHelperForGame;

import escape.media.MediaPlayer;
import java.util.Date;

/**
 * Game screen activity. Holds the constants, static values, and view and
 * state fields used by the game controls, camera, joystick, reservation,
 * and payment flows.
 */
public class Activity_Game extends Activity_Base implements View.OnClickListener, View.OnTouchListener {

    ////////// MARK: - Member variables

    private static final String TAG = "Activity_Game";

    /**
     * These are compile-time constants, so Java copies their values into any class that reads
     * them. Changing a value means recompiling those classes too. The eight values must stay
     * distinct so each button can be told apart.
     */
    public static final int BTN_DIV_X = 0, BTN_DIV_Y = 1, BTN_DIV_Z = 2, BTN_DIV_CATCH = 3,
                            BTN_DIV_UP = 4, BTN_DIV_DOWN = 5, BTN_DIV_LEFT = 6, BTN_DIV_RIGHT = 7;
    public static final int BTN_IMG_ON1 = 1, BTN_IMG_ON2 = 2;

    /**
     * This is static, so it is shared by every instance of this activity. It keeps its value when
     * the activity is recreated, until the process ends.
     */
    private static boolean PRIZEOUT_GOTOPRIZELIST = false;

    private SurfaceView mSurfaceView;
    /**
     * This is the escape.media player, not android.media.MediaPlayer, so its API follows that
     * library.
     */
    private MediaPlayer mVideoStreamPlayer;

    private View layout_play_ui;
    private View layout_reserve;
    private View layout_reserving;
    private View layout_reserve_full;
    private View layout_play_now;
    private ViewGroup crane_count_layout;
    private View view_setting_pop;


    private ImageView cover_movie_maintenance;
    private ImageView cover_movie_area;
    private ImageView cover_movie_prizeout;

    private ImageView space_start;
    private ImageView space_starting;
    private ImageView space_reserve;


/* play btn */
    private TextView text_view_playprice;
    private TextView text_view_playticket;
    private TextView text_view_playprice_camp;
    private ImageView btn_useTicket;
    private ImageView btn_useSP, btn_useSP_disabled;
    private ImageView btn_assist;
    private ImageView space_assist_count;
    private TextView text_assist_count;
    private ImageView btn_start;
    private ImageView btn_starting;
    private ImageView btn_continue;
    private ImageView btn_reservation;
    private ImageView btn_continuing;
    private ImageView btn_reserving;
    private ImageView btn_question, btn_question_disable;
    private ImageView btn_sound_on, btn_sound, btn_sound_off;
    private ImageView btn_vib, btn_vib_on, btn_vib_one, btn_vib_off;
    private ImageView btn_horizontal, btn_vertical;
    private ImageView btn_joystick;
    private ImageView btn_setting;
    private ImageView btn_close_setting;
    private ImageView icon_connection;
    private ImageView btn_camera_bird;
    private ImageView btn_camera_direction;
    private ImageView btn_reserve_full;

private View layout_preparation;


/* crane btn */
    private ImageView crane_btn_move_up;
    private ImageView crane_btn_move_down;
    private ImageView crane_btn_move_x;
    private ImageView crane_btn_move_y;
    private ImageView crane_btn_move_z;
    private ImageView crane_btn_move_left;
    private ImageView crane_btn_move_right;
    
    private TextView crane_total_point_camp;
    private TextView crane_total_point;
    
    private TextView news_title;
    private HorizontalScrollView news_scroll;
    
    private TextView text_reserve_value2;
    private TextView text_reserve_value3;
    
    private ImageView iv_start;
    private ImageView h_start_image;
    
    private TextView crane_continue_timelimit;
    private TextView crane_continue_timelimit2;

    private View crane_viewer_continue_layout;
    private TextView crane_game_value;
    private TextView crane_reserve_total_no;
    private TextView crane_play_time;
    private TextView crane_total_ticket;
    private TextView crane_watch_count;
    private TextView accumulated_play_count_value;
    private View accumulated_play_count_view;


    private TextView text_reserve_value;

    private ImageView prize_out_img;

    private ConstraintLayout space_prepare_next_game;


    private ImageView btn_cp_chage;
    private View btn_ticket_info;
    private View space_ticket_info;


    private ProgressBar loadingIndicator;
    private CountDownTimerHelperForGame countDownTimerHelper;
    /**
     * Both are final with no initializer, so Java requires every constructor or instance
     * initializer to assign each exactly once before it completes.
     */
    private final int   UPDATE_CONTINUE_TIME_LIMIT;
    private final int   BREAK_CONTINUE_TIME_LIMIT_UNLOCK;



    private Handler delayHandlerDownStopSE;

    private float layoutScaleMul;

    /**
     * These hold drawable resource ids. Until they are assigned they are 0, which Android treats
     * as no resource (Resources.ID_NULL).
     */
    private int DrawableBtnCameraSide;
    private int DrawableBtnCameraFront;
    private int DrawableBtnVibOnCircle;
    private int DrawableBtnVibOnCircleOn;
    private int DrawableBtnVibOneCircle;
    private int DrawableBtnVibOneCircleOn;
    private int DrawableBtnVibOffCircle;
    private int DrawableBtnVibOffCircleOn;
   
    private int DrawableBtnSoundOnCircle;
    private int DrawableBtnSoundOnCircleOn;
    private int DrawableBtnSoundOffCircle;
    private int DrawableBtnSoundOffCircleOn;
    private int DrawableBtnHorizontalOff;
    private int DrawableBtnHorizontalOn;
    private int DrawableBtnVerticalOff;
    private int DrawableBtnVerticalOn;
    private int DrawableBtnCtrlLeftDisable;
    private int DrawableBtnCtrlLeftOnAct;
    private int DrawableBtnCtrlLeftOnNor;
    private int DrawableBtnCtrlRightDisable;
    private int DrawableBtnCtrlRightOnAct;
    private int DrawableBtnCtrlRightOnNor;
    private int DrawableBtnCtrlUpDisable;
    private int DrawableBtnCtrlUpOnAct;
    private int DrawableBtnCtrlUpOnNor;
    private int DrawableBtnCtrlDownDisable;
    private int DrawableBtnCtrlDownOnAct;
    private int DrawableBtnCtrlDownOnNor;
    private int DrawableBtnCtrlZDisable;
    private int DrawableBtnCtrlZOnAct;
    private int DrawableBtnCtrlZOnNor;
    private int DrawableBtnReservation;
    private int DrawableBtnReservationFull;
    private int DrawableBtnReservationCancel;

    private PaymentType paymentType;

    /**
     * This is public, static and mutable, so any class can change it, and the change is seen by
     * every instance. The starting value 10 is kept as given.
     */
    public static int curPlayMode = 10;
    /**
     * This is static, so it is shared by all instances and outlives any one activity.
     */
    private static String sAuth = "";

    private String NOW_PLAY_TYPE;
    /**
     * This defaults to 0 until it is assigned.
     */
    private int NOW_MACHINE_ID;
    private boolean IS_LEFT;


// for Controller view
    private String JOYSTICK_DIRECTION;
    /**
     * These are instance fields, not constants, so they are null until assigned. Comparisons
     * against them must allow for null.
     */
    private String JOYSTICK_MOVE_UP;
    private String JOYSTICK_MOVE_RIGHT_UP;
    private String JOYSTICK_MOVE_RIGHT;
    private String JOYSTICK_MOVE_RIGHT_DOWN;
    private String JOYSTICK_MOVE_DOWN;
    private String JOYSTICK_MOVE_LEFT_DOWN;
    private String JOYSTICK_MOVE_LEFT;
    private String JOYSTICK_MOVE_LEFT_UP;
    private boolean IS_MOVING;
    private String JOYSTICK_PREV_DIRECTION;

    private int continueTimeLimit;

    private String messageFromCO;

    private int news_idx;

    private boolean isRequestChangeOrientation;

    private boolean useRequestTime;

    private boolean IS_NO_STOCK;
    private boolean m_bLockStatus;
    private boolean m_bMiniStart;

    /**
     * The annotation only silences Android lint's HandlerLeak check. It has no effect at runtime,
     * and a Handler created as an inner class still refers to this activity.
     */
    @SuppressLint("HandlerLeak")
    public Handler newsHandler;

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Mark - Screen

    private int screenWidth;
    private int screenHeight;

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Mark - Playing Logic

    private Date m_timeoutLast;
    private int m_timeoutCount;
    private boolean is_timeout;
    private boolean is_xWaiting;
    private boolean is_setting;
    private boolean is_showSetting;
    private boolean is_cameraEnable;
    private int camera_direction;

    private boolean is_firstZ;
    private boolean is_btnZ_Enabled;
    private int control_level;

    private boolean is_assist_active;

    private int lastPoPlayCount;

    private int continueCount;

    private Runnable currentHandlePostRunnable;

    private Handler socketInterfaceHandler;
    private Handler mqttInterfaceHandler;

    private boolean is_firstCharge;
    private int paymentCount;

    /**
     * The annotation only silences lint's HandlerLeak check and changes nothing at runtime.
     */
    @SuppressLint("HandlerLeak")
    private Handler networkHandler;

    private boolean is_endControl;

    /**
     * The annotation only silences lint's HandlerLeak check and changes nothing at runtime.
     */
    @SuppressLint("HandlerLeak")
    public Handler btnHandler;

    private int RESERVE_TYPE;

    private Dialog_Alert alert;
    private boolean is_dialog_lock;
    private String alert_msg;
    private int NOW_ALERT_TYPE;
    private Dialog_ReserveCheck reserveCheckDialog;

    /**
     * The annotation only silences lint's HandlerLeak check and changes nothing at runtime.
     */
    @SuppressLint("HandlerLeak")
    private Handler instantUIHandler;
    /**
     * The annotation only silences lint's HandlerLeak check and changes nothing at runtime.
     */
    @SuppressLint("HandlerLeak")
    private Handler paymentHandler;

    private boolean waitingClick;

    private boolean isPlayer;

    private DialogNoticeWebpage dialog_game_charge;
    private boolean isOpenChargeDialog;
    private boolean isPayable;
    private boolean scrollEnabled;

}

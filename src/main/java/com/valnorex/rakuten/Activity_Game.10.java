package com.valnorex.rakuten;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;
import com.valnorex.rakuten.Service.MQTTService;
import com.valnorex.rakuten.Service.SocketNetworkService;
import com.valnorex.rakuten.component.GameAlert;
import com.valnorex.rakuten.component.ReserveStatus;
import com.valnorex.rakuten.dialog.DialogNoticeWebpage;
import com.valnorex.rakuten.dialog.Dialog_ReserveCheck;
import com.valnorex.rakuten.global.GameAlertType;
import com.valnorex.rakuten.global.PaymentType;
import com.valnorex.rakuten.helper.CountDownTimerHelperForGame;

import escape.media.MediaPlayer;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The game screen handles the video stream, the crane controls and the payment and reservation
 * buttons. It switches layouts by play state.
 */
public class Activity_Game extends Activity_Base implements View.OnClickListener, View.OnTouchListener
{
    private boolean m_bLockStatus = false;

    private boolean is_cameraEnable = true;
    private int continueCount = 0;
    private String NOW_PLAY_TYPE = "";
    private int NOW_MACHINE_ID = 0;
    /**
     * This field is static, so the play mode outlives any single instance of this activity;
     * onConfigurationChanged and onResume both read it.
     */
    public static int curPlayMode = 0;
    private boolean isPayable = false;
    private MediaPlayer mVideoStreamPlayer;
    private boolean is_showSetting = false;
    private boolean useRequestTime = false;
    private int continueTimeLimit = 0;

    @SuppressLint("HandlerLeak")
    public Handler btnHandler;
    @SuppressLint("HandlerLeak")
    public Handler newsHandler;
    @SuppressLint("HandlerLeak")
    private Handler instantUIHandler;
    @SuppressLint("HandlerLeak")
    private Handler paymentHandler;
    @SuppressLint("HandlerLeak")
    private Handler networkHandler;

    private Runnable currentHandlePostRunnable;

    private boolean is_firstCharge;
    private int control_level = 0;

    private boolean is_xWaiting = false;
    private PaymentType paymentType = PaymentType.ticket;

    private CountDownTimerHelperForGame countDownTimerHelper;
    private Dialog_ReserveCheck reserveCheckDialog;

    private ImageView btn_joystick, btn_question_disable;

    private SurfaceView mSurfaceView;
    private View layout_play_now, layout_play_ui, layout_preparation, crane_viewer_continue_layout;
    private ViewGroup crane_count_layout;
    private ImageView crane_btn_move_x, crane_btn_move_y, crane_btn_move_z, crane_btn_move_up, crane_btn_move_down, crane_btn_move_left, crane_btn_move_right;
    private View space_ticket_info;

    private boolean IS_MOVING = false;

    private int camera_direction = 0;
    private int DrawableBtnCtrlZDisable = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_main);
        updateConfigureResourceID();

        addTracker("ゲーム画面");

        showViewProgress();

        currentHandlePostRunnable = createPostInitTimeLimit();
        // Pins the requested orientation to the one currently reported, so the layout chosen at
        // creation stays in use.
        if (isLandscapeOrientation()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Keeps the screen on during play and turns it on when the window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setFormat(PixelFormat.TRANSPARENT);

        continueCount = SocketNetworkService.property.continue_count_limit;
        // Without a service list the activity closes before the timer, layout, init and handlers
        // are set up. Views and handlers can therefore still be null, which is why onDestroy
        // null-checks the handlers.
        if (MQTTService.instance.serviceList == null) {
            // 초기화 오류
            CloseHandler(false);
            return;
        }
        setTimer();

        useRequestTime = false;

        setLayout();
        setInit();
        getIntent().getIntExtra("g_status", 6);
        showSettingPopup(false);

        continueTimeLimit = SocketNetworkService.property.limit;

        setPaymentType(PaymentType.ticket);
        setEnableScroll(true);

        MQTTService.instance.showPlayView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshUserCP();
        delay(1500, () -> _lambda$onStart$0());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.activityResumed();
        // The callback is set again on every resume, so the shared ReserveStatus reports to this
        // instance.
        ReserveStatus.getInstance().setCallback(createReserveStatusCallback());
        System.out.println("Debug onResume");
        Log.d("Activity_Game", "Activity_Game onResume activity is visible :: " + MyApplication.isActivityVisible());
        // BGM is restarted first. If it still is not playing, a resume track is chosen by play
        // mode: 1 for mode 2, and 2 for every other mode.
        if (!soundHelper.isPlayingBGM()) {
            soundHelper.restartBGM();
        }
        closeChargeItems();
        if (!soundHelper.isPlayingBGM()) {
            if (curPlayMode == 2) {
                soundHelper.playOnResume(1, MQTTService.instance.serviceList);
            } else {
                soundHelper.playOnResume(2, MQTTService.instance.serviceList);
            }
        }
        showFullScreen();
        // Resumes the stream paused in onPause. The player can be null when setup did not create
        // it.
        if (mVideoStreamPlayer != null) {
            mVideoStreamPlayer.start();
        }
        Log.d("Activity_Game", "onResume isLandscape :: " + isLandscapeOrientation());
        // While a staff call holds the lock, alert 14 is shown instead of re-showing the pending
        // game alert.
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

    @Override
    protected void onDestroy() {
        // The staff-call lock is cleared so the next game screen starts unlocked. Queued handler
        // messages are removed so none run against this destroyed activity.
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

    @Override
    public void notReserved() {
        super.notReserved();
        if (reserveCheckDialog != null) {
            reserveCheckDialog.dismiss();
        }
    }

    /**
     * Camera buttons stay disabled until the delayed step runs, even with a delay of 0, because
     * the step is posted rather than run inline. new Handler() binds to the calling thread's
     * Looper, so this must be called on a thread that has one.
     */
    public void changeCameraDirection(int camera_direction, int delayMillis) {
        is_cameraEnable = false;
        this.camera_direction = camera_direction;
        Log.d("Camera", "Change Camera Direction - " + camera_direction);
        new Handler().postDelayed(() -> _lambda$changeCameraDirection$10(camera_direction), delayMillis);
    }


    private void visibleLayoutIdle()
    {
        Log.d("ViewLayout", "visibleLayoutIdle NOW_PLAY_TYPE :: " + NOW_PLAY_TYPE);
        layout_play_now.setVisibility(View.VISIBLE);
        layout_preparation.setVisibility(View.GONE);
        layout_play_ui.setVisibility(View.GONE);
        // GONE in landscape and INVISIBLE in portrait, so in portrait the hidden layout still
        // takes up its space.
        crane_viewer_continue_layout.setVisibility(isLandscapeOrientation() ? View.GONE : View.INVISIBLE);
        updateBtnChangeResource(false);
        crane_count_layout.setVisibility(View.GONE);
        setVisibleReserveLayout(false);
    }

    /**
     * The controls shown depend on NOW_PLAY_TYPE. JOYSTICK shows the joystick and z. NOC shows the
     * four arrows and z. GONE and CLENA show x, y and z. Any other type shows only x and y.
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

                // For these machine IDs the button flicker starts. Every other machine gets the
                // disabled joystick and z images instead.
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
                // The x button flickers only while x is awaited and control_level is below 2. The
                // default branch uses a limit of 3 instead.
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
     * The wait count layout is visible only in this state.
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
        // Any click within 500 ms of the previous accepted one is dropped.
        if (waitButtonClick())
            return;

        switch (v.getId()) {
            case R.id.crane_btn_close: {
                // Closing is allowed only outside modes 0 and 15, and only when the user is not
                // reserved on this machine or still has a wait number other than -1. Every other
                // case shows alert 3.
                if (curPlayMode != 0 && curPlayMode != 15
                        && (!MQTTService.instance.isReservedCurrentDai() || MQTTService.instance.getWaitNum() != -1)) {
                    CloseHandler(false);
                } else {
                    didShowAlert(3);
                }
            }
            break;
            case R.id.crane_btn_question: {
                GameAlert.getInstance().show(GameAlertType.ASSIST);
            }
            break;
            case R.id.ic_vive_medium: { // 기본
                // The stored vibe values do not follow button size: medium is 0, small is 1 and
                // big is 2.
                globals.prefs.setVibePettern(0);
                updateBtnViveResource();
            }
            break;
            case R.id.ic_vive_big: { // 세게
                globals.prefs.setVibePettern(2);
                updateBtnViveResource();
            }
            break;
            case R.id.ic_vive_small: { // 약하게
                globals.prefs.setVibePettern(1);
                updateBtnViveResource();
            }
            break;
            case R.id.crane_btn_download:
                showLawView();
                break;
            case R.id.crane_btn_down_help: {
                // Staff call is ignored while the disabled overlay is visible.
                if (btn_question_disable.getVisibility() == View.VISIBLE)
                    return;
                GameAlert.getInstance().show(GameAlertType.STAFFCALL, curPlayMode, "");
            }
            break;
            case R.id.crane_btn_down_charge_cps: {
                showChargeItems();
                Log.d("onClick", "btn_cp_chage isMyResume :: " + SocketNetworkService.property.isMyResume);
                // Charge items are always shown. The CP charge request is sent only when it is
                // this machine's reservation with wait number -1 and the socket is open, and
                // isMyResume is set before sending.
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
            case R.id.crane_btn_camera_1: {
                // Toggles between direction 0 and 1. Any other direction, such as 2 from the
                // ceiling camera, goes back to 0. Taps are dropped while a previous switch is
                // still pending.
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

            // Ignored when the camera is already at direction 2 or a switch is pending.
            case R.id.crane_btn_camera_2: {
                // 천정
                if (camera_direction != 2 && is_cameraEnable)
                    changeCameraDirection(2, 0);
            }
            break;
            // Ignored while the settings popup is open. When payable, control_level becomes 1 and
            // the payment timer starts before the consume request is sent.
            case R.id.crane_btn_move_x:
            case R.id.crane_btn_start: {
                if (is_showSetting)
                    return;
                if (isPayable) {
                    control_level = 1;
                    is_xWaiting = false;
                    useRequestTime = false;

                    startPaymentTimer();
                    procConsumeRequestPay();
                }
                instantUIHandler.removeMessages(1000, 1000);
            }
            break;

            case R.id.crane_btn_gift_info:
                showGiftInfo();
                break;
            case R.id.crane_btn_play: {
                if (is_showSetting)
                    return;
                // The checks run in this order: a reservation on this machine, then a reservation
                // elsewhere, then price. The CP balance is checked only for point payment, and a
                // balance equal to service_price is enough.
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
            case R.id.crane_btn_page_shift: {
                // The file name comes from the current time to the second, so two captures in the
                // same second get the same name. mkdir creates only the last folder level under
                // external storage.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
                Date date = new Date(System.currentTimeMillis());
                File file = new File(Environment.getExternalStorageDirectory() + "/CloudCatcher/" + dateFormat.format(date) + ".png");

                file.getParentFile().mkdir();
                saveCapture(mSurfaceView, file);
                Toast.makeText(this, dateFormat.format(date), Toast.LENGTH_SHORT).show();
            }
            break;

            case R.id.btn_cp_setting: {
                showSettingPopup(false);
                break;
            }
            case R.id.btn_close_popup: {
                showSettingPopup(true);
                break;
            }

            case R.id.space_ticket_info:
                // Ticket info is refreshed only when the panel is being shown, not when it is
                // hidden.
                if (space_ticket_info.getVisibility() == View.GONE){
                    updateTicketInfo();
                    space_ticket_info.setVisibility(View.VISIBLE);
                } else {
                    space_ticket_info.setVisibility(View.GONE);
                }
                break;

            case R.id.btn_ticket:
                setPaymentType(PaymentType.ticket);
                break;
            case R.id.btn_point:
                setPaymentType(PaymentType.point);
                break;

            case R.id.setting_sound:
                // Toggles mute. BGM is restarted only when unmuting, after the preference is
                // cleared.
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
            // This button always mutes; it does not toggle.
            case R.id.crane_btn_setting: {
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
     * The copy has to be made before the drawing cache is disabled, because disabling it lets the
     * view drop the cached bitmap that getDrawingCache returned. A null cache returns null with no
     * copy made.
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
     * Calls run from general to specific: common, then orientation, then device type, then both
     * together. A later call can override text set by an earlier one.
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


    private DialogNoticeWebpage dialog_game_charge;
    private boolean isOpenChargeDialog = false;

    /**
     * Any exception from dismiss is swallowed, including when no dialog exists. The flag and the
     * reference are always reset, so calling this with nothing open is harmless.
     */
    public void closeChargeDialog() {
        try {
            dialog_game_charge.dismiss();
        } catch (Exception e) {
        }
        isOpenChargeDialog = false;
        dialog_game_charge = null;
    }

    private boolean waitButtonClick() {
        return waitButtonClick(500);
    }

    /**
     * This activity rebuilds its own UI on a configuration change. Resource IDs are updated before
     * the layout is set, views are rebound by setLayout and setInit, and the play state is then
     * replayed from curPlayMode and control_level.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateConfigureResourceID();
        setContentView(R.layout.activity_main);
        setLayout();
        setInit();

        soundHelper.stopSE_All();
        Log.d("onConfigurationChanged", "curlPlayMode :: " + curPlayMode + ", control_level=" + control_level);
        findViewById(R.id.crane_btn_close).setOnClickListener(this);
        handleByPlayStatus(curPlayMode);
        refreshUserCP();

        // init
        btnHandler.removeMessages(0);
        // Together with message 0 above, this clears btnHandler messages 0 through 7, so no
        // flicker or button step queued for the old views runs after the rebuild.
        btnHandler.removeMessages(1);
        btnHandler.removeMessages(2);
        btnHandler.removeMessages(3);
        btnHandler.removeMessages(4);
        btnHandler.removeMessages(5);
        btnHandler.removeMessages(6);
        btnHandler.removeMessages(7);
        if (control_level == 1) {// x 대기 중
            startBtnFlicker(true);
        } else if (control_level == 2) {// y 대기 중
            startBtnFlicker(false);
        } else if (control_level == 3) {// z 대기 중
            // At control level 3 the waiting step for the current play type is replayed with a
            // null argument to restore the controls. An unknown play type disables all buttons.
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

        // Reapplies the popup state held before the rebuild.
        showSettingPopup(is_showSetting);

    }

}

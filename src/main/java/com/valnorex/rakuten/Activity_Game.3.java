package com.valnorex.rakuten;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import com.valnorex.rakuten.Service.MQTTService;
import com.valnorex.rakuten.Service.SocketNetworkService;
import com.valnorex.rakuten.dialog.DialogNoticeWebpage;
import com.valnorex.rakuten.dialog.Dialog_Alert;
import com.valnorex.rakuten.global.MultiLangDictionary;
import com.valnorex.rakuten.global.Values;
import com.valnorex.rakuten.helper.SocketHelper;
import com.valnorex.rakuten.utils.UtilLog;

import escape.media.MediaPlayer;
import java.util.Date;

public class Activity_Game extends Activity_Base implements View.OnTouchListener,View.OnClickListener {

    private final static String TAG;

    private Dialog_Alert alert ;
    private boolean isOpenChargeDialog;
    private DialogNoticeWebpage dialog_game_charge;

    private ImageView icon_connection;
    private ImageView btn_setting;
    private ImageView btn_cp_chage;
    private ImageView btn_joystick;

    private Date m_timeoutLast;
    private int m_timeoutCount;
    private MediaPlayer mVideoStreamPlayer;

    private int DrawableBtnReservation;
    private int DrawableBtnReservationFull;
    private int DrawableBtnReservationCancel;

    //조이스틱 방향
    private String JOYSTICK_DIRECTION;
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

    private boolean IS_NO_STOCK;
    private boolean isPlayer;

    /**
     * This is static, so the value persists across instances of this activity.
     */
    private static boolean PRIZEOUT_GOTOPRIZELIST;
    /**
     * This is static, so the play mode is shared by every instance of this activity.
     */
    public static int curPlayMode;
    private int continueTimeLimit;

    @SuppressLint("HandlerLeak")
    private Handler instantUIHandler;
    @SuppressLint("HandlerLeak")
    private Handler networkHandler;
    private Runnable currentHandlePostRunnable;

    private void closeChargeItems(){
        // This acts only while the charge dialog is flagged open. When dialog_game_charge is null,
        // the flag is left unchanged.
        if (!isOpenChargeDialog) {
            return;
        }
        if (dialog_game_charge != null) {
            try {
                dialog_game_charge.closeStartedExternalApp();
            } catch (Exception e) {
                // If closing the external app fails, the reference is dropped so later calls skip
                // the dialog.
                dialog_game_charge = null;
            } finally {
                isOpenChargeDialog = false;
            }
        }
    }

    private void CloseHandler(boolean isPrizeout) {
        final boolean _isPrizeout = isPrizeout;
        if (instantUIHandler != null) {
            // Closing runs on the UI handler. Once closeActivity has nulled the handler, further
            // close requests are ignored.
            instantUIHandler.post(createCloseHandleRunnable(_isPrizeout));
        }
    }

    private Runnable createCloseHandleRunnable(boolean _isPrizeout){
        // Exceptions are swallowed so that a failure while alerting or closing does not escape the
        // posted runnable.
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

    private void changeLangCommon() {
        setMultiLangImage(R.id.layout_navi_back_button, "@btn_returnlist");
        setMultiLangImage(btn_setting, "@btn_settings");
        setMultiLangText(R.id.game_settings_title, "#settings_title");
        setMultiLangText(R.id.game_settings_vibration, "#settings_vib");
        setMultiLangText(R.id.game_settings_sound, "#settings_sound");
        setMultiLangText(R.id.game_settings_usage_instructions, "#settings_ori");
        setMultiLangImage(R.id.next_button, "@btn_continue");
        setMultiLangImage(R.id.next_in_line_button, "@btn_continue_preparation");
        // The reservation button drawables depend on the language, so their ids are cached here
        // for later use when the button state changes.
        DrawableBtnReservation = MultiLangDictionary.getInstance().getResourceId("@btn_reserve");
        DrawableBtnReservationFull = MultiLangDictionary.getInstance().getResourceId("@btn_reserve_full");
        DrawableBtnReservationCancel = MultiLangDictionary.getInstance().getResourceId("@btn_reserve_cancel");
    }

    private void changeLangPhonePort(){
        setMultiLangImage(R.id.v_space_play_price, "@v_space_play_price");
        setMultiLangImage(R.id.v_space_user_cp, "@v_space_user_cp");
        // The same "@h_btn_cp_chage" key is used in all four layouts.
        setMultiLangImage(btn_cp_chage, "@h_btn_cp_chage");
        setMultiLangImage(R.id.v_space_timercontinue, "@v_space_timercontinue");
        setMultiLangImage(R.id.v_space_timerplay, "@v_space_timerplay");
        setMultiLangImage(R.id.v_space_reserve, "@v_space_reserve");
    }

    private void changeLangPhoneLand(){
        setMultiLangImage(R.id.v_space_play_price, "@h_space_play_price");
        setMultiLangImage(R.id.v_space_user_cp, "@h_space_user_cp");
        setMultiLangImage(btn_cp_chage, "@h_btn_cp_chage");
        setMultiLangImage(R.id.v_space_timercontinue, "@h_space_timercontinue");
        setMultiLangImage(R.id.v_space_timerplay, "@h_space_timerplay");
        setMultiLangImage(R.id.v_space_reserve,"@h_space_reserve");
    }

    private void changeLangTabPort(){
        setMultiLangImage(R.id.v_space_play_price, "@v_ipad_space_play_price");
        setMultiLangImage(R.id.v_space_user_cp, "@v_ipad_space_user_cp");
        setMultiLangImage(btn_cp_chage, "@h_btn_cp_chage");
        setMultiLangImage(R.id.v_space_timercontinue, "@v_ipad_space_timercontinue");
        setMultiLangImage(R.id.v_space_timerplay, "@v_ipad_space_timerplay");
        setMultiLangImage(R.id.v_space_reserve, "@v_ipad_space_reserve");
    }

    private void changeLangTabLand(){
        setMultiLangImage(R.id.v_space_play_price, "@h_ipad_space_play_price");
        setMultiLangImage(R.id.v_space_user_cp, "@h_ipad_space_user_cp");
        setMultiLangImage(btn_cp_chage, "@h_btn_cp_chage");
        setMultiLangImage(R.id.v_space_timercontinue, "@h_ipad_space_timercontinue");
        setMultiLangImage(R.id.v_space_timerplay, "@h_ipad_space_timerplay");
        setMultiLangImage(R.id.v_space_reserve, "@h_ipad_space_reserve");
    }

    private void closeActivity(boolean isPrizeout) {
        // instantUIHandler is set to null further down, so a second close request returns here and
        // does nothing.
        if (instantUIHandler == null) {
            return;
        }
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // Takes a fixed depth of the current stack as the caller to log. Adding or removing a call
        // layer between the caller and here changes which frame gets logged.
        StackTraceElement e = trace[3];
        String className = e.getClassName();
        className = className.substring(className.lastIndexOf(".") + 1);
        String functionName = e.getMethodName();
        int lineNumber = e.getLineNumber();
        String filename = e.getFileName();

        String traceStr = String.format("%s.%s(%s:%d)", className, functionName, filename, lineNumber);
        UtilLog.d("closeActivity isPrizeout=" + isPrizeout + ", " + traceStr);

        MQTTService.instance.viewerOut();
        MQTTService.setMQTTPlayInterface(null);

        if(SocketNetworkService.instance != null && SocketNetworkService.instance.getSocketHelper() != null) {
            // The exit reason depends on mode 4 and the two flags. Mode 4 with stock and
            // PRIZEOUT_GOTOPRIZELIST set falls through to the generic status message.
            if(curPlayMode == 4 && IS_NO_STOCK && PRIZEOUT_GOTOPRIZELIST){
                SocketNetworkService.instance.getSocketHelper().sendExitMessage("By user touch in stock 0");
            }else if(curPlayMode == 4 && IS_NO_STOCK && !PRIZEOUT_GOTOPRIZELIST){
                SocketNetworkService.instance.getSocketHelper().sendExitMessage("By app timer in stock 0");
            } else if (curPlayMode == 4 && !IS_NO_STOCK && !PRIZEOUT_GOTOPRIZELIST){
                SocketNetworkService.instance.getSocketHelper().sendExitMessage("By user touch in prizeout");
            }else{
                String sendMessage;
                try {
                    // The mode indexes CRANE_MODE_STRING. A mode outside that array throws, and
                    // the catch still sends an exit message, with "nil" as the status.
                    sendMessage = "By user close in Status=" + Values.CRANE_MODE_STRING[curPlayMode];
                    SocketNetworkService.instance.getSocketHelper().sendExitMessage(sendMessage);
                }catch (Exception e1) {
                    e1.printStackTrace();
                    SocketNetworkService.instance.getSocketHelper().sendExitMessage("By user close in Status=nil");
                }
            }
            // The receiver and connect interfaces are cleared before the socket is closed, so the
            // closing socket no longer reports to this activity.
            SocketNetworkService.setSocketReceiverInterface(null);
            SocketNetworkService.setSocketConnectInterface(null);

            SocketHelper _socketHelper = SocketNetworkService.instance.getSocketHelper();
            SocketNetworkService.property.isMyResume = false;

            if (_socketHelper != null) {
                _socketHelper.closeSocket();
            }

        }

        // Play is given up on close only in mode 0, and only while continueTimeLimit is below the
        // service's continue_time_limit.
        if( curPlayMode == 0 &&
            continueTimeLimit < SocketNetworkService.property.continue_time_limit) {
            giveupPlay();
        }

        if (instantUIHandler != null) {
            instantUIHandler.removeMessages(1000);

        }

        // Pending runnables must be removed before the handler reference is dropped on the next
        // line. After that it can no longer be reached.
        if (currentHandlePostRunnable != null) {
            instantUIHandler.removeCallbacks(currentHandlePostRunnable);
        }

        instantUIHandler = null;

        if (soundHelper != null) {
            soundHelper.stopAll();
        }


        // The isPlayer result is set only on prize-out. Otherwise the activity finishes without
        // calling setResult.
        if (isPrizeout) {
            Intent intent = new Intent();
            intent.putExtra("isPlayer", isPlayer);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    /**
     * An empty previous direction means no reading yet. IS_MOVING is cleared only when the
     * direction changes while moving, and the new direction is always stored.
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
     * Any direction that matches none of the eight constants, including empty, gets the last
     * image.
     */
    private void changeJoyStickImage()
    {
        int _drawableId = 0;
        if(JOYSTICK_DIRECTION.equals(JOYSTICK_MOVE_UP))
        {
            _drawableId = 2131165782;
        }
        else if(JOYSTICK_DIRECTION.equals(JOYSTICK_MOVE_RIGHT_UP))
        {
            _drawableId = 2131165781;
        }
        else if(JOYSTICK_DIRECTION.equals(JOYSTICK_MOVE_RIGHT))
        {
            _drawableId = 2131165779;
        }
        else if(JOYSTICK_DIRECTION.equals(JOYSTICK_MOVE_RIGHT_DOWN))
        {
            _drawableId = 2131165780;
        }
        else if(JOYSTICK_DIRECTION.equals(JOYSTICK_MOVE_DOWN))
        {
            _drawableId = 2131165775;
        }
        else if(JOYSTICK_DIRECTION.equals(JOYSTICK_MOVE_LEFT_DOWN))
        {
            _drawableId = 2131165777;
        }
        else if(JOYSTICK_DIRECTION.equals(JOYSTICK_MOVE_LEFT))
        {
            _drawableId = 2131165776;
        }
        else if(JOYSTICK_DIRECTION.equals(JOYSTICK_MOVE_LEFT_UP))
        {
            _drawableId = 2131165778;
        }
        else
        {
            _drawableId = 2131165773;
        }
        btn_joystick.setImageResource(_drawableId);
    }

    /**
     * The returned callback acts only on surfaceChanged. Creation and destruction of the surface
     * are ignored.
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
                    if (mVideoStreamPlayer != null) {
                        mVideoStreamPlayer.setDisplay(holder);

                    } else {
                        // The player is created only on the first surfaceChanged. Later calls only
                        // rebind the display.
                        mVideoStreamPlayer = new MediaPlayer(Activity_Game.this.getBaseContext());
                        UtilLog.d("Application Context :: " + getApplicationContext().toString());
                        UtilLog.d("Base Context :: "+getBaseContext());

                        mVideoStreamPlayer.setStreamingIP(MQTTService.instance.issueAuthData.keepalive_ip);
                        // A non-numeric port throws here. The catch below shows the message and
                        // closes the screen.
                        mVideoStreamPlayer.setStreamingPort(Integer.parseInt(MQTTService.instance.issueAuthData.keepalive_port));
                        mVideoStreamPlayer.setAuth(MQTTService.instance.issueAuthData.auth_key);
                        mVideoStreamPlayer.setHolePunch();

                        // Playback starts only after preparation completes, not right after
                        // _prepare.
                        mVideoStreamPlayer.setOnPreparedListener(mp -> {
                            UtilLog.d(TAG + "_video");
                            mVideoStreamPlayer.start();
                        });

                        mVideoStreamPlayer.setOnErrorListener((mp, what, extra) -> {
                            UtilLog.d(TAG + "_video");
                            UtilLog.d("onError " + what + ", " + extra);
                            return false;
                        });

                        mVideoStreamPlayer.setOnInfoListener((mp, what, extra) -> {
                            switch(what){
                                case 99:
                                    UtilLog.d(TAG + "_video");
                                    Date timeoutNow = new Date();

                                    // Events closer than 1.1 seconds apart extend the run, and a
                                    // longer gap restarts it at 1. For example, events at 0.0, 1.0
                                    // and 2.0 s give counts 1, 2 and 3, and a following gap of 1.5
                                    // s resets the count to 1.
                                    if(diffSeconds(m_timeoutLast, timeoutNow) < 1.1){
                                        m_timeoutCount++;
                                    }
                                    else {
                                        m_timeoutCount = 1;
                                    }

                                    // Every such event schedules message 0 one second later. The
                                    // count-10 branch clears all of them.
                                    networkHandler.sendEmptyMessageDelayed(0,1000);

                                    // Only the exact counts 2, 5 and 10 act, so counts above 10
                                    // change nothing further until the run restarts.
                                    switch(m_timeoutCount){
                                        case 2:
                                            setMultiLangImage(icon_connection, "@icon_connection_nor");
                                            break;
                                        case 5:
                                            setMultiLangImage(icon_connection, "@icon_connection_bad");
                                            break;
                                        case 10:
                                            // The alert is skipped in mode 4 and when out of
                                            // stock. When it is shown, the pending one-second
                                            // messages are dropped first.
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
                                // Hides the progress view and cancels the pending runnable, then
                                // falls into the default break.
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

                        mVideoStreamPlayer.setOnVideoSizeChangedListener((mp, width1, height1) -> {
                            UtilLog.d(TAG + "_video Marlow");
                            UtilLog.d("onVideoSizeChanged " + width1 + "x" + height1);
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
     * Modes 6, 15, 0 and 2 give up play when the countdown runs out. This is a wider set than
     * breakContinueCountDown uses.
     */
    private void continueCountDownComplete(){
        continueTimeLimit = 0;

        if (alert != null && alert.isShowing()) {
            alert.dismiss();
        }

        // The resume flag and limit are reset before giving up, so giveupPlay sees the countdown
        // as ended.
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
     * Unlike continueCountDownComplete, mode 6 does not give up play here.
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

    private void changeViewerMode(){
        UtilLog.printCaller("changeViewerMode");

        UtilLog.d("isReserved :: " + MQTTService.instance.isReservedCurrentDai());
        UtilLog.d("viewingPeople :: " + MQTTService.instance.getWatchPeople());
        UtilLog.d("watch_people_limit :: " + SocketNetworkService.property.watch_people_limit);

        // The viewer mode is applied through status 10. The lines above only log the state that
        // decides it.
        handleByPlayStatus(10);
    }
}

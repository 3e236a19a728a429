package com.valnorex.rakuten;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import apng.ApngDrawable;
import com.valnorex.rakuten.Service.MQTTService;
import com.valnorex.rakuten.Service.SocketNetworkService;
import com.valnorex.rakuten.dialog.DialogNoticeWebpage;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.PaymentType;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.helper.CountDownTimerHelperForGame;
import com.valnorex.rakuten.utils.LangUtil;

import java.util.Date;

/**
 * Game screen for one crane machine. It acts as its own click and touch listener, and it drives
 * play through the btnHandler, instantUIHandler and paymentHandler message queues.
 */
public class Activity_Game extends Activity_Base implements View.OnClickListener, View.OnTouchListener
{
	private View view_setting_pop; //설정시 나타나는 view

	private ViewGroup crane_count_layout;

	private View layout_play_ui;
	private TextView crane_continue_timelimit;
	private View crane_viewer_continue_layout;
	private View layout_preparation;
	private View layout_play_now;
	private View layout_reserve;
	private ImageView iv_start;

	private ImageView prize_out_img;
	private ProgressBar loadingIndicator;
	private ImageView btn_joystick;
	private ImageView btn_vib_off;
	private ImageView btn_vib_on;
	private ImageView btn_vib_one;
	private ImageView btn_continuing;
	private ImageView btn_continue;
	private ImageView btn_starting;
	private ImageView btn_start;
	private ImageView btn_cp_chage;
	private ImageView btn_horizontal;
	private ImageView btn_vertical;
	private ImageView crane_btn_move_x;
	private ImageView crane_btn_move_y;
	private ImageView crane_btn_move_up;
	private ImageView crane_btn_move_left;
	private ImageView crane_btn_move_right;
	private ImageView crane_btn_move_down;
	private ImageView crane_btn_move_z;
	private TextView crane_play_time;
	private ImageView btn_camera_direction;
	private ImageView cover_movie_prizeout;

	private int DrawableBtnCameraSide;
	private int DrawableBtnCameraFront;
	private int DrawableBtnVibOnCircle;
	private int DrawableBtnVibOnCircleOn;
	private int DrawableBtnVibOneCircle;
	private int DrawableBtnVibOneCircleOn;
	private int DrawableBtnVibOffCircle;
	private int DrawableBtnVibOffCircleOn;
	private int DrawableBtnHorizontalOff;
	private int DrawableBtnHorizontalOn;
	private int DrawableBtnVerticalOff;
	private int DrawableBtnVerticalOn;
	private int DrawableBtnCtrlLeftDisable;
	private int DrawableBtnCtrlLeftOnNor;
	private int DrawableBtnCtrlRightDisable;
	private int DrawableBtnCtrlRightOnNor;
	private int DrawableBtnCtrlUpDisable;
	private int DrawableBtnCtrlUpOnNor;
	private int DrawableBtnCtrlZDisable;
	private int DrawableBtnCtrlZOnAct;
	private int DrawableBtnCtrlZOnNor;
	
	private PaymentType paymentType;

	private String NOW_PLAY_TYPE;
	private int NOW_MACHINE_ID;

	private boolean IS_LEFT; //크레인의 X축이 왼쪽인지 오른쪽인지 여부
	private String JOYSTICK_DIRECTION;
	private boolean  IS_MOVING, IS_NO_STOCK;
	private int lastPoPlayCount;
	private int continueTimeLimit;
	private boolean is_firstZ;
	private boolean is_btnZ_Enabled;
	private boolean is_timeout, is_showSetting;

	private int screenWidth, screenHeight;

	//시간 관련 변수
	private Date m_timeoutLast;
	private int m_timeoutCount;
	
	private CountDownTimerHelperForGame countDownTimerHelper;
	
	@SuppressLint("HandlerLeak")
	public Handler btnHandler;

	private String alert_msg;
	
	@SuppressLint("HandlerLeak")
	private Handler instantUIHandler;

	@SuppressLint("HandlerLeak")
	private Handler paymentHandler;
	
	//경품 정보 웹페이지 팝업
	private void showGiftInfo()
	{
		// The URL is the host plus the language path plus the gift path, with the service code as
		// sc and the product index as pi.
		String url = Constants.WEBVIEW_HOST + String.format("%s%s?sc=%s&pi=%s",
				LangUtil.getLangPath(),
				URLs.OVERLAY_GIFT_INFO.getValue(),
				MQTTService.instance.serviceList.service_code,
				MQTTService.instance.serviceList.product_idx);

		DialogNoticeWebpage dialog = new DialogNoticeWebpage(this, url);
		dialog.activity_game = this;
		

		// The popup is placed at the screen centre with a size of 100 dp by 100 dp.
		dialog.popHelper.setViewLeft(this.screenWidth / 2);
		dialog.popHelper.setViewTop(this.screenHeight / 2);
		dialog.popHelper.setViewWidth(globals.methods.convertDPtoPX(100));
		dialog.popHelper.setViewHeight(globals.methods.convertDPtoPX(100));

		dialog.show();

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				System.out.println("Tomas on Dismiss");
				// Full-screen mode comes back once the gift popup is dismissed.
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
		// Sounds, the countdown and pending button messages are all stopped so nothing from the
		// play keeps running behind the stock-out popup.
		soundHelper.stopAll();
		soundHelper.playSE_PrizeOut(MQTTService.instance.serviceList.getSEPrizeOut());
		crane_play_time.setText("00:00");
		countDownTimerHelper.stopTimer();
		btnHandler.removeCallbacksAndMessages(null);
				
		visibleGetPrize();
		
		new StringBuilder().append("showNoStockPopover message=").append(msg);
		// 재고 없을 경우 애니매이션 팝업
		lastPoPlayCount = SocketNetworkService.property.continue_playcount;

		startPrizeAnims(msg);
	}
	
	//예약 버튼 처리
	private void showReserveButton()
	{
		setVisibleReserveLayout(true);
		// The reserver check comes first, so someone who already holds a reservation sees type 2
		// even when the queue is full.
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
		if(isShow)
		{
			is_showSetting = true;
			
			// is_showSetting always matches the visibility of the settings view.
			view_setting_pop.setVisibility(View.VISIBLE);
		}
		else
		{
			is_showSetting = false;
			
			view_setting_pop.setVisibility(View.GONE);
		}
	}
	
	private void startAnim1()
	{
		try {
			// A drawable that is not an ApngDrawable throws here. The catch below still hides the
			// countdown and starts play after 2000 ms, just without the animation.
			ApngDrawable ad = (ApngDrawable) iv_start.getDrawable();
			ad.setOneShot(false);
			ad.setLoopCount(1);
			iv_start.setImageDrawable(ad);
			iv_start.setVisibility(View.VISIBLE);
			prize_out_img.setVisibility(View.GONE);

			ad.addAnimationCallback(new Animatable2Compat.AnimationCallback() {
				@Override
				public void onAnimationEnd(Drawable drawable) {
					// When the animation ends, the countdown layout is hidden and play starts. The
					// start of play is tied to this callback.
					super.onAnimationEnd(drawable);
					crane_count_layout.setVisibility(View.GONE);
					iv_start.setVisibility(View.GONE);

					ad.stop();
					startPlay();
				}
			});

			ad.start();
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
		new StringBuilder().append("startBtnFlicker :: ").append(isX);
		// No flicker starts once the play has timed out.
		if(is_timeout == true)
			return;
		
		// Pending flicker messages are dropped so an earlier axis step cannot fire after the new
		// one is set up.
		btnHandler.removeCallbacksAndMessages(null);
		
		if(NOW_PLAY_TYPE == "JOYSTICK")
		{
			btn_joystick.setOnTouchListener(this);
			btn_joystick.setImageResource(2131165773);
			
			btn_camera_direction.setImageResource(DrawableBtnCameraFront);
			// Only machines 14 and 18–22 get a live Z button on a joystick, through message 2. On
			// all other machines Z loses its touch listener and is marked disabled.
			switch (NOW_MACHINE_ID) 
			{
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 14:
				crane_btn_move_z.setTag(Integer.valueOf(1));
				btnHandler.sendEmptyMessageDelayed(2, 500);
				break;
			default:
				crane_btn_move_z.setOnTouchListener(null);
				is_btnZ_Enabled = false;
				break;
			}
		}
		else if(NOW_PLAY_TYPE == "NOC")
		{
			crane_btn_move_up.setOnTouchListener(this);
			crane_btn_move_down.setOnTouchListener(this);
			crane_btn_move_left.setOnTouchListener(this);
			crane_btn_move_right.setOnTouchListener(this);

			btn_camera_direction.setImageResource(DrawableBtnCameraFront); // direction iamge
			
			crane_btn_move_up.setImageResource(2131165769); // 위 버튼 처리
			crane_btn_move_down.setImageResource(2131165754); // 아래 버튼 처리
			crane_btn_move_left.setImageResource(2131165761); // 왼쪽 버튼 처리
			crane_btn_move_right.setImageResource(2131165765); // 오른쪽 버튼 처리
			
			crane_btn_move_up.setTag(Integer.valueOf(1));
			crane_btn_move_down.setTag(Integer.valueOf(1));
			crane_btn_move_left.setTag(Integer.valueOf(1));
			crane_btn_move_right.setTag(Integer.valueOf(1));
			crane_btn_move_z.setTag(Integer.valueOf(1));
		}
		else
		{
			// Two-step control: only the active axis button keeps a touch listener. The other gets
			// null, so X and Y can never be moved at the same time. The X step uses the front
			// camera icon and the Y step the side one.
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
				
				// Message 0 follows the X step and message 1 the Y step, each after 500 ms.
				btnHandler.sendEmptyMessageDelayed(0, 500);
			}
			else
			{
				crane_btn_move_x.setOnTouchListener(null);
				crane_btn_move_y.setOnTouchListener(this);
				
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
				
				btnHandler.sendEmptyMessageDelayed(1, 500);
			}
		}
	}
	
	//게임 카운트 시작
	private void startCountDownAnims()
	{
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
		showIndicator();
		
		// Visibility is read before hiding. Only a button that was showing is swapped for its
		// in-progress version, so with start visible and continue hidden, only btn_starting
		// appears.
		int startVisible = btn_start.getVisibility();
		int continueVisible = btn_continue.getVisibility();
		
		btn_start.setVisibility(View.GONE);
		btn_continue.setVisibility(View.GONE);
		
		if(startVisible == View.VISIBLE)
			btn_starting.setVisibility(View.VISIBLE);
		
		if(continueVisible == View.VISIBLE)
			btn_continuing.setVisibility(View.VISIBLE);
		
		// The payment step goes on through paymentHandler message 0 after 1000 ms.
		paymentHandler.sendEmptyMessageDelayed(0, 1000);
	}

	private void startPlay()
	{
		soundHelper.stopAll();
		soundHelper.playOnResume(1,  MQTTService.instance.serviceList);

		int time;
		// Any running countdown is stopped before a new one starts.
		countDownTimerHelper.stopTimer();
		// A positive playingRemainingTime takes priority over the machine's full play_time_limit.
		time = SocketNetworkService.instance.playingRemainingTime > 0 ? SocketNetworkService.instance.playingRemainingTime : SocketNetworkService.property.play_time_limit;
		new StringBuilder().append("playTimer 시작 time=").append(time);
		time = SocketNetworkService.instance.playingRemainingTime > 0 ? SocketNetworkService.instance.playingRemainingTime : SocketNetworkService.property.play_time_limit;

		countDownTimerHelper.startTimer(time);

		// Timeout tracking restarts with each play.
		m_timeoutLast = new Date();
		m_timeoutCount = 0;

		handleByPlayStatus(2);

		// The carried-over remaining time is used for one start only. With 12 remaining, the timer
		// runs 12 and the field goes back to 0, so the next play uses play_time_limit.
		if(SocketNetworkService.instance.playingRemainingTime > 0)
			SocketNetworkService.instance.playingRemainingTime = 0;
	}
	
	//PO시 애니매이션
	private void startPrizeAnims(String msg)
	{
		try
		{
			crane_count_layout.setVisibility(View.VISIBLE);

			ApngDrawable ad = (ApngDrawable) prize_out_img.getDrawable();
			ad.setOneShot(false);
			ad.setLoopCount(1);
			prize_out_img.setVisibility(View.VISIBLE);
			ad.addAnimationCallback(new Animatable2Compat.AnimationCallback() {
				@Override
				public void onAnimationEnd(Drawable drawable) {
					super.onAnimationEnd(drawable);
					ad.stop();
					// The cover and the alert appear 1000 ms after the prize animation ends.
					delay(1000, () -> {
						cover_movie_prizeout.setVisibility(View.VISIBLE);
						// This turns a literal backslash-n pair into a real line break. The
						// no-stock branch then overwrites it with the raw msg.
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
			ad.start();


		}catch(Exception e){
			// Every failure schedules another full attempt 2000 ms later.
			new Handler(Looper.getMainLooper()).postDelayed(() -> {
				startPrizeAnims(msg);
			}, 2000);
		}
	}
	
	private void stopJoyStick()
	{
		// Returns early when nothing is moving, so STOP is only sent while a move is in progress.
		if(IS_MOVING == false)
			return;
		
		// The direction is cleared before the image update, which reads it.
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
		if(isDisable)
		{
			btn_cp_chage.setOnClickListener(null);
			// Only the disabled state has tablet-specific images. The enabled state uses the same
			// names on phones and tablets.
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
		// Nothing happens while any of the three vibration buttons is missing.
		if(btn_vib_off == null || btn_vib_on == null || btn_vib_one == null)
			return;
		
		// Pattern 0 highlights off, 1 highlights one, and 2 highlights on. Any other value leaves
		// the images as they are.
		int p = globals.prefs.getVibePettern();
		switch (p) {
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
		case "JOYSTICK":
			if(is_firstZ)
			{
				DrawableBtnCtrlZDisable = 2131165751;
				DrawableBtnCtrlZOnNor = 2131165754;
				DrawableBtnCtrlZOnAct = 2131165752;
			}
			else
			{
				DrawableBtnCtrlZDisable = 2131165746;
				DrawableBtnCtrlZOnNor = 2131165747;
				DrawableBtnCtrlZOnAct = 2131165745;
			}
			break;
		case "NOC":
			DrawableBtnCtrlZDisable = 2131165746;
			DrawableBtnCtrlZOnNor = 2131165747;
			DrawableBtnCtrlZOnAct = 2131165745;
			break;
		case "GONE":
			if(is_firstZ)
			{
				DrawableBtnCtrlZDisable = 2131165749;
				DrawableBtnCtrlZOnNor = 2131165750;
			}
			else
			{
				DrawableBtnCtrlZDisable = 2131165746;
				DrawableBtnCtrlZOnNor = 2131165747;
			}
			break;
		case "CLENA":
			DrawableBtnCtrlZDisable = 2131165746;
			DrawableBtnCtrlZOnNor = 2131165747;
			break;
		default:
			break;
		}
		
		//가로 세로 방향에따른 카메라 아이콘 처리
		if(isLandscapeOrientation())
		{
			DrawableBtnCameraSide = 2131165459;
			DrawableBtnCameraFront = 2131165457;
		}
		else
		{
			DrawableBtnCameraSide = 2131165733;
			DrawableBtnCameraFront = 2131165731;					
		}
	}
	
	//결제 리소스 설정
	private void updateViewPaymentType()
	{
		setPaymentType(paymentType);
	}

	//재고가 없을때 실행
	private void visibleGetPrize()
	{
		new StringBuilder().append("visibleGetPrize NOW_PLAY_TYPE :: ").append(NOW_PLAY_TYPE);
		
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

		// A pending message 1000 is removed only when continueTimeLimit is positive. A new one is
		// queued on every call either way.
		if(continueTimeLimit > 0)
		{
			instantUIHandler.removeMessages(1000);
		}
		
		instantUIHandler.sendEmptyMessageDelayed(1000, 1000);

		setMultiLangImage(2131296410,"@btn_continue");

		setMultiLangImage(2131296411,"@btn_continue_preparation");
	}
	
	//재고가 있고 게임을 시작하기 전 상태 일때
	private void visibleLayoutCountdownReady()
	{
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
			instantUIHandler.removeMessages(1000);
		}
		
		instantUIHandler.sendEmptyMessageDelayed(1000, 1000);
		
		btn_continue.setImageResource(2131165816);
		btn_continuing.setImageResource(2131165817);
	}
}

package com.valnorex.rakuten;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valnorex.rakuten.JsonParse.IssueAuthMessage;
import com.valnorex.rakuten.Service.MQTTService;
import com.valnorex.rakuten.Service.SocketNetworkService;
import com.valnorex.rakuten.component.GameAlert;
import com.valnorex.rakuten.dialog.DialogNoticeWebpage;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.GlobalData;
import com.valnorex.rakuten.global.PaymentType;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.helper.APNGCacheManager;
import com.valnorex.rakuten.helper.CountDownTimerHelperForGame;
import com.valnorex.rakuten.utils.LangUtil;

import f2.b_2;

public class Activity_Game
        extends Activity_Base
        implements View.OnClickListener, View.OnTouchListener
{
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//< variables
	// view
	private ConstraintLayout space_prepare_next_game;
	private View view_setting_pop;
	private ImageView btn_setting, btn_close_setting;
	private ImageView btn_horizontal, btn_vertical;

	private View space_ticket_info, btn_ticket_info, accumulated_play_count_view;
	private ImageView btn_useTicket, btn_useSP_disabled, btn_useSP, btn_assist, space_assist_count;
	private ImageView btn_question, btn_question_disable;
	private TextView  text_assist_count, text_view_playprice, text_view_playprice_camp, text_view_playticket, accumulated_play_count_value;
	private ImageView btn_camera_direction, btn_camera_bird;
	public static int curPlayMode;
	private ImageView cover_movie_area, cover_movie_prizeout,cover_movie_maintenance;
	private ImageView btn_vib_off, btn_vib_on, btn_vib_one, btn_sound_off, btn_sound_on;
	private TextView  crane_game_value, crane_watch_count, crane_total_point, crane_total_point_camp, crane_total_ticket, crane_play_time;
	private ImageView crane_btn_move_x, crane_btn_move_y, crane_btn_move_z;
	private ImageView crane_btn_move_up, crane_btn_move_down, crane_btn_move_left, crane_btn_move_right;
	private ImageView btn_joystick;
	private ImageView iv_start, prize_out_img;
	private ImageView btn_start, btn_starting, space_start, h_start_image;       // 게임플레이 시작, 끝 버튼
	private ImageView btn_continue, btn_continuing;         // 연속 시작(대기 시간), 연속 시작
	private ImageView icon_connection;
	private ImageView btn_reservation, space_reserve;       // 예약하기 버튼
	private ImageView btn_cp_chage, space_starting;      // cp변환버튼

	private    int       DrawableBtnSoundOnCircleOn;
	private    int       DrawableBtnSoundOffCircleOn;
	private    int       DrawableBtnSoundOffCircle;
	private    int       DrawableBtnReservation;
	private    int       DrawableBtnReservationFull;
	private    int       DrawableBtnReservationCancel;

	private View crane_viewer_continue_layout;
	private TextView crane_continue_timelimit, crane_reserve_total_no;

	private View layout_preparation, layout_play_now, layout_reserve;
	private View layout_play_ui;
	private ViewGroup crane_count_layout;

	private TextView text_reserve_value;

	private CountDownTimerHelperForGame countDownTimerHelper;

	private SurfaceView mSurfaceView;
	private HorizontalScrollView news_scroll;
	private TextView news_title;
	private int screenWidth, screenHeight;

	private ProgressBar loadingIndicator;

	private PaymentType paymentType;
	private String NOW_PLAY_TYPE;

	@SuppressLint("HandlerLeak")
	public Handler newsHandler;
	@SuppressLint("HandlerLeak")
	public Handler btnHandler;

	private boolean is_cameraEnable;
	private boolean is_endControl;
	//>

	//////////////////////////////////////////////////////////////////////////////////////////////////
	private void setLayout()
	{
		GameAlert.getInstance().setParentView(findViewById(R.id.game_main_layout));

		crane_game_value = (TextView) getViewById(R.id.crane_game_value);
		crane_watch_count = (TextView) getViewById(R.id.crane_watch_count);
		crane_total_point = (TextView) getViewById(R.id.crane_total_point);
		crane_total_ticket = (TextView) getViewById(R.id.crane_total_ticket);

		icon_connection = (ImageView) getViewById(R.id.icon_connection);

		news_title = (TextView) getViewById(R.id.news_title);
		news_scroll = (HorizontalScrollView) getViewById(R.id.news_scroll);

		cover_movie_area = (ImageView) getViewById(R.id.cover_movie_area);
		cover_movie_area.setOnClickListener(this);

		btn_camera_direction = (ImageView) getViewById(R.id.btn_camera_direction);
		btn_camera_direction.setOnClickListener(this);
		is_cameraEnable = true;

		btn_camera_bird = (ImageView) getViewById(R.id.btn_camera_bird);
		btn_camera_bird.setOnClickListener(this);

		btn_assist = (ImageView) getViewById(R.id.btn_assist);
		btn_assist.setOnClickListener(this);
		space_assist_count = (ImageView) getViewById(R.id.btn_assist_count);
		text_assist_count = (TextView) getViewById(R.id.text_assist_count);

		space_prepare_next_game = (ConstraintLayout) getViewById(R.id.space_prepare_next_game);

		cover_movie_prizeout = (ImageView) getViewById(R.id.cover_movie_prizeout);
		cover_movie_maintenance = (ImageView) getViewById(R.id.cover_movie_maintenance);

		crane_play_time = (TextView) getViewById(R.id.crane_play_time);
		layout_play_ui = getViewById(R.id.layout_play_ui);
		layout_play_now = getViewById(R.id.layout_play_now);
		layout_preparation = getViewById(R.id.layout_preparation);

		crane_count_layout = (ViewGroup) getViewById(R.id.crane_count_layout);
		crane_count_layout.setOnClickListener(this);

		iv_start = (ImageView) getViewById(R.id.iv_start);
		prize_out_img = (ImageView) getViewById(R.id.prize_out_img);

		btn_start = (ImageView) getViewById(R.id.btn_start);
		btn_start.setOnClickListener(this);     // 결제 버튼
		text_view_playprice = (TextView) getViewById(R.id.text_view_playprice);
		text_view_playticket = (TextView) getViewById(R.id.text_view_playticket);
		findViewById(R.id.btn_gopurcharepage).setOnClickListener(this);

		btn_cp_chage = (ImageView) getViewById(R.id.btn_cp_chage);  // 결제 시 cp와 ticket 버튼
		btn_cp_chage.setOnClickListener(this);

		crane_reserve_total_no = (TextView) getViewById(R.id.crane_reserve_total_no);
		btn_reservation = (ImageView) getViewById(R.id.btn_reservation);
		btn_reservation.setOnClickListener(this);

		crane_viewer_continue_layout = getViewById(R.id.crane_viewer_continue_layout);
		btn_continue = (ImageView) getViewById(R.id.btn_continue);
		btn_continue.setOnClickListener(this);
		crane_continue_timelimit = (TextView) getViewById(R.id.crane_continue_timelimit);
		layout_reserve = getViewById(R.id.layout_reserve);
		space_reserve = (ImageView) getViewById(R.id.space_reserve);
		text_reserve_value = (TextView) getViewById(R.id.text_reserve_value);
		crane_btn_move_x = (ImageView) getViewById(R.id.crane_btn_move_x);
		crane_btn_move_y = (ImageView) getViewById(R.id.crane_btn_move_y);
		crane_btn_move_z = (ImageView) getViewById(R.id.crane_btn_move_z);
		btn_joystick = (ImageView) getViewById(R.id.btn_joystick);
		crane_btn_move_up = (ImageView) getViewById(R.id.crane_btn_move_up);
		crane_btn_move_down = (ImageView) getViewById(R.id.crane_btn_move_down);
		crane_btn_move_left = (ImageView) getViewById(R.id.crane_btn_move_left);
		crane_btn_move_right = (ImageView) getViewById(R.id.crane_btn_move_right);
		mSurfaceView = (SurfaceView) getViewById(R.id.surface_main);
		btn_continuing = (ImageView) getViewById(R.id.btn_continuing);
		btn_starting = (ImageView) getViewById(R.id.btn_starting);
		loadingIndicator = (ProgressBar) getViewById(R.id.loading_indicator);

		// Some views exist only in certain layouts. space_start is looked up only on a landscape
		// tablet or a portrait phone, and space_starting only on a portrait phone. In every other
		// case these fields stay null.
		if(globals.methods.isTablet(this) == true)
		{
			if(isLandscapeOrientation() == true)
			{
				space_start = (ImageView) getViewById(R.id.space_start);
			}
		}else
		{
			if(isLandscapeOrientation() == false)
			{
				space_starting = (ImageView) getViewById(R.id.space_starting);
				space_start = (ImageView) getViewById(R.id.space_start);
			}
		}
		// h_start_image is looked up only in landscape. In portrait it stays null.
		if(isLandscapeOrientation() == true)
		{
			h_start_image = (ImageView) getViewById(R.id.h_start_image);
		}

		/// 세팅 버튼들
		btn_vib_off = (ImageView) getViewById(R.id.btn_vib_off);
		btn_vib_on = (ImageView) getViewById(R.id.btn_vib_on);
		btn_vib_one = (ImageView) getViewById(R.id.btn_vib_one);
		btn_sound_on = (ImageView) getViewById(R.id.btn_sound_on);
		btn_sound_off = (ImageView) getViewById(R.id.btn_sound_off);
		btn_vib_off.setOnClickListener(this);
		btn_vib_on.setOnClickListener(this);
		btn_vib_one.setOnClickListener(this);
		btn_sound_off.setOnClickListener(this);
		btn_sound_on.setOnClickListener(this);

		btn_horizontal = (ImageView) getViewById(R.id.btn_horizontal);
		btn_horizontal.setOnClickListener(this);    // 가로 세로 변환
		btn_vertical = (ImageView) getViewById(R.id.btn_vertical);
		btn_vertical.setOnClickListener(this);

		view_setting_pop = getViewById(R.id.view_setting_pop);
		btn_close_setting = (ImageView) getViewById(R.id.btn_close_setting);
		btn_close_setting.setOnClickListener(this);
		btn_setting = (ImageView) getViewById(R.id.btn_setting);
		btn_setting.setOnClickListener(this);
		getViewById(R.id.space_close_setting).setOnClickListener(this);

		// Returns false so the touch still reaches the views underneath. Any touch on the screen
		// only closes the settings popup on the way.
		getViewById(R.id.game_main_layout).setOnTouchListener((view, motionEvent) -> {
			view_setting_pop.setVisibility(View.GONE);          // 뷰를 터치할 경우 설정 창이 꺼지도록 한다.
			return false;
		});

		// Both calls must come after the vibration and sound buttons are assigned above. setVolume
		// returns early while those buttons are null.
		updateBtnViveResource();
		setVolume();
		//////////////////////////////////////////////////////////////////////////////////////////////////
		btn_useSP = (ImageView) getViewById(R.id.btn_useSP);
		btn_useSP.setOnClickListener(this);

		btn_useTicket = (ImageView) getViewById(R.id.btn_useTicket);
		btn_useTicket.setOnClickListener(this);

		btn_useSP_disabled = (ImageView) getViewById(R.id.btn_useSP_disabled);

		btn_ticket_info = getViewById(R.id.btn_ticket_info);
		btn_ticket_info.setOnClickListener(this);
		space_ticket_info = getViewById(R.id.space_ticket_info);
		space_ticket_info.setVisibility(View.GONE);
		//////////////////////////////////////////////////////////////////////////////////////////////////
		btn_question = (ImageView) getViewById(R.id.btn_question);
		btn_question.setOnClickListener(this);

		btn_question_disable = (ImageView) getViewById(R.id.btn_question_disable);
		btn_question_disable.setEnabled(false);

		accumulated_play_count_view = getViewById(R.id.accumulated_play_count_view);
		accumulated_play_count_value = (TextView) getViewById(R.id.accumulated_play_count_value);
		text_view_playprice_camp = (TextView) getViewById(R.id.text_view_playprice_camp);
		crane_total_point_camp = (TextView) getViewById(R.id.crane_total_point_camp);
		//////////////////////////////////////////////////////////////////////////////////////////////////
		screenWidth = globals.methods.getScreenWidth(this);
		screenHeight = globals.methods.getScreenHeight(this);

		// curPlayMode is static, so its value carries over between instances of this screen. Any
		// value of 0 or more hides the preparation layout.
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
		// The news strip swallows every touch, so the user cannot scroll it. Only newsHandler
		// moves it.
		news_scroll.setOnTouchListener((view, event) -> {
			return true;
		});

		if(globals.contents.newsList.size() > 0)
		{
			// Pending news messages are cleared before a new one is posted, so repeated calls keep
			// only one message loop. With an empty list, nothing is posted.
			newsHandler.removeCallbacksAndMessages(null);
			newsHandler.sendEmptyMessageDelayed(0, 0);
		}
	}

	private void setPaymentType(PaymentType type)
	{
		PaymentType typeTmp = type;
		boolean disableTicket = false;

		// Ticket payment is allowed only when price_ticket is above 0 and the user has enough
		// tickets. A missing issueAuthData counts as price 0. In every other case the requested
		// type is overridden with point. paymentType stores the type actually applied, not the
		// argument.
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
	 * enough tickets (other types), staff call not in use, then imSetterable. Any failed check
	 * shows the disabled image instead. Exactly one of the two images is visible afterwards.
	 */
	private void setQuestionEnable(Boolean imSetterable)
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
		if (imSetterable)
		{
			btn_question_disable.setVisibility(View.GONE);
			btn_question.setVisibility(View.VISIBLE);
		} else {
			btn_question_disable.setVisibility(View.VISIBLE);
			btn_question.setVisibility(View.GONE);
		}
	}

	private void setReserveLayoutType(int currentIs)
	{
		btn_reservation.setVisibility(View.VISIBLE);
		// RESERVE_TYPE must be stored before setWaitPeopleText runs, because that method reads it
		// to choose the text format.
		RESERVE_TYPE = currentIs;

		switch (currentIs)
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
		btn_reservation.setOnClickListener(this);
		setWaitPeopleText();
	}

	private void setTimer()
	{
		// The helper and its listener are created only once. Later calls leave the existing
		// instance as it is.
		if(countDownTimerHelper == null)
		{
			countDownTimerHelper = new CountDownTimerHelperForGame();
			countDownTimerHelper.setTimerListener(new CountDownTimerHelperForGame.TimerListener()
			{
				@Override public void onTimerFinished()
				{
					crane_play_time.setText("00:00");
					// Queued button messages are dropped first, so no control message runs after
					// time is up.
					if(btnHandler != null)
						btnHandler.removeCallbacksAndMessages(null);

					is_endControl = true;
					is_timeout = true;
					soundHelper.stopSE_All();        //조작돼지끝, 줄올라가는소리 종료
					procAllDisableButton();
					// The stop command depends on the play type. "NOC" and "JOYSTICK" send
					// nothing, "GONE" and "CLENA" send stopZ, and every other value sends stopY.
					// NOW_PLAY_TYPE must not be null here, because a switch on a null String
					// throws.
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
	 * When visible is true, the "_pt" views listed first are hidden and the ticket views listed
	 * second are shown. When visible is false, this is reversed.
	 */
	private void setVisibleCampingUI(boolean visible)    // 캠프 상태 UI

	{
		Integer[] visibleUI_03 = new Integer[]{
				R.id.crane_left_layout_02_pt,
				R.id.game_layout_await_00_pt,
		};

		Integer[] invisibleUI_03 = new Integer[]{
				R.id.crane_left_layout_02_ticket,
				R.id.game_layout_await_00,
		};

		for(Integer id : visibleUI_03)
		{
			if(id == null)
				continue;

			// An id missing from the current layout gives null and is skipped. This lets one list
			// serve every layout variant.
			View targetView = findViewById(id);
			if(targetView == null)
				continue;

			targetView.setVisibility(visible ? View.GONE : View.VISIBLE);
		}

		for(Integer id : invisibleUI_03)
		{
			if(id == null)
				continue;

			View targetView = findViewById(id);
			if(targetView == null)
				continue;

			targetView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

	}

	private void setVisibleReserveLayout(boolean visible)
	{
		// When hidden, the reserve layout is GONE in landscape but only INVISIBLE in portrait,
		// where its space stays reserved.
		layout_reserve.setVisibility(visible == true ? View.VISIBLE : (isLandscapeOrientation() == true ? View.GONE : View.INVISIBLE));
	}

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

	//RESERVE_TYPE
	//	{0:예약신청][1:예약마감][2:예약취소]

	private int RESERVE_TYPE;
	private void setWaitPeopleText()
	{
		if(MQTTService.instance == null)
			return;

		int index = MQTTService.instance.getWaitNum();
		int size = MQTTService.instance.getWaitingPeople();

		// Negative counts are shown as 0.
		if(index < 0)
			index = 0;
		if(size < 0)
			size = 0;

		String reserveLog = "isReserved :: " + MQTTService.instance.isReservedCurrentDai() + ", RESERVE_TYPE=" + RESERVE_TYPE;
		// A RESERVE_TYPE of 2 shows the user's place over the total, for example index 3 and size
		// 7 give "3/7". Any other type shows only the total, "7".
		if(RESERVE_TYPE != 2)
		{
			text_reserve_value.setText(size + "");
		}else
		{
			text_reserve_value.setText(index + "/" + size);
		}
		// 예약 대기 인원
		String waitLog = "setWaitPeopleText: " + MQTTService.instance.getWaitingPeople();
		// This total is read again without the clamp above, so a negative count appears here as
		// is.
		crane_reserve_total_no.setText(MQTTService.instance.getWaitingPeople() + "");
	}

	private boolean is_timeout;

	//////////////////////////////////////////////////////////////////////////////////////////////////
	//< Animation
	private void setupAnimation()
	{
		// A non-empty server animation is cached and then loaded. If loading throws, the bundled
		// "ani_play_start.png" is used. A null or empty value goes straight to the bundled file.
		String aniPlayStart = MQTTService.instance.serviceList.getAniPlayStart();
		if (aniPlayStart != null && !aniPlayStart.isEmpty())
		{
			// 캐시한 뒤 표시한다.
			String path = APNGCacheManager.getInstance(this).cacheAPNGImage(MQTTService.instance.serviceList.getAniPlayStart());
			try
			{
				b_2 loader = new b_2(path);
				iv_start.setImageDrawable(new Z1.a_2(loader));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				iv_start.setImageDrawable(new Z1.a_2(new f2.a_2(this, "ani_play_start.png")));
			}
		}
		else
		{
			// default 로 그린다.
			iv_start.setImageDrawable(new Z1.a_2(new f2.a_2(this, "ani_play_start.png")));
		}

		// Same rule as the start animation, with "ani_prize_out.png" as the bundled fallback.
		String aniPrizeOut = MQTTService.instance.serviceList.getAniPrizeOut();
		if (aniPrizeOut != null && !aniPrizeOut.isEmpty())
		{
			// 캐시한 뒤 표시한다.
			String path = APNGCacheManager.getInstance(this).cacheAPNGImage(MQTTService.instance.serviceList.getAniPrizeOut());
			try
			{
				b_2 loader = new b_2(path);
				prize_out_img.setImageDrawable(new Z1.a_2(loader));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				prize_out_img.setImageDrawable(new Z1.a_2(new f2.a_2(this, "ani_prize_out.png")));
			}
		}
		else
		{
			// default 로 그린다.
			prize_out_img.setImageDrawable(new Z1.a_2(new f2.a_2(this, "ani_prize_out.png")));
		}
	}

	private void setupPrizeInfoWebview()
	{
		WebView webView = (WebView) findViewById(R.id.webview_prizeinfo);
		// Layouts without the prize info view skip this setup.
		if (webView == null) return;

		// Disable touch
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Consume clicks
		ConstraintLayout part1 = (ConstraintLayout) findViewById(R.id.part1);
		// The empty listener makes part1 clickable. Clicks then stop at it instead of reaching the
		// views behind.
		part1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		// Customize User-Agent
		WebSettings webSettings = webView.getSettings();
		// The app's own agent string is appended to the default one, not put in its place.
		String customUserAgent = webSettings.getUserAgentString() + " " + getWebViewUserAgent();
		webSettings.setUserAgentString(customUserAgent);

		// Load URL
		String url = String.format(
				"%s%s%s?sc=%s&pi=%s",
				Constants.WEBVIEW_HOST, LangUtil.getLangPath(), URLs.OVERLAY_GIFT_INFO.getValue(),
				MQTTService.instance.serviceList.service_code,
				MQTTService.instance.serviceList.product_idx);
		webView.loadUrl(url);
	}
	//>

	//////////////////////////////////////////////////////////////////////////////////////////////////
	//< 버튼 다이얼로그들.
	private void showAskView()
	{
		String deviceCode = SocketNetworkService.property.getDaiNumber();
		String item_name = MQTTService.instance.serviceList.service_title;

		// The device number and the service title are appended as extra query parameters of the
		// ask page.
		String ask_url = Activity_Web.createAskWebViewURL(this, URLs.URL_ASK, "&dai=" + deviceCode + "&title=" + item_name);

		DialogNoticeWebpage dialog = new DialogNoticeWebpage(this, ask_url);
		// The dialog is placed from half the screen width and height, with a 100 dp size. The same
		// values are used for the charge dialog.
		dialog.popHelper.setViewLeft(screenWidth / 2);
		dialog.popHelper.setViewTop(screenHeight / 2);
		dialog.popHelper.setViewWidth(globals.methods.convertDPtoPX(100));
		dialog.popHelper.setViewHeight(globals.methods.convertDPtoPX(100));
		dialog.show();
	}

	private DialogNoticeWebpage dialog_game_charge;
	private boolean isOpenChargeDialog;
	private void showChargeItems()
	{
		String userLang = LangUtil.getUserSettingLang().toString();
		String url = Constants.WEBVIEW_HOST + LangUtil.getLangPath() + URLs.URL_PURCHASE.getValue();
		{
			// Each call builds a new dialog and replaces the previous reference.
			dialog_game_charge = new DialogNoticeWebpage(this, url);
			dialog_game_charge.popHelper.setViewLeft(screenWidth / 2);
			dialog_game_charge.popHelper.setViewTop(screenHeight / 2);
			dialog_game_charge.popHelper.setViewWidth(globals.methods.convertDPtoPX(100));
			dialog_game_charge.popHelper.setViewHeight(globals.methods.convertDPtoPX(100));
			isOpenChargeDialog = true;
			// After the purchase page closes, the charge display is refreshed and closeBot is sent
			// to the socket server.
			dialog_game_charge.setOnDismissListener((di) -> {
				initChrages();

				//다이얼로그가 꺼질 때 클로즈 봇 업데이트.
				SocketNetworkService.instance.getSocketHelper().closeBot();
			});

			dialog_game_charge.show();
		}
	}

}

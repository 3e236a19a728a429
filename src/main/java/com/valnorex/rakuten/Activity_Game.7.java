package com.valnorex.rakuten;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorex.rakuten.JsonParse.IssueAuthMessage;
import com.valnorex.rakuten.JsonParse.PlayTicketInfo;
import com.valnorex.rakuten.Service.MQTTService;
import com.valnorex.rakuten.Service.SocketNetworkService;
import com.valnorex.rakuten.component.CustomScrollView;
import com.valnorex.rakuten.component.GameAlert;
import com.valnorex.rakuten.global.ApiRequester;
import com.valnorex.rakuten.global.GameAlertType;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.PaymentType;
import com.valnorex.rakuten.utils.LangUtil;
import com.valnorex.rakuten.utils.UtilLog;
import java.util.Date;

public class Activity_Game extends Activity_Base implements View.OnClickListener, View.OnTouchListener {

	public static int curPlayMode = 0;
	private static String sAuth;
	private ImageView btn_joystick;
	private ImageView crane_btn_move_x;
	private ImageView crane_btn_move_y;
	private ImageView crane_btn_move_right;
	private ImageView crane_btn_move_left;
	private ImageView crane_btn_move_up;
	private ImageView crane_btn_move_down;
	private ImageView space_assist_count;
	private ImageView icon_connection;
	private ImageView crane_btn_move_z;
	private SurfaceView mSurfaceView;
	private int DrawableBtnCtrlZOnNor;
	private int DrawableBtnCtrlLeftDisable;
	private int DrawableBtnCtrlRightDisable;
	private int DrawableBtnCtrlUpDisable;
	private int DrawableBtnCtrlDownDisable;
	private int DrawableBtnCtrlZDisable;
	private ImageView btn_assist;
	private TextView text_view_playticket;
	private TextView text_assist_count;
	private TextView text_view_playprice;
	private TextView text_view_playprice_camp;
	private PaymentType paymentType;
	private TextView crane_watch_count;
	private String NOW_PLAY_TYPE;
	private TextView crane_game_value;
	private int NOW_MACHINE_ID;
	private boolean IS_LEFT;
	private String JOYSTICK_DIRECTION;
	private boolean IS_NO_STOCK;
	private boolean isPayable;
	private boolean is_assist_active;
	private int lastPoPlayCount;
	private int camera_direction;
	private boolean is_firstZ;
	private boolean is_btnZ_Enabled = false;
	private int control_level;
	private boolean is_timeout;
	private Date m_timeoutLast;
	private int m_timeoutCount;
	private Runnable currentHandlePostRunnable;
	private boolean scrollEnabled;
	@SuppressLint("HandlerLeak")
	public Handler btnHandler;
	private String alert_msg;
	private int NOW_ALERT_TYPE;

	private boolean waitingClick = false;
	private boolean isOpenChargeDialog = false;
	private View accumulated_play_count_view;
	private TextView accumulated_play_count_value;

	@SuppressLint("ClickableViewAccessibility")
	private void initCtrlZButton() {

		new StringBuilder().append("initCtrlZButton is_firstZ=").append(is_firstZ);
		// Layout and listeners are left untouched once timed out or when control_level is above 3.
		if(is_timeout || control_level > 3) {
			return;
		}

		updateConfigureResourceID();
		// A Java switch on a null String throws, so notifyChangeValues must have set NOW_PLAY_TYPE
		// before this runs.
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
				// runOnUiThread runs this at once when already on the UI thread. That clears every
				// touch listener, so the listener set on x below is applied after it and survives.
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

		// Every branch ends with Z showing its normal image and tag 1, but without a touch
		// listener; is_btnZ_Enabled stays false until something enables it.
		crane_btn_move_z.setTag(1);
		crane_btn_move_z.setImageResource(DrawableBtnCtrlZOnNor);
	}

	/**
	 * Requires MQTTService issueAuthData to be set; the price is compared against the ticket count
	 * cached in prefs.
	 */
	private boolean isEnoughTicket() {
		int curTicketCount = globals.prefs.getUserTicketCount();
		int playTicketCount = MQTTService.instance.issueAuthData.price_ticket;
		return playTicketCount <= curTicketCount;
	}

	private static void requestCameraChange(int direction) {

		MQTTService.instance.changeCamera(direction);
	}

	private void closeActivityLater(final boolean requestCloseMQTT) {

		closeActivity(requestCloseMQTT);
	}

	private void onPostInitTimeLimit() {

		dismissViewProgress();
		currentHandlePostRunnable = null;
		didShowAlert(2);
	}

	private void onAlertDismissed(DialogInterface dialogInterface) {

		// 0 marks that no alert type is currently shown.
		NOW_ALERT_TYPE = 0;
	}

	// Swallows the back key while the alert is shown
	private static boolean onAlertKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {

		new StringBuilder().append("DialogAlert onKey keyCode=").append(keyCode).append(", keyEvent=").append(keyEvent.toString());
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	private void onStartAddClickListener() {

		View vStartAdd = findViewById(R.id.btn_start_add);
		vStartAdd.setOnClickListener(this);
	}

	private void procAllDisableButtonRun() {

		// Drops queued handler work first so a pending button action cannot run after the controls
		// are disabled.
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
		// The single x button shows the left or right arrow depending on the machine's move
		// direction.
		if (IS_LEFT) {
			crane_btn_move_x.setImageResource(DrawableBtnCtrlLeftDisable);
		} else {
			crane_btn_move_x.setImageResource(DrawableBtnCtrlRightDisable);
		}
		crane_btn_move_y.setImageResource(DrawableBtnCtrlUpDisable);
		crane_btn_move_z.setImageResource(DrawableBtnCtrlZDisable);
	}

	private void enablePayable() {

		isPayable = true;
	}

	/**
	 * Shaped like View.OnTouchListener.onTouch; returning true consumes the touch while the game
	 * alert is shown.
	 */
	private static boolean isAlertShowing(View view, MotionEvent motionEvent) {

		GameAlert alert = GameAlert.getInstance();
		return alert.getIsShow();
	}

	private void onChargeDialogDismissed(DialogInterface dialogInterface) {

		notifyChangeValues();
		refreshUserCP();
		// Cleared last, after values and points have been refreshed.
		isOpenChargeDialog = false;
	}

	private void hideSystemUi() {
		// With sticky immersive mode, a swipe brings the navigation bar back only briefly.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	private void startPlayOnAnimEnd() {

		startPlay();
	}

	private void startPlayOnCountDownTick() {

		startPlay();
	}

	private void startPlayOnCountDownEnd() {

		startPlay();
	}

	private void showPrizeAlert(final String message, final String message_en) {


		// The regex matches a literal backslash followed by n and turns it into a real line break.
		alert_msg = message.replaceAll("\\\\n", "\n");
		// Out-of-stock uses the second message as given, without newline conversion.
		if (IS_NO_STOCK) {
			alert_msg = message_en;
			didShowAlert(7);
		} else {
			didShowAlert(11);
		}
	}

	private void delayPrizeAlert(final String message) {
		// The same text serves as both messages.
		delay(1000, () -> showPrizeAlert(message, message));
	}

	private void clearWaitingClick() {

		waitingClick = false;
	}

	private String makeTicketInfoText() {
		String infoText = "";
		for (PlayTicketInfo item : globals.prefs.getFirst3Ticket()) {
			// English swaps the format arguments so number and date fill the slots in the order
			// that language's string expects. An empty ticket list yields "".
			if (LangUtil.getUserSettingLang() == LangUtil.SUPPORT_LANG.en) {
				infoText += (String.format(MLString.localized("#ticket_info_list"), item.num, item.date) + "\n");
			} else {
				infoText += (String.format(MLString.localized("#ticket_info_list"), item.date, item.num) + "\n");
			}
		}

		return infoText;
	}

	private String makeTicketOtherInfoText() {
		int remainCount = globals.prefs.getTicketlater3Count();
		// Zero remaining yields "" so nothing extra is shown.
		if (remainCount == 0) {
			return "";
		}
		return String.format(MLString.localized("#ticket_info_other"), remainCount);
	}

	private void moveJoyStick() {
		// Pattern 1 and patterns above 1 map to different vibrations; 0 or below plays none.
		if (globals.prefs.getVibePettern() == 1) {
			soundHelper.playJoyStickVibe(2);
		} else if (globals.prefs.getVibePettern() > 1) {
			soundHelper.playJoyStickVibe(1);
		}
		soundHelper.playSE_JoyStick(MQTTService.instance.serviceList.getSEMoveJoystick());

		new StringBuilder().append("JOYSTICK ").append(JOYSTICK_DIRECTION).append(" MOVE");
		SocketNetworkService.instance.getSocketHelper().moveJoyStick(JOYSTICK_DIRECTION);
	}

	private void notifyChangeValues() {

		int dai_no = 0;
		try {
			final IssueAuthMessage.IssueAuthData authData = MQTTService.instance.issueAuthData;
			// With no auth data yet, nothing on screen is refreshed, including the counts and
			// prices below.
			if (authData == null) {
				return;
			}
			// dai_no is expected as "dai_<number>", e.g. "dai_12" gives 12. A non-numeric
			// remainder throws here, before the machine id, play type or IS_LEFT are updated, so
			// they keep their previous values.
			final String szDaiNo = authData.dai_no.replace("dai_", "");
			dai_no = Integer.parseInt(szDaiNo);
			NOW_MACHINE_ID = MQTTService.instance.issueAuthData.machine_id;
			// Picks the control layout that initCtrlZButton switches on. Machine ids not listed,
			// including 8's "POCHITORE", fall into that method's default branch.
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
					crane_btn_move_z.setImageResource(DrawableBtnCtrlZOnNor);
					NOW_PLAY_TYPE = "GONE";
					break;
				case 8:
					NOW_PLAY_TYPE = "POCHITORE";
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
			new StringBuilder().append("dai_no :: ").append(dai_no);

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// %03d zero-pads the number to three digits and %S upper-cases dai_display, so dai_no 7
		// with "a" gives "007A". If parsing failed, dai_no stays 0 and shows as "000".
		String dai_str = String.format("%03d%S", dai_no, MQTTService.instance.serviceList.dai_display);

		crane_game_value.setText(dai_str);
		crane_watch_count.setText("" + MQTTService.instance.getWatchPeople());

		new StringBuilder().append("machine_id :: ").append(MQTTService.instance.serviceList.machine_id);
		new StringBuilder().append("waitpeoples::").append(MQTTService.instance.getWaitingPeople());
		new StringBuilder().append("viewingPeoples::").append(MQTTService.instance.getWatchPeople());
		new StringBuilder().append("waitNumber").append(MQTTService.instance.getWaitNum());

		setWaitPeopleText();

		if(curPlayMode == 10 && !MQTTService.instance.isReservedCurrentDai()) {
			showReserveButton();
		}

		text_view_playprice.setText("" + MQTTService.instance.serviceList.service_price);
		text_view_playprice_camp.setText("" + MQTTService.instance.serviceList.service_price);
		// A ticket price of 0 is shown as "--" instead of a number.
		if (MQTTService.instance.serviceList.price_ticket == 0) {
			text_view_playticket.setText("--");
		} else {
			text_view_playticket.setText("" + MQTTService.instance.serviceList.price_ticket);
		}

		setUserCPtoView();

		if(accumulated_play_count_view != null && accumulated_play_count_value != null) {
			if(MQTTService.instance.getAutoPOType() == 1) {
				accumulated_play_count_value.setText(MQTTService.instance.getAccumulatedPlayCount() + "/" + MQTTService.instance.getAutoPOCount());
				accumulated_play_count_view.setVisibility(View.VISIBLE);
			} else if(MQTTService.instance.getAutoPOType() == 2) {
				// When this machine is reserved and the wait number is -1, progress is shown as
				// "count/total"; otherwise only the total.
				if(MQTTService.instance.isReservedCurrentDai() && MQTTService.instance.getWaitNum() == -1) {
					accumulated_play_count_value.setText(MQTTService.instance.getAccumulatedPlayCount() + "/" + MQTTService.instance.getAutoPOCount());
				} else {
					accumulated_play_count_value.setText(MQTTService.instance.getAutoPOCount() + "");
				}
				accumulated_play_count_view.setVisibility(View.VISIBLE);
			} else {
				accumulated_play_count_view.setVisibility(View.GONE);
			}
		}
		if(accumulated_play_count_view != null) {
			accumulated_play_count_view.setVisibility(View.GONE);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void procAllDisableButton() {

		runOnUiThread(() -> procAllDisableButtonRun());
	}

	/**
	 * Blocks further pay requests for 5 seconds (5*1000 ms); enablePayable lifts the block. The
	 * Handler binds to the calling thread's Looper, so this must run on a thread that has one.
	 */
	private void procConsumeRequestPay() {
		isPayable = false;
		new Handler().postDelayed(() -> enablePayable(), 5*1000);

		SocketNetworkService.instance.getSocketHelper().requestPay(sAuth, paymentType, MQTTService.instance.serviceList.service_product_id);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void procJoyStickButtonState(boolean bFlag) {
		new StringBuilder().append("procJoyStickButtonState ").append(bFlag);
		if (bFlag) {
			btn_joystick.setOnTouchListener(this);
			btn_joystick.setImageResource(R.drawable.btn_stick);
		} else {
			btn_joystick.setOnTouchListener(null);
			btn_joystick.setImageResource(R.drawable.btn_stick_dark);

		}
	}

	private void refreshUserCP() {
		ApiRequester.requestAPIUserPoint(globals, this);
	}

	private void setAssistStatus() {
		SocketNetworkService.SocketControlProperty property = SocketNetworkService.property;

		// With support off, the assist views keep whatever state they already had.
		if (property.request_support == 0) {
			return;
		}
		final int currentPlayCount = property.continue_playcount;
		final int supportCount = property.support_count;
		int assistRemainingCount = 0;
		try {
			// Modulo by a zero support_count throws ArithmeticException. It is caught, so the
			// remainder stays 0 and the remaining count becomes 0.
			assistRemainingCount = (currentPlayCount - lastPoPlayCount) % supportCount;
		} catch (Exception e) {
			UtilLog.error(e);
		}

		// Counts down to the next assist. With continue_playcount 7, lastPoPlayCount 2 and
		// support_count 3: (7-2)%3 = 2, so 1 remains.
		assistRemainingCount = supportCount - assistRemainingCount;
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
					// The assist alert pops up only on the play where the count equals
					// support_count exactly, not on later plays.
					if (supportCount == currentPlayCount) {
						GameAlert.getInstance().show(GameAlertType.ASSIST);
					}
				} else {
					btn_assist.setVisibility(View.GONE);
				}
			}

			// The countdown is shown only within the last three plays and never while the assist
			// alert is up.
			if (assistRemainingCount > 3 || GameAlert.getInstance().getIsAssist()) {
				space_assist_count.setVisibility(View.GONE);
				text_assist_count.setVisibility(View.GONE);
			}
		} else {
			btn_assist.setVisibility(View.GONE);
			space_assist_count.setVisibility(View.GONE);
			text_assist_count.setVisibility(View.GONE);
		}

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
	 * The field is updated even when the scroll view is absent.
	 */
	private void setEnableScroll(boolean enable) {
		this.scrollEnabled = enable;
		CustomScrollView cs = findViewById(R.id.sv_parent);
		if(cs == null) {
			return;
		}
		cs.setEnabled(scrollEnabled);
		if (!scrollEnabled) {
			cs.scrollTo(0, 0);
		}
		// The listener reads scrollEnabled on each scroll, so a later call with true stops the
		// snap-back. Each call replaces the previous listener.
		cs.setOnScrollChangeListener(new View.OnScrollChangeListener() {

			@Override
			public void onScrollChange(View view, int i, int i1, int i2, int i3) {
				if (!Activity_Game.this.scrollEnabled) {
					cs.scrollTo(0, 0);
				}
			}
		});
	}

	private void setInit() {

		// Logs only whether an auth key is present, never its value.
		UtilLog.info("authkey set : " + (sAuth != null && !sAuth.isEmpty()));

		// Receivers are registered before notifyChangeValues and the rest read service state.
		SocketNetworkService.setSocketReceiverInterface(createSocketReceiverInterface());
		SocketNetworkService.setSocketConnectInterface(createSocketConnectInterface());
		MQTTService.setMQTTPlayInterface(createMQTTPlayInterface());

		updateBtnOrientationResource();
		setNews();
		notifyChangeValues();
		procAllDisableButton();
		mSurfaceView.getHolder().addCallback(CreateSurfaceHolder());

		TextView serviceTitle = (TextView) getViewById(R.id.txt_service_title);
		if(serviceTitle != null) {
			serviceTitle.setText(MQTTService.instance.serviceList.service_title);
		}
		// Restarts timeout tracking from now with a zero count.
		m_timeoutLast = new Date();
		m_timeoutCount = 0;

		setMultiLangImage(icon_connection, "@icon_connection_goo");

		setupPrizeInfoWebview();

		setupAnimation();
	}
}

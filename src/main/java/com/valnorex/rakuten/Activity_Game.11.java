package com.valnorex.rakuten;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.valnorex.rakuten.Service.MQTTService;
import com.valnorex.rakuten.Service.SocketNetworkService;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.helper.CountDownTimerHelperForGame;

import java.io.File;
import java.io.FileOutputStream;

public class Activity_Game
		extends Activity_Base
		implements View.OnClickListener, View.OnTouchListener {

	@SuppressLint("HandlerLeak")
	public Handler btnHandler;

	@SuppressLint("HandlerLeak")
	private Handler instantUIHandler;

	private TextView crane_play_time;
	private ImageView btn_joystick;
	private ImageView crane_btn_move_x;
	private ImageView crane_btn_move_y;
	private ImageView crane_btn_move_z;
	private ImageView crane_btn_move_up;
	private ImageView crane_btn_move_down;
	private ImageView crane_btn_move_left;
	private ImageView crane_btn_move_right;
	private TextView crane_total_point;
	private TextView crane_total_point_camp;
	private View space_ticket_info;
	private TextView crane_total_ticket;

	private boolean waitingClick;

	private String NOW_PLAY_TYPE;
	private boolean is_endControl;
	private boolean is_firstZ;
	private boolean is_timeout;
	private boolean is_showSetting;
	private boolean IS_LEFT;

	private int NOW_MACHINE_ID;
	private int control_level;
	private int camera_direction;

	private boolean is_btnZ_Enabled;

	/*Joystick*/
	private String JOYSTICK_DIRECTION;

	private boolean IS_MOVING;

	private String JOYSTICK_MOVE_UP;
	private String JOYSTICK_MOVE_DOWN;

	private String JOYSTICK_MOVE_LEFT;
	private String JOYSTICK_MOVE_RIGHT;

	private String JOYSTICK_MOVE_LEFT_UP;
	private String JOYSTICK_MOVE_LEFT_DOWN;

	private String JOYSTICK_MOVE_RIGHT_UP;
	private String JOYSTICK_MOVE_RIGHT_DOWN;

	private CountDownTimerHelperForGame countDownTimerHelper;

	private int DrawableBtnCtrlUpOnNor;
	private int DrawableBtnCtrlUpOnAct;
	private int DrawableBtnCtrlUpDisable;
	private int DrawableBtnCtrlDownOnNor;
	private int DrawableBtnCtrlDownOnAct;
	private int DrawableBtnCtrlDownDisable;
	private int DrawableBtnCtrlLeftOnNor;
	private int DrawableBtnCtrlLeftOnAct;
	private int DrawableBtnCtrlLeftDisable;
	private int DrawableBtnCtrlRightOnNor;
	private int DrawableBtnCtrlRightOnAct;
	private int DrawableBtnCtrlRightDisable;
	private int DrawableBtnCtrlZOnNor;
	private int DrawableBtnCtrlZDisable;

	private Handler delayHandlerDownStopSE;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Every branch falls through to "return true", so this listener always consumes the event.
		// Touches while settings are shown, or after control has ended, are swallowed rather than
		// passed on.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// After a timeout or end of control, presses are ignored but still consumed.
				if (is_endControl || is_timeout) break;

				soundHelper.isButtonDown = true;

				if (view == crane_btn_move_y) {
					if (is_showSetting == true) return true;

					soundHelper.playVibe(globals.prefs.getVibePettern());
					soundHelper.playSE_Y(MQTTService.instance.serviceList.getSEMoveY());
					SocketNetworkService.instance.getSocketHelper().moveY();
					// Clears anything still queued on btnHandler once a move command is sent, so a
					// queued task cannot act on a button the player has already used.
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

					// control_level is set to 4 on a Z press, 3 on a Y release and 2 on an X
					// release.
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

					if (NOW_PLAY_TYPE == "JOYSTICK") {
						procJoyStickButtonState(false);
						if (globals.prefs.getVibePettern() > 0) {
							soundHelper.playVibe(1);
						}

						// For machine 9 the first Z press plays the down sound, then the down-stop
						// sound 2000 ms later through delayHandlerDownStopSE. Later presses play
						// the down-stop sound at once.
						if (NOW_MACHINE_ID == 9 || NOW_MACHINE_ID == 14) {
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

						SocketNetworkService.instance.getSocketHelper().moveJoyStick("CATCH");
						btnHandler.removeCallbacksAndMessages(null);
						is_firstZ = false;
					} else if (NOW_PLAY_TYPE == "NOC") {
						if (globals.prefs.getVibePettern() > 0) {
							soundHelper.playVibe(1);
						}
						if (is_firstZ == true) {
							soundHelper.playSE_GeminiDown(MQTTService.instance.serviceList.getSEMoveDown());
						}

						// After a catch in NOC mode the four direction buttons lose their
						// listeners and show disabled images, so no further directional input is
						// taken.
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

					// Direction buttons send a start only on the first press (IS_MOVING false). A
					// direction change while moving goes through checkChangeDirection.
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

					// Offsets are measured from the joystick centre. getWidth() is an int, so the
					// half is truncated, e.g. a width of 101 gives 50.
					float x = event.getX() - btn_joystick.getWidth() / 2;
					float y = event.getY() - btn_joystick.getHeight() / 2;
					// slope is |atan2| in degrees (0..180), so the upper and lower halves fold
					// together. The x/y sign tests below separate them. Screen y grows downward,
					// so (0,-50) gives slope 90 and x > y: UP. (-50,0) gives slope 180: LEFT.
					// (50,-50) gives slope 45 with y < 0: RIGHT_UP.
					double slope = Math.abs(Math.atan2(y, x) * 180.0 / Math.PI);

					// On machine 4 the first joystick movement enables the Z button. is_yWaiting
					// makes this happen only once.
					if (soundHelper.is_yWaiting == false && NOW_MACHINE_ID == 4) {
						soundHelper.is_yWaiting = true;
						control_level = 3;

						crane_btn_move_z.setOnTouchListener(Activity_Game.this);
						is_btnZ_Enabled = true;
						crane_btn_move_z.setImageResource(DrawableBtnCtrlZOnNor);
					}

					// Exact sector boundaries (22.5, 67.5, 112.5, 157.5) and the exact centre
					// (0,0) match no branch, so the previous direction is kept.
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
					} else if (slope < 157.5 && slope > 67.5 && x < 0 && y < 0 && y < x) {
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
			// A cancelled gesture is handled like a release, so movement is stopped even if the
			// finger never lifts over the view.
			case MotionEvent.ACTION_UP:
				if (is_endControl || is_timeout) break;

				soundHelper.isButtonDown = false;

				if (view == crane_btn_move_y) {
					if (is_showSetting == true) return true;

					soundHelper.stopVibe(globals.prefs.getVibePettern());
					// Removing the listener makes Y a one-shot button. It stays disabled until
					// something re-attaches the listener.
					crane_btn_move_y.setOnTouchListener(null);

					control_level = 3;
					crane_btn_move_y.setImageResource(DrawableBtnCtrlUpDisable);

					switch (NOW_PLAY_TYPE) {
						case "POCHITORE":
						case "DEFAULT":
							btnHandler.removeCallbacksAndMessages(null);
							is_endControl = true;
							break;
					}

					soundHelper.stopSE_All();
					SocketNetworkService.instance.getSocketHelper().stopY();
					if (camera_direction != 0 && NOW_PLAY_TYPE != "POCHITORE") {
                        changeCameraDirection(0, 500);
                    }

				} else if (view == crane_btn_move_x) {
					if (is_showSetting == true) return true;

					soundHelper.stopVibe(globals.prefs.getVibePettern());
					// X is also one-shot. Releasing it switches the camera to direction 1.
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
					if (NOW_PLAY_TYPE == "JOYSTICK" && NOW_MACHINE_ID != 4) {
						// Returning here keeps Z's touch listener attached, so Z can be pressed
						// again. Machine 9 shows the normal image afterwards and machine 14 shows
						// the disabled one.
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

					if (is_firstZ == true && NOW_PLAY_TYPE != "JOYSTICK" && NOW_PLAY_TYPE != "NOC") {
						soundHelper.stopSE_All();
					} else {
						soundHelper.stopSE_All();
					}

					// Machine 4 never gets a stopZ on release.
					if (NOW_MACHINE_ID != 4) {
						SocketNetworkService.instance.getSocketHelper().stopZ();
					}

					is_firstZ = false;

				} else if (view == btn_joystick) {
					if (is_showSetting == true) return true;
					stopJoyStick();
				} else if (view == crane_btn_move_up || view == crane_btn_move_down || view == crane_btn_move_left || view == crane_btn_move_right) {
					if (is_showSetting == true) return true;

					// The image is restored and STOP is sent only while IS_MOVING, so a repeated
					// release is a no-op. Diagonal directions have no button image to restore.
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

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumed hide the ticket info panel. Returning false leaves
		// them unhandled.
		space_ticket_info.setVisibility(View.GONE);
		return false;
	}

	@Override
	public void onBackPressed() {
		//do nothing
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Full screen is reapplied on every focus change, because dialogs or system bars can drop
		// it.
		super.onWindowFocusChanged(hasFocus);
		showFullScreen();
	}

	public void procTimeout() {
		// The timer is stopped first so it cannot overwrite "00:00". The flags set below make
		// onTouch ignore later down and up events.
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
		Bitmap bitmap = getViewCapture(view);
		FileOutputStream fos = null;
		try {
			// false truncates any existing file instead of appending.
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


	public void setUserCPtoView() {
		// Without the point view nothing is updated. The camp and ticket views are optional and
		// skipped when null.
		if (crane_total_point == null) return;

		String cpString = Integer.toString(globals.prefs.getUserCP());
		crane_total_point.setText(cpString);
		if (crane_total_point_camp != null) crane_total_point_camp.setText(cpString);

		int userTicket = globals.prefs.getUserTicketCount();
		if (crane_total_ticket != null) crane_total_ticket.setText(Integer.toString(userTicket));


		updateViewPaymentType();

	}

	public void updateTicketInfo() {
		// All four views must exist in the current layout; a missing one makes the setText calls
		// below fail.
		TextView title = (TextView) getViewById(R.id.txt_ticket_info_title_one);
		TextView info_top = (TextView) getViewById(R.id.txt_ticket_info_one);
		TextView info_bottom = (TextView) getViewById(R.id.txt_ticket_info_bottom);
		TextView txt_one_comment = (TextView) getViewById(R.id.txt_one_comment);

		info_top.setText(makeTicketInfoText());
		info_bottom.setText(makeTicketOtherInfoText());

		title.setText(MLString.localized("#ticket_info_title"));
		txt_one_comment.setText(MLString.localized("#ticket_info_comment"));
	}


	/**
	 * 一定時間後にクローズ処理を実行する
	 */
	private void CloseHandler(boolean is_start, long delay) {
		// If instantUIHandler is null the close action is silently skipped.
		if (instantUIHandler != null) instantUIHandler.postDelayed(createCloseHandleRunnable(is_start), delay);
	}


	public void showFullScreen() {
		new Handler().postDelayed(() -> _lambda$showFullScreen$3(), 500L);
	}

	private void changeLangLand() {
	}

	private void changeLangTab() {
	}

	private void changeLangPhone() {
	}

	private void changeLangPort() {
	}

	private void initVideoLayoutSize() {
	}

	private boolean waitButtonClick(int delay) {
		// Returns true while a wait is pending, meaning the click should be ignored. Only the
		// first call returns false. This method never clears waitingClick; only the posted
		// runnable can.
		if (waitingClick) return true;
		waitingClick = true;
		new Handler().postDelayed(() -> _lambda$waitButtonClick$2(), delay);

		return false;
	}

	private static boolean _lambda$setNews$11(View view, MotionEvent event) {
		return false;
	}

	private void startGeminiDownStopSE(){}
}

/*
 * Shows one shared in-layout alert panel and tracks the waiting, assist and staff-call state that
 * other code reads through the getters and setters. setParentView binds the child views and wires
 * the radio group, staff-call, OK and cancel buttons. The show overloads then fill the title,
 * description and button visibility for a GameAlertType, and hide makes the panel GONE. All view
 * work and most flag updates are posted to a main-looper handler, so calls run in the order they
 * were made. The OK button acts on currentType, and the staff-call button sends the reason last
 * picked in the radio group.
 */
package com.valnorex.rakuten.component;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.R;
import com.valnorex.rakuten.Service.MQTTService;
import com.valnorex.rakuten.Service.SocketNetworkService;
import com.valnorex.rakuten.global.GameAlertType;
import com.valnorex.rakuten.utils.UtilLog;

public class GameAlert {
	/**
	 * Created lazily by getInstance on first use; the private constructor prevents other
	 * instances.
	 */
	private static GameAlert instance;

	private View parentView;
	private TextView titleTextView;
	private RadioButton staffCalledRadioButton;
	private TextView descriptionTextView;
	private LinearLayout staffLayout;
	private RadioGroup staffRadioGroup;
	private Button staffCallButton;
	private Button btn_ok;
	private Button btn_cancel;
	private RereservationStaffCallCallBack staffCallCallBack;
	/**
	 * Type last applied by show's posted update. The OK listener branches on it and reShow replays
	 * it. Starts as RESERVE.
	 */
	private GameAlertType currentType = GameAlertType.RESERVE;
	
	// スタッフ呼び出し理由（0は未選択）
	private int staffCallState = 0;

	// 待機中かどうか
	private boolean isWaiting = false;

	// スタッフ呼び出し待機中かどうか
	private boolean isUseStaffCall = false;

	// アシスト呼び出し待機中かどうか
	private boolean isAssist = false;

	// 表示中かどうか
	private boolean isShow = false;
	
	/**
	 * Only stored and returned here; no logic in this class reads it.
	 */
	private boolean isStaffCallLock = false;

	public interface RereservationStaffCallCallBack {
		public void onComfirm();
	}

	/**
	 * Bound to the main looper, so the posted view changes run on the UI thread whichever thread
	 * calls show or hide.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private GameAlert() {}

	public static GameAlert getInstance() {
		if (instance == null) {
			instance = new GameAlert();
		}

		return instance;
	}

	public boolean getIsAssist() {
		return isAssist;
	}	

	public boolean getIsShow() {
		return isShow;
	}

	public boolean getIsStaffCallLock() {
		return isStaffCallLock;
	}	

	public boolean getIsUseStaffCall() {
		return isUseStaffCall;
	}

	public boolean getIsWaiting() {
		return isWaiting;
	}

	/**
	 * isWaiting is cleared only when a panel is bound, while isShow is always cleared once the
	 * post runs.
	 */
	public void hide() {
		handler.post(() -> {
            if (parentView != null) {
				isWaiting = false;
                parentView.setVisibility(View.GONE);
			}

			isShow = false;
		});
	}

    /**
     * Replays through show(type), so seatStatus becomes 0 and the message becomes empty. A
     * replayed ASSIST_COMPLETE or STAFFCALL_COMPLETE therefore shows an empty description.
     */
    public void reShow() {
    	if (isShow){
			show(currentType);
		}
	}
	
	public void setIsAssist(boolean isAssist) {
		this.isAssist = isAssist;
	}
	public void setIsStaffCallLock(boolean isStaffCallLock) {
		this.isStaffCallLock = isStaffCallLock;
	}	
	public void setIsUseStaffCall(boolean isUseStaffCall) {
		this.isUseStaffCall = isUseStaffCall;
	}
	/**
	 * Binding is posted, so a show call made before this post runs only stores currentType and
	 * returns early. parentView is dereferenced at once and must not be null. The panel starts
	 * hidden, and the waiting, staff-call and assist flags are reset.
	 */
	public void setParentView(View parentView) {
		handler.post(() -> {
			this.parentView = parentView;
			parentView.setVisibility(View.GONE);

			titleTextView = parentView.findViewById(R.id.alert_title);
			staffCalledRadioButton = parentView.findViewById(R.id.radio_staff_waiting);
			descriptionTextView = parentView.findViewById(R.id.alert_description);
			staffLayout = parentView.findViewById(R.id.staff_layout);
			staffRadioGroup = parentView.findViewById(R.id.radioGroup);
			staffRadioGroup.setOnCheckedChangeListener(radioGroupButtonChangeListener);
			staffCallButton = parentView.findViewById(R.id.staff_call_button);
			staffCallButton.setOnClickListener((View v) -> {
				// 0 means no reason has been chosen yet, so taps are ignored until a radio button
				// is checked.
				if (staffCallState == 0) return;
				SocketNetworkService.instance.getSocketHelper().requestStaffCall(staffCallState);
			});

			isWaiting = false;
			isUseStaffCall = false;
			isAssist = false;

			btn_ok = parentView.findViewById(R.id.alert_btn_ok);
			btn_ok.setOnClickListener((View v) -> {
				// RERESERVATION sends reservation(3) and hides. STAFFCALL does nothing because
				// show hides the OK button for that type. ASSIST requests assist and leaves the
				// panel as it is. Every other type just hides.
				switch (currentType) {
		            case RERESERVATION:
		                MQTTService.instance.reservation(3);
		                hide();
		                break;
		            // The callback runs before the alert hides. STAFFCALL is shown 100 ms later,
		            // after the hide already queued has run.
		            case RERESERVATION_STAFFCALL:
						if (staffCallCallBack != null) staffCallCallBack.onComfirm();

						hide();
		                // new Handler() takes the looper of the click thread, which is the main
		                // thread, so this runs after hide's post.
		                new Handler().postDelayed(() -> {
							getInstance().show(GameAlertType.STAFFCALL);
		                }, 100);
		                break;
		            case STAFFCALL:
		                break;
		            case ASSIST:
		                SocketNetworkService.instance.getSocketHelper().requestAssist();
		                break;
					default:
		                hide();
		                break;
		        }
			});

			btn_cancel = parentView.findViewById(R.id.alert_btn_no);
			// Cancel is shown for every type except ASSIST_WAITING and STAFFCALL_WAITING, so
			// waiting states can't be dismissed by the user.
			btn_cancel.setOnClickListener((View v) -> {
                isWaiting = false;
                hide();
            });
		});
	}

	/**
	 * Makes the panel visible with whatever content was last set; the title, text and currentType
	 * stay unchanged.
	 */
	public void show() {
		handler.post(() -> {
            if (parentView != null) {
                parentView.setVisibility(View.VISIBLE);
            }

			isShow = true;
		});		
	}

	/**
	 * Logs the caller, then applies the type with seatStatus 0 and an empty message.
	 */
	public void show(GameAlertType type) {
		UtilLog.printCaller("GameAlert show type: " + type);
		show(type, 0, "");
	}

	public void show(GameAlertType type, String message) {
		show(type, 0, message);
	}

	/**
	 * The callback stays stored for later shows. It is only called from the OK button while the
	 * type is RERESERVATION_STAFFCALL.
	 */
	public void show(GameAlertType type, RereservationStaffCallCallBack callBack) {
		this.staffCallCallBack = callBack;
		show(type);
	}

	/**
	 * isShow is set at once, before the posted update runs, so getIsShow and reShow see it right
	 * away, and again in that update, after any hide posted before it. currentType is still
	 * updated when the views are missing.
	 */
	public void show(GameAlertType type, int seatStatus, String message) {
		isShow = true;

		handler.post(() -> {
            isShow = true;
            currentType = type;

            // Views are missing until setParentView's post has run. In that case nothing is drawn,
            // but currentType has already been recorded for reShow.
            if (btn_ok == null || btn_cancel == null || staffCalledRadioButton == null || staffLayout == null || staffRadioGroup == null || staffCallButton == null) {
				return;
			}

            // Base layout is reset on each show so that buttons hidden by the previous type don't
            // carry over.
            btn_ok.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.VISIBLE);
            staffCalledRadioButton.setVisibility(View.GONE);
            staffLayout.setVisibility(View.GONE);

            switch (type) {
                case RERESERVATION:
                case RERESERVATION_STAFFCALL:
                    btn_ok.setBackgroundResource(R.drawable.alert_style5);
                    titleTextView.setText("他のブースを予約中です");
                    // Fills in the reserved booth label from MQTTService.
                    descriptionTextView.setText(String.format("%sで予約中です。 \n予約をキャンセルして、\nこのブースを 予約・プレイしますか？", MQTTService.instance.getReservedDaiNoFull()));

                    break;
                case ASSIST:
                    btn_ok.setBackgroundResource(R.drawable.alert_style1);
					titleTextView.setText("アシスト依頼可能回数に達しました。\nアシストを依頼しますか？");
					descriptionTextView.setText("※今アシスト依頼しない場合映像右下にある\n「アシスト依頼する」ボタンから依頼を行えます。");
                    isWaiting = false;
                    break;
                case YOURTURN:
                    btn_ok.setVisibility(View.GONE);
                    titleTextView.setText("あなたの順番になりました");
                    descriptionTextView.setText("お待たせしました！\n「遊ぶ！」をクリックしてゲームを始めましょう！\n（しばらくプレイがない場合、\n自動で次のユーザーへ順番が移ります）");
                    break;
                case RESERVE:
                    btn_ok.setVisibility(View.GONE);
                    titleTextView.setText("予約中");
					descriptionTextView.setText("予約しました。\n予約中、他のブースやページに行っても\n予約は取り消されません。\n自由に見て回れます。");
                    break;
                case STAFFCALL:
                    btn_ok.setVisibility(View.GONE);
                    staffLayout.setVisibility(View.VISIBLE);
                    titleTextView.setText("スタッフを呼ぶ");
                    descriptionTextView.setText("お困りのお問い合わせ内容を選び、\n「スタッフを呼ぶ」ボタンを押してください。");
                    RadioButton radio = parentView.findViewById(R.id.radioSetup);
                    // The setup reason can only be picked when seatStatus is 0. Every show path
                    // except the three-argument one passes 0.
                    radio.setEnabled(seatStatus == 0);

                    // 玉補充は machine_type が "2" の台のみ表示
                    Button btnRefill = parentView.findViewById(R.id.radioRefill);
                    SocketNetworkService.SocketControlProperty property = SocketNetworkService.property;
                    int refillVisibility = View.GONE;
                    // A missing property, service list or machine_type keeps the refill option
                    // hidden. Only the exact string "2" shows it.
                    if (property != null) {
                        ServiceList serviceList = property.serviceList;
						if (serviceList != null) {
							String machineType = serviceList.machine_type;
	                        if (machineType != null && machineType.equals("2")) {
	                            refillVisibility = View.VISIBLE;
	                        }
						}
                    }
                    btnRefill.setVisibility(refillVisibility);
                    isWaiting = false;
                    break;
                case ASSIST_WAITING:
					btn_ok.setVisibility(View.GONE);
					btn_cancel.setVisibility(View.GONE);
					titleTextView.setText("アシスト依頼");
                    descriptionTextView.setText("アシスト依頼を送信しました。\n担当スタッフがアシストを行います。\nこの画面のまま、しばらくお待ち下さい。");

                    // The waiting types set isWaiting true and the other assist and staff-call
                    // types clear it. Cancel and hide also clear it, so getIsWaiting reports
                    // whether a sent request is pending.
                    isAssist = true;
                    isWaiting = true;
                    break;
                case ASSIST_COMPLETE:
                    btn_ok.setVisibility(View.GONE);
					titleTextView.setText("アシスト依頼");
                    // Turns literal backslash-n pairs from the message into line breaks, for
                    // example "done\\nthanks" becomes two lines.
                    descriptionTextView.setText(message.replace("\\n", "\n"));
                    isWaiting = false;
                    break;
                case STAFFCALL_WAITING:
                    btn_ok.setVisibility(View.GONE);
                    btn_cancel.setVisibility(View.GONE);
                    staffCalledRadioButton.setVisibility(View.VISIBLE);
					titleTextView.setText("スタッフを呼ぶ");
					descriptionTextView.setText("スタッフを呼びました。\n担当スタッフが急いで向かっています！\nこの画面のまま、しばらくお待ち下さい。");

                    isWaiting = true;
                    isUseStaffCall = true;
                    break;
                case STAFFCALL_COMPLETE:
                    btn_ok.setVisibility(View.GONE);
                    staffCalledRadioButton.setVisibility(View.VISIBLE);
                    titleTextView.setText("スタッフを呼ぶ");
                    descriptionTextView.setText(message.replace("\\n", "\n"));
                    isWaiting = false;
                    break;
                default:
                    break;
            }

            if (parentView != null) {
                parentView.setVisibility(View.VISIBLE);
            }
        });
	}

	/**
	 * Maps each reason radio id to a staffCallState and copies the reason label onto
	 * staffCalledRadioButton, which the STAFFCALL_WAITING and STAFFCALL_COMPLETE views show. An
	 * unmatched id leaves the previous state and label.
	 */
	RadioGroup.OnCheckedChangeListener radioGroupButtonChangeListener = (RadioGroup group, int checkedId) -> {
        if (checkedId == R.id.radioSetup) {
            staffCallState = 2;
			staffCalledRadioButton.setText("獲得判定");
        } else if (checkedId == R.id.radioSettle) {
			staffCallState = 3;
			staffCalledRadioButton.setText("初期位置に戻してほしい");
        } else if (checkedId == R.id.radioRefill) {
			staffCallState = 4;
			staffCalledRadioButton.setText("玉補充");
        } else if (checkedId == R.id.radioComp) {
			staffCallState = 5;
			staffCalledRadioButton.setText("アーム不具合");
        } else if (checkedId == R.id.radioPicture) {
			staffCallState = 6;
			staffCalledRadioButton.setText("映像不具合");
        } else if (checkedId == R.id.radioPayback) {
			staffCallState = 7;
			staffCalledRadioButton.setText("その他の不具合");
        }
    };
}

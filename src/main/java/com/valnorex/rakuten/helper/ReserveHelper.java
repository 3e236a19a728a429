/*
 * Cancels the logged-in user's winning reservation on the server and reports the outcome through a
 * caller-supplied callback. One shared instance is created lazily. Every getInstance call replaces
 * its globals and context, so a request uses whatever the most recent caller passed.
 * cancelReservation posts the stored user id and key in the background. A result of 200 clears the
 * locally stored reserve service code and calls onReserveCancel. Any other result, a timeout or a
 * failure calls onReserveCancelFailed.
 */
package com.valnorex.rakuten.helper;

import android.content.Context;

import com.valnorex.rakuten.JsonParse.ResponseBase;
import com.valnorex.rakuten.global.Connects;
import com.valnorex.rakuten.global.GlobalData;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.utils.UtilLog;

import java.util.HashMap;

/**
 * 当選予約のヘルパークラス
 * 
 */
public class ReserveHelper {

	private Globals globals;
	private Context context;
	private static ReserveHelper instance;

	/**
	 * インスタンスを取得する
	 * 
	 * @param globals
	 * @param context
	 * @return
	 */
	public static ReserveHelper getInstance(Globals globals, Context context) {
		if (null == instance) {
			instance = new ReserveHelper();
		}
		// This runs on every call, not only on creation, so a later caller's context replaces an
		// earlier one.
		instance.setInit(globals, context);
		return instance;
	}

	/**
	 * 初期セット
	 * 
	 * @param globals
	 * @param context
	 */
	private void setInit(Globals globals, Context context) {
		this.globals = globals;
		this.context = context;
	}

	public interface ReserveCancelCallback {
		void onReserveCancel();

		void onReserveCancelFailed(String errorString);
	}

	/**
	 * 当選予約情報の削除を行う
	 */
	public void cancelReservation(final ReserveCancelCallback callback) {
		// Neither callback method is called in this case, so a caller waiting on the callback gets
		// no answer.
		if(! GlobalData.getInstance().isLogin()){//ログインしていない場合は当選予約など無効なので、ここで抜ける
			return;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		// The empty-string prefix turns the user id into a String for the parameter map.
		params.put("user_id", "" + globals.prefs.getUserId());
		params.put("user_key", globals.prefs.getUserKey());

		final URLs url = URLs.RESERVE_CANCEL;
		UtilLog.info("URLs : " + url.getValue());

		globals.connects.getDataBackground(context, url, params, false, false,
				false, new Connects.HttpCallback() {

					@Override
					public void onHttpTimeout(URLs url, String errorString) {
						UtilLog.info("Timeout");
						callback.onReserveCancelFailed(MLString.localized("#error"));
					}

					@Override
					public void onHttpFinished(URLs url, ResponseBase resBase,
											   String jsonStr) {
						UtilLog.info("Result : " + resBase.result);

						// The check reads the result code from the parsed response body, not only
						// the HTTP transfer outcome.
						if (200 == resBase.result) {
							// The stored reserve service code is cleared only after the server
							// confirms, so a failed cancel keeps the local reservation.
							globals.prefs.setReserveServiceCode("");

							callback.onReserveCancel();
						} else {
							// A server-side rejection passes on the server's own message, while
							// timeouts and transport failures use the generic localized error
							// text.
							callback.onReserveCancelFailed(resBase.message);
						}
					}

					@Override
					public void onHttpFailed(URLs url, String errorMessage,
											 String jsonStr, ResponseBase resBase) {
						UtilLog.info("Failed");
						callback.onReserveCancelFailed(MLString.localized("#error"));
					}
				});
	}
}

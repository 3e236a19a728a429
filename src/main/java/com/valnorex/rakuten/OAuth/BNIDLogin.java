/*
 * Runs a BNID OAuth sign-in over OkHttp. getAuthenticationCode opens Activity_NBID_Login for a
 * result, and login exchanges the returned code for tokens. On a 200 reply, login saves the tokens
 * and expiry in Prefs. It then either reports success from a saved MBID and nickname, or calls
 * getBNIDMemberDescribe and saves the mbid and nickname it returns. refleshToken posts a
 * refresh_token grant and passes the raw reply to its caller.
 */
package com.valnorex.rakuten.OAuth;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.Activity_NBID_Login;
import com.valnorex.rakuten.Activity_Web;
import com.valnorex.rakuten.JsonParse.BNIDApiMemberDescribe;
import com.valnorex.rakuten.JsonParse.BNIDOauthResponse;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.Methods;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.global.SNSLoginType;
import com.valnorex.rakuten.utils.RequestHttpThread;
import com.google.gson.Gson;

import java.io.IOException;

public class BNIDLogin {
	/**
	 * Request code passed to startActivityForResult, so a result handler can tell this login's
	 * result apart from other requests.
	 */
	public final static int REQUEST_LOGIN=7000;

	/**
	 * BNIDの認証画面を起動する
	 * リクエストコードはBNIDLogin.REQUEST_LOGINを使用する
	 */
	public static void getAuthenticationCode(final Activity_Base activity){
		Intent intent=new Intent(activity,Activity_NBID_Login.class);
		// The login screen's result comes back with REQUEST_LOGIN; login takes the authorization
		// code from such a result.
		activity.startActivityForResult(intent,REQUEST_LOGIN);
	}

	/**
	 * Posts the client IP and the stored access token. The reply reaches callback on an OkHttp
	 * background thread, so the callback must move UI work onto the main thread itself, as login
	 * does.
	 */
	public static void getBNIDMemberDescribe(final Activity activity,final Globals globals,final Callback callback){
		String benid_api_member_describe=Constants.BNID_URL_MEMBER_DESCRIBE;

		OkHttpClient client=RequestHttpThread.getHttpClient();
		Request.Builder request=new Request.Builder();

		request.url(benid_api_member_describe);

		String remoteIP=Methods.getIPAddress();

		FormBody.Builder builder=new FormBody.Builder();
		builder.add("remote_ip",remoteIP);//クライアントのipアドレス
		// A token must already be saved; login saves it just before it calls this method.
		builder.add("access_token",globals.prefs.getAccessToken());//BNIDのaccess token
		request.post(builder.build());
		Request httpRequest=request.build();
		Call call=client.newCall(httpRequest);
		// Returns at once; the request runs asynchronously.
		call.enqueue(callback);
	}

	/**
	 *  BNIDの認証コードでアクセストークン、リフレッシュトークンを取得し、
	 *  MBIDが未取得の場合はメンバー情報を取得する。
	 */
	public static void login(final Activity activity,final Globals globals, final String code, final Activity_Web.RequestCallback callback){
		// Posts an authorization_code grant, then on a 200 reply chains into the member lookup
		// unless an MBID was saved earlier.
		String callback_url = Constants.BNID_URL_OAUTH_CALLBACK;
		String benid_api_oauth_token = Constants.BNID_API_OAUTH_TOKEN;

		OkHttpClient client = RequestHttpThread.getHttpClient();
		Request.Builder request = new Request.Builder();

		request.url(benid_api_oauth_token);

		FormBody.Builder builder = new FormBody.Builder();
		builder.add("client_id", "YOUR_CLIENT_ID");
		builder.add("client_secret", "YOUR_CLIENT_SECRET");
		builder.add("code", code);
		builder.add("grant_type", "authorization_code");
		// OAuth 2.0 requires this to equal the redirect URI used in the authorization request that
		// issued the code.
		builder.add("redirect_uri", callback_url);

		request.post(builder.build());
		Request httpRequest = request.build();
		Call call = client.newCall(httpRequest);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(@NonNull Call call, @NonNull IOException e) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// OkHttp calls onFailure and onResponse off the main thread, so each
						// callback call is posted with runOnUiThread.
						callback.failure(e.getMessage());
					}
				});
			}

			@Override
			public void onResponse(@NonNull Call call, @NonNull final Response httpResponse) throws IOException {
				// string() reads and closes the body, and it can be read only once.
				String result = httpResponse.body().string();
				Gson gson = new Gson();
				BNIDOauthResponse oauthResponse;
				final int statusCode = httpResponse.code();
				try{
					// Parsing runs before the status check so error replies can supply error and
					// error_description; a body that is not JSON ends here.
					oauthResponse = gson.fromJson(result, BNIDOauthResponse.class); //resultをOauthResponse型でレスポンスを代入する
				}catch(Exception e){
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.failure("BNID\u306e\u8a8d\u8a3c\u60c5\u5831\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f\n\u518d\u30ed\u30b0\u30a4\u30f3\u3057\u3066\u304f\u3060\u3055\u3044");
						}
					});
					return;
				}
				// Any status other than 200, including other 2xx codes, is treated as failure. The
				// message appends the server's error, its description and the status, for example
				// code=400.
				if(statusCode != 200){
					final String error =oauthResponse.error;
					final String mess=oauthResponse.error_description;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.failure(
									"BNID\u306e\u8a8d\u8a3c\u306b\u5931\u6557\u3057\u307e\u3057\u305f\n\u518d\u30ed\u30b0\u30a4\u30f3\u3057\u3066\u304f\u3060\u3055\u3044\n"+
									error+" "+mess+"\ncode="+statusCode)
							;
						}
					});
					return;
				}
				final String accessToken = oauthResponse.access_token;
				Prefs prefs=Prefs.getInstance();
				// Tokens are saved before the member lookup because getBNIDMemberDescribe reads
				// the access token from preferences rather than taking it as an argument.
				prefs.setAccessToken(accessToken);
				prefs.setBNIDRefleshToken(oauthResponse.refresh_token);
				prefs.setBNIDExpireIn(oauthResponse.expires_in);
				// An ID above zero is saved by the lookup branch below on an earlier login; it
				// lets this login skip that request and reuse the saved nickname.
				final Long mbid=Prefs.getInstance().getBNIDProviderID();
				final String nickname=Prefs.getInstance().getBNIDnickname();

				//MBIDを取得済みであれば保存済みの情報で成功とする
				if(mbid>0){

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The MBID is sent as text; the lookup branch below passes the same
							// argument layout.
							callback.success("",nickname,
									accessToken,
									String.valueOf(mbid)
									,SNSLoginType.BNID
									,"");
						}
					});
				}else{
					//BNIDのメンバー情報を取得
					BNIDLogin.getBNIDMemberDescribe(activity,globals, new Callback() {
						@Override
						public void onFailure(@NonNull Call call, @NonNull IOException e) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									callback.failure("BNID\u306e\u30e1\u30f3\u30d0\u30fc\u60c5\u5831\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f\n\u518d\u30ed\u30b0\u30a4\u30f3\u3057\u3066\u304f\u3060\u3055\u3044");
								}
							});
						}

						@Override
						public void onResponse(@NonNull Call call, @NonNull final Response httpResponse) throws IOException {
							//API response
							String json = httpResponse.body().string();
							final int statusCode = httpResponse.code();

							Gson gson = new Gson();
							BNIDApiMemberDescribe describe;
							try{
								describe =  gson.fromJson(json, BNIDApiMemberDescribe.class); //resultをBNIDApiMemberDescribe型でレスポンスを代入する
							}catch(Exception e){

								// Unlike the other failure paths, this one runs on the OkHttp
								// thread. It shows a toast and opens the
								// Activity_Web.createCallIntentJoinInput screen without calling
								// callback.
								globals.makeToast("BNID\u306e\u30e1\u30f3\u30d0\u30fc\u60c5\u5831\u306e\u8aad\u307f\u53d6\u308a\u306b\u5931\u6557\u3057\u307e\u3057\u305f\n\u518d\u30ed\u30b0\u30a4\u30f3\u3057\u3066\u304f\u3060\u3055\u3044");
								activity.startActivity(Activity_Web.createCallIntentJoinInput(activity));
								return;
							}
							if(statusCode != 200){
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										callback.failure("BNID\u306e\u30e1\u30f3\u30d0\u30fc\u60c5\u5831\u306e\u8aad\u307f\u53d6\u308a\u306b\u5931\u6557\u3057\u307e\u3057\u305f\n\u518d\u30ed\u30b0\u30a4\u30f3\u3057\u3066\u304f\u3060\u3055\u3044\ncode="+statusCode);
									}
								});
								return;
							}
							final String result=describe.result;
							// The reply must also report result exactly "Ok". The comparison is
							// case-sensitive, and a missing result counts as failure.
							if(!"Ok".equals(result)){
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										callback.failure("BNID\u306e\u30e1\u30f3\u30d0\u30fc\u60c5\u5831\u306e\u8aad\u307f\u53d6\u308a\u306b\u5931\u6557\u3057\u307e\u3057\u305f\n\u518d\u30ed\u30b0\u30a4\u30f3\u3057\u3066\u304f\u3060\u3055\u3044\nresult="+result);
									}
								});
								return;
							}
							// Saving mbid below lets later logins take the mbid>0 shortcut instead
							// of repeating this request.
							final Long mbid=describe.mbid;
							final String nickname=describe.nickname;
							//prefsに保存しておく
							Prefs.getInstance().setBNIDProviderID(mbid);
							Prefs.getInstance().setBNIDnickname(nickname);
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									callback.success("",nickname,
											accessToken,
											String.valueOf(mbid)
											,SNSLoginType.BNID
											,"");
								}
							});
						}
					});
				}
			}
		});
	}

	/**
	 * Exchanges the stored refresh token for new tokens. Unlike login, it saves nothing and does
	 * not switch threads, so callback has to parse the reply, store the tokens and post to the UI
	 * thread.
	 */
	public static void refleshToken(final Activity activity,final Globals globals, Callback callback){
		String benid_api_oauth_token = Constants.BNID_API_OAUTH_TOKEN;

		OkHttpClient client = RequestHttpThread.getHttpClient();
		Request.Builder request = new Request.Builder();

		request.url(benid_api_oauth_token);

		FormBody.Builder builder = new FormBody.Builder();
		builder.add("client_id", "YOUR_CLIENT_ID");
		builder.add("client_secret", "YOUR_CLIENT_SECRET");
		// The value comes from setBNIDRefleshToken in login. A refresh_token grant sends no
		// redirect_uri.
		builder.add("refresh_token",globals.prefs.getBNIDRefleshToken());
		builder.add("grant_type", "refresh_token");

		request.post(builder.build());
		Request httpRequest = request.build();
		Call call = client.newCall(httpRequest);
		call.enqueue(callback);
	}
}

/*
 * Sends form-encoded API requests with OkHttp and reports each outcome through HttpCallback on the
 * main thread. Parameters become form fields and the request goes to host plus the URLs path. The
 * shared client from RequestHttpThread enqueues the request. The OkHttp callback sorts the result
 * into timeout, transport failure, HTTP failure, unparsable body, API error or success, and each
 * branch posts one HttpCallback method through mainHandler.
 */
package com.valnorex.rakuten.global;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.valnorex.rakuten.JsonParse.ResponseBase;
import com.valnorex.rakuten.utils.RequestHttpThread;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * サーバー API 通信
 * パラメータを form で host + URLs のパスへ POST し、結果はメインスレッドで HttpCallback に返す。
 *   onHttpFinished : {result, message, data} を受信し result が成功コード (Values.isSuccessHttp)
 *   onHttpFailed   : result がそれ以外 (memo = message, resultCode = result)、
 *                    または応答なし・解析不可 (memo = "", resultCode = HTTP ステータス or "")
 *   onHttpTimeout  : 接続・読み込みのタイムアウト
 */
public class Connects {

    public interface HttpCallback {
        void onHttpFinished(URLs url, ResponseBase responseBase, String resultJson);

        void onHttpFailed(URLs url, String memo, String resultCode, ResponseBase responseBase);

        void onHttpTimeout(URLs url, String memo);
    }

    /**
     * Bound to the main looper, so HttpCallback methods run on the UI thread instead of OkHttp's
     * worker thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Constants.HOST へ送信する
     */
    public void getDataBackground(Context context, URLs url, HashMap<String, String> params, boolean indicate,
                                  boolean isCancellable, boolean isIt2222infra, HttpCallback callback) {
        getDataBackground(context, Constants.HOST, url, params, indicate, isCancellable, isIt2222infra, callback);
    }

    public void getDataBackground(Context context, String host, final URLs url, HashMap<String, String> params, boolean indicate,
                                  boolean isCancellable, boolean isIt2222infra, final HttpCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value is sent as an empty string; for example, {"id": null} posts "id=".
            form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        Request request = new Request.Builder()
                .url(host + url.getValue())
                .post(form.build())
                .build();

        RequestHttpThread.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // OkHttp timeouts arrive as InterruptedIOException, of which
                // SocketTimeoutException is a subclass, and they get the localized timeout
                // message. Other I/O errors report an empty memo and an empty code.
                if (e instanceof InterruptedIOException) {
                    final String memo = MLString.localized("#err_connection_timeout");
                    mainHandler.post(() -> callback.onHttpTimeout(url, memo));
                } else {
                    mainHandler.post(() -> callback.onHttpFailed(url, "", "", null));
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The body is read on the worker thread before the status check. string() consumes
                // the body, so it can be read only once.
                final String body = response.body().string();
                // A non-2xx status such as 500 reports code "500" with an empty memo and no parsed
                // body.
                if (!response.isSuccessful()) {
                    final String code = String.valueOf(response.code());
                    mainHandler.post(() -> callback.onHttpFailed(url, "", code, null));
                    return;
                }
                final ResponseBase responseBase = ResponseBase.createResponseBase(body);
                // A null from createResponseBase is reported with an empty memo and empty code,
                // the same way as a transport failure.
                if (responseBase == null) {
                    mainHandler.post(() -> callback.onHttpFailed(url, "", "", null));
                } else if (Values.isSuccessHttp(responseBase.result)) {
                    mainHandler.post(() -> callback.onHttpFinished(url, responseBase, body));
                } else {
                    // An API error passes the server message and the result converted to text, so
                    // a result of 403 gives resultCode "403".
                    mainHandler.post(() -> callback.onHttpFailed(url, responseBase.message, String.valueOf(responseBase.result), responseBase));
                }
            }
        });
    }
}

/*
 * Lets JavaScript in a WebView call closeSubWeb. The call is posted to a Handler so that finish()
 * runs on that Handler's thread. The context given to the constructor must be an Activity, or the
 * cast fails.
 */
package com.valnorex.rakuten.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class BridgeHelper {
    private Context context;
    private Handler handler = new Handler();

    public BridgeHelper(Context context, WebView webView) {
        this.context = context;
    }

    @JavascriptInterface
    public void closeSubWeb(){
        handler.post(()->{
            // 액티비티 종료
            ((Activity)context).finish();
        });
    }
}

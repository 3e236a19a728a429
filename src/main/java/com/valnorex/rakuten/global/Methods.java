/*
 * Device and screen helpers built around one stored Context. Most methods read that context's
 * resources on each call, so their results follow configuration changes. The overloads that take
 * an Activity or Context read from that argument instead. getIPAddress is static and does not use
 * the context.
 */
package com.valnorex.rakuten.global;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.valnorex.rakuten.utils.DebugInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 画面サイズ・端末情報などの共通処理
 */
public class Methods {

    private final Context context;

    public Methods(Context context) {
        this.context = context;
    }

    private DisplayMetrics getMetrics() {
        return context.getResources().getDisplayMetrics();
    }

    public int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getMetrics().heightPixels;
    }

    public int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public float getDensity() {
        return getMetrics().density;
    }

    public int convertDPtoPX(int dp) {
        // The result is rounded to the nearest pixel: 10 dp at density 2.625 gives 26.25, which
        // rounds to 26.
        return Math.round(dp * getDensity());
    }

    /**
     * 数値にできない文字列は 0
     */
    public int convertStrToInt(String str) {
        try {
            // trim lets " 12 " parse as 12. Null, "", and "1.5" all land in the catch and return
            // 0.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name returns "" instead of throwing.
            return "";
        }
    }

    public int getStatusBarHeight(Activity activity) {
        // Looks up the platform's status_bar_height dimen by name. An id of 0 means the dimen was
        // not found, and the height is then 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 最小幅 600dp 以上をタブレットとする
     */
    public boolean isTablet(Context context) {
        // smallestScreenWidthDp does not change with rotation, so a 411dp phone gives false in
        // either orientation and a 600dp device gives true.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * デバッグ情報ボタン・画面を使えるのは審査(submit)モードのみ
     */
    public boolean isEnabelViewDebugInfo() {
        return DebugInfo.isSubmit;
    }

    /**
     * 端末の IPv4 アドレス (ループバック以外の最初のもの)。無ければ ""
     */
    public static String getIPAddress() {
        try {
            // Returns the first non-loopback IPv4 address in interface enumeration order and skips
            // IPv6 addresses. Any exception, including a null interface enumeration, leads to "".
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}

/*
 * Static helpers that read this app's version code, the device's Android ID and a brand-plus-model
 * label from the platform.
 */
package com.valnorex.rakuten.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * 端末・アプリ情報
 */
public class Infomation {

    public static int getAppVersionCode(Context context) {
        try {
            // Looks up this app's own package by its package name; if that lookup fails, the
            // method returns 0 instead of throwing.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 問い合わせ用の端末名 (メーカー + モデル)
     */
    public static String getQnaModelBrand() {
        // Brand and model are joined by one space, e.g. brand A and model B give "A B".
        return Build.BRAND + " " + Build.MODEL;
    }
}

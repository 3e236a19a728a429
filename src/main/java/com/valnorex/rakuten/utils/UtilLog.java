/*
 * Thin wrappers over android.util.Log that write under one shared tag unless the caller passes its
 * own.
 */
package com.valnorex.rakuten.utils;

import android.util.Log;

/**
 * アプリ共通のログ出力
 */
public class UtilLog {
    private static final String TAG = "RCATCH";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(Throwable e) {
        // The exception's toString becomes the message, and its stack trace is logged along with
        // it.
        Log.e(TAG, e.toString(), e);
    }

    /**
     * 呼び出し元のメソッド名を添えて出力する
     */
    public static void printCaller(String msg) {
        // Index 0 of a new Throwable's trace is printCaller itself, so index 1 is the method that
        // called it; the length check leaves the caller empty when the trace is shorter.
        StackTraceElement[] trace = new Throwable().getStackTrace();
        String caller = trace.length > 1 ? trace[1].toString() : "";
        Log.d(TAG, msg + " <- " + caller);
    }
}

/*
 * Collects debug log lines in one in-memory string held by a lazily created static instance. log
 * creates that instance and appends lines; before the first log, clearLog does nothing and
 * getLogText returns an empty string.
 */
package com.valnorex.rakuten.utils;

/**
 * デバッグ用のLog記録機能
 */
public class DebugInfo {

    private static DebugInfo inst;
    private String logString = "";

    public static boolean isSubmit = false;

    public static void clearLog() {
        if (null == inst) {
            return;
        }

        inst.logString = "";
    }

    public static String getLogText() {
        if (null == inst) {
            return "";
        }

        return inst.logString;
    }

    public static void log(String className, String log) {

        if (null == inst) {
            inst = new DebugInfo();
        }

        inst.logString += "##" + className + " " + log + "\n";
    }

}

/*
 * Sets up app-wide preferences and the language dictionary once at process start, and tracks the
 * on-screen activity through static fields. onCreate stores the application context, initializes
 * both preference stores, then loads the dictionary for the language LangUtil selects. A lifecycle
 * callback records the simple class name of each resumed activity. The visibility flag changes
 * only when activities call activityResumed and activityPaused themselves.
 */
package com.valnorex.rakuten;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.squareup.leakcanary.RefWatcher;
import com.valnorex.rakuten.global.MultiLangDictionary;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.global.PrefsTorumo;
import com.valnorex.rakuten.utils.LangUtil;

/**
 * アプリ起動時の初期化と、表示中のアクティビティの管理
 */
public class MyApplication extends Application {

    /**
     * Assigned in onCreate and null before that.
     */
    public static Context application_context;

    private static boolean activityVisible;
    private static String currentActivity = "";

    private RefWatcher refWatcher;

    @Override
    public void onCreate() {
        super.onCreate();
        application_context = getApplicationContext();

        // Application.onCreate runs before any activity is created, so activities can read Prefs
        // and the dictionary in their own onCreate.
        Prefs.init(this);
        PrefsTorumo.init(this);
        // 最初の言語辞書 (ユーザー設定 → 端末の言語 → 英語)
        MultiLangDictionary.changeLangDictionary(this, LangUtil.getUserSettingLang());

        // リーク検出はこのビルドでは行わない
        refWatcher = RefWatcher.DISABLED;

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only resumes are recorded, so the name stays that of the last resumed activity
                // even after it pauses or is destroyed.
                currentActivity = activity.getClass().getSimpleName();
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static RefWatcher getRefWatcher(Context context) {
        // The cast requires MyApplication to be the app's Application class, or ClassCastException
        // is thrown. The value returned is the DISABLED watcher set in onCreate.
        MyApplication application = (MyApplication) context.getApplicationContext();
        return application.refWatcher;
    }

    /**
     * The lifecycle callback never changes this flag; it reflects only the activityResumed and
     * activityPaused calls.
     */
    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    /**
     * 最後に表示されたアクティビティのクラス名 (例: "Activity_Game")
     */
    public static String getCurrentActivity() {
        return currentActivity;
    }
}

/*
 * Steps through the app screen by screen: each round settles the current activity, saves its PNG,
 * then follows an activity the app started or, if none, performs the next configured click or
 * login. Helpers play the system's part by firing video listeners and creating started services.
 * save draws the decor view plus any showing dialog into a bitmap. The tour ends after 40 rounds,
 * when a click names no view, or when nothing is started and no clicks remain.
 */
package com.valnorex.rakuten;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import standin.GameServer;
import standin.StandIns;

/**
 * Not a test: starts the app for a person, with the stand-ins running. Launches the manifest's
 * launcher activity, plays the host's part (videos complete, the main looper runs, started
 * activities are followed, the clicks in -Dtour.clicks (R.id names) are performed) and saves a PNG
 * of each screen in -Dtour.out. An entry `login:e-mail:password` of -Dtour.clicks sends the shown
 * login page's form. Its name does not match surefire's includes: `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenTour {
    @Test
    public void tour() throws Exception {
        StandIns.start();
        // The output folder defaults to target/screens and is created if missing.
        File out = new File(System.getProperty("tour.out", "target/screens"));
        out.mkdirs();
        // An unset or empty tour.clicks gives no clicks; otherwise entries are split on commas,
        // e.g. "bt_a,login:x:y" gives two.
        String[] clicks = System.getProperty("tour.clicks", "").isEmpty()
                ? new String[0] : System.getProperty("tour.clicks").split(",");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity current = start(launch);
        int shot = 0;
        int click = 0;
        // 40 rounds bound the tour when screens keep starting one another.
        for (int step = 0; step < 40; step++) {
            Intent next = settle(current);
            // Files are numbered in shot order with two digits, e.g. shot 3 on Activity_Main saves
            // 03-Activity_Main.png.
            save(current, new File(out, String.format("%02d-%s.png", shot++, current.getClass().getSimpleName())));
            // Clicks are used only when the screen started nothing; a started activity is followed
            // first and the click waits.
            if (next == null && click < clicks.length) {
                String idName = clicks[click++].trim();
                if (idName.startsWith("login:")) { // the shown login page's form is sent: login:e-mail:password
                    String[] account = idName.split(":", 3);
                    String link = GameServer.loginLink(account[1], account[2]);
                    WebView web = find(current.getWindow().getDecorView(), WebView.class);
                    System.out.println("tour: the page sends its login form");
                    // Calling the page's WebViewClient with the link acts as if the page navigated
                    // there; the next round settles whatever that starts.
                    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
                    continue;
                }
                // getIdentifier gives 0 for an unknown name, which is checked before findViewById.
                int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
                View v = id == 0 ? null : current.findViewById(id);
                if (v == null) { System.out.println("tour: no view " + idName + " on " + current); break; }
                System.out.println("tour: click " + idName + " on " + current.getClass().getSimpleName());
                v.performClick();
                continue;
            }
            // An implicit intent has no component to build, so the tour stops there too.
            if (next == null || next.getComponent() == null) break;
            System.out.println("tour: started " + next);
            current = start(next);
        }
        StandIns.stop();
    }

    /** Runs the looper (timers included) and lets background answers arrive, until an activity is started. */
    private static Intent settle(Activity a) throws Exception {
        // Up to 30 rounds, each advancing virtual time by 500 ms and sleeping 100 ms of real time
        // for background threads: at most 15 s of app time.
        for (int i = 0; i < 30; i++) {
            completeVideos(a.getWindow().getDecorView());
            startServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Videos are completed and services started in each round before this check, since
            // either may lead to the activity start.
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(100);
        }
        return null;
    }

    /** The host's part for services: creates and starts each one the app asked for. */
    private static void startServices() throws Exception {
        Intent service;
        // Drains every queued service start; implicit service intents are skipped.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service.getComponent() == null) continue;
            Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            System.out.println("tour: service " + cls.getSimpleName());
            // Creates the service and delivers one start command with flags 0 and start id 1.
            Robolectric.buildService(cls, service).create().startCommand(0, 1);
        }
    }

    /**
     * Depth-first, returning the first view of the type in child order, or null.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void completeVideos(View v) {
        if (v instanceof VideoView) {
            ShadowVideoView video = shadowOf((VideoView) v);
            // Both listeners get a null player; prepared fires before completion, as in real
            // playback.
            if (video.getOnPreparedListener() != null) video.getOnPreparedListener().onPrepared(null);
            if (video.getOnCompletionListener() != null) video.getOnCompletionListener().onCompletion(null);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) completeVideos(((ViewGroup) v).getChildAt(i));
        }
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup brings the activity through create, start and resume to a visible state.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void save(Activity a, File file) throws Exception {
        View root = a.getWindow().getDecorView();
        DisplayMetrics dm = a.getResources().getDisplayMetrics();
        int w = dm.widthPixels, h = dm.heightPixels;
        // Measured and laid out at the screen size; for this config, 360 by 640 dp at xhdpi gives
        // 720 by 1280 px.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dv = dialog.getWindow().getDecorView();
            // A showing dialog is measured up to 90% of the width, e.g. 648 of 720 px, and at most
            // the screen height.
            dv.measure(View.MeasureSpec.makeMeasureSpec(w * 9 / 10, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            dv.layout(0, 0, dv.getMeasuredWidth(), dv.getMeasuredHeight());
            // Dims the screen behind the dialog, then centres the dialog before drawing it.
            canvas.drawColor(0x99000000);
            canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("tour: saved " + file.getAbsolutePath());
    }
}

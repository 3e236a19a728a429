/*
 * A splash screen that plays a looping background video and then, after a delay, a logo video,
 * with both views sized to cover the screen. When the logo ends, both videos pause. With a network
 * connection it asks for the market status; without one it shows a dialog whose two buttons both
 * finish the activity. A closed market shows a toast and finishes, while an open one passes to
 * Activity_Base.tryTransferTorumoAuthData. Tablets use other raw resources and a 1080x810 source
 * size in place of 900x1950.
 */
package com.valnorex.rakuten;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.helper.SoundHelper;
import com.valnorex.rakuten.utils.UtilNetworkInfo;

public class Activity_Intro extends Activity_Base {
    private VideoView videoBG;
    private VideoView videoSplashLogo;

    // Scales the movie so that it covers the whole screen while keeping its aspect ratio.
    private Point calcFullScreenMovieSize(Point point) {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        // getRealSize measures the whole display, including areas used by system bars.
        defaultDisplay.getRealSize(screenSize);
        float srcWidth = point.x;
        float srcHeight = point.y;
        // The sizes were converted to float above, so these ratios keep their fractions instead of
        // truncating to 0 or 1.
        float srcRatio = srcWidth / srcHeight;
        float screenWidth = screenSize.x;
        float screenHeight = screenSize.y;
        float screenRatio = screenWidth / screenHeight;
        Point result = new Point();
        // A screen wider than the source fixes the width and overflows the height. A 1080x810
        // source (1.33) on a 2560x1600 screen (1.6) gives 2560x1920. A 900x1950 source (about
        // 0.4615) on a 1080x2400 screen (0.45) takes the else branch and gives 1107x2400.
        if (screenRatio > srcRatio) {
            int width = screenSize.x;
            result.x = width;
            // The (int) cast truncates, so the scaled side can be up to one pixel short of the
            // exact value.
            result.y = (int) (width / srcRatio);
        } else {
            int height = screenSize.y;
            result.y = height;
            result.x = (int) (height * srcRatio);
        }
        return result;
    }

    private Activity_Base.MarketStatusInterface createMarketStatusInterface() {
        return new Activity_Base.MarketStatusInterface() {
            @Override
            public void closed() {
                // The toast and finish run through runOnUiThread, whatever thread calls closed().
                Activity_Intro.this.runOnUiThread(() -> {
                    Activity_Intro.this.globals.makeToast(MLString.localized("#shop_closing"));
                    Activity_Intro.this.finish();
                });
            }

            @Override
            public void open(int marketStatus) {
                Activity_Intro activity = Activity_Intro.this;
                Activity_Base.tryTransferTorumoAuthData(activity, activity.globals);
            }
        };
    }

    private void setVideoSize(VideoView videoView, Point point) {
        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        layoutParams.height = point.y;
        layoutParams.width = point.x;
        videoView.setLayoutParams(layoutParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        addTracker("イントロ");
        initLayout();
        hideNavigationBar();
        ((TextView) findViewById(R.id.text_version_name)).setText("Ver." + this.globals.methods.getAppVersion());
        // Phone defaults; the tablet branch replaces both the size and the two raw resources.
        Point point = new Point(900, 1950);
        int bgVideoRes = R.raw.splash_anim_sp_bg;
        int logoVideoRes = R.raw.splash2_sp;
        if (this.globals.methods.isTablet(this)) {
            point = new Point(1080, 810);
            bgVideoRes = R.raw.splash_anim_bg;
            logoVideoRes = R.raw.splash2;
        }
        final View appInfoView = findViewById(R.id.text_app_info);
        // The app info view becomes visible when the logo starts.
        appInfoView.setVisibility(View.INVISIBLE);
        this.videoBG = findViewById(R.id.video_bg);
        this.videoBG.setVisibility(View.VISIBLE);
        this.videoBG.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + bgVideoRes));
        // Seeking to 0 and restarting on each completion loops the background until the logo's
        // completion pauses it.
        this.videoBG.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Activity_Intro.this.videoBG.seekTo(0);
                Activity_Intro.this.videoBG.start();
            }
        });
        this.videoSplashLogo = findViewById(R.id.video_splash);
        this.videoSplashLogo.setVisibility(View.VISIBLE);
        this.videoSplashLogo.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + logoVideoRes));
        this.videoSplashLogo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Activity_Intro.this.videoSplashLogo.pause();
                Activity_Intro.this.videoBG.pause();
                // Clearing the listener keeps a later completion of this view from running the
                // network check again.
                Activity_Intro.this.videoSplashLogo.setOnCompletionListener(null);
                if (new UtilNetworkInfo().isAvailableConnection(Activity_Intro.this)) {
                    Activity_Intro activity = Activity_Intro.this;
                    activity.getMarketStatus(activity.createMarketStatusInterface());
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Intro.this);
                builder.setMessage(MLString.localized("#err_network"));
                builder.setPositiveButton(MLString.localized("#dialog_setting"), (dialogInterface, which) -> {
                    Activity_Intro.this.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                    Activity_Intro.this.finish();
                });
                builder.setNegativeButton(MLString.localized("#btn_cancel"), (dialogInterface, which) -> {
                    Activity_Intro.this.finish();
                });
                builder.show();
            }
        });
        this.videoSplashLogo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The background starts as soon as the logo is prepared, but the logo waits 3000
                // ms, so the background plays alone for three seconds.
                Activity_Intro.this.videoBG.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Activity_Intro.this.videoSplashLogo.start();
                        appInfoView.setVisibility(View.VISIBLE);
                        // Below API 26 the background view is set GONE 500 ms after the logo
                        // starts.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Activity_Intro.this.videoBG.setVisibility(View.GONE);
                                }
                            }, 500L);
                        }
                    }
                }, 3000L);
            }
        });
        // Both views get the same size computed from point.
        Point movieSize = calcFullScreenMovieSize(point);
        setVideoSize(this.videoBG, movieSize);
        setVideoSize(this.videoSplashLogo, movieSize);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // soundHelper is inherited from Activity_Base; it is stopped and the field is set to null,
        // so the stop only happens while the field is set.
        SoundHelper soundHelper = this.soundHelper;
        if (soundHelper != null) {
            soundHelper.stopAll();
            this.soundHelper = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * An empty hook that onCreate calls before the views are configured.
     */
    public void initLayout() {}
}

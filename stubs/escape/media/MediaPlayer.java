// Stand-in for the game's stream player: a renderer that reports prepared and its first frame through the listeners.
package escape.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

public class MediaPlayer {
    /** Info code the game reads as "first frame shown". */
    private static final int INFO_FIRST_FRAME = 4;

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String streamingIP;
    private int streamingPort;
    private String auth;
    private boolean holePunch;
    private SurfaceHolder display;
    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private boolean prepared;
    private boolean playing;
    private boolean firstFrameShown;
    private boolean released;

    public MediaPlayer(Context context) {
    }

    public void setStreamingIP(String ip) {
        streamingIP = ip;
    }

    public void setStreamingPort(int port) {
        streamingPort = port;
    }

    public void setAuth(String authKey) {
        auth = authKey;
    }

    public void setHolePunch() {
        holePunch = true;
    }

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    /** Prepares asynchronously: onPrepared follows on the main thread. */
    public void _prepare() {
        mainHandler.post(() -> {
            if (released) {
                return;
            }
            prepared = true;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(this);
            }
        });
    }

    /** Starts (or resumes) rendering; the first frame after preparing is drawn and reported. */
    public void start() {
        if (!prepared || released) {
            return;
        }
        playing = true;
        if (!firstFrameShown) {
            firstFrameShown = true;
            mainHandler.post(this::renderFirstFrame);
        }
    }

    private void renderFirstFrame() {
        if (released) {
            return;
        }
        if (display != null && display.getSurface() != null && display.getSurface().isValid()) {
            Canvas canvas = display.lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.DKGRAY);
                display.unlockCanvasAndPost(canvas);
                if (onVideoSizeChangedListener != null) {
                    onVideoSizeChangedListener.onVideoSizeChanged(this, canvas.getWidth(), canvas.getHeight());
                }
            }
        }
        if (onInfoListener != null) {
            onInfoListener.onInfo(this, INFO_FIRST_FRAME, 0);
        }
    }

    public void pause() {
        playing = false;
    }

    public void release() {
        released = true;
        playing = false;
        mainHandler.removeCallbacksAndMessages(null);
    }
}

/*
 * Plays the app's background music, short sound effects and vibration, and controls the music
 * stream volume. Three MediaPlayer fields act as separate channels: mediaPlayer for music,
 * effectPlayer for one effect at a time, and joystickPlayer for a looping joystick sound, so a new
 * request on a channel replaces what that channel held. A play method that takes a URL plays a
 * bundled asset when the URL is empty, a cached copy from the app files directory when one exists,
 * and otherwise starts an OkHttp download whose outcome is posted back to the main looper to
 * replay the sound or fall back to the asset. Most play methods return while the activity is
 * hidden and start only when the mute preference is off, and vibration runs through main-looper
 * Handlers that repost themselves until a flag or a stop call ends them.
 */
package com.valnorex.rakuten.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.MyApplication;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.utils.UtilLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SoundHelper {

    /**
     * Used for asset access, the system services and the files directory that holds downloaded
     * sounds.
     */
    private final Context context;
    /**
     * Its prefs supply the mute setting checked before every start() except the one in playJingle.
     */
    private final Globals globals;
    private SparseArray<Integer> soundPoolMap;
    /**
     * Music channel shared by the gamer, viewer, judge and jingle tracks; each of them releases
     * the previous player before building a new one.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Effect channel: every playSE_ method except the joystick one releases this player first, so
     * a new effect cuts off the one still sounding.
     */
    private MediaPlayer effectPlayer = null;
    /**
     * Kept apart from effectPlayer so the looping joystick sound survives stopSE_All and new
     * effects; only stopSE_JoyStick, stopAll and playSE_JoyStick itself release it.
     */
    private MediaPlayer joystickPlayer = null;

    private AudioManager audioManager;
    private Vibrator vibrator;
    /**
     * Main-looper handler that runs the vibration timers and receives the download callbacks, so
     * player calls made from them happen on the main thread.
     */
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private final int[] levelToMagnitude = new int[]{2000, 4000, 6000, 8000, 10000};
    /**
     * With repeat index 0, Vibrator.vibrate(pattern, 0) waits 0 ms, vibrates 5000 ms and loops
     * from the start, so the motor runs until cancel() is called by one of the runnables or by
     * stopVibe.
     */
    private final long[] pattern5 = new long[]{0, 5000};
    /**
     * Music-stream level saved by setMuteVolume and put back by restoreVolume.
     */
    public int volBeforeMute = 0;
    /**
     * Set from outside while a button is held; vibrateRunnable polls it every 50 ms and stops the
     * vibration once it turns false.
     */
    public boolean isButtonDown = false;
    /**
     * When true, the next nextStepStop call only clears it and stops nothing.
     */
    public boolean is_yWaiting = false;
    /**
     * Polls isButtonDown by reposting itself every 50 ms; once the flag is false it drops any
     * pending copy of itself and cancels the endless vibration started by playVibe.
     */
    final Runnable vibrateRunnable = new Runnable() {
        @Override
        public void run() {
            if (isButtonDown) {
                timerHandler.postDelayed(this, 50);
            } else {
                timerHandler.removeCallbacks(vibrateRunnable);
                vibrator.cancel();
            }
        }
    };
    /**
     * Ends a vibration after a single delay instead of polling, which gives playVibe(1) a pulse of
     * about 50 ms, and also drops any pending poll by vibrateRunnable.
     */
    final Runnable vibrateRunnableOneShot = new Runnable() {
        @Override
        public void run() {
            timerHandler.removeCallbacks(vibrateRunnable);
            vibrator.cancel();
        }
    };

    /**
     * Tags a download with the sound it was for, so onRSSCacheOK and onRSSCacheFail know which
     * method to call when it ends; None is handled by neither.
     */
    public enum SoundFileType {
        None,
        Play,
        Viewer,
        SE_PlayStart,
        SE_PrizeOut,
        SE_X,
        SE_Y,
        SE_DOWN,
        SE_CATCH,
        SE_JOYSTICK,
        SE_GEMINI_DOWN,
        SE_GEMINI_CATCH
    }

    /**
     * True after one-shot effects (start, down, catch, prize) and false after looping moves (X, Y,
     * rotate) and the joystick sound; while it is true stopSE_All leaves effectPlayer alone, so
     * one-shot effects finish.
     */
    private boolean is_down_stop = false;
    /**
     * Cleared by stopSE_JoyStick and by the joystick branch of onRSSCacheFail.
     */
    private boolean is_play_sound = false;

    /**
     * Fallback for an empty URL or any failure in playSE_PrizeOut; it assigns a fresh effectPlayer
     * and, when not muted, plays the asset once. The descriptor is closed right after
     * setDataSource, as the player no longer needs it once that call returns.
     */
    private void defSE_PrizeOut() {
        try {
            AssetFileDescriptor afd = context.getAssets().openFd("se_prize_get.mp3");
            effectPlayer = new MediaPlayer();
            effectPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            effectPlayer.prepare();
            effectPlayer.setLooping(false);
            if (!globals.prefs.getSoundMute()) {
                effectPlayer.start();
            }
        } catch (IOException e) {
            // A missing or unreadable asset is only logged, and nothing plays.
            e.printStackTrace();
        }
    }
    /**
     * One-shot fallback for playSE_Down.
     */
    private void defSE_Down() {
        try {
            AssetFileDescriptor afd = context.getAssets().openFd("se_down.mp3");
            effectPlayer = new MediaPlayer();
            effectPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            effectPlayer.prepare();
            effectPlayer.setLooping(false);
            if (!globals.prefs.getSoundMute()) {
                effectPlayer.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * One-shot fallback for playSE_DownStop, also used after a download tagged SE_CATCH fails.
     */
    private void defSE_DownStop() {
        try {
            AssetFileDescriptor afd = context.getAssets().openFd("se_down_stop.mp3");
            effectPlayer = new MediaPlayer();
            effectPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            effectPlayer.prepare();
            effectPlayer.setLooping(false);
            if (!globals.prefs.getSoundMute()) {
                effectPlayer.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Looping fallback for playSE_JoyStick; it writes joystickPlayer, not effectPlayer, and uses
     * the same asset as defSE_Y.
     */
    private void defSE_JoyStick() {
        try {
            AssetFileDescriptor afd = context.getAssets().openFd("se_y_move.mp3");
            joystickPlayer = new MediaPlayer();
            joystickPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            joystickPlayer.prepare();
            // Loops until stopSE_JoyStick, stopAll or the next playSE_JoyStick releases the
            // player.
            joystickPlayer.setLooping(true);
            if (!globals.prefs.getSoundMute()) {
                joystickPlayer.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Fallback for playSE_Start; with no setLooping call, MediaPlayer's default of playing once
     * applies.
     */
    private void defSE_Start() {
        try {
            AssetFileDescriptor afd = context.getAssets().openFd("se_start.mp3");
            effectPlayer = new MediaPlayer();
            effectPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            effectPlayer.prepare();
            if (!globals.prefs.getSoundMute()) {
                effectPlayer.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Looping fallback for playSE_X; the loop lasts until effectPlayer is released by another
     * effect, stopSE_All or stopSE_AllForce.
     */
    private void defSE_X() {
        try {
            AssetFileDescriptor afd = context.getAssets().openFd("se_x_move.mp3");
            effectPlayer = new MediaPlayer();
            effectPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            effectPlayer.prepare();
            effectPlayer.setLooping(true);
            if (!globals.prefs.getSoundMute()) {
                effectPlayer.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Looping fallback for playSE_Y.
     */
    private void defSE_Y() {
        try {
            AssetFileDescriptor afd = context.getAssets().openFd("se_y_move.mp3");
            effectPlayer = new MediaPlayer();
            effectPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            effectPlayer.prepare();
            effectPlayer.setLooping(true);
            if (!globals.prefs.getSoundMute()) {
                effectPlayer.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * One-shot fallback for playSE_GeminiDown.
     */
    private void defSE_GeminiDown() {
        try {
            AssetFileDescriptor afd = context.getAssets().openFd("se_gemini_down.mp3");
            effectPlayer = new MediaPlayer();
            effectPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            effectPlayer.prepare();
            effectPlayer.setLooping(false);
            if (!globals.prefs.getSoundMute()) {
                effectPlayer.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * One-shot fallback for playSE_GeminiDownStop.
     */
    private void defSE_GeminiDownStop() {
        try {
            AssetFileDescriptor afd = context.getAssets().openFd("se_gemini_down-stop.mp3");
            effectPlayer = new MediaPlayer();
            effectPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            effectPlayer.prepare();
            effectPlayer.setLooping(false);
            if (!globals.prefs.getSoundMute()) {
                effectPlayer.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds its own Globals for the mute preference and fetches the audio and vibrator services
     * at once, so volume and vibration calls work straight after construction.
     */
    public SoundHelper(Context context) {
        this.context = context;
        globals = new Globals(this.context);
        initSounds();
    }

    /**
     * Flow shared by the URL-taking effect methods: return while the activity is hidden, mark the
     * effect as one-shot, free the current effect, then play the asset for a null or empty URL,
     * the cached file if getFile finds one, or else start a download tagged SE_DOWN. Any exception
     * from the cached file, for example a corrupt download, falls back to the asset.
     */
    public void playSE_Down(String url) {
        if (!MyApplication.isActivityVisible()) {
            return;
        }
        is_down_stop = true;
        if (effectPlayer != null) {
            effectPlayer.release();
            effectPlayer = null;
        }
        try {
            if(url==null || url.length()<=0) {
                defSE_Down();
            } else {
                // Created before the cache check, so when the file is missing effectPlayer stays
                // an unprepared player while the download runs, and isPlayingEffect reports false.
                effectPlayer = new MediaPlayer();
                File file = getFile(context, url);
                if(file.exists()) {
                    effectPlayer.setDataSource(file.getPath());
                    effectPlayer.prepare();
                    effectPlayer.setLooping(false);
                    if(!globals.prefs.getSoundMute()) {
                        effectPlayer.start();
                    }
                } else {
                    // onRSSCacheOK has no case for SE_DOWN, so a finished download plays nothing
                    // now; a later call finds the cached file. A failed download plays the asset
                    // through onRSSCacheFail.
                    downloadFile(SoundFileType.SE_DOWN, url);
                }
            }
        } catch(Exception e) {
            defSE_Down();
        }
    }
    /**
     * Same flow as playSE_Down with the gemini asset and the SE_GEMINI_DOWN tag.
     */
    public void playSE_GeminiDown(String url) {
        if (!MyApplication.isActivityVisible()) {
            return;
        }
        is_down_stop = true;
        if (effectPlayer != null) {
            effectPlayer.release();
            effectPlayer = null;
        }
        try {
            if(url==null || url.length()<=0) {
                defSE_GeminiDown();
            } else {
                effectPlayer = new MediaPlayer();
                File file = getFile(context, url);
                if(file.exists()) {
                    effectPlayer.setDataSource(file.getPath());
                    effectPlayer.prepare();
                    effectPlayer.setLooping(false);
                    if(!globals.prefs.getSoundMute()) {
                        effectPlayer.start();
                    }
                } else {
                    downloadFile(SoundFileType.SE_GEMINI_DOWN, url);
                }
            }
        } catch(Exception e) {
            defSE_GeminiDown();
        }
    }
    /**
     * Same flow as playSE_Down; its downloads are tagged SE_CATCH, which onRSSCacheFail maps back
     * to this method with an empty URL.
     */
    public void playSE_DownStop(String url) {
        if (!MyApplication.isActivityVisible()) {
            return;
        }
        is_down_stop = true;
        if (effectPlayer != null) {
            effectPlayer.release();
            effectPlayer = null;
        }
        try {
            if(url==null || url.length()<=0) {
                defSE_DownStop();
            } else {
                effectPlayer = new MediaPlayer();
                File file = getFile(context, url);
                if(file.exists()) {
                    effectPlayer.setDataSource(file.getPath());
                    effectPlayer.prepare();
                    effectPlayer.setLooping(false);
                    if(!globals.prefs.getSoundMute()) {
                        effectPlayer.start();
                    }
                } else {
                    downloadFile(SoundFileType.SE_CATCH, url);
                }
            }
        } catch(Exception e) {
            defSE_DownStop();
        }
    }
    /**
     * Same flow, tagged SE_GEMINI_CATCH, which onRSSCacheFail maps back here.
     */
    public void playSE_GeminiDownStop(String url) {
        if (!MyApplication.isActivityVisible()) {
            return;
        }
        is_down_stop = true;
        if (effectPlayer != null) {
            effectPlayer.release();
            effectPlayer = null;
        }
        try {
            if(url==null || url.length()<=0) {
                defSE_GeminiDownStop();
            } else {
                effectPlayer = new MediaPlayer();
                File file = getFile(context, url);
                if(file.exists()) {
                    effectPlayer.setDataSource(file.getPath());
                    effectPlayer.prepare();
                    effectPlayer.setLooping(false);
                    if(!globals.prefs.getSoundMute()) {
                        effectPlayer.start();
                    }
                } else {
                    downloadFile(SoundFileType.SE_GEMINI_CATCH, url);
                }
            }
        } catch(Exception e) {
            defSE_GeminiDownStop();
        }
    }
    public void playSE_JoyStick(String url) {
        // is_play_sound gates repeat calls: while it is true this returns at once. Only
        // stopSE_JoyStick and the fallback after a failed download clear it, and the vibeHandler
        // messages set it, so joystick vibration also blocks this sound until stopSE_JoyStick runs.
        if (is_play_sound) {
            return;
        }
        // Set before the visibility check, so a call made while the activity is hidden leaves the
        // flag true and later calls return at once until stopSE_JoyStick clears it.
        is_play_sound = true;
        is_down_stop = false;
        if (!MyApplication.isActivityVisible()) {
            return;
        }
        if(joystickPlayer!=null) {
            // A player that is still sounding is stopped and freed before the new one is built;
            // the flag is cleared here, yet the method goes on to play.
            if(joystickPlayer.isLooping() || joystickPlayer.isPlaying()) {
                joystickPlayer.stop();
                joystickPlayer.release();
                joystickPlayer = null;
                is_play_sound = false;
            }
        }
        try {
            if(url==null || url.length()<=0) {
                defSE_JoyStick();
            } else {
                joystickPlayer = new MediaPlayer();
                File file = getFile(context, url);
                if(file.exists()) {
                    joystickPlayer.setDataSource(file.getPath());
                    joystickPlayer.prepare();
                    joystickPlayer.setLooping(true);
                    if(!globals.prefs.getSoundMute()) {
                        joystickPlayer.start();
                    }
                } else {
                    // onRSSCacheOK has no case for SE_JOYSTICK, so the loop starts only on a later
                    // call; a failure clears the flag and plays the asset.
                    downloadFile(SoundFileType.SE_JOYSTICK, url);
                }
            }
        } catch(Exception e) {
            defSE_JoyStick();
        }
    }
    /**
     * Clears the gate first, so the next playSE_JoyStick starts again even when no player exists.
     */
    public void stopSE_JoyStick() {
        is_play_sound = false;
if(joystickPlayer!=null) {
    joystickPlayer.stop();
    joystickPlayer.release();
    joystickPlayer = null;
}
    }
    /**
     * Same flow as playSE_Down, tagged SE_PrizeOut; a successful download calls back into this
     * method, which then finds the cached file and plays it.
     */
    public void playSE_PrizeOut(String url) {
        if (!MyApplication.isActivityVisible()) {
            return;
        }
        is_down_stop = true;
        if (effectPlayer != null) {
            effectPlayer.release();
            effectPlayer = null;
        }
        try {
            if(url==null || url.length()<=0) {
                defSE_PrizeOut();
            } else {
                effectPlayer = new MediaPlayer();
                File file = getFile(context, url);
                if(file.exists()) {
                    effectPlayer.setDataSource(file.getPath());
                    effectPlayer.prepare();
                    effectPlayer.setLooping(false);
                    if(!globals.prefs.getSoundMute()) {
                        effectPlayer.start();
                    }
                } else {
                    downloadFile(SoundFileType.SE_PrizeOut, url);
                }
            }
        } catch(Exception e) {
            defSE_PrizeOut();
        }
    }

    /**
     * The rotation sound has no URL form: it always loops the bundled asset on the effect channel
     * and marks it as a looping effect, so stopSE_All ends it.
     */
    public void playSE_Rotate() {
        if (!MyApplication.isActivityVisible()) {
            return;
        }
        is_down_stop = false;
        if (effectPlayer != null) {
            effectPlayer.release();
            effectPlayer = null;
        }
        try {
            AssetFileDescriptor afd = context.getAssets().openFd("se_rotate_move.mp3");
            effectPlayer = new MediaPlayer();
            effectPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            effectPlayer.prepare();
            effectPlayer.setLooping(true);
            if (!globals.prefs.getSoundMute()) {
                effectPlayer.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looping version of the shared flow with the SE_Y tag; is_down_stop false lets stopSE_All or
     * nextStepStop end it.
     */
    public void playSE_Y(String url) {
        if (!MyApplication.isActivityVisible()) {
            return;
        }
        is_down_stop = false;
        if (effectPlayer != null) {
            effectPlayer.release();
            effectPlayer = null;
        }
        try {
            if(url==null || url.length()<=0) {
                defSE_Y();
            } else {
                effectPlayer = new MediaPlayer();
                File file = getFile(context, url);
                if(file.exists()) {
                    effectPlayer.setDataSource(file.getPath());
                    effectPlayer.prepare();
                    effectPlayer.setLooping(true);
                    if(!globals.prefs.getSoundMute()) {
                        effectPlayer.start();
                    }
                } else {
                    downloadFile(SoundFileType.SE_Y, url);
                }
            }
        } catch(Exception e) {
            defSE_Y();
        }
    }

    /**
     * Looping version with the SE_X tag.
     */
    public void playSE_X(String url) {
        if (!MyApplication.isActivityVisible()) {
            return;
        }
        is_down_stop = false;
        if (effectPlayer != null) {
            effectPlayer.release();
            effectPlayer = null;
        }
        try {
            if(url==null || url.length()<=0) {
                defSE_X();
            } else {
                effectPlayer = new MediaPlayer();
                File file = getFile(context, url);
                if(file.exists()) {
                    effectPlayer.setDataSource(file.getPath());
                    effectPlayer.prepare();
                    effectPlayer.setLooping(true);
                    if(!globals.prefs.getSoundMute()) {
                        effectPlayer.start();
                    }
                } else {
                    downloadFile(SoundFileType.SE_X, url);
                }
            }
        } catch(Exception e) {
            defSE_X();
        }
    }

    /**
     * One-shot version tagged SE_PlayStart; as with prize-out, a finished download calls back here
     * and plays the cached file.
     */
    public void playSE_Start(String url) {
        if (!MyApplication.isActivityVisible()) {
            return;
        }
        is_down_stop = true;
        if (effectPlayer != null) {
            effectPlayer.release();
            effectPlayer = null;
        }
        try {
            if(url==null || url.length()<=0) {
                defSE_Start();
            } else {
                effectPlayer = new MediaPlayer();
                File file = getFile(context, url);
                if(file.exists()) {
                    effectPlayer.setDataSource(file.getPath());
                    effectPlayer.prepare();
                    effectPlayer.setLooping(false);
                    if(!globals.prefs.getSoundMute()) {
                        effectPlayer.start();
                    }
                } else {
                    downloadFile(SoundFileType.SE_PlayStart, url);
                }
            }
        } catch(Exception e) {
            defSE_Start();
        }
    }

    /**
     * False both when no music player exists and when it is paused, stopped or still waiting on a
     * download.
     */
    public boolean isPlayingBGM() {
        if (mediaPlayer == null) {
            return false;
        }
        return mediaPlayer.isPlaying();
    }
    /**
     * Same test for the effect channel.
     */
    public boolean isPlayingEffect() {
        if (effectPlayer == null) {
            return false;
        }
        return effectPlayer.isPlaying();
    }

    /**
     * Does nothing unless music is playing.
     */
    public void pauseBGM() {
        if (mediaPlayer != null && isPlayingBGM()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Stops rather than releases, so the player object stays in mediaPlayer.
     */
    public void stopBGM() {
        if (mediaPlayer != null && isPlayingBGM()) {
            mediaPlayer.stop();
        }
    }

    /**
     * Resumes only when a player exists, is not playing and the mute preference is off.
     */
    public void restartBGM() {
        if (mediaPlayer != null && !isPlayingBGM()) {
            if (!globals.prefs.getSoundMute()) {
                mediaPlayer.start();
            }
        }
    }

    /**
     * Runs the joystick vibration messages on the main looper. Message 1 pulses 100 ms and
     * requeues itself 700 ms later, so it repeats until stopJoyStickVibe clears the queue; message
     * 2 is a single 50 ms pulse. Other values do nothing.
     */
    @SuppressLint("HandlerLeak")
    private final Handler vibeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1) {
                is_play_sound = true;
                vibrator.vibrate(100);
                vibeHandler.sendEmptyMessageDelayed(1, 700);
            } else if(msg.what==2) {
                is_play_sound = true;
                vibrator.vibrate(50);
            }
        }
    };

    /**
     * Type 1 starts the repeating pulse and any other value sends one short pulse; a delay of 0
     * still queues the message, so the vibration starts on a later main-looper pass, not inside
     * this call.
     */
    public void playJoyStickVibe(int type) {
        if(type==1) {
            vibeHandler.sendEmptyMessageDelayed(1, 0);
        } else {
            vibeHandler.sendEmptyMessageDelayed(2, 0);
        }
    }
    /**
     * Removing every queued message ends the 700 ms loop; a pulse already started runs out on its
     * own, and is_play_sound is not cleared here.
     */
    public void stopJoyStickVibe() {
        vibeHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Must run before any volume or vibration method, since those read audioManager and vibrator;
     * the constructor calls it.
     */
    public void initSounds() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Level on the music stream, from 0 up to getStreamMaxVolume.
     */
    public int getVolumeLevel() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Flags 0 change the level without showing the system volume UI. A second call while already
     * muted saves 0 over the earlier level.
     */
    public void setMuteVolume() {
        volBeforeMute = getVolumeLevel();
        UtilLog.info("volBeforeMute : " + volBeforeMute);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    }

    /**
     * A saved level of 0 is raised to 2. Example: muted at 7 restores to 7; muted at 0, or muted
     * twice, restores to 2.
     */
    public void restoreVolume() {
        UtilLog.info("volBeforeMute : " + volBeforeMute);
        if(volBeforeMute==0)
            volBeforeMute=2;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volBeforeMute, 0);
    }

    /**
     * One step up, held at the stream maximum: with a maximum of 15, level 15 stays, level 14
     * becomes 15.
     */
    public void setPlusVolume() {
        int currentVolume = getVolumeLevel();
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume == max) return;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 1, 0);
    }

    /**
     * One step down, held at 0.
     */
    public void setMinusVolume() {
        int currentVolume = getVolumeLevel();
        if (currentVolume == 0) return;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume - 1, 0);
    }

    /**
     * Tag of the music last requested: "GAMER", "VIEWER" or "JUDGE". A play call whose tag matches
     * returns without touching the player, even with a different URL, so playOnResume clears it to
     * force a restart; playJingle and stopAll leave it as it is.
     */
    private String NOW_PLAY_BGM = null;
    /**
     * The tag is set before the track loads, so a pending download or a fallback still counts as
     * the gamer track.
     */
    public void playGamer(String url) {
        if(MyApplication.isActivityVisible()) {
            if (NOW_PLAY_BGM == null || !NOW_PLAY_BGM.equals("GAMER")) {
                NOW_PLAY_BGM = "GAMER";
                procPlayGamer(url);
            }
        }
    }
    /**
     * Loads the gamer music into a fresh mediaPlayer. An empty URL uses the asset, a cached file
     * is used directly, and a missing file starts a download and returns, leaving an unprepared
     * player until onRSSCacheOK calls back here. A null URL throws inside the try and, like any
     * other failure, retries with "" to play the asset.
     */
    private void procPlayGamer(String url) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        try {
            mediaPlayer = new MediaPlayer();
            if(url.length()==0) {
                AssetFileDescriptor afd = context.getAssets().openFd("bgm_player.mp3");
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                File file = getFile(context, url);
                if(!file.exists()) {
                    downloadFile(SoundFileType.Play, url);
                    return;
                }
                mediaPlayer.setDataSource(file.getPath());
            }
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            if (!globals.prefs.getSoundMute()) {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            procPlayGamer("");
        }
    }

    /**
     * Unless a single skip was armed through is_yWaiting, stops vibration, the looping effects
     * (one-shot effects finish, because stopSE_All skips them), the joystick pulses and the
     * joystick sound.
     */
    public void nextStepStop() {
        if(is_yWaiting) {
            is_yWaiting = false;
            return;
        }
        stopVibe(1);
        stopSE_All();
        stopJoyStickVibe();
        stopSE_JoyStick();
    }
    /**
     * Same tag check as playGamer, with the "VIEWER" tag.
     */
    public void playViewer(String url) {
        if(MyApplication.isActivityVisible()) {
            if (NOW_PLAY_BGM == null || !NOW_PLAY_BGM.equals("VIEWER")) {
                NOW_PLAY_BGM = "VIEWER";
                procPlayViewer(url);
            }
        }
    }

    /**
     * Each case starts the endless pattern5 vibration and schedules how it ends: 1 cancels after
     * 50 ms, 2 polls isButtonDown from 50 ms on, 3 from 500 ms on, so with case 3 even a quick tap
     * vibrates about half a second. Other values do nothing.
     */
    public void playVibe(int pattern_index) {
        switch(pattern_index) {
            case 1:
                vibrator.vibrate(pattern5, 0);
                timerHandler.postDelayed(vibrateRunnableOneShot, 50);
                break;
            case 2:
                vibrator.vibrate(pattern5, 0);
                timerHandler.postDelayed(vibrateRunnable, 50);
                break;
            case 3:
                vibrator.vibrate(pattern5, 0);
                timerHandler.postDelayed(vibrateRunnable, 500);
                break;
        }

    }

    /**
     * Cancels only for a positive argument; scheduled runnables stay queued.
     */
    public void stopVibe(int is_just_one_shot) {
        if(is_just_one_shot > 0 && vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * Frees the effect player only when it holds a looping effect; one-shot effects keep playing.
     */
    public void stopSE_All() {
        if(effectPlayer != null && !is_down_stop) {
            is_down_stop = false;
            effectPlayer.release();
            effectPlayer = null;
        }
    }
    /**
     * Frees the effect player whatever it holds and resets is_down_stop, so the next stopSE_All
     * applies again.
     */
    public void stopSE_AllForce() {
        if(effectPlayer != null) {
            is_down_stop = false;
            effectPlayer.release();
            effectPlayer = null;
        }
    }
    public void randomDownEffect() {
        MyApplication.isActivityVisible();
    }

    /**
     * Frees the music and joystick players but not effectPlayer, and leaves is_play_sound and the
     * music tag unchanged.
     */
    public void stopAll() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (joystickPlayer != null) {
            joystickPlayer.release();
            joystickPlayer = null;
        }
    }

    /**
     * Clears the tag so the requested track restarts even if it was the one last playing. 1 picks
     * the gamer music, 2 the viewer music, each from the service list or from the asset when the
     * list or its URL is null; other values only clear the tag.
     */
    public void playOnResume(int whatbgm, ServiceList serviceList) {
        NOW_PLAY_BGM = null;
        if(whatbgm==1) {
            if(serviceList!=null && serviceList.getBGMPlay()!=null) {
                playGamer(serviceList.getBGMPlay());
            } else {
                playGamer("");
            }
        } else if(whatbgm==2) {
            if(serviceList != null && serviceList.getBGMAdvertise() != null) {
                playViewer(serviceList.getBGMAdvertise());
            } else {
                playViewer("");
            }
        }
    }
    /**
     * TextUtils.isEmpty treats null and "" alike and picks the judge asset for both.
     */
    public void playJudge(String url) {
        if(MyApplication.isActivityVisible()) {
            if (NOW_PLAY_BGM == null || !NOW_PLAY_BGM.equals("JUDGE")) {
                NOW_PLAY_BGM = "JUDGE";
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                try {
                    mediaPlayer = new MediaPlayer();
                    if(TextUtils.isEmpty(url)) {
                        AssetFileDescriptor afd = context.getAssets().openFd("bgm_judge.mp3");
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                    } else {
                        File file = getFile(context, url);
                        if(!file.exists()) {
                            // The download is tagged Viewer, so on success onRSSCacheOK passes
                            // this URL to procPlayViewer, and on failure the viewer asset plays,
                            // both under the "JUDGE" tag.
                            downloadFile(SoundFileType.Viewer, url);
                            return;
                        }
                        mediaPlayer.setDataSource(file.getPath());
                    }
                    mediaPlayer.prepare();
                    mediaPlayer.setLooping(true);
                    if(!globals.prefs.getSoundMute()) {
                        mediaPlayer.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Cleared so the recursive call passes the tag check and loads the asset.
                    NOW_PLAY_BGM = null;
                    playJudge("");
                }
            }
        }
    }

    /**
     * Plays the jingle once on the music channel, replacing any music; it starts even with the
     * mute preference on and does not change the tag.
     */
    public void playJingle() {
        if(!MyApplication.isActivityVisible()) {
            return;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        try {
            AssetFileDescriptor afd = context.getAssets().openFd("jingle.mp3");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.setLooping(false);
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Viewer counterpart of procPlayGamer; TextUtils.isEmpty routes null to the asset, and any
     * failure retries with "".
     */
    private void procPlayViewer(String url) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        try {
            mediaPlayer = new MediaPlayer();
            if(TextUtils.isEmpty(url)) {
                AssetFileDescriptor afd = context.getAssets().openFd("bgm_advertise.mp3");
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                File file = getFile(context, url);
                if(!file.exists()) {
                    downloadFile(SoundFileType.Viewer, url);
                    return;
                }
                mediaPlayer.setDataSource(file.getPath());
            }
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            if(!globals.prefs.getSoundMute()) {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            procPlayViewer("");
        }
    }

    /**
     * Deletes every file in the files directory whose name contains ".aac" or ".mp3", which covers
     * the names getFile produces, so the next play with a URL downloads again.
     */
    public void clearCache() {
        File dir = context.getFilesDir();
        if(dir.exists()) {
            String[] children = dir.list();
            for(String name : children) {
                if(name.contains(".aac") || name.contains(".mp3")) {
                    File file = new File(dir, name);
                    file.delete();
                }
            }
        }
    }


    /**
     * Maps a URL to its cache file: the last "/" segment, with ".mp3" replaced by ".aac", in the
     * app files directory. Example: ".../bgm/play.mp3" gives "play.aac". replaceAll takes a
     * regular expression, so its dot matches any character. Two URLs ending in the same name share
     * one file.
     */
    public File getFile(final Context context, final String uri) {
        final String[] parsed = uri.split("/");
        String fileName = parsed[parsed.length - 1];
        fileName = fileName.replaceAll(".mp3", ".aac");
        final File dir = context.getFilesDir();
        return new File(dir, fileName);
    }
    /**
     * Runs asynchronously. The sound for this request does not play here. The callbacks hand it on
     * to onRSSCacheOK or onRSSCacheFail on the UI thread, which alone touches the players.
     */
    public void downloadFile(final SoundFileType soundType, String url) {
        // An empty URL ends the request with no callback, and nothing plays.
        if(url.length()==0) {
            return;
        }
        new StringBuilder().append("called downloadFile soundType=").append(soundType.name()).append(" url=").append(url);
        // url의 마지막(파일명)만 알면 된다!
        File file = getFile(context, url);
        // Already cached: nothing is fetched and no callback runs.
        if(file.exists()) {
            return;
        }
        try {
            // The interceptor rewrites every request with a fixed User-Agent, keeping the method
            // and body.
            OkHttpClient.Builder client = new OkHttpClient.Builder();
            client.addInterceptor(chain -> {
                Request originalRequest = chain.request();
                Request request = originalRequest.newBuilder()
                        .header("User-Agent", "Android RSS nocandgp")
                        .method(originalRequest.method(), originalRequest.body())
                        .build();
                return chain.proceed(request);
            });
            Call call = client.build().newCall(new Request.Builder().url(url).build());
            // enqueue returns at once; the request runs on OkHttp's worker threads.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    new StringBuilder().append("file donwload failed ").append(e.getLocalizedMessage());
                    e.printStackTrace();
                    timerHandler.post(() -> onRSSCacheFail(soundType));
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // A non-2xx status or an HTML body, such as an error page served with status
                    // 200, counts as failure; only other content types are written to the cache
                    // file.
                    if(!response.isSuccessful()) {
                        new StringBuilder().append("downloadFile response is not successful ").append(response.body().string());
                        timerHandler.post(() -> onRSSCacheFail(soundType));
                    } else if(!response.header("Content-Type").isEmpty() && !response.header("Content-Type").contains("text/html")) {
                        // A write that fails leaves no partial file to be taken for a cached one.
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            out.write(response.body().bytes());
                        } catch (IOException e) {
                            file.delete();
                            throw e;
                        }
                        // Posted only after the file is fully written and closed, so the replay
                        // finds a complete file.
                        timerHandler.post(() -> onRSSCacheOK(soundType, url));
                    } else {
                        timerHandler.post(() -> onRSSCacheFail(soundType));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // A setup error before enqueue reaches the fallback directly, on the caller's thread.
            onRSSCacheFail(soundType);
        }
    }

    /**
     * Replays only the viewer, gamer, prize-out and start sounds; the file is cached either way,
     * so the other effects play it on their next call.
     */
    private void onRSSCacheOK(SoundFileType soundType, String url) {
        switch(soundType) {
            case Viewer:
                procPlayViewer(url);
                break;
            case Play:
                procPlayGamer(url);
                break;
            case SE_PrizeOut:
                playSE_PrizeOut(url);
                break;
            case SE_PlayStart:
                playSE_Start(url);
                break;
        }
    }

    /**
     * Plays the bundled sound for every type except None by calling its play method with an empty
     * URL.
     */
    private void onRSSCacheFail(SoundFileType soundType) {
        switch(soundType) {
            case Viewer:
                procPlayViewer("");
                break;
            case Play:
                procPlayGamer("");
                break;
            case SE_PrizeOut:
                playSE_PrizeOut("");
                break;
            case SE_X:
                playSE_X("");
                break;
            case SE_Y:
                playSE_Y("");
                break;
            case SE_DOWN:
                playSE_Down("");
                break;
            case SE_CATCH:
                playSE_DownStop("");
                break;
            case SE_JOYSTICK:
                // playSE_JoyStick set this gate before it started the download, so it must be
                // cleared or the retry would return at once.
                is_play_sound = false;
                playSE_JoyStick("");
                break;
            case SE_GEMINI_DOWN:
                playSE_GeminiDown("");
                break;
            case SE_GEMINI_CATCH:
                playSE_GeminiDownStop("");
                break;
        }
    }
}

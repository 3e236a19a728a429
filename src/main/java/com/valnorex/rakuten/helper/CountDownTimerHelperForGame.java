/*
 * Drives an Android CountDownTimer that reports the remaining time as "seconds:hundredths" text to
 * one listener about every 80 ms, and notifies the listener when time runs out.
 */
package com.valnorex.rakuten.helper;

import android.os.CountDownTimer;

public class CountDownTimerHelperForGame {
    private CountDownTimer countDownTimer;
    private boolean isRunning = false;

    public interface TimerListener {
        void onTimerTic(String  resTime);
        void onTimerFinished();
    }
    private TimerListener timerListener;


    /**
     * Set true only by startTimer and false only by stopTimer. pauseTimer and the timer finishing
     * both leave it true.
     */
    public boolean IsRunning() {
        return isRunning;
    }

    /**
     * Cancels without saving the time left, so continuing needs a new startTimer call with a fresh
     * number of seconds.
     */
    public void pauseTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void setTimerListener(TimerListener listener) {
        this.timerListener = listener;
    }

    /**
     * A listener must be set first, or the listener calls below fail. For example, 30 seconds
     * becomes 30000 ms, and "30:00" is reported at once, before the first real tick.
     */
    public void startTimer(int secondsLong) {
        final int interval = 80;
        int totalTimeMillis = secondsLong * 1000;


        countDownTimer = new CountDownTimer(totalTimeMillis, interval) {

            @Override
            public void onTick(long millisUntilFinished) {
                String time = formatSecondsAndHundredths(millisUntilFinished);
                timerListener.onTimerTic(time);
            }

            @Override
            public void onFinish() {
                timerListener.onTimerFinished();
            }
        };
        timerListener.onTimerTic(formatSecondsAndHundredths(totalTimeMillis));

        countDownTimer.start();
        isRunning = true;
    }


    public void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        isRunning = false;
    }

    private String formatSecondsAndHundredths(long millis) {
        long seconds = millis / 1000;
        // The second field is hundredths of a second, not milliseconds. For example, 12345 ms
        // gives 12 seconds and 345 / 10 = 34, so the text is "12:34".
        long ms = (millis % 1000) / 10;
        String timer = "00:00";

        try {
            timer = String.format("%02d:%02d", seconds, ms);
        }catch (Exception e){

        }
        return timer;

    }

}

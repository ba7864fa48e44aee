/*
 * Android CountDownTimer for the splash screen whose only effect comes at the end, when onFinish
 * hands the activity to the application's cold-start app-open request.
 */
package com.fenletia.folderlock;

import android.os.CountDownTimer;

import java.util.concurrent.TimeUnit;

/**
 * One-second countdown with a one-second interval. onFinish passes AppContext a runnable whose
 * action 2 reaches startApp through finishSplash.
 */
class SplashCountDownTimer extends CountDownTimer {
    final SplashActivity activity;

    public SplashCountDownTimer(SplashActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    public static void finishSplash(SplashActivity activity) {
        activity.startApp();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
    }

    /**
     * getApplication must return an AppContext, otherwise this cast throws when the timer ends.
     */
    @Override
    public void onFinish() {
        ((AppContext) activity.getApplication())
                .requestColdStartAppOpen(activity, new SwitchRunnable(activity, 2));
    }
}

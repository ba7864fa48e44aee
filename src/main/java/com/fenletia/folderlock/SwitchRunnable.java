package com.fenletia.folderlock;

/**
 * Runs one of three tasks on an untyped target chosen by the action code. Codes 0 and 1 need an
 * AppContext.AppOpenController target, and any other code needs a SplashActivity; a mismatched
 * target throws ClassCastException.
 */
public final class SwitchRunnable implements Runnable {
    public final int action;
    public final Object target;

    public SwitchRunnable(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                ((AppContext.AppOpenController) this.target).runColdStartCallbackOnce();
                return;
            case 1:
                ((AppContext.AppOpenController) this.target).onAppForeground();
                return;
            default:
                SplashCountDownTimer.finishSplash((SplashActivity) this.target);
                return;
        }
    }
}

package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A screen that closes itself when its countdown runs out. The countdown ticks once a second.
 */
public abstract class TimeoutActivity extends Activity {

    private static final long TICK_MILLIS = 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int secondsRemaining;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsRemaining--;
            if (secondsRemaining > 0) {
                onTimerTick(secondsRemaining);
                handler.postDelayed(this, TICK_MILLIS);
            } else {
                onTimerFinished();
            }
        }
    };

    /**
     * Starts, or restarts, the countdown.
     */
    protected void startTimer(final int seconds) {
        handler.removeCallbacks(tick);
        secondsRemaining = seconds;
        handler.postDelayed(tick, TICK_MILLIS);
    }

    protected void stopTimer() {
        handler.removeCallbacks(tick);
    }

    protected abstract void onTimerTick(int secondsRemaining);

    protected void onTimerFinished() {
        finish();
    }

    @Override
    protected void onDestroy() {
        stopTimer();
        super.onDestroy();
    }
}

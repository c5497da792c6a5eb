package com.welvarex.liveness.view;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down on a CircleTimeView and tells the callback when the time is up.
 */
public class TimeViewContoller {
    private static final long DURATION_MS = 3000;
    private static final long TICK_MS = 100;

    public interface CallBack {
        void onTimeout();
    }

    private final CircleTimeView timeView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CallBack callBack;
    private long startTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = Math.max(0, DURATION_MS - (SystemClock.uptimeMillis() - startTime));
            timeView.setRemaining(left / (float) DURATION_MS, (int) ((left + 999) / 1000));
            if (left > 0) {
                handler.postDelayed(this, TICK_MS);
            } else if (callBack != null) {
                callBack.onTimeout();
            }
        }
    };

    public TimeViewContoller(CircleTimeView timeView) {
        this.timeView = timeView;
    }

    /**
     * Starts the countdown again from the full time.
     */
    public void reset() {
        stop();
        startTime = SystemClock.uptimeMillis();
        tick.run();
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    /**
     * The callback in place when the time runs out is told; null tells nobody.
     */
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}

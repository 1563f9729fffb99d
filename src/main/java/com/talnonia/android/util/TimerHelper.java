/*
 * Runs one shared clock that counts upward. After startTimer sets the start value, a handler
 * message fires every second, adds 1000 ms to curTime and passes the new value to every registered
 * listener. The Handler is bound to the looper of the thread that first calls getInstance, and
 * listener callbacks run on that thread. stopTimer halts the ticks both by its flag and by
 * removing the pending message, and removing the last listener stops the timer as well.
 */
package com.talnonia.android.util;

import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TimerHelper {

    private final int MSG = 1;
    private final int mCountdownInterval = 1000;

    private long curTime;
    private boolean isStop;

    private static TimerHelper instance;
    private Handler mHandler;

    private TimerHelper() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                synchronized (TimerHelper.this) {
                    curTime += mCountdownInterval;

                    if (isStop) {
                        return;
                    }

                    callbackCurTime(curTime);

                    // Each tick schedules the next, so ticking goes on until stopTimer sets isStop
                    // or removes this pending message.
                    sendMessageDelayed(obtainMessage(MSG), mCountdownInterval);
                }
            }
        };
        // A copy-on-write list lets listeners add or remove themselves inside onResult without
        // breaking the loop in callbackCurTime.
        timerListeners = new CopyOnWriteArrayList<>();
    }

    public static TimerHelper getInstance() {
        if (instance == null) {
            synchronized (TimerHelper.class) {
                if (instance == null) {
                    instance = new TimerHelper();
                }
            }
        }

        return instance;
    }

    private List<TimerListener> timerListeners;

    //计时回调
    public interface TimerListener {
        void onResult(long time);
    }

    private void callbackCurTime(long time) {
        for (TimerListener item : timerListeners) {
            if (item != null) item.onResult(time);
        }
    }

    public void startTimer(long count) {
        if (count <= 0) {
            return;
        }

        L.v("TimerHelper=====> startTimer " + " curTime: " + count);

        // Example: while running at 60000, startTimer(61500) does nothing because the gap is under
        // 2000, and startTimer(63000) restarts from 63000.
        if (Math.abs(count - curTime) < 2000 && !isStop) {
            return;
        }

        curTime = count;

        // Pending ticks are cleared so that two message chains never run at once. The first tick
        // is sent at once and already adds 1000, so startTimer(5000) first reports 6000.
        stopTimer();

        isStop = false;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
    }

    public void stopTimer() {
        isStop = true;
        mHandler.removeMessages(MSG);
    }

    public long getCurTime() {
        return curTime;
    }

    public boolean isContainsListener(TimerListener listener) {
        return timerListeners.contains(listener);
    }

    public void addTimerListener(TimerListener listener) {
        if (listener == null || isContainsListener(listener)) return;
        timerListeners.add(listener);
    }

    public void removeTimerListener(TimerListener listener) {
        if (listener != null && isContainsListener(listener) ) {
            timerListeners.remove(listener);
        }
        if (timerListeners.isEmpty()) {
            stopTimer();
        }
    }

}

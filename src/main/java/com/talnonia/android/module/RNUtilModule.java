package com.talnonia.android.module;

import com.talnonia.android.base.Constant;
import com.talnonia.android.manager.RNEventManager;
import com.talnonia.android.util.TimerHelper;
import com.talnonia.android.util.ToastUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;

/**
 * Small helpers for JS: the shared 1 s ticker (AZTimerSecondChangeEvent {time}) and toasts.
 * TimerHelper is only touched on the UI thread, so its Handler runs there.
 */
public class RNUtilModule extends ReactContextBaseJavaModule {

    private static final String REACT_NAME = "util";

    private final TimerHelper.TimerListener timerListener = time -> {
        WritableMap params = Arguments.createMap();
        params.putDouble("time", time);
        RNEventManager.sendEvent(Constant.RNEvent.EVENT_TIMER_CHANGE, params);
    };

    public RNUtilModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return REACT_NAME;
    }

    /**
     * Counts up from time (ms); each tick sends the new value.
     */
    @ReactMethod
    public void startTimer(double time) {
        UiThreadUtil.runOnUiThread(() -> {
            TimerHelper.getInstance().addTimerListener(timerListener);
            TimerHelper.getInstance().startTimer((long) time);
        });
    }

    /**
     * The ticker stops once no listener is left.
     */
    @ReactMethod
    public void stopTimer() {
        UiThreadUtil.runOnUiThread(() -> TimerHelper.getInstance().removeTimerListener(timerListener));
    }

    @ReactMethod
    public void showToast(String msg) {
        UiThreadUtil.runOnUiThread(() -> ToastUtil.showOnlyLastCenter(getReactApplicationContext(), msg));
    }

    /**
     * A rebuilt React context creates a new module, so this one's listener must not keep ticking.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        stopTimer();
    }
}

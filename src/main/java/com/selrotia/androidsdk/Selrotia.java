package com.selrotia.androidsdk;

import android.content.Context;

import com.google.common.base.Strings;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Entry point of the SDK. Stamps each event with the app, platform, SDK, time and visitor fields,
 * queues it, and sends the queue to the environment's collector every flushIntervalSeconds.
 */
public class Selrotia {
    static final String MOBILE_SDK_VERSION = "1.0.0";
    private static final int TIMEOUT_MILLIS = 15000;

    static Selrotia instance;

    private final String apiKey;
    private final String appId;
    private final SelrotiaConfig config;
    private final UserSettings preferences;
    /**
     * Events not yet accepted by the collector, oldest first. A failed send leaves them here for the
     * next flush.
     */
    final List<SelrotiaEvent> queue = new ArrayList<>();

    /**
     * @throws SelrotiaException if the API key or app id is missing. A second start keeps the
     *                           running instance.
     */
    public static synchronized void start(Context context, String apiKey, String appId, SelrotiaConfig config)
            throws SelrotiaException {
        if (Strings.isNullOrEmpty(apiKey)) {
            throw new SelrotiaException("Selrotia API key cannot be empty");
        }
        if (Strings.isNullOrEmpty(appId)) {
            throw new SelrotiaException("Selrotia app id cannot be empty");
        }
        if (instance != null) {
            Timber.w("Selrotia is already started");
            return;
        }
        Context appContext = context.getApplicationContext();
        instance = new Selrotia(appContext, apiKey, appId, config);
        if (instance.config.managePushTokens) {
            SelrotiaRegistrationIntentService.handleTokenRegistration(appContext);
        }
    }

    public static synchronized Selrotia getInstance() throws SelrotiaException {
        if (instance == null) {
            throw new SelrotiaException("Selrotia is not started, call Selrotia.start first");
        }
        return instance;
    }

    private Selrotia(Context context, String apiKey, String appId, SelrotiaConfig config) {
        this.apiKey = apiKey;
        this.appId = appId;
        // A copy, so later changes to the caller's config do not reach the SDK. The copy constructor
        // drops enableLogging and the constructors do not apply the interval bounds, so both are
        // done here.
        this.config = new SelrotiaConfig(config);
        this.config.enableLogging = config.enableLogging;
        this.config.flushIntervalSeconds = Math.max(SelrotiaConfig.MIN_FLUSH_INTERVAL_SECONDS,
                Math.min(SelrotiaConfig.MAX_FLUSH_INTERVAL_SECONDS, config.flushIntervalSeconds));
        if (this.config.enableLogging) {
            Timber.plant(new Timber.DebugTree());
        }
        preferences = new UserSettings(context);

        ScheduledExecutorService flusher = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "Selrotia-flush");
            thread.setDaemon(true);
            return thread;
        });
        long interval = this.config.flushIntervalSeconds;
        flusher.scheduleWithFixedDelay(this::flush, interval, interval, TimeUnit.SECONDS);
    }

    public SelrotiaConfig getConfig() {
        return config;
    }

    public UserSettings getPreferences() {
        return preferences;
    }

    public FirebaseInstanceId getInstanceID() {
        return FirebaseInstanceId.getInstance();
    }

    /**
     * Fills the SDK fields the event does not already carry, then queues it for the next flush.
     */
    public void sendEvent(SelrotiaEvent event) {
        if (!event.containsField(SelrotiaEvent.EventField.APP_ID)) {
            event.appID(appId);
        }
        if (!event.containsField(SelrotiaEvent.EventField.PLATFORM)) {
            event.platform(SelrotiaEvent.PLATFORM_ID);
        }
        if (!event.containsField(SelrotiaEvent.EventField.MOBILE_SDK_VERSION)) {
            event.mobileSdkVersion(MOBILE_SDK_VERSION);
        }
        if (!event.containsField(SelrotiaEvent.EventField.TIMESTAMP)) {
            event.timestamp(String.valueOf(System.currentTimeMillis() / 1000));
        }
        if (!event.containsField(SelrotiaEvent.EventField.VUID)) {
            event.vuid(preferences.getVuid());
        }
        String customerId = preferences.getCustomerId();
        if (customerId != null && !event.containsField(SelrotiaEvent.EventField.CUSTOMER_ID)) {
            event.customerId(customerId);
        }
        synchronized (queue) {
            queue.add(event);
        }
        Timber.d("queued %s event %s", event.eventType(), event.getFields());
    }

    public void sendAddTokenEvent(String token) {
        sendTokenEvent(SelrotiaPushEvent.Action.ADD, token);
    }

    public void sendRemoveTokenEvent(String token) {
        sendTokenEvent(SelrotiaPushEvent.Action.REMOVE, token);
    }

    private void sendTokenEvent(SelrotiaPushEvent.Action action, String token) {
        // Tokens of visitors without a customer id are recorded only when the config asks for it.
        if (!config.collectTokenWhenAnonymous && preferences.getCustomerId() == null) {
            Timber.d("not sending %s for an anonymous visitor", action.getValue());
            return;
        }
        sendEvent(new SelrotiaPushEvent(action, appId, token));
    }

    /**
     * Posts the queued events as one JSON array of {type, data} objects. Only a 2xx answer removes
     * them from the queue; any failure is logged and leaves them for the next flush.
     */
    synchronized void flush() {
        final List<SelrotiaEvent> batch;
        synchronized (queue) {
            if (queue.isEmpty()) {
                return;
            }
            batch = new ArrayList<>(queue);
        }
        try {
            JSONArray events = new JSONArray();
            for (SelrotiaEvent event : batch) {
                events.put(new JSONObject()
                        .put("type", event.eventType())
                        .put("data", new JSONObject(event.getFields())));
            }
            HttpURLConnection connection =
                    (HttpURLConnection) new URL(config.environment.getApiEndpoint()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("x-api-key", apiKey);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(events.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code / 100 != 2) {
                Timber.w("flush answered HTTP %d, keeping %d events", code, batch.size());
                return;
            }
            // Events are only ever appended, so the sent batch is still the head of the queue.
            synchronized (queue) {
                queue.subList(0, batch.size()).clear();
            }
            Timber.d("sent %d events", batch.size());
        } catch (Exception e) {
            Timber.w(e, "flush failed, keeping %d events", batch.size());
        }
    }
}

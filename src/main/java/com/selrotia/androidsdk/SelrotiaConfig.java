package com.selrotia.androidsdk;

import java.util.concurrent.TimeUnit;

/**
 *  Configuration parameters for {@link Selrotia}.
 */
public class SelrotiaConfig {
    /**
     * Bounds for flushIntervalSeconds, from 1 second to 86400 seconds (one day). The default below
     * is MIN times 60, so 60 seconds. The constructors store the given value without applying
     * these bounds.
     */
    static final int MIN_FLUSH_INTERVAL_SECONDS = 1;
    static final int MAX_FLUSH_INTERVAL_SECONDS = (int) TimeUnit.DAYS.toSeconds(1);
    static final boolean DEFAULT_COLLECT_TOKEN_WHEN_ANONYMOUS = false;
    /**
     * Default time to wait before flushing events
     */
    static final int DEFAULT_FLUSH_INTERVAL_SECONDS = MIN_FLUSH_INTERVAL_SECONDS * 60;
    static final boolean DEFAULT_MANAGE_PUSH_TOKENS = true;
    /**
     * Job ID passed to JobIntentService.enqueueWork for token registration. JobIntentService needs
     * one fixed ID per service class, distinct from other job IDs in the app.
     */
    static final int DEFAULT_REGISTRATION_INTENT_JOB_ID = 1983066681;

    static final SelrotiaEnvironment DEFAULT_ENVIRONMENT = SelrotiaEnvironment.PRODUCTION;

    /**
     * No constructor sets this, so it is false on new and copied configs.
     */
    public boolean enableLogging;
    /**
     *  The environment events are sent to. Defaults to {@link SelrotiaEnvironment#PRODUCTION}.
     */
    public SelrotiaEnvironment environment;
    public boolean managePushTokens;
    public int flushIntervalSeconds;

    public boolean collectTokenWhenAnonymous;
    public int tokenRegistrationServiceJobId;

    /**
     * @param managePushTokens determines whether the SDK manages push tokens
     * @param flushIntervalSeconds the number of seconds that Selrotia waits before sending {@link SelrotiaEvent}s
     * @param collectTokenWhenAnonymous determines whether push tokens will be recorded and managed for customers who have
     *                                  not yet been identified
     */
    public SelrotiaConfig(boolean managePushTokens, int flushIntervalSeconds, boolean collectTokenWhenAnonymous) {
        this(DEFAULT_ENVIRONMENT, managePushTokens, flushIntervalSeconds, collectTokenWhenAnonymous);
    }

    SelrotiaConfig(
            SelrotiaEnvironment environment,
            boolean managePushTokens,
            int flushIntervalSeconds,
            boolean collectTokenWhenAnonymous) {
        this(environment, managePushTokens, flushIntervalSeconds, collectTokenWhenAnonymous, DEFAULT_REGISTRATION_INTENT_JOB_ID);
    }

    SelrotiaConfig(
            SelrotiaEnvironment environment,
            boolean managePushTokens,
            int flushIntervalSeconds,
            boolean collectTokenWhenAnonymous,
            int tokenRegistrationServiceJobId) {
        this.environment = environment;
        this.managePushTokens = managePushTokens;
        this.flushIntervalSeconds = flushIntervalSeconds;
        this.collectTokenWhenAnonymous = collectTokenWhenAnonymous;
        this.tokenRegistrationServiceJobId = tokenRegistrationServiceJobId;
    }

    SelrotiaConfig(SelrotiaEnvironment environment){
        this(environment, DEFAULT_MANAGE_PUSH_TOKENS, DEFAULT_FLUSH_INTERVAL_SECONDS, DEFAULT_COLLECT_TOKEN_WHEN_ANONYMOUS);
    }

    public SelrotiaConfig(){
        this(DEFAULT_ENVIRONMENT);
    }

    /**
     * Copies every constructor field. enableLogging is not carried over and starts false.
     */
    SelrotiaConfig(final SelrotiaConfig config){
        this(
                config.environment,
                config.managePushTokens,
                config.flushIntervalSeconds,
                config.collectTokenWhenAnonymous,
                config.tokenRegistrationServiceJobId);
    }
}

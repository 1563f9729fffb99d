/*
 * Stand-in for Cardinal Commerce's 3-D Secure 2 SDK (cardinalmobilesdk, not served), which
 * Braintree's ThreeDSecureClient drives. No issuer (ACS) can be reached from this machine: setup
 * opens a local session for a merchant JWT, and a challenge, which would need the cardholder at
 * their bank's page, ends as cancelled. Results arrive on the main thread, as the SDK's do.
 */
package com.cardinalcommerce.cardinalmobilesdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cardinalcommerce.cardinalmobilesdk.models.CardinalActionCode;
import com.cardinalcommerce.cardinalmobilesdk.models.CardinalConfigurationParameters;
import com.cardinalcommerce.cardinalmobilesdk.models.ValidateResponse;
import com.cardinalcommerce.cardinalmobilesdk.services.CardinalInitService;
import com.cardinalcommerce.cardinalmobilesdk.services.CardinalValidateReceiver;

import java.util.UUID;

public class Cardinal {
    private static final Cardinal INSTANCE = new Cardinal();
    private final Handler main = new Handler(Looper.getMainLooper());
    private CardinalConfigurationParameters parameters;

    public static Cardinal getInstance() {
        return INSTANCE;
    }

    public void configure(Context context, CardinalConfigurationParameters parameters) {
        this.parameters = parameters;
    }

    public void init(String serverJwt, CardinalInitService service) {
        if (parameters == null || TextUtils.isEmpty(serverJwt)) {
            main.post(() -> service.onValidated(new ValidateResponse(CardinalActionCode.ERROR,
                    parameters == null ? "Cardinal is not configured" : "No server JWT"), null));
            return;
        }
        String consumerSessionId = UUID.randomUUID().toString();
        main.post(() -> service.onSetupCompleted(consumerSessionId));
    }

    public void cca_continue(String transactionId, String payload, Activity activity, CardinalValidateReceiver receiver) {
        main.post(() -> receiver.onValidated(activity, new ValidateResponse(CardinalActionCode.CANCEL,
                "No challenge can be shown for transaction " + transactionId), null));
    }
}

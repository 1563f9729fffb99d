/*
 * Refreshes the device's push token in the background and reports changes. handleTokenRegistration
 * queues a job under the configured job ID. onHandleWork fetches the current token and compares it
 * with the one kept in user settings. If they differ, it sends remove and add events, then stores
 * the token and broadcasts it within the app's package.
 */
package com.selrotia.androidsdk;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

import timber.log.Timber;

public class SelrotiaRegistrationIntentService extends JobIntentService {
    Intent tokenRegistrationIntent;

    /**
     * The intent carries no extras. If Selrotia.getInstance() or getConfig() throws SelrotiaException,
     * the work is not queued and the error is only logged.
     */
    public static void handleTokenRegistration(Context context){
        Intent intent = new Intent(context, SelrotiaRegistrationIntentService.class);

        try {
            // The job ID comes from the config, which is DEFAULT_REGISTRATION_INTENT_JOB_ID unless
            // a constructor set another.
            JobIntentService.enqueueWork(
                    context,
                    SelrotiaRegistrationIntentService.class,
                    Selrotia.getInstance().getConfig().tokenRegistrationServiceJobId,
                    intent);
        } catch (SelrotiaException exception) {
            Timber.e(exception);
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            Selrotia selrotia = Selrotia.getInstance();

            // The token arrives asynchronously, and this try only covers registering the listener,
            // so an exception thrown inside onComplete is not caught by the handler below.
            selrotia.getInstanceID().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        Timber.w(task.getException(), "getInstanceId failed");
                        return;
                    }

                    String registrationToken = task.getResult().getToken();

                    UserSettings preferences = selrotia.getPreferences();

                    String oldToken = preferences.getRegisteredToken();
                    String customerId = preferences.getCustomerId();

                    // Events go out only when the token changed: the old token is removed first,
                    // then the new one is added. If the tokens match, no event is sent, but the
                    // token is still stored and broadcast.
                    if(!registrationToken.equals(oldToken)){
                        // A null stored token means none has been saved yet, so there is nothing
                        // to remove.
                        if (oldToken != null) {
                            Timber.d(
                                    "sending token remove event for token %s and customer %s",
                                    oldToken,
                                    customerId);
                            selrotia.sendRemoveTokenEvent(oldToken);
                        }

                        selrotia.sendAddTokenEvent(registrationToken);
                    }

                    Timber.d("storing token %s in local storage", registrationToken);

                    preferences.setRegisteredToken(registrationToken);
                    tokenRegistrationIntent = new Intent("com.selrotia.androidsdk.TOKEN_REGISTRATION_ACTION");
                    // setPackage limits the broadcast to receivers in this app.
                    tokenRegistrationIntent.setPackage(getPackageName());
                    tokenRegistrationIntent.putExtra("SELROTIA_TOKEN_EXTRA", registrationToken);
                    sendBroadcast(tokenRegistrationIntent);
                }
            });
        } catch (Exception e) {
            Timber.d(e, "Failed to complete token refresh");
        }
    }
}

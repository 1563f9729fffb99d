/*
 * Exposes native Android features to React Native under the module name "bridge": analytics
 * events, Facebook and Google sign-in, PayPal and Afterpay checkout, card scanning, PDF printing,
 * copying files to the download folder, launcher and tab badges, and calendar entries. Calls that
 * launch another activity store their Promise in a field, start the activity with a request code,
 * and settle that Promise later in onActivityResult. The constructor must register the module as
 * an activity event listener for that routing to work. Badge, skin and tab-bar calls are not
 * handled here; they are posted through EventBusUtil for native screens to consume. UI work is
 * moved onto the main thread before any activity or dialog is touched.
 */
package com.talnonia.android.module;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import com.afterpay.android.Afterpay;
import com.afterpay.android.CancellationStatus;
import com.talnonia.android.R;
import com.talnonia.android.activity.RNActivity;
import com.talnonia.android.activity.RNPayActivity;
import com.talnonia.android.adapter.PDFPrintAdapter;
import com.talnonia.android.bean.ButtonSkin;
import com.talnonia.android.bean.CalendarInfo;
import com.talnonia.android.bean.FlashSaleNum;
import com.talnonia.android.bean.MessageEvent;
import com.talnonia.android.third.EventBusUtil;
import com.talnonia.android.third.appsflyer.AppsFlyerManager;
import com.talnonia.android.third.share.FacebookSDK;
import com.talnonia.android.util.ApiDataCacheUtil;
import com.talnonia.android.util.CalendarHelper;
import com.talnonia.android.util.CommonUtil;
import com.talnonia.android.util.DialogUtil;
import com.talnonia.android.util.FileUtil;
import com.talnonia.android.util.JsonUtil;
import com.talnonia.android.util.L;
import com.talnonia.android.util.StatisticUtil;
import com.talnonia.android.util.StringUtil;
import com.talnonia.android.widget.dialog.LoadingDialog;
import com.braintreepayments.api.BraintreeClient;
import com.braintreepayments.api.PayPalAccountNonce;
import com.braintreepayments.api.PayPalCheckoutRequest;
import com.braintreepayments.api.PayPalClient;
import com.braintreepayments.api.PayPalListener;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.selrotia.androidsdk.Selrotia;
import com.selrotia.androidsdk.SelrotiaEvent;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import rx.android.schedulers.AndroidSchedulers;

/**
 * React Native bridge exposing native SDK features (login, payments, tracking, badges, files).
 */
public class RNBridgeModule extends ReactContextBaseJavaModule implements ActivityEventListener, PayPalListener {
    /**
     * Returned by getName, so JavaScript reaches this module under this name. It is also passed as
     * the source argument of every EventBusUtil.post call below.
     */
    private final static String REACT_NAME = "bridge";
    private final static String TAG = RNBridgeModule.class.getSimpleName();

    /**
     * Request codes that onActivityResult uses to tell which launch a result belongs to. They must
     * stay distinct from one another, because any code not matched here is forwarded to the
     * pending Facebook login.
     */
    private static final int MY_SCAN_REQUEST_CODE = 10;
    private static final int GOOGLE_RC_SIGN_IN = 20;
    private static final int AFTER_PAY_CODE = 99;

    /**
     * Shown by googleSignIn and dismissed in the finally block of the Google branch of
     * onActivityResult, whether sign-in succeeded or failed.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * Held from googleSignIn until the sign-in result arrives; it is resolved in
     * firebaseAuthWithGoogle or rejected in the ApiException branch.
     */
    private Promise mGoogleSigninPromise;
    /**
     * Settled in the MY_SCAN_REQUEST_CODE branch of onActivityResult and then set to null, so a
     * later result cannot settle an earlier call's promise.
     */
    private Promise scanCardPromise;
    /**
     * Settled and cleared in the AFTER_PAY_CODE branch of onActivityResult.
     */
    private Promise afterpayPromise;
    /**
     * Package-private and read both by the anonymous PayPal listeners and by this module's own
     * onPayPalSuccess and onPayPalFailure.
     */
    Promise startPaypalPromise;
    Promise gotoPaypalPromise;
    /**
     * Static weak references let other classes reach the most recent Braintree client, PayPal
     * client and PayPal promise through the static getters without this module keeping them alive.
     * Each getter may return null once the object has been collected.
     */
    private static WeakReference<BraintreeClient> braintreeClientWeakReference;
    private static WeakReference<PayPalClient> payPalClientWeakReference;
    private static WeakReference<Promise> promiseWeakReference;

    /**
     * This registration is what routes activity results for all three request codes, and for
     * Facebook login, into onActivityResult. Without it none of the stored promises would ever be
     * settled.
     */
    public RNBridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return REACT_NAME;
    }


    /**
     * SDK Statistics function
     */
    @ReactMethod
    public void track(ReadableMap eventMap) {
        // The type field selects the SDK: 0 or a missing type goes to AppsFlyer, 1 to Google and 2
        // to Firebase, and any other number is ignored. A map value is kept only in firebaseValue,
        // so for types 0 and 1 the string value stays null. For example, {type:2, key:"purchase",
        // value:{price:5}} calls trackFirebase("purchase", {price:5}).
        if (eventMap == null) {
            return;
        }
        // 事件的类型（af/ga/fb等）
        int type = 0;
        // 事件的key
        String eventKey = null;
        // 事件的value
        String eventValue = null;
        ReadableMap firebaseValue = null;
        if (eventMap.hasKey("type")) {
            type = eventMap.getInt("type");
        }
        if (eventMap.hasKey("key")) {
            eventKey = eventMap.getString("key");
        }
        if (eventMap.hasKey("value")) {
            if (eventMap.getType("value") == ReadableType.String) {
                eventValue = eventMap.getString("value");
            } else if (eventMap.getType("value") == ReadableType.Map) {
                firebaseValue = eventMap.getMap("value");
            } else {
                // A value that is neither a string nor a map is sent as an empty string, not as
                // null.
                eventValue = "";
            }
        }
        L.v("bridge track=====> type:" + type + "  key:" + eventKey + "  value:" + eventValue);
        // The check comes after the log, so an event without a key is still logged but is never
        // sent to any SDK.
        if (TextUtils.isEmpty(eventKey)) {
            return;
        }
        if (type == 0) {//AppsFlyer event
            StatisticUtil.trackAppsFlyer(eventKey, eventValue);
        } else if (type == 1) {//Google event
            StatisticUtil.trackGoogle(eventKey, eventValue);
        } else if (type == 2) {//Firebase event
            StatisticUtil.trackFirebase(eventKey, firebaseValue);
        }
    }


    @ReactMethod
    public void getOneLink(String oneLinkId, Callback callback) {
        // When the id is empty the callback is never invoked. Otherwise it receives the link and
        // the error exactly as AppsFlyerManager reports them.
        if (TextUtils.isEmpty(oneLinkId) || callback == null) {
            return;
        }

        AppsFlyerManager.buildOneLink(oneLinkId, (link, error) -> {
            if (callback != null) {
                callback.invoke(link, error);
            }
        });
    }


    /**
     * Use Facebook account to login and get invoked in RN
     */
    FacebookSDK facebookSDK;

    /**
     * The FacebookSDK instance is kept in the facebookSDK field while a login is in progress,
     * because onActivityResult forwards non-matching results and Google results to it. Every
     * callback sets the field back to null so later results are not forwarded. Success resolves
     * with the current access token string. Cancel rejects with "-2". An error logs out first and
     * then rejects with "-1". The promise is also handed to login itself.
     */
    @ReactMethod
    public void facebookSignIn(ReadableMap readableMap, Promise promise) {
        if (getCurrentActivity() == null || promise == null) {
            if (promise != null) promise.reject("-1", "no activity or params");
            return;
        }

        // When the key is missing, isLoginAgain defaults to false.
        boolean isLoginAgain = readableMap.hasKey("isLoginAgain") ? readableMap.getBoolean("isLoginAgain") : false;

        // The FacebookSDK is created and login starts on the main thread, because login is given
        // the current activity.
        UiThreadUtil.runOnUiThread(() -> {
            L.v("FacebookSDK=====>login");
            facebookSDK = new FacebookSDK();
            facebookSDK.login(getCurrentActivity(), new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {

                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    L.v("FacebookSDK=====>onSuccess: ", accessToken.toString());
                    promise.resolve(accessToken.getToken());
                    facebookSDK = null;
                }

                @Override
                public void onCancel() {
                    L.v("FacebookSDK=====>onCance ");
                    promise.reject("-2", "Login Cancel");
                    facebookSDK = null;
                }

                @Override
                public void onError(FacebookException exception) {
                    L.v("FacebookSDK=====>onError: ", exception.toString());
                    LoginManager.getInstance().logOut();
                    promise.reject("-1", exception.getMessage(), exception);
                    facebookSDK = null;
                }
            }, promise, isLoginAgain);
        });

    }

    /**
     * Everything runs on the main thread because it shows a dialog and starts an activity. The ID
     * token is requested with the web client id, so the returned account carries a token that
     * firebaseAuthWithGoogle can resolve. The client is signed out before the intent is built, so
     * a cached account is not reused. The result comes back in onActivityResult under
     * GOOGLE_RC_SIGN_IN.
     */
    @ReactMethod
    public void googleSignIn(Promise promise) {
        UiThreadUtil.runOnUiThread(() -> {
            mGoogleSigninPromise = promise;
            mLoadingDialog = DialogUtil.getLoadingDialog(getCurrentActivity());
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setCancelable(true);
            mLoadingDialog.show();
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getCurrentActivity().getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();
            GoogleSignInClient signInClient = GoogleSignIn.getClient(getCurrentActivity(), gso);
            signInClient.signOut();
            Intent signInIntent = signInClient.getSignInIntent();
            getCurrentActivity().startActivityForResult(signInIntent, GOOGLE_RC_SIGN_IN);
        });
    }

    /**
     * Signs out of Firebase only. The Google client's cached account is cleared separately at the
     * start of each googleSignIn.
     */
    @ReactMethod
    public void googleSignOut() {
        FirebaseAuth.getInstance().signOut();
    }

    @ReactMethod
    public void playVideo(String path) {
        // An empty path or a missing activity makes this a silent no-op, since there is no
        // callback to report to.
        if (TextUtils.isEmpty(path) || getCurrentActivity() == null) {
            return;
        }

        try {
            String extension = MimeTypeMap.getFileExtensionFromUrl(path);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(path), mimeType);
            getCurrentActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expiry and CVV are required and postal code is not. The scan result is turned into a map in
     * the MY_SCAN_REQUEST_CODE branch of onActivityResult.
     */
    @ReactMethod
    public void startScanCard(Promise promise) {
        if (getCurrentActivity() == null || promise == null) {
            if (promise != null) promise.reject("-1", "no activity or params");
            return;
        }

        scanCardPromise = promise;
        Intent scanIntent = new Intent(getCurrentActivity(), CardIOActivity.class);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        getCurrentActivity().startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
    }

    /**
     * Each getter returns null both when no PayPal flow has run yet and when the referenced object
     * has been garbage collected.
     */
    public static PayPalClient getPayPalClient() {
        return payPalClientWeakReference != null ? payPalClientWeakReference.get() : null;
    }

    public static BraintreeClient getBraintreeClient() {
        return braintreeClientWeakReference != null ? braintreeClientWeakReference.get() : null;
    }

    public static Promise getPromise() {
        return promiseWeakReference != null ? promiseWeakReference.get() : null;
    }

    /**
     * Missing keys default to "", and an empty token rejects at once with "User Cancel". The
     * checkout only starts when the current activity is an RNPayActivity, because PayPalClient
     * takes that activity as its host. The amount is passed as a string to PayPalCheckoutRequest,
     * and the locale and currency are set on it.
     */
    @ReactMethod
    public void startPaypal(ReadableMap readableMap, Promise promise) {
        if (getCurrentActivity() == null || readableMap == null || promise == null) {
            if (promise != null) promise.reject("-1", "no activity or params");
            return;
        }
        // Stored in the field so the listeners created inside the UI-thread lambda, and the
        // module-level listener methods, can reach it after this method returns.
        startPaypalPromise = promise;
        promiseWeakReference = new WeakReference<Promise>(promise);
        String token = readableMap.hasKey("token") ? readableMap.getString("token") : "";
        String locale = readableMap.hasKey("locale") ? readableMap.getString("locale") : "";
        String currency = readableMap.hasKey("currency") ? readableMap.getString("currency") : "";
        String amount = readableMap.hasKey("amount") ? readableMap.getString("amount") : "";
        if (TextUtils.isEmpty(token)) {
            promise.reject("-1", "User Cancel");
            return;
        }

        if (getCurrentActivity() instanceof RNPayActivity) {
            getCurrentActivity().runOnUiThread(() -> {
                // A new Braintree client is built from the token for each call. Only the newest
                // client and PayPal client remain reachable through the static getters.
                BraintreeClient braintreeClient = new BraintreeClient(getCurrentActivity(), token);
                braintreeClientWeakReference = new WeakReference<>(braintreeClient);
                PayPalCheckoutRequest request = new PayPalCheckoutRequest(amount);
                request.setLocaleCode(locale);
                request.setCurrencyCode(currency);

                PayPalClient payPalClient = new PayPalClient((RNPayActivity) getCurrentActivity(), braintreeClient);
                payPalClientWeakReference = new WeakReference<>(payPalClient);
                payPalClient.tokenizePayPalAccount(((RNPayActivity) getCurrentActivity()), request);

                // This anonymous listener settles only startPaypalPromise, resolving with the
                // nonce string or rejecting with "-1" and the exception message.
                payPalClient.setListener(new PayPalListener() {
                    @Override
                    public void onPayPalSuccess(@NonNull PayPalAccountNonce payPalAccountNonce) {
                        if (startPaypalPromise != null) {
                            startPaypalPromise.resolve(payPalAccountNonce.getString());
                        }
                    }

                    @Override
                    public void onPayPalFailure(@NonNull Exception exception) {
                        if (startPaypalPromise != null) {
                            startPaypalPromise.reject("-1", exception.getMessage());
                        }
                    }
                });
            });
        }
    }

    /**
     * The module's own PayPalListener implementation. It resolves each of the two stored PayPal
     * promises that is non-null with the same nonce string.
     */
    @Override
    public void onPayPalSuccess(@NonNull PayPalAccountNonce payPalAccountNonce) {
        if (startPaypalPromise != null) {
            startPaypalPromise.resolve(payPalAccountNonce.getString());
        }
        if (gotoPaypalPromise != null) {
            gotoPaypalPromise.resolve(payPalAccountNonce.getString());
        }
    }

    /**
     * Rejects each stored PayPal promise that is non-null with "-1" and the exception message.
     */
    @Override
    public void onPayPalFailure(@NonNull Exception exception) {
        if (startPaypalPromise != null) {
            startPaypalPromise.reject("-1", exception.getMessage());
        }
        if (gotoPaypalPromise != null) {
            gotoPaypalPromise.reject("-1", exception.getMessage());
        }
    }

    /**
     * Same flow as startPaypal, but only amount and token are read, and no locale or currency is
     * set on the request. The anonymous listener settles gotoPaypalPromise only.
     */
    @ReactMethod
    public void gotoPaypal(ReadableMap readableMap, Promise promise) {
        if (getCurrentActivity() == null || readableMap == null) {
            promise.reject("-1", "no activity or params");
            return;
        }
        gotoPaypalPromise = promise;
        promiseWeakReference = new WeakReference<Promise>(promise);
        String amount = readableMap.hasKey("amount") ? readableMap.getString("amount") : "";
        String token = readableMap.hasKey("token") ? readableMap.getString("token") : "";
        // An empty or missing token rejects with "User Cancel" before any client is built.
        if (TextUtils.isEmpty(token)) {
            promise.reject("-1", "User Cancel");
            return;
        }

        if (getCurrentActivity() instanceof RNPayActivity) {
            getCurrentActivity().runOnUiThread(() -> {
                BraintreeClient braintreeClient = new BraintreeClient(getCurrentActivity(), token);
                braintreeClientWeakReference = new WeakReference<>(braintreeClient);
                PayPalCheckoutRequest request = new PayPalCheckoutRequest(amount);
                PayPalClient payPalClient = new PayPalClient((RNPayActivity) getCurrentActivity(), braintreeClient);
                payPalClientWeakReference = new WeakReference<>(payPalClient);
                payPalClient.tokenizePayPalAccount(((RNPayActivity) getCurrentActivity()), request);

                payPalClient.setListener(new PayPalListener() {
                    @Override
                    public void onPayPalSuccess(@NonNull PayPalAccountNonce payPalAccountNonce) {
                        if (gotoPaypalPromise != null) {
                            gotoPaypalPromise.resolve(payPalAccountNonce.getString());
                        }
                    }

                    @Override
                    public void onPayPalFailure(@NonNull Exception exception) {
                        if (gotoPaypalPromise != null) {
                            gotoPaypalPromise.reject("-1", exception.getMessage());
                        }
                    }
                });
            });


        }
    }

    /**
     * The checkout URL defaults to "" when missing. The promise is stored before the intent is
     * launched so the AFTER_PAY_CODE branch can settle it. If creating or starting the intent
     * throws, the promise is rejected with code "0" and the exception.
     */
    @ReactMethod
    public void gotoAfterpay(ReadableMap readableMap, Promise promise) {
        if (getCurrentActivity() == null || readableMap == null || promise == null) {
            if (promise != null) promise.reject("-1", "no activity or params");
            return;
        }

        String redirectCheckoutUrl = readableMap.hasKey("redirectCheckoutUrl") ? readableMap.getString("redirectCheckoutUrl") : "";
        L.v("gotoAfterpay=====>" + redirectCheckoutUrl);
        afterpayPromise = promise;
        UiThreadUtil.runOnUiThread(() -> {
            try {
                Intent intent = Afterpay.createCheckoutIntent(getCurrentActivity(), redirectCheckoutUrl);
                getCurrentActivity().startActivityForResult(intent, AFTER_PAY_CODE);
            } catch (Exception e) {
                e.printStackTrace();
                promise.reject("0", e);
            }
        });
    }

    /**
     * Jump to Google market App Details to download
     */
    @ReactMethod
    public void gotoMarket() {
        // Without an activity nothing is opened. The Play Store jump runs on the main thread
        // because it starts an activity.
        if (getCurrentActivity() == null) {
            return;
        }
        UiThreadUtil.runOnUiThread(() -> {
            CommonUtil.gotoGooglePlay(getCurrentActivity());
        });
    }


    @ReactMethod
    public void sendEvent(String eventName, ReadableMap params) {
        if (TextUtils.isEmpty(eventName)) {
        }
    }

    /**
     * Dispatches on the request code to the scan, Google or Afterpay handler. Any other code goes
     * to the pending Facebook login, if one exists.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == MY_SCAN_REQUEST_CODE) {
            // A scan result without a pending promise is ignored, but the field is still cleared
            // below.
            if (scanCardPromise != null) {
                if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                    CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
                    // Only the redacted card number is logged, in line with the rule stated for
                    // the raw number below.
                    L.v("RNBridge=========scanResult : " + (scanResult != null ? scanResult.getRedactedCardNumber() : null));
                    if (scanResult != null) {
                        WritableMap writableMap = new WritableNativeMap();
                        // Never log a raw card number. Avoid displaying it, but if necessary use getFormattedCardNumber()
                        writableMap.putString("cardNumber", scanResult.cardNumber);
                        // zero-padded month; year keeps everything after its first two digits
                        writableMap.putString("expiryMonth", scanResult.expiryMonth >= 10 ? scanResult.expiryMonth + "" : "0" + scanResult.expiryMonth);
                        // For an expiry year of 2027, "2027".substring(2) gives "27", and a month
                        // of 3 becomes "03" on the line above. A year of two or fewer digits is
                        // sent as "".
                        writableMap.putString("expiryYear",
                                (scanResult.expiryYear + "").length() > 2 ?
                                        (scanResult.expiryYear + "").substring(2) :
                                        "");
                        // Do not log or store CVV. Even if you have it available (in CVV entry fallback mode), it
                        // should never be transmitted or stored onto your servers.
                        writableMap.putString("cvv", scanResult.cvv);
                        writableMap.putString("postalCode", scanResult.postalCode);
                        writableMap.putString("cardholderName", scanResult.cardholderName);
                        // The card type is sent as its display name, not as the enum constant.
                        writableMap.putString("cardType", scanResult.getCardType().name);
                        scanCardPromise.resolve(writableMap);
                    } else {
                        scanCardPromise.reject("-1", "failed");
                    }

                } else {
                    scanCardPromise.reject("-1", "failed");
                }
            }
            // Cleared whether the promise was resolved, rejected or absent.
            scanCardPromise = null;
        } else if (requestCode == GOOGLE_RC_SIGN_IN) {
            try {
                // getResult throws ApiException for every failed or cancelled sign-in, so only a
                // successful account reaches firebaseAuthWithGoogle.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                e.printStackTrace();
                String rejectCode = e.getStatusCode() + "";
                String rejectMsg = e.getMessage();
                // Both cancel codes are mapped to "-2" and "Login Cancel", the same code
                // facebookSignIn uses for cancel. A network error keeps its numeric code but gets
                // a fixed message. Any other status keeps its own code and message.
                if (e.getStatusCode() == CommonStatusCodes.CANCELED
                        || e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    rejectCode = "-2";
                    rejectMsg = "Login Cancel";
                } else if (e.getStatusCode() == CommonStatusCodes.NETWORK_ERROR) {
                    rejectMsg = "Network Error";
                }
                L.v(TAG, "rejectCode--" + rejectCode);
                L.v(TAG, "rejectMsg--" + rejectMsg);
                mGoogleSigninPromise.reject(rejectCode, rejectMsg, e);
            } finally {
                // The dialog is dismissed in finally so it closes on success and failure alike.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }
            // Google results are also forwarded to a pending Facebook login. For any other request
            // code, that handler decides whether the result is its own.
            if (facebookSDK != null) {
                facebookSDK.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == AFTER_PAY_CODE) {
            if (afterpayPromise != null) {
                // RESULT_OK is parsed into the order token that the promise resolves with. Any
                // other result code rejects with "0" and the cancellation status name, or "" when
                // none can be parsed.
                if (resultCode == Activity.RESULT_OK) {
                    String orderToken = Afterpay.parseCheckoutSuccessResponse(data);
                    afterpayPromise.resolve(orderToken);
                } else {
                    CancellationStatus status = Afterpay.parseCheckoutCancellationResponse(data);
                    afterpayPromise.reject("0", status != null ? status.name() : "");
                }
            }
            // Cleared so a repeated result cannot reach an older call's promise.
            afterpayPromise = null;
        } else {
            // Request codes not matched above, such as the one the Facebook login uses, are handed
            // to the pending FacebookSDK.
            if (facebookSDK != null) {
                facebookSDK.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    /**
     * Logs the account's profile fields and resolves the stored Google promise with the ID token.
     * No credential exchange with Firebase happens in this method.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        String idToken = account.getIdToken();
        String id = account.getId();
        String displayName = account.getDisplayName();
        String email = account.getEmail();
        String familyName = account.getFamilyName();
        String givenName = account.getGivenName();
        Account googleAccount = account.getAccount();
        Uri photoUrl = account.getPhotoUrl();
        L.v(TAG, "id--" + id);
        L.v(TAG, "displayName--" + displayName);
        L.v(TAG, "email--" + email);
        L.v(TAG, "familyName--" + familyName);
        L.v(TAG, "givenName--" + givenName);
        L.v(TAG, "account--" + googleAccount);
        L.v(TAG, "photoUrl--" + photoUrl);
        mGoogleSigninPromise.resolve(idToken);
    }

    @ReactMethod
    public void printPdf(String filePath, Promise promise) {
        if (TextUtils.isEmpty(filePath) || !filePath.startsWith("file://")) {
            promise.reject("-1", "File not found");
            return;
        }

        filePath = filePath.substring(7);
        L.v(TAG, filePath);
        File file = new File(filePath);
        // A missing file is rejected here, before any work moves to the main thread.
        if (!file.exists()) {
            promise.reject("-1", "File not found");
            return;
        }

        // A separate variable is needed because filePath was reassigned, and the lambda can only
        // capture effectively final locals.
        String newPathName = filePath;
        UiThreadUtil.runOnUiThread(() -> {
            // Get a PrintManager instance
            PrintManager printManager = (PrintManager) getCurrentActivity().getSystemService(Context.PRINT_SERVICE);

            // Start a print job, passing in a PrintDocumentAdapter implementation
            // to handle the generation of a print document
            PrintAttributes.Builder builder = new PrintAttributes.Builder();
            // The promise resolves with "Printing" once the job is handed to PrintManager, not
            // when printing finishes. OutOfMemoryError is caught separately because it is an
            // Error, not an Exception.
            builder.setColorMode(PrintAttributes.COLOR_MODE_COLOR);
            try {
                printManager.print("pdf print", new PDFPrintAdapter(getCurrentActivity(), newPathName) {
                }, builder.build());
                promise.resolve("Printing");
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                promise.reject(e);
            } catch (Exception e) {
                e.printStackTrace();
                promise.reject(e);
            }
        });
    }

    @ReactMethod
    public void copyFileToDownload(String filePath, Promise promise) {
        if (TextUtils.isEmpty(filePath) || !filePath.startsWith("file://")) {
            promise.reject("-1", "File not found");
            return;
        }

        filePath = filePath.substring(7);
        L.v(TAG, filePath);
        File file = new File(filePath);
        if (!file.exists()) {
            promise.reject("-1", "File not found");
            return;
        }

        String downloadPath = FileUtil.getDownloadPath();

        // Copied into locals that the permission lambda can capture.
        String sourcePath = filePath;
        String pathName = "";
        if (!TextUtils.isEmpty(sourcePath)) {
            // The target name is everything from the last separator on, so "/data/x/report.pdf"
            // gives "/report.pdf" under the download folder. pathName stays empty when the only
            // separator is at position 0.
            int index = sourcePath.lastIndexOf(File.separator);
            if (index > 0) {
                pathName = sourcePath.substring(index);
            }
        }
        File newFile = new File(downloadPath, pathName);
        String newPathName = newFile.getAbsolutePath();
        // A readable, non-empty file already at the target is reused as-is. The promise resolves
        // with its path without asking for permission or copying.
        if (newFile.isFile() && newFile.exists()) {
            if (newFile.canRead() && newFile.length() > 0) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("path", newPathName);
                promise.resolve(writableMap);
                return;
            }
        }

        L.v(TAG, sourcePath);
        L.v(TAG, newPathName);

        // The storage permission request needs an activity, so it runs on the main thread.
        // RxPermissions emits a single granted flag for the requested permission.
        UiThreadUtil.runOnUiThread(() -> {
            new RxPermissions(getCurrentActivity())
                    .request(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(granted -> {
                        if (granted) {
                            FileUtil.createDir(downloadPath);
                            // The folder is created first so the copy has a destination. A
                            // successful copy resolves with {path}, and a failed copy or a denied
                            // permission rejects with "-1".
                            boolean result = FileUtil.copyFile(sourcePath, newPathName);
                            if (result) {
                                WritableMap writableMap = Arguments.createMap();
                                writableMap.putString("path", newPathName);
                                promise.resolve(writableMap);
                            } else {
                                promise.reject("-1", "download failed ");
                            }
                        } else {
                            promise.reject("-1", "download failed ");
                        }
                    });
        });
    }

    @ReactMethod
    public void showFlashSaleBadge(String data) {
        // Empty input is ignored. JSON that JsonUtil cannot turn into a FlashSaleNum (returns
        // null) is dropped without any post.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        FlashSaleNum flashSaleNum = JsonUtil.fromJson(data, FlashSaleNum.class);
        if (flashSaleNum != null) {
            EventBusUtil.post(MessageEvent.EventType.showFlashSaleBadge, flashSaleNum, REACT_NAME);
        }
    }

    @ReactMethod
    public void showAccountBadge(ReadableMap map) {
        // A missing or null text becomes "". The badge event is posted even when the text is
        // empty.
        String text = map.hasKey("text") ? map.getString("text") : "";
        text = TextUtils.isEmpty(text) ? "" : text;
        FlashSaleNum flashSaleNum = new FlashSaleNum();
        flashSaleNum.setText(text);
        EventBusUtil.post(MessageEvent.EventType.showAccountBadge, flashSaleNum, REACT_NAME);
    }

    @ReactMethod
    public void showBadgeCount(String number) {
        // An empty string removes the launcher badge. Any other value is parsed with
        // StringUtil.parseInt and applied as the count.
        if (!TextUtils.isEmpty(number)) {
            int badgeCount = StringUtil.parseInt(number);
            ShortcutBadger.applyCount(getReactApplicationContext(), badgeCount);
        } else {
            ShortcutBadger.removeCount(getReactApplicationContext());
        }
    }

    @ReactMethod
    public void showNumberOfCart(String number) {
        // The count is normalised for display: "0" or a negative becomes "", "120" becomes "99+",
        // and "12" stays "12". An empty or null input is posted unchanged.
        if (!TextUtils.isEmpty(number)) {
            int count = StringUtil.parseInt(number);
            if (count <= 0) {
                number = "";
            } else if (count > 99) {
                number = "99+";
            } else {
                number = count + "";
            }
        }
        EventBusUtil.post(MessageEvent.EventType.showCartBadge, number, REACT_NAME);
    }

    @ReactMethod
    public void updateHomeIconSkin(String data) {
        // The anonymous TypeToken subclass keeps the generic type List<ButtonSkin>, so JsonUtil
        // can build ButtonSkin elements instead of untyped maps.
        Type type = new TypeToken<List<ButtonSkin>>(){}.getType();
        List<ButtonSkin> navigationSkins = JsonUtil.fromJson(data, type);
        EventBusUtil.post(MessageEvent.EventType.navigationSkin, navigationSkins, REACT_NAME);
    }

    @ReactMethod
    public void showTabBarText(ReadableArray array) {
        // A null or empty array posts nothing.
        if (array == null || array.size() == 0) {
            return;
        }


        // Converted to a plain ArrayList so receivers of the event do not depend on React Native
        // types.
        ArrayList<Object> list = array.toArrayList();
        EventBusUtil.post(MessageEvent.EventType.navigationButtonText, list, REACT_NAME);
    }

    @ReactMethod
    public void getHomeData(Callback callback) {
        if (callback == null) {
            return;
        }
        // The cached home data is serialised and then cleared, so it is handed to JavaScript once.
        // An empty serialisation is sent as "".
        String data = JsonUtil.toJson(ApiDataCacheUtil.homeDataInfo);
        ApiDataCacheUtil.homeDataInfo = null;
        // return json
        callback.invoke(TextUtils.isEmpty(data)?"":data);
    }


    @ReactMethod
    public void tabBarAnimation(String hide) {
        UiThreadUtil.runOnUiThread(() -> {
            // Navigation is shown only when hide is exactly "0"; any other value, including null,
            // hides it. The call has an effect only while an RNActivity is in front.
            if (getCurrentActivity() != null && getCurrentActivity() instanceof RNActivity) {
                ((RNActivity) getCurrentActivity()).showNavigation("0".equals(hide));
            }
        });
    }

    @ReactMethod
    public void trackFacebook(ReadableMap map) {
        if (map == null) {
            return;
        }

        // The event name defaults to "" and the value to 0. Parameters are converted to a Bundle
        // only when they are a map; otherwise an empty Bundle is used.
        String event = map.hasKey("event") ? map.getString("event") : "";
        double price = map.hasKey("value") ? map.getDouble("value") : 0;
        Bundle params = new Bundle();
        if (map.hasKey("parameters") && map.getType("parameters") == ReadableType.Map) {
            params = JsonUtil.reactMap2Bundle(map.getMap("parameters"));
        }


        AppEventsLogger logger = AppEventsLogger.newLogger(getReactApplicationContext());

        // A positive value selects the overload that attaches a value to the event. Zero or a
        // negative value logs the event without one.
        if (price > 0) {
            logger.logEvent(event, price, params);
        } else {
            logger.logEvent(event, params);
        }
    }

    @ReactMethod
    public void trackFacebookPurchase(ReadableMap map) {
        if (map == null) {
            return;
        }

        // The currency defaults to "" and revenue to 0.
        String currency = map.hasKey("currency") ? map.getString("currency") : "";
        double value = map.hasKey("revenue") ? map.getDouble("revenue") : 0;
        Bundle params = new Bundle();
        if (map.hasKey("parameters") && map.getType("parameters") == ReadableType.Map) {
            params = JsonUtil.reactMap2Bundle(map.getMap("parameters"));
        }

        // The currency goes into the parameter bundle under "fb_currency", but only when the
        // converted bundle is non-null.
        if (params != null) {
            params.putString("fb_currency", currency);
        }
        AppEventsLogger logger = AppEventsLogger.newLogger(getReactApplicationContext());
        // A purchase is logged only for positive revenue. Zero or missing revenue logs nothing.
        if (value > 0) {
            logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, value, params);
        }
    }

    @ReactMethod
    private void trackSelrotia(ReadableMap map) {
        if (map == null) {
            return;
        }
        // Any exception while reading the map or building the event is printed and swallowed, so
        // JavaScript never sees an error from this call.
        try {
            String eventType = map.hasKey("eventType") ? map.getString("eventType") : "";
            String action = map.hasKey("action") ? map.getString("action") : "";
            ReadableMap data = map.hasKey("data") ? map.getMap("data") : null;

            // An empty or missing eventType drops the event. action and data are optional.
            if (TextUtils.isEmpty(eventType)) {
                return;
            }

            // Instantiate a new event with type to be sent to Selrotia
            SelrotiaEvent event = new SelrotiaEvent(eventType);

            // Add optional action
            if (!TextUtils.isEmpty(action)) {
                event.action(action);
            }

            // Add any desired payload k/v pairs
            if (data != null) {
                HashMap<String, Object> hashMap = data.toHashMap();
                if (hashMap != null) {
                    // Each entry of the data map becomes a field of the event, with values kept as
                    // the types toHashMap produced.
                    for (String key : hashMap.keySet()) {
                        event.putField(key, hashMap.get(key));
                    }

                }
            }
            // The event is sent only when the SDK singleton exists.
            Selrotia selrotia = Selrotia.getInstance();
            if (selrotia != null) {
                selrotia.sendEvent(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void addToCalendar(ReadableMap map, Callback callback) {
        // With a null map or no activity, the method returns without ever invoking the callback.
        if (map == null || getCurrentActivity() == null) {
            return;
        }
        String title = map.hasKey("title") ? map.getString("title") : "";
        String description = map.hasKey("description") ? map.getString("description") : "";
        String startTimeStr = map.hasKey("startTime") ? map.getString("startTime") : "";
        String endTimeStr = map.hasKey("endTime") ? map.getString("endTime") : "";
        String reminderTimeStr = map.hasKey("reminderTime") ? map.getString("reminderTime") : "";
        String url = map.hasKey("url") ? map.getString("url") : "";
        UiThreadUtil.runOnUiThread(() -> {
            CalendarInfo calendarInfo = new CalendarInfo();
            calendarInfo.setTitle(title);
            calendarInfo.setDescription(description + (!TextUtils.isEmpty(url) ? " " + url : ""));

            try {
                // The times are parsed in order, and the first NumberFormatException skips the
                // rest. A bad endTime therefore leaves both end and reminder time unset, while the
                // start time is kept.
                calendarInfo.setStartTime(Long.parseLong(startTimeStr));
                calendarInfo.setEndTime(Long.parseLong(endTimeStr));
                calendarInfo.setReminderTime(Long.parseLong(reminderTimeStr));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            calendarInfo.setHasAlarm(true);

            // Calendar read and write permissions are requested together. The flag is true only
            // when both are granted.
            new RxPermissions(getCurrentActivity())
                    .request(
                            Manifest.permission.READ_CALENDAR,
                            Manifest.permission.WRITE_CALENDAR
                    ).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(granted -> {
                        if (granted) {
                            // The callback gets true only when addCalendarEvent returns 1, false
                            // for any other result, and the number -1 when permission is denied.
                            int result = CalendarHelper.addCalendarEvent(getCurrentActivity(), calendarInfo);
                            if (callback != null) {
                                callback.invoke(result == 1);
                            }
                        } else {
                            if (callback != null) {
                                callback.invoke(-1);
                            }
                        }
                    });
        });

    }

    /**
     * Required by ActivityEventListener. New intents need no handling here.
     */
    @Override
    public void onNewIntent(Intent intent) {

    }

}

/*
 * Runs a Braintree 3-D Secure card check for JavaScript and settles the supplied promise with the
 * verified card's nonce string. cardToVerification builds a Card from the map, creates a
 * BraintreeClient with the passed token on the current AppCompatActivity, and tokenizes the card
 * through CardClient. It then builds a ThreeDSecureRequest with amount, email and address, calls
 * performVerification, and continues with continuePerformVerification when a lookup result comes
 * back. The final outcome arrives through the ThreeDSecureListener methods, which resolve or
 * reject the promise held in the instance field. The clients and the promise are also published in
 * static weak references, which the static getters expose to other code.
 */
package com.talnonia.android.module;

import androidx.appcompat.app.AppCompatActivity;

import com.braintreepayments.api.BraintreeClient;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.CardClient;
import com.braintreepayments.api.CardNonce;
import com.braintreepayments.api.ThreeDSecureAdditionalInformation;
import com.braintreepayments.api.ThreeDSecureClient;
import com.braintreepayments.api.ThreeDSecureListener;
import com.braintreepayments.api.ThreeDSecurePostalAddress;
import com.braintreepayments.api.ThreeDSecureRequest;
import com.braintreepayments.api.ThreeDSecureResult;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.lang.ref.WeakReference;

public class RNThreeDModule extends ReactContextBaseJavaModule implements ThreeDSecureListener {

    private static final String REACT_NAME = "treeDModule";

    public RNThreeDModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Weak references let the static getters hand these objects out without keeping them alive;
     * each getter returns null before the first cardToVerification call or once nothing else holds
     * the object.
     */
    private static  WeakReference<Promise> promiseWeakReference;
    private static  WeakReference<ThreeDSecureClient>  threeDSecureClientWeakReference;
    private  static  WeakReference<BraintreeClient> braintreeClientWeakReference;

    public static BraintreeClient getBraintreeClient(){
        if (braintreeClientWeakReference != null){
            return  braintreeClientWeakReference.get();
        }
        return null;
    }

    public static ThreeDSecureClient getThreeDSecureClient(){
        if (threeDSecureClientWeakReference != null){
            return  threeDSecureClientWeakReference.get();
        }
        return null;
    }
    public static Promise getPromise(){
        if (promiseWeakReference != null){
            return  promiseWeakReference.get();
        }
        return null;
    }

    /**
     * Drops only the promise reference; the client references are kept.
     */
    public  static  void  promiseSaveNull(){
        promiseWeakReference=null;
    }

    @Override
    public String getName() {
        return REACT_NAME;
    }

    @ReactMethod
    public void cardToVerification(ReadableMap readableMap, Promise promise) {
        this.promise = promise;
        // The instance field and the static weak reference both point at this call's promise, and
        // a later call replaces both.
        promiseWeakReference = new WeakReference<>(promise);
        // A missing key becomes an empty string rather than null.
        String cardNumber = readableMap.hasKey("cardNumber") ? readableMap.getString("cardNumber") : "";
        String expirationDate = readableMap.hasKey("expirationDate") ? readableMap.getString("expirationDate") : "";
        String purchaseToken = readableMap.hasKey("token") ? readableMap.getString("token") : "";
        String firstName = readableMap.hasKey("firstName") ? readableMap.getString("firstName") : "";
        String lastName = readableMap.hasKey("lastName") ? readableMap.getString("lastName") : "";
        String postcode = readableMap.hasKey("zipcode") ? readableMap.getString("zipcode") : "";
        String phoneNumber = readableMap.hasKey("tel") ? readableMap.getString("tel") : "";
        String streetAddress = readableMap.hasKey("address") ? readableMap.getString("address") : "";
        String locality = readableMap.hasKey("city") ? readableMap.getString("city") : "";
        String region = readableMap.hasKey("provinceCode") ? readableMap.getString("provinceCode") : "";
        String countryCodeAlpha2 = readableMap.hasKey("countryCode") ? readableMap.getString("countryCode") : "";
        String amount =  readableMap.hasKey("amount") ? readableMap.getString("amount") : "";
        String email =  readableMap.hasKey("email") ? readableMap.getString("email") : "";
        String cvv = readableMap.hasKey("cvv") ? readableMap.getString("cvv") : "";

        Card card = new Card();
        card.setNumber(cardNumber);
        card.setExpirationDate(expirationDate);
        card.setCvv(cvv);

        try {
            if (getCurrentActivity() != null) {
                 // The cast requires the current activity to be an AppCompatActivity; any other
                 // type throws ClassCastException, which the catch below turns into a rejection.
                 braintreeClient = new BraintreeClient((AppCompatActivity) getCurrentActivity(), purchaseToken);
                ThreeDSecureClient threeDSecureClient = new ThreeDSecureClient(braintreeClient);
                threeDSecureClientWeakReference = new WeakReference<>(threeDSecureClient);
                // Registers this module to receive the final outcome through onThreeDSecureSuccess
                // and onThreeDSecureFailure.
                threeDSecureClient.setListener(this);
                braintreeClientWeakReference = new WeakReference<>(braintreeClient);
                new CardClient(braintreeClient).tokenize(card, (cardNonce, error) -> {
                    // A null nonce means tokenization failed, and the else branch rejects with the
                    // error's message.
                    if (cardNonce != null) {
                        ThreeDSecureAdditionalInformation additionalInformation = new ThreeDSecureAdditionalInformation();
                        // 创建一个 ThreeDSecurePostalAddress 对象
                        ThreeDSecurePostalAddress shippingAddress = new ThreeDSecurePostalAddress();
                        shippingAddress.setGivenName(lastName);  // 名
                        shippingAddress.setSurname(firstName);  // 姓氏
                        shippingAddress.setPhoneNumber(phoneNumber);
                        shippingAddress.setStreetAddress(streetAddress);
                        shippingAddress.setLocality(locality);
                        shippingAddress.setRegion(region);
                        shippingAddress.setPostalCode(postcode);
                        shippingAddress.setCountryCodeAlpha2(countryCodeAlpha2); // 这里使用两个字母的国家代码
                        additionalInformation.setShippingAddress(shippingAddress);

                        ThreeDSecureRequest threeDSecureRequest = new ThreeDSecureRequest();
                        threeDSecureRequest.setAmount(amount);
                        threeDSecureRequest.setEmail(email);
                        // The same address object serves as both the billing address and the
                        // shipping address inside additionalInformation.
                        threeDSecureRequest.setBillingAddress(shippingAddress);
                        threeDSecureRequest.setNonce(cardNonce.getString());
                        // Requests 3-D Secure version 2 explicitly.
                        threeDSecureRequest.setVersionRequested(ThreeDSecureRequest.VERSION_2);
                        threeDSecureRequest.setAdditionalInformation(additionalInformation);
                        // The activity is fetched again here, inside the asynchronous tokenize
                        // callback.
                        threeDSecureClient.performVerification((AppCompatActivity) getCurrentActivity(), threeDSecureRequest, (threeDSecureResult, verificationError) -> {
                            if (threeDSecureResult != null) {
                                // A non-null result only completes the lookup;
                                // continuePerformVerification carries on from it, and the outcome
                                // then arrives through the listener methods rather than through
                                // this callback.
                                threeDSecureClient.continuePerformVerification(((AppCompatActivity) getCurrentActivity()), threeDSecureRequest, threeDSecureResult);
                            } else {
                                promise.reject("-1", verificationError.getMessage());
                                return;
                            }
                        });
                    } else {
                        promise.reject("-1", error.getMessage());
                    }
                });
            } else {
                promise.reject("-1", "no activity");
            }
        } catch (Exception e) {
            // Only exceptions thrown synchronously in the try block, such as the cast or client
            // construction, land here; errors reported inside the callbacks do not.
            promise.reject("-1", e.getMessage());
        }
    }


    /**
     * Instance copy of the latest promise, read by the listener methods below.
     */
    private Promise promise;
    private BraintreeClient braintreeClient;
    @Override
    public void onThreeDSecureSuccess(ThreeDSecureResult threeDSecureResult) {
        // Resolves with the nonce string of the tokenized card in the verified result.
        promise.resolve(threeDSecureResult.getTokenizedCard().getString());
    }

    @Override
    public void onThreeDSecureFailure(Exception e) {
        // Rejects with code "-1" and the exception's message.
        promise.reject("-1", e.getMessage());
    }
}

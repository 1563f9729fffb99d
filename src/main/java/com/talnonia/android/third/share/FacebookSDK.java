/*
 * Wraps the Facebook SDK. A static init does one-time startup setup, and each instance handles
 * login and share dialogs. An instance owns one CallbackManager, and login, shareLink and
 * sharePhoto all register their callbacks on it. Results from those dialogs reach the callbacks
 * only when the host activity forwards its onActivityResult to the same instance, so that instance
 * must stay alive while its dialog is open.
 */
package com.talnonia.android.third.share;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.react.bridge.Promise;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

public class FacebookSDK {
    /**
     * Created in the constructor and shared by every login and share call, so all registered
     * callbacks are driven through the single onActivityResult below.
     */
    private CallbackManager mCallbackManager;
    
    public FacebookSDK() {
        mCallbackManager = CallbackManager.Factory.create();
    }
    
    public static void init(Application context) {
        FacebookSdk.setClientToken("YOUR_FACEBOOK_CLIENT_TOKEN");
        FacebookSdk.sdkInitialize(context);
        FacebookSdk.isInitialized();
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.setAdvertiserIDCollectionEnabled(true);
        AppEventsLogger.activateApp(context);
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
        // The fetch is started, but its result callback ignores the link data, so nothing from it
        // reaches the app.
        AppLinkData.fetchDeferredAppLinkData(
                context,
                appLinkData -> {
                    // deferred app link data is not used
                }
        );
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The constructor always sets the field, so this check only matters if it is later
        // cleared.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Resolves promise only when a still-valid token already exists. In every other case the
     * outcome arrives later through callback, once the login dialog returns via onActivityResult.
     * With isLogout true, the current session is dropped first so the user signs in afresh.
     */
    public void login(Activity activity, FacebookCallback callback, Promise promise, boolean isLogout) {
        // A null activity or callback returns silently and leaves promise unsettled.
        if (activity == null)
            return;
        if (callback == null)
            return;
        
        // Registered before login starts so that the result delivered through onActivityResult
        // reaches this callback.
        LoginManager.getInstance().registerCallback(mCallbackManager, callback);
        
        // Read before any logout so that the validity check below sees the session as it was.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        
        if (isLogout) {
            LoginManager.getInstance().logOut();
        }
        else {
            // An unexpired token is reused. Its token string resolves the promise and no dialog is
            // shown.
            if (accessToken != null && !accessToken.isExpired()) {
                promise.resolve(accessToken.getToken());
                return;
            }
            
            // With no token or an expired one, the session is cleared before a fresh login.
            LoginManager.getInstance().logOut();
        }
        
        // Asks only for the public_profile and email read permissions. Both logout branches reach
        // this call.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(
                "public_profile",
                "email"));
    }
    
    /**
     * Shows a share dialog whose link, quote and hashtag are all fixed. Nothing from the caller
     * goes into the content.
     */
    public void shareLink(Activity activity, FacebookCallback callback) {
        if (activity == null)
            return;
        if (callback == null)
            return;
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(mCallbackManager, callback);
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("https://developers.facebook.com"))
                .setQuote("Connect on a global scale.")
                .setShareHashtag(new ShareHashtag.Builder()
                        .setHashtag("#ConnectTheWorld")
                        .build())
                .build();
        shareDialog.show(content);
    }
    
    /**
     * Shares one photo from a fixed image URL. The result reaches callback through
     * onActivityResult.
     */
    public void sharePhoto(Activity activity, FacebookCallback callback) {
        if (activity == null)
            return;
        if (callback == null)
            return;
        
        SharePhoto photo = new SharePhoto.Builder()
                .setImageUrl(Uri.parse("https://cdn.shop.example/upimg/ticket/183_183/a1/ff/5c8d5e6b6652fdb5ad32b4c841d0a1ff.jpg"))
                .build();
        
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(mCallbackManager, callback);
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        shareDialog.show(content);
    }
    
}

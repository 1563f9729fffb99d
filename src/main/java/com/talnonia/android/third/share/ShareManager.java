/*
 * Sends a ShareInfo to one share target chosen by its key: the Facebook share dialog, the Twitter
 * tweet composer, a Google Plus share intent, a Pinterest pin-creation URL, or the system chooser.
 * Each method checks its inputs, builds content from whichever ShareInfo fields are non-empty, and
 * launches the screen. It then reports through ShareCallback: "1" once launched, "-1" with the
 * exception message on failure, and "-2" when nothing can open the Pinterest URL. A "1" means only
 * that the screen opened, not that the user finished sharing. Failed input checks return without
 * calling the callback.
 */
package com.talnonia.android.third.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.talnonia.android.api.base.HttpUtil;
import com.talnonia.android.bean.ShareInfo;
import com.talnonia.android.util.L;
import com.talnonia.android.util.UriUtils;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.plus.PlusShare;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class ShareManager {
    private static final String TAG = "ShareManager=====>";
    
    
    
    /**
     * Keys match exactly and case-sensitively, so "googls" selects shareGoogle. An unknown key
     * does nothing, just like an empty one, and the callback is never called.
     */
    public static void share(Activity context, ShareInfo shareInfo, ShareCallback callback) {
        if (context==null) return;
        if (shareInfo==null) return;
        
        if (TextUtils.isEmpty(shareInfo.getKey())) return;
        
        switch (shareInfo.getKey()) {
            case "facebook":
                shareFacebook(context, shareInfo, callback);
                break;
            case "twitter":
                shareTwitter(context, shareInfo, callback);
                break;
            case "googls":
                shareGoogle(context, shareInfo, callback);
                break;
            case "pinterest":
                sharePinterest(context, shareInfo, callback);
                break;
            case "system":
                shareSystem(context, shareInfo, callback);
                break;
        }
    }
    
    /**
     * Requires non-empty content and sends it as plain text through a chooser titled "Share".
     * Link, title and image fields are not used by this target.
     */
    public static void shareSystem(Activity context, ShareInfo shareInfo, ShareCallback callback) {
        if (context==null) return;
        if (shareInfo==null) return;
    
        if (TextUtils.isEmpty(shareInfo.getContent())) return;
        
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
    
    
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareInfo.getContent());
    
            context.startActivity(Intent.createChooser(sendIntent, "Share"));
    
            // Reports success as soon as the chooser opens, before the user picks a target or
            // cancels.
            if (callback!=null) callback.onResult("1","");
        }catch (Exception e){
            e.printStackTrace();
            if (callback!=null) callback.onResult("-1",e.getMessage());
        }
    }
    
    /**
     * Unlike FacebookSDK, this dialog has no callback manager, so callback only learns that the
     * dialog was shown.
     */
    public static void shareFacebook(Activity context, ShareInfo shareInfo, ShareCallback callback) {
        if (context==null) return;
        if (shareInfo==null) return;
    
        try {
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
            if (!TextUtils.isEmpty(shareInfo.getLink())) {
                builder.setContentUrl(Uri.parse(shareInfo.getLink()));
            }
            
            if (!TextUtils.isEmpty(shareInfo.getContent())) {
                builder.setQuote(shareInfo.getContent());
            }
            
            // The title is used as the hashtag. For example, a title of "#Sale" is shared as that
            // hashtag.
            if (!TextUtils.isEmpty(shareInfo.getTitle())) {
                builder.setShareHashtag(new ShareHashtag.Builder()
                        .setHashtag(shareInfo.getTitle())
                        .build());
            }
    
            ShareLinkContent content = builder.build();
    
            ShareDialog shareDialog = new ShareDialog(context);
            shareDialog.show(content);
            if (callback!=null) callback.onResult("1","");
        } catch (Exception e) {
            e.printStackTrace();
            if (callback!=null) callback.onResult("-1",e.getMessage());
        }
    }
    
    public static void shareTwitter(Activity context, ShareInfo shareInfo, ShareCallback callback) {
        if (context==null) return;
        if (shareInfo==null) return;
        
        try {
            TweetComposer.Builder builder = new TweetComposer.Builder(context);
            if (!TextUtils.isEmpty(shareInfo.getLink())) {
                // A malformed link throws MalformedURLException. It is caught below and reported
                // as "-1", and no composer appears.
                URL url = new URL(shareInfo.getLink());
                builder.url(url);
            }
            if (!TextUtils.isEmpty(shareInfo.getContent())) {
                builder.text(shareInfo.getContent());
            }
            if (!TextUtils.isEmpty(shareInfo.getImageLocalPath())) {
                String imagePath = shareInfo.getImageLocalPath();

                if (imagePath.startsWith("file://")) {
                    imagePath = imagePath.replace("file://","");
                }

                // If UriUtils returns null, the tweet goes out without an image instead of
                // failing.
                Uri uri = UriUtils.getUriForFile(context, new File(imagePath));

                if (uri!=null) {
                    builder.image(uri);
                }
            }
    
            builder.show();
    
            if (callback!=null) callback.onResult("1","");
        } catch (Exception e) {
            e.printStackTrace();
            if (callback!=null) callback.onResult("-1",e.getMessage());
        }
    }
    
    /**
     * Puts content, link and image URL into the pin-creation URL as the description, url and media
     * query parameters. Only non-empty fields are added.
     */
    public static void sharePinterest(Activity context, ShareInfo shareInfo, ShareCallback callback) {
        if (context==null) return;
        if (shareInfo==null) return;
        
        HashMap<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(shareInfo.getContent())) {
            params.put("description", shareInfo.getContent());
        }
        if (!TextUtils.isEmpty(shareInfo.getLink())) {
            params.put("url", shareInfo.getLink());
        }
        if (!TextUtils.isEmpty(shareInfo.getImageUrl())) {
            params.put("media", shareInfo.getImageUrl());
        }

        // Always sent, so every pin is marked as not a video.
        params.put("is_video", "false");

        String shareUrl = HttpUtil.urlAppendParams("https://www.pinterest.com/pin/create/button/", params);

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl));

            // prefer the Pinterest app when it is installed
            List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo info : matches) {
                // Picks the first resolved activity from a package starting with com.pinterest,
                // and setPackage pins the intent to it. With no match, the intent stays open to
                // any handler of the URL.
                if (info.activityInfo.packageName.toLowerCase().startsWith("com.pinterest")) {
                    intent.setPackage(info.activityInfo.packageName);
                    break;
                }
            }

            context.startActivity(intent);
            if (callback!=null) callback.onResult("1","");
        } catch (ActivityNotFoundException activityNotFoundException) {
            L.v(TAG+"Please Install Pinterest");
            if (callback!=null) callback.onResult("-2","Please Install Pinterest");
        } catch (Exception e) {
            e.printStackTrace();
            if (callback!=null) callback.onResult("-1",e.getMessage());
        }
    }
    
    /**
     * The text is always the fixed word "share", and only the link comes from shareInfo.
     */
    public static void shareGoogle(Activity context, ShareInfo shareInfo, ShareCallback callback) {
        if (context==null) return;
        if (shareInfo==null) return;
        
        try {
            Intent shareIntent = new PlusShare.Builder(context)
                    .setText("share")
                    .setType("text/plain")
                    .setContentUrl(Uri.parse(shareInfo.getLink()))
                    .getIntent();
    
            // Started with request code 0, but this class never reads the returned result.
            context.startActivityForResult(shareIntent, 0);
    
            if (callback!=null) callback.onResult("1","");
        }catch (Exception e){
            e.printStackTrace();
            if (callback!=null) callback.onResult("-1",e.getMessage());
        }
    }
    
    
    /**
     * Called at most once per share call, synchronously on the caller's thread. It is never called
     * when the input checks fail.
     */
    public interface ShareCallback{
        void onResult(String status, String message);
    }

}

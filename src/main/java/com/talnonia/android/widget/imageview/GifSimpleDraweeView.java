/*
 * A SimpleDraweeView whose URL setter builds a new Fresco controller for each non-empty URL,
 * turning on automatic animation playback when the URL ends in ".gif" and optionally attaching a
 * caller's controller listener. The single-argument setter routes through the two-argument form
 * with no listener, so both paths share the same gif handling.
 */
package com.talnonia.android.widget.imageview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 显示gif的SimpleDraweeView
 */
public class GifSimpleDraweeView extends SimpleDraweeView {

    public GifSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public GifSimpleDraweeView(Context context) {
        super(context);
    }

    public GifSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifSimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GifSimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setImageURI(String url) {
        // Overriding the String setter makes plain calls take the gif-aware path below as well.
        setImageURI(url, null);
    }

    public void setImageURI(String url, BaseControllerListener listener) {
        // A null or empty URL returns early, leaving whatever controller and image were already
        // set.
        if (TextUtils.isEmpty(url)) return;
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        // The match is case-sensitive on the raw string, so "a.gif" autoplays while "a.GIF" or
        // "a.gif?x=1" does not.
        if (!TextUtils.isEmpty(url) && url.endsWith(".gif")) {
            controllerBuilder.setAutoPlayAnimations(true);//设置gif自动播放
        }
        if (listener != null) controllerBuilder.setControllerListener(listener);
        DraweeController draweeController = controllerBuilder.setUri(url).build();
        // Each call replaces the controller with a newly built one rather than updating the old
        // one.
        setController(draweeController);
    }
}

/*
 * Base for pager adapters whose page objects are the page views themselves. destroyItem detaches
 * that view from the container, and isViewFromObject compares by identity, so a subclass's
 * instantiateItem must add and return a View.
 */
package com.talnonia.android.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.talnonia.android.widget.recyclerview.OnItemClickListener;

public abstract class BasePagerAdapter extends PagerAdapter {

    protected OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}

/*
 * Pages through a list of image URLs, each page a zoomable TouchPhotoView. When an origin list of
 * the same length is set and not hidden, a page also hands the origin URL for its index to
 * ImageUtil. Shrinking a photo below scale 1, or dragging it vertically past a fifth of the screen
 * height, fires the dismiss listener. Taps go to the click listener from BasePagerAdapter.
 * setOriginImageList does not notify, so it only affects pages that are instantiated afterwards.
 */
package com.talnonia.android.adapter;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talnonia.android.base.BasePagerAdapter;
import com.talnonia.android.base.Constant;
import com.talnonia.android.util.CheckNull;
import com.talnonia.android.util.ImageUtil;
import com.talnonia.android.widget.TouchPhotoView;

import java.util.List;

import me.relex.photodraweeview.PhotoDraweeView;

public class ImageViewAdapter extends BasePagerAdapter {

  public interface OnDismissListener {
    void onDismiss();
  }

  public void updateData(List<String> imageList) {
    this.imageList = imageList;
    notifyDataSetChanged();
  }

  public void setHideOriginImage(boolean hideOriginImage) {
    this.hideOriginImage = hideOriginImage;
    notifyDataSetChanged();
  }

  public void setOriginImageList(List<String> originImageList) {
    this.originImageList = originImageList;
  }

  public void setDismissListener(OnDismissListener listener) {
    mDismissListener = listener;
  }

  private List<String> imageList;
  private List<String> originImageList;
  private boolean hideOriginImage;
  private OnDismissListener mDismissListener;


  @Override
  public int getCount() {
    return CheckNull.isNull(imageList) ? 0 : imageList.size();
  }

  public String getItemData(int position) {
    // The modulo wraps the index. With 3 images, position 4 reads index 1.
    return CheckNull.isNull(imageList) ? null : imageList.get(position % imageList.size());
  }

  public String getItemDataOrigin(int position) {
    return CheckNull.isNull(originImageList) ? null : originImageList.get(position %
        originImageList.size());
  }

  @Override
  public Object instantiateItem(ViewGroup container, final int position) {
    TouchPhotoView touchPhotoView = new TouchPhotoView(container.getContext());
    PhotoDraweeView photoDraweeView = touchPhotoView.getPhotoDraweeView();
    photoDraweeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    photoDraweeView.setMinimumScale(1f);
    String imageUrl = getItemData(position);
    try {
      // The origin layer is used only when both lists have the same size. With 5 images and 5
      // origins it applies, but with 5 and 4 each page shows only its imageList URI.
      if (!CheckNull.isNull(originImageList) && originImageList.size() == getCount()
          && !hideOriginImage) {
        String originUrl = getItemDataOrigin(position);
        // The imageList URI is set on the view first, then the origin URL for the same index is
        // handed to ImageUtil for that view.
        photoDraweeView.setPhotoUri(Uri.parse(imageUrl));
        ImageUtil.setImageUrl(photoDraweeView, originUrl);
      } else {
        photoDraweeView.setPhotoUri(Uri.parse(imageUrl));
      }
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    photoDraweeView.setOnViewTapListener((view, x, y) -> {
      if (null != mOnItemClickListener) {
        mOnItemClickListener.onItemClick(position);
      }
    });

    photoDraweeView.setOnScaleChangeListener((scaleFactor, focusX, focusY) -> {
      // Alpha tracks the scale minus 0.1. At scale 0.6 alpha is 0.5, and at 0.1 or below it is
      // clamped to 0. Each scale change below 1 calls onDismiss, so one pinch can call it many
      // times.
      if (photoDraweeView.getScale() < 1f) {
        float alpha = photoDraweeView.getScale() - 0.1f;
        photoDraweeView.setAlpha(alpha > 0 ? alpha : 0);
        if (null != mDismissListener) {
          mDismissListener.onDismiss();
        }
      }
    });

    touchPhotoView.setPositionChangedListener((xPos, yPos) -> {
      // The threshold is 20% of the stored device height. With a height of 2000, an offset beyond
      // 400 dismisses, and because of abs this works upward or downward.
      if (Math.abs(yPos) > Constant.Device.sHeight * 0.2) {
        if (null != mDismissListener) {
          mDismissListener.onDismiss();
        }
      }
    });
    container.addView(touchPhotoView);
    return touchPhotoView;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    super.destroyItem(container, position, object);
    // When the page leaves the pager, its Fresco controller is detached so it can release the
    // image it holds.
    if (null != object && object instanceof TouchPhotoView) {
      TouchPhotoView touchPhotoView = (TouchPhotoView) object;
      if (null != touchPhotoView.getPhotoDraweeView()
          && null != touchPhotoView.getPhotoDraweeView().getController()) {
        touchPhotoView.getPhotoDraweeView().getController().onDetach();
      }
    }
  }
}

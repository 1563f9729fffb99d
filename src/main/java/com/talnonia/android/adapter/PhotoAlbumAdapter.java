/*
 * Shows a four-column grid of local media files for picking, optionally preceded by a camera cell.
 * When MediaLoadParams asks for the camera, the item count, the view type and binding all shift by
 * one, so a media index equals the adapter position minus 1. The selection lives in
 * selectedMediaInfoList: checkbox taps add or remove entries up to params' max number and notify
 * OnSelectListener, while updateSelectedMediaInfoList replaces the whole selection. getItemCount
 * and binding read params without a null check, so setMediaLoadParams must run before the grid is
 * shown.
 */
package com.talnonia.android.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnonia.android.R;
import com.talnonia.android.base.BaseAdapter;
import com.talnonia.android.base.BaseViewHolder;
import com.talnonia.android.bean.MediaInfo;
import com.talnonia.android.bean.MediaLoadParams;
import com.talnonia.android.util.CommonUtil;
import com.talnonia.android.util.L;
import com.talnonia.android.util.SystemUtil;
import com.talnonia.android.widget.imageview.GifSimpleDraweeView;
import com.talnonia.android.widget.recyclerview.decoration.FairSpaceGridItemDecoration;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumAdapter extends BaseAdapter {

  public static final int SPAN_COUNT = 4;
  public static final int TYPE_CAMERA = 1;
  /**
   * Square cell edge in pixels: the screen width minus 25 dp of spacing, divided by four columns
   * with integer division. For example, 1080 px wide where 25 dp gives 75 px yields (1080 - 75) /
   * 4 = 251.
   */
  private int itemWidth;
  private Context context;
  private List<MediaInfo> mediaInfoList;
  private MediaLoadParams params;
  private OnCameraClickListener onCameraClickListener;
  private OnSelectListener onSelectListener;
  /**
   * Owned by the adapter. getSelectedMediaInfoList returns this same list, so callers see the live
   * selection.
   */
  private List<MediaInfo> selectedMediaInfoList = new ArrayList<>();

  public PhotoAlbumAdapter(Context c) {
    this.context = c;
    itemWidth = (SystemUtil.getScreenWidth(context) - CommonUtil.dp2px(25.0F))
        / SPAN_COUNT;
  }

  public void setMediaLoadParams(MediaLoadParams params) {
    // A null argument becomes a default MediaLoadParams, so the later isShowCamera, isSelectSingle
    // and getMaxNum calls always have an object.
    this.params = null == params ? new MediaLoadParams() : params;
  }

  public void setOnCameraClickListener(OnCameraClickListener onCameraClickListener) {
    this.onCameraClickListener = onCameraClickListener;
  }

  public void setOnSelectListener(OnSelectListener onSelectListener) {
    this.onSelectListener = onSelectListener;
  }

  public List<MediaInfo> getSelectedMediaInfoList() {
    return selectedMediaInfoList;
  }

  public void updateSelectedMediaInfoList(List<MediaInfo> selectedMediaInfoList) {
    // Entries are copied into the adapter's own list instead of keeping the argument, so later
    // edits to the argument do not change the selection.
    this.selectedMediaInfoList.clear();
    if (null != selectedMediaInfoList) {
      this.selectedMediaInfoList.addAll(selectedMediaInfoList);
    }
    notifyDataSetChanged();
  }

  public void updateData(List<MediaInfo> mediaInfoList) {
    this.mediaInfoList = mediaInfoList;
    notifyDataSetChanged();
  }

  public RecyclerView.LayoutManager getLayoutManager() {
    // Uses the same SPAN_COUNT that itemWidth is divided by, so four cells fill a row.
    return new GridLayoutManager(context, SPAN_COUNT);
  }

  public RecyclerView.ItemDecoration getItemDecoration() {
    // Spacing of 2.5 dp and 5 dp.
    return new FairSpaceGridItemDecoration(CommonUtil.dp2px(2.5F),
        CommonUtil.dp2px(5), SPAN_COUNT)
        .verticalBorderOffset(CommonUtil.dp2px(5))
        .verticalOffset(CommonUtil.dp2px(5));
  }

  public MediaInfo getItem(int position) {
    if (mediaInfoList != null && position >= 0 && position < mediaInfoList.size()) {
      return mediaInfoList.get(position);
    } else {
      return null;
    }
  }

  @Override
  public int getItemCount() {
    // The camera adds one cell. With 10 media and the camera on, the count is 11; with a null list
    // and the camera on, it is 1.
    return (mediaInfoList == null ? 0 : mediaInfoList.size())
        + (params.isShowCamera() ? 1 : 0);
  }

  @Override
  public int getItemViewType(int position) {
    if (params.isShowCamera() && position == 0) {
      return TYPE_CAMERA;
    } else {
      return 0;
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == TYPE_CAMERA) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.adapter_album_camera_item, parent, false);
      return new CameraViewHolder(view);
    } else {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.adapter_album_item, parent, false);
      return new ImageViewHolder(view);
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The height is set to itemWidth on every bind, so each recycled cell stays as tall as a
    // column is wide.
    holder.itemView.getLayoutParams().height = itemWidth;
    if (holder instanceof CameraViewHolder) {
      holder.itemView.setOnClickListener(view -> {
        if (null != onCameraClickListener) {
          onCameraClickListener.onClick();
        }
      });
    } else {
      final ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
      if (params.isShowCamera()) {
        // With the camera at adapter position 0, adapter position 1 maps to media index 0.
        position--;
      }
      final MediaInfo mediaInfo = getItem(position);
      if (!TextUtils.isEmpty(mediaInfo.getPath())) {
        // Decoding is requested at cell size rather than full resolution; rows with an empty path
        // load nothing and clear the recycled cell's image.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(
            Uri.fromFile(new File(mediaInfo.getPath())))
            .setResizeOptions(new ResizeOptions(itemWidth, itemWidth))
            .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(request)
            .build();
        imageViewHolder.imageView.setController(controller);
      } else {
        imageViewHolder.imageView.setController(null);
      }
      // In single-select mode the checkbox is hidden, so the only input from the cell is the item
      // click.
      imageViewHolder.checkbox.setVisibility(params.isSelectSingle() ? View.GONE : View.VISIBLE);
      // Membership is decided by List.contains, which relies on MediaInfo's equals.
      imageViewHolder.checkbox.setSelected(selectedMediaInfoList.contains(mediaInfo));
      imageViewHolder.checkbox.setOnClickListener(view -> {
        if (selectedMediaInfoList.contains(mediaInfo)) {
          selectedMediaInfoList.remove(mediaInfo);
          imageViewHolder.checkbox.setSelected(false);
        } else {
          // With a max of 9 and 9 already selected, a tap on an unselected item is logged and
          // ignored, and OnSelectListener is not called.
          if (selectedMediaInfoList.size() >= params.getMaxNum()) {
            L.v("PhotoAlbum=====>select max");
            return;
          }
          selectedMediaInfoList.add(mediaInfo);
          imageViewHolder.checkbox.setSelected(true);
        }
        if (null != onSelectListener) {
          onSelectListener.onResult();
        }
      });

      // The click reports the media index, not the adapter position, so the listener can use it on
      // the media list directly.
      final int finalPosition = position;
      holder.itemView.setOnClickListener(v -> {
        if (null != mOnItemClickListener) {
          mOnItemClickListener.onItemClick(finalPosition);
        }
      });
    }
  }

  class ImageViewHolder extends BaseViewHolder {
    GifSimpleDraweeView imageView;
    ImageView checkbox;

    ImageViewHolder(View itemView) {
      super(itemView);
      imageView = itemView.findViewById(R.id.album_image);
      checkbox = itemView.findViewById(R.id.album_checkbox);
    }
  }

  class CameraViewHolder extends BaseViewHolder {

    CameraViewHolder(View itemView) {
      super(itemView);
    }
  }

  public interface OnCameraClickListener {
    void onClick();
  }

  public interface OnSelectListener {
    void onResult();
  }

}

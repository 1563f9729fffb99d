package com.talnonia.android.third.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A picture sticker: its bitmap drawn at the item matrix. Stickers stay in their layer under the
 * text, so a touch does not raise them and onTop is not fired from here.
 */
public class StickerView extends BaseImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private String path;
    private OperationListener operationListener;

    public StickerView(Context context) {
        super(context);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        update();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * Offset of the bitmap's top-left corner from its centre. The editor adds half the size back
     * for the view's own position, which so stays where layout put it: the matrix places the
     * bitmap.
     */
    public int getPosX() {
        return -(bitmap.getWidth() / 2);
    }

    public int getPosY() {
        return -(bitmap.getHeight() / 2);
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    RectF bounds() {
        return bitmap == null ? new RectF() : new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    void drawContent(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    @Override
    void fire(int event) {
        if (operationListener == null) {
            return;
        }
        switch (event) {
            case DELETE:
                operationListener.onDeleteClick();
                break;
            case EDIT:
                operationListener.onEdit(this);
                break;
            case EDITING:
                operationListener.onEditing(this);
                break;
            case OUT:
                operationListener.outOnEditing(this);
                break;
            case EDIT_UP:
                operationListener.onEditUp(this);
                break;
        }
    }

    public interface OperationListener {
        /** The delete handle was tapped. */
        void onDeleteClick();

        /** A touch picked the sticker up. */
        void onEdit(StickerView stickerView);

        /** The sticker is being moved, scaled or rotated. */
        void onEditing(StickerView stickerView);

        /** A touch landed outside the sticker while it was in edit. */
        void outOnEditing(StickerView stickerView);

        /** The finger was lifted after moving, scaling or rotating. */
        void onEditUp(StickerView stickerView);

        /** The sticker was raised above the other items. */
        void onTop(StickerView stickerView);
    }
}

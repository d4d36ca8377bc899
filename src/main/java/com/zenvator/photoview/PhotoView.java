/*
 * Shows a photo that can be zoomed and dragged by drawing it through an image matrix that
 * PhotoViewAttacher owns. Each new drawable and each size change asks the attacher to fit the
 * photo to the view again, which also drops any zoom.
 */
package com.zenvator.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 可缩放、拖动的图片，手势由 PhotoViewAttacher 处理
 */
public class PhotoView extends ImageView {
    private final PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        super(context);
        // Goes to the superclass because this class's own setScaleType forwards to the attacher,
        // and the attacher is not yet assigned at this point.
        super.setScaleType(ScaleType.MATRIX);
        attacher = new PhotoViewAttacher(this);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    /**
     * The view keeps drawing through its matrix; the type only says how the photo fits at scale 1.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        attacher.setScaleType(scaleType);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Superclass code can call this method before the constructor has assigned the attacher,
        // so the null check covers that case.
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        attacher.update();
    }
}

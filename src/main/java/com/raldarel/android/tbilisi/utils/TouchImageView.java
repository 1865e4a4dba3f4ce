/*
 * An ImageView that fits its bitmap inside the view and lets the user pan and pinch-zoom it
 * through its own image matrix. The package-private fields are shared state. TouchListener handles
 * drags and clicks and ScaleListener handles pinch zoom. Both read the sizes and limits computed
 * in onMeasure and update matrix, currentZoom and touchMode.
 */
package com.raldarel.android.tbilisi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
    Matrix matrix = new Matrix();
    float currentZoom = 1.0F;
    float fittedWidth;
    float fittedHeight;
    float viewWidth;
    float viewHeight;
    float imageWidth;
    float imageHeight;
    float[] matrixValues;
    /**
     * 0 means idle, 1 dragging, 2 pinching.
     */
    int touchMode = 0;
    PointF lastTouch = new PointF();
    PointF startTouch = new PointF();
    float minZoom = 1.0F;
    float maxZoom = 3.0F;
    float offsetX;
    float offsetY;
    float maxTransX;
    float maxTransY;
    ScaleGestureDetector scaleDetector;
    Context context;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setClickable(true);
        this.context = context;
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
        this.matrix.setTranslate(1.0F, 1.0F);
        this.matrixValues = new float[9];
        this.setImageMatrix(this.matrix);
        // The MATRIX scale type makes the view draw the bitmap through the matrix instead of
        // scaling it itself.
        this.setScaleType(ScaleType.MATRIX);
        this.setOnTouchListener(new TouchListener(this));
    }

    /**
     * Raises only the upper zoom limit; the current zoom is left as it is.
     */
    public final void setMaxZoom() {
        this.maxZoom = 50.0F;
    }

    /**
     * Puts the view back to its unzoomed state.
     */
    public final void reset() {
        // Leaves an identity matrix, so the bitmap is drawn unscaled from the top-left until the
        // next measure pass recomputes the fit.
        this.matrix.reset();
        this.currentZoom = this.minZoom;
        this.touchMode = 0;
        this.offsetX = 0.0F;
        this.offsetY = 0.0F;
        this.maxTransX = 0.0F;
        this.maxTransY = 0.0F;
        this.setImageMatrix(this.matrix);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        this.viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Fit the bitmap inside the view and center it
        float fitScale = Math.min(this.viewWidth / this.imageWidth, this.viewHeight / this.imageHeight);
        this.matrix.setScale(fitScale, fitScale);
        this.setImageMatrix(this.matrix);
        // Every measure pass resets zoom to 1, discarding any zoom the user had applied.
        this.currentZoom = 1.0F;
        float freeHeight = this.viewHeight - this.imageHeight * fitScale;
        float freeWidth = this.viewWidth - this.imageWidth * fitScale;
        this.offsetY = freeHeight / 2.0F;
        this.offsetX = freeWidth / 2.0F;
        this.matrix.postTranslate(this.offsetX, this.offsetY);
        this.fittedWidth = this.viewWidth - this.offsetX * 2.0F;
        this.fittedHeight = this.viewHeight - this.offsetY * 2.0F;
        // At zoom 1 these are zero or negative because the image does not overflow; in the example
        // above they are 0 and 800 - 800 - 560 = -560.
        this.maxTransX = this.viewWidth * this.currentZoom - this.viewWidth - this.offsetX * 2.0F * this.currentZoom;
        this.maxTransY = this.viewHeight * this.currentZoom - this.viewHeight - this.offsetY * 2.0F * this.currentZoom;
        this.setImageMatrix(this.matrix);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // A null bitmap keeps the previous dimensions.
        if(bitmap != null) {
            this.imageWidth = bitmap.getWidth();
            this.imageHeight = bitmap.getHeight();
        }

    }
}

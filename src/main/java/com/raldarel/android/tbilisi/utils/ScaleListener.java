/*
 * Turns pinch gestures into zoom on a TouchImageView by editing its shared matrix, zoom and
 * pan-limit fields directly. TouchListener feeds events to the detector and applies the matrix
 * after each one. Zoom stays within minZoom and maxZoom. After shrinking, the translation is
 * pulled back into the allowed pan range so no gap opens at the edges.
 */
package com.raldarel.android.tbilisi.utils;

import android.graphics.Matrix;
import android.view.ScaleGestureDetector;

final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final TouchImageView view;

    ScaleListener(TouchImageView view) {
        this.view = view;
    }

    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        // Mode 2 marks a pinch; TouchListener pans only in mode 1, so dragging pauses until the
        // next ACTION_DOWN.
        this.view.touchMode = 2;
        return true;
    }

    public final boolean onScale(ScaleGestureDetector detector) {
        // Each event changes zoom by at most 5%: a detector factor of 1.2 becomes 1.05, and 0.8
        // becomes 0.95.
        float scaleFactor = (float)Math.min(Math.max(0.95F, detector.getScaleFactor()), 1.05D);
        float previousZoom = this.view.currentZoom;
        this.view.currentZoom *= scaleFactor;
        float appliedScale;
        // Keep the zoom within [minZoom, maxZoom]
        if(this.view.currentZoom > this.view.maxZoom) {
            this.view.currentZoom = this.view.maxZoom;
            // The applied step lands exactly on the limit: at zoom 2.9 with factor 1.05 the zoom
            // would be 3.045, so it is set to 3 and the matrix scales by 3 / 2.9, about 1.034.
            appliedScale = this.view.maxZoom / previousZoom;
        } else if(this.view.currentZoom < this.view.minZoom) {
            this.view.currentZoom = this.view.minZoom;
            appliedScale = this.view.minZoom / previousZoom;
        } else {
            appliedScale = scaleFactor;
        }

        // Equals fittedWidth * currentZoom - viewWidth, the amount the scaled image overflows the
        // view, and translation is kept within [-maxTransX, 0]. With a fitted width of 480 in a
        // 480-wide view at zoom 2, it is 480.
        this.view.maxTransX = this.view.viewWidth * this.view.currentZoom - this.view.viewWidth - this.view.offsetX * 2.0F * this.view.currentZoom;
        this.view.maxTransY = this.view.viewHeight * this.view.currentZoom - this.view.viewHeight - this.view.offsetY * 2.0F * this.view.currentZoom;
        // When both scaled dimensions exceed the view, zoom follows the pinch focus point;
        // otherwise it is centred on the view.
        if(!(this.view.fittedWidth * this.view.currentZoom <= this.view.viewWidth) && !(this.view.fittedHeight * this.view.currentZoom <= this.view.viewHeight)) {
            this.view.matrix.postScale(appliedScale, appliedScale, detector.getFocusX(), detector.getFocusY());
            this.view.matrix.getValues(this.view.matrixValues);
            float transX = this.view.matrixValues[Matrix.MTRANS_X];
            float transY = this.view.matrixValues[Matrix.MTRANS_Y];
            // Only shrinking can expose a gap at an edge, so edges are clamped only when
            // appliedScale is below 1.
            if(appliedScale < 1.0F) {
                if(transX < -this.view.maxTransX) {
                    this.view.matrix.postTranslate(-(this.view.maxTransX + transX), 0.0F);
                } else if(transX > 0.0F) {
                    this.view.matrix.postTranslate(-transX, 0.0F);
                }

                if(transY < -this.view.maxTransY) {
                    this.view.matrix.postTranslate(0.0F, -(transY + this.view.maxTransY));
                } else if(transY > 0.0F) {
                    this.view.matrix.postTranslate(0.0F, -transY);
                }
            }
        } else {
            this.view.matrix.postScale(appliedScale, appliedScale, this.view.viewWidth / 2.0F, this.view.viewHeight / 2.0F);
            if(appliedScale < 1.0F) {
                this.view.matrix.getValues(this.view.matrixValues);
                float transX = this.view.matrixValues[Matrix.MTRANS_X];
                float transY = this.view.matrixValues[Matrix.MTRANS_Y];
                if(appliedScale < 1.0F) {
                    // If the scaled width still fits inside the view only the vertical translation
                    // is clamped, otherwise only the horizontal one.
                    if(Math.round(this.view.fittedWidth * this.view.currentZoom) < this.view.viewWidth) {
                        if(transY < -this.view.maxTransY) {
                            this.view.matrix.postTranslate(0.0F, -(transY + this.view.maxTransY));
                        } else if(transY > 0.0F) {
                            this.view.matrix.postTranslate(0.0F, -transY);
                        }
                    } else if(transX < -this.view.maxTransX) {
                        this.view.matrix.postTranslate(-(transX + this.view.maxTransX), 0.0F);
                    } else if(transX > 0.0F) {
                        this.view.matrix.postTranslate(-transX, 0.0F);
                    }
                }
            }
        }

        return true;
    }
}

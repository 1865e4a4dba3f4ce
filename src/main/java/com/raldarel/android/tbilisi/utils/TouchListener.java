/*
 * Handles every touch on a TouchImageView. It passes the event to the pinch detector first, then
 * tracks presses, one-finger drags and releases. Finally it pushes the shared matrix back to the
 * view and redraws. A release close to the press point becomes a click, and drags are clamped so
 * each axis's translation stays between the negative pan limit and 0.
 */
package com.raldarel.android.tbilisi.utils;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

final class TouchListener implements View.OnTouchListener {
    final TouchImageView view;

    TouchListener(TouchImageView view) {
        this.view = view;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        // The detector runs first, so ScaleListener's matrix changes and touchMode are in place
        // before the drag logic reads them.
        this.view.scaleDetector.onTouchEvent(event);
        this.view.matrix.getValues(this.view.matrixValues);
        float transX = this.view.matrixValues[Matrix.MTRANS_X];
        float transY = this.view.matrixValues[Matrix.MTRANS_Y];
        PointF current = new PointF(event.getX(), event.getY());
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.view.lastTouch.set(event.getX(), event.getY());
                this.view.startTouch.set(this.view.lastTouch);
                this.view.touchMode = 1;
                break;
            case MotionEvent.ACTION_UP:
                this.view.touchMode = 0;
                // A press at (100, 100) released at (102, 101) gives 2 and 1, both under 3, so
                // performClick fires.
                int movedX = (int)Math.abs(current.x - this.view.startTouch.x);
                int movedY = (int)Math.abs(current.y - this.view.startTouch.y);
                // A release close to the press point counts as a click
                if(movedX < 3 && movedY < 3) {
                    this.view.performClick();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only mode 1 pans, so movement during a pinch or after one of its fingers lifts
                // is ignored.
                if(this.view.touchMode == 1) {
                    float deltaX = current.x - this.view.lastTouch.x;
                    float deltaY = current.y - this.view.lastTouch.y;
                    float scaledWidth = Math.round(this.view.fittedWidth * this.view.currentZoom);
                    float scaledHeight = Math.round(this.view.fittedHeight * this.view.currentZoom);
                    // When the scaled image is narrower than the view it moves only vertically,
                    // and when it is shorter it moves only horizontally.
                    if(scaledWidth < this.view.viewWidth) {
                        deltaX = 0.0F;
                        // Keeps transY in [-maxTransY, 0]: with transY -100 and deltaY 150 the sum
                        // is 50, so deltaY becomes 100 and the image stops at its top edge.
                        if(transY + deltaY > 0.0F) {
                            deltaY = -transY;
                        } else if(transY + deltaY < -this.view.maxTransY) {
                            deltaY = -(this.view.maxTransY + transY);
                        }
                    } else if(scaledHeight < this.view.viewHeight) {
                        deltaY = 0.0F;
                        if(transX + deltaX > 0.0F) {
                            deltaX = -transX;
                        } else if(transX + deltaX < -this.view.maxTransX) {
                            deltaX = -(this.view.maxTransX + transX);
                        }
                    } else {
                        if(transX + deltaX > 0.0F) {
                            deltaX = -transX;
                        } else if(transX + deltaX < -this.view.maxTransX) {
                            deltaX = -(this.view.maxTransX + transX);
                        }

                        if(transY + deltaY > 0.0F) {
                            deltaY = -transY;
                        } else if(transY + deltaY < -this.view.maxTransY) {
                            deltaY = -(this.view.maxTransY + transY);
                        }
                    }

                    this.view.matrix.postTranslate(deltaX, deltaY);
                    // lastTouch is updated only after a pan step, so each move applies just the
                    // distance since the previous event.
                    this.view.lastTouch.set(current.x, current.y);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a finger ends panning until the next ACTION_DOWN sets mode 1 again.
                this.view.touchMode = 0;
        }

        this.view.setImageMatrix(this.view.matrix);
        this.view.invalidate();
        // Returning true keeps the gesture's later events coming to this listener.
        return true;
    }
}

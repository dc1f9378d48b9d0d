/*
 * Draws the view's image rotated about its center by the angle last given to setAngle, in degrees
 * as Canvas.rotate takes them. onDraw replaces ImageView's own drawing.
 */
package com.galrizo.old.flashlight.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CompassView extends ImageView {
    private float angle = 0;
    private Drawable dial = null;

    public CompassView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompassView(Context context) {
        super(context);
    }

    public void setAngle(float angle) {
        // Calls made while the view is not VISIBLE are dropped, so the old angle stays.
        if (getVisibility() == VISIBLE) {
            this.angle = angle;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (dial == null) {
            // Fetched once; its bounds stay at the view size of the first draw.
            dial = getDrawable();
            dial.setBounds(0, 0, getWidth(), getHeight());
        }
        // save and restore keep the rotation out of later drawing on this canvas.
        canvas.save();
        canvas.rotate(angle, getWidth() / 2, getHeight() / 2);
        dial.draw(canvas);
        canvas.restore();
    }
}

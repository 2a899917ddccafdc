/*
 * Records the canvas's maximum bitmap size into RenderLimits on the view's first draw, then stops
 * drawing itself.
 */
package com.jalvivik;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout {

    public MaxTextureSizeLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setWillNotDraw(false);
    }

    public MaxTextureSizeLinearLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        setWillNotDraw(false);
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && canvas.isHardwareAccelerated()) {
            RenderLimits.maxBitmapWidth = canvas.getMaximumBitmapWidth();
            RenderLimits.maxBitmapHeight = canvas.getMaximumBitmapHeight();
        }
        // Drawing is enabled in the constructors only for this first pass; if that pass isn't
        // hardware accelerated, the limits stay unrecorded.
        setWillNotDraw(true);
    }

}

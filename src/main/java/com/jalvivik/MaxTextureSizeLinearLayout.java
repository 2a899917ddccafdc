package com.jalvivik;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout {

    public MaxTextureSizeLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // LinearLayout skips onDraw by default, and this setting makes it run.
        setWillNotDraw(false);
    }

    public MaxTextureSizeLinearLayout(Context context, AttributeSet attributeSet, int ignored) {
        super(context, attributeSet, ignored);
        setWillNotDraw(false);
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (android.os.Build.VERSION.SDK_INT >= 14 && canvas.isHardwareAccelerated()) {
            RenderLimits.maxBitmapWidth = canvas.getMaximumBitmapWidth();
            RenderLimits.maxBitmapHeight = canvas.getMaximumBitmapHeight();
        }
        // Drawing is switched off after the first pass, so the limits are sampled once. They are
        // recorded only if that pass was hardware accelerated.
        setWillNotDraw(true);
    }

}

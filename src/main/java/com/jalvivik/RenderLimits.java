package com.jalvivik;

/** The largest bitmap a hardware canvas can draw, as MaxTextureSizeLinearLayout samples it. */
public class RenderLimits {
    public static int maxBitmapWidth;
    public static int maxBitmapHeight;
}

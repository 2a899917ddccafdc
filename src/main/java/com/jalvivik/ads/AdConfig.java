package com.jalvivik.ads;

/** The ad placements a screen can load. */
public enum AdConfig {
    CONTENT
}

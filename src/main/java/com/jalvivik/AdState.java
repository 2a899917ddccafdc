package com.jalvivik;

/** The states of an interstitial ad. */
public class AdState {
    public static final int NOT_LOADED = 0;
    public static final int LOADING = 1;
    public static final int LOADED = 2;
    public static final int SHOWING = 3;
}

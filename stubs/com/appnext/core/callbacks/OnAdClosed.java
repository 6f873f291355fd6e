package com.appnext.core.callbacks;

/**
 * Stand-in for the Appnext SDK (not rebuilt here): a video ad callback.
 */
public interface OnAdClosed {
    void onAdClosed();
}

package com.appnext.appnextsdk.API;

/**
 * Stand-in for the Appnext SDK (not rebuilt here): how many native ads to ask for.
 */
public class AppnextAdRequest {

    private int count = 1;

    public AppnextAdRequest setCount(int count) {
        this.count = count;
        return this;
    }

    public int getCount() {
        return count;
    }
}

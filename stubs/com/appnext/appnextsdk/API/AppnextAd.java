package com.appnext.appnextsdk.API;

/**
 * Stand-in for the Appnext SDK (not rebuilt here): one native ad.
 */
public class AppnextAd {

    private final String title, description, buttonText, storeRating;

    AppnextAd(String title, String description, String buttonText, String storeRating) {
        this.title = title;
        this.description = description;
        this.buttonText = buttonText;
        this.storeRating = storeRating;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdDescription() {
        return description;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getStoreRating() {
        return storeRating;
    }

    /** The stand-in's ads have no images. */
    public String getImageURL() {
        return null;
    }

    public String getImageURLWide() {
        return null;
    }
}

package app.appnext.ads;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Stand-in for the ad SDK (not rebuilt here): a native ad's view and the views of its roles (null
 * where the binder names none).
 */
public class NativeViewHolder {

    View view, titleView, descriptionView, iconView, callToActionView, ratingView, mediaView, privacyView,
            disclaimerView, bodyView;

    public View getView() {
        return view;
    }

    public View getTitleView() {
        return titleView;
    }

    public View getDescriptionView() {
        return descriptionView;
    }

    public View getIconView() {
        return iconView;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public View getRatingView() {
        return ratingView;
    }

    public View getMediaView() {
        return mediaView;
    }

    public View getPrivacyView() {
        return privacyView;
    }

    public View getDisclaimerView() {
        return disclaimerView;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setRating(Double rating) {
        if (ratingView instanceof RatingBar) {
            ((RatingBar) ratingView).setRating(rating == null ? 0 : rating.floatValue());
        } else if (ratingView instanceof TextView) {
            ((TextView) ratingView).setText(rating == null ? "" : String.valueOf(rating));
        }
    }
}

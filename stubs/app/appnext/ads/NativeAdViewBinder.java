package app.appnext.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the ad SDK (not rebuilt here): inflates a native ad layout and finds each role's
 * view by its id. It leaves the AdChoices and the extra (sponsored) views as the layout has them.
 */
public class NativeAdViewBinder implements ViewHolderFactory {

    private final Context context;
    private int layoutId, titleId, descriptionId, iconId, callToActionId, ratingId, mediaId, privacyViewId;

    public NativeAdViewBinder(Context context) {
        this.context = context;
    }

    public NativeAdViewBinder setLayout(int id) {
        layoutId = id;
        return this;
    }

    public NativeAdViewBinder setTitleId(int id) {
        titleId = id;
        return this;
    }

    public NativeAdViewBinder setDescriptionId(int id) {
        descriptionId = id;
        return this;
    }

    public NativeAdViewBinder setIconId(int id) {
        iconId = id;
        return this;
    }

    public NativeAdViewBinder setCallToActionId(int id) {
        callToActionId = id;
        return this;
    }

    public NativeAdViewBinder setRatingId(int id) {
        ratingId = id;
        return this;
    }

    public NativeAdViewBinder setMediaId(int id) {
        mediaId = id;
        return this;
    }

    public NativeAdViewBinder setAdChoicesId(int id) {
        return this;
    }

    public NativeAdViewBinder setPrivacyViewId(int id) {
        privacyViewId = id;
        return this;
    }

    public NativeAdViewBinder setExtraId(int id) {
        return this;
    }

    @Override
    public NativeViewHolder create(ViewGroup container) {
        NativeViewHolder holder = new NativeViewHolder();
        View view = LayoutInflater.from(context).inflate(layoutId, container, false);
        holder.view = view;
        holder.titleView = find(view, titleId);
        holder.descriptionView = find(view, descriptionId);
        holder.iconView = find(view, iconId);
        holder.callToActionView = find(view, callToActionId);
        holder.ratingView = find(view, ratingId);
        holder.mediaView = find(view, mediaId);
        holder.privacyView = find(view, privacyViewId);
        return holder;
    }

    private static View find(View view, int id) {
        return id == 0 ? null : view.findViewById(id);
    }
}

/*
 * Loads and shows an Appnext full-screen or rewarded video, mapping each SDK callback to a
 * listener event. Load and error map to loaded and failed, opened to impression, clicked to
 * clicked, closed to dismissed, and video ended to rewarded. show plays the video only when the
 * SDK reports it loaded, then notifies shown.
 */
package app.appnext.ads;

import android.content.Context;

import com.appnext.ads.fullscreen.FullScreenVideo;
import com.appnext.ads.fullscreen.RewardedVideo;
import com.appnext.ads.fullscreen.Video;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.appnext.core.callbacks.OnVideoEnded;

import java.util.Map;

public class AppnextRewardedVideoAd extends AdRewardedBase {

    private static final Logger2 log = LoggerProvider.get("AdRewardedVideoAppnext");

    private Video video;
    private AdListener<AdRewardedBase> listener;

    @Override
    public void load(Context context, Map<String, Object> config, AdListener<AdRewardedBase> adListener) {
        this.config = AdUtils.parseSettings(config);

        AdRequestTracker<AdRewardedBase> tracker = new AdRequestTracker<>();
        AdConfig adConfig = AdUtils.createConfig(AdUtils.getConfigKey(config), this);
        final AdListener<AdRewardedBase> wrapper = new AdListenerWrapper<AdRewardedBase>(tracker, adConfig, adListener);
        tracker.init(this, AdUtils.getTimeout(config), wrapper, log);
        listener = wrapper;

        if (!AdUtils.isAppnextAvailable()) {
            // library not exist
            log.debug("onFailed library not exist");
            AdUtils.notifyFailed(adType, wrapper, this, 6, "library not exist", "library not exist");
        } else {
            final String adId = AdUtils.getAdId(config);
            final int subType = AdUtils.getSubType(config);
            Video video ;
            // A subtype equal to FULL_SCREEN gives a FullScreenVideo; any other value gives a
            // RewardedVideo.
            if (subType == AdSubType.FULL_SCREEN.getValue()){
                video = new FullScreenVideo(context, adId);
            }else{
                video = new RewardedVideo(context, adId);
            }
            video.setOnAdLoadedCallback(new OnAdLoaded() {
                @Override
                public void adLoaded(String bannerId) {
                    log.debug("adLoaded");
                    wrapper.onLoaded(AppnextRewardedVideoAd.this);
                }
            });
            video.setOnAdErrorCallback(new OnAdError() {
                @Override
                public void adError(String error) {
                    log.debug("adError:" + error);
                    wrapper.onFailed(AppnextRewardedVideoAd.this, 1, error, error);
                }
            });
            video.setOnAdOpenedCallback(new OnAdOpened() {
                @Override
                public void adOpened() {
                    log.debug("adOpened");
                    wrapper.onImpression(AppnextRewardedVideoAd.this);
                }
            });
            video.setOnAdClickedCallback(new OnAdClicked() {
                @Override
                public void adClicked() {
                    log.debug("adClicked");
                    wrapper.onClicked(AppnextRewardedVideoAd.this);
                }
            });
            video.setOnAdClosedCallback(new OnAdClosed() {
                @Override
                public void onAdClosed() {
                    log.debug("onAdClosed");
                    wrapper.onDismissed(AppnextRewardedVideoAd.this);
                }
            });
            video.setOnVideoEndedCallback(new OnVideoEnded(){
                @Override
                public void videoEnded() {
                    log.debug("videoEnded");
                    // The reward is an anonymous AdReward with no members of its own, so it
                    // signals only that the video ended.
                    wrapper.onRewarded(AppnextRewardedVideoAd.this, new AdListener.AdReward() {
                    });
                }
            });
            log.debug("loadAd adId:" + adId + " subType:" + subType);

            // All callbacks are set before loadAd. onLoad and the timeout tracker follow once the
            // request has been issued.
            video.loadAd();
            wrapper.onLoad(AppnextRewardedVideoAd.this);
            tracker.start();
            this.video = video;
        }
    }

    @Override
    public void show() {
        log.debug("show loaded:" + (video != null ? video.isAdLoaded() : false));
        // Calling show before the load completes, or after a failure, does nothing and sends no
        // shown event.
        if (video != null && video.isAdLoaded()) {
            video.showAd();
            AdUtils.notifyShown(adType, listener, this);
        }
    }

    @Override
    public void onPause(Context context) {
        log.debug("on pause:" + video);
    }

    @Override
    public void onResume(Context context) {
        log.debug("on resume:" + video);
    }

    @Override
    public void onDestroy(Context context) {
        log.debug("on destroy:" + video);
    }

    @Override
    public void destroy() {
        log.debug("destroy:" + video);
        // The video is released only here, and the field keeps its reference afterwards.
        if (video != null) {
            video.destroy();
        }
    }
}

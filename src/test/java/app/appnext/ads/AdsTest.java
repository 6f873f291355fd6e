/*
 * Robolectric tests that drive the ad adapters and one screen's native ad, recording each listener
 * callback as a string so that whole callback sequences can be asserted. Idling the main looper
 * runs posted work, and Support.await polls for results from other threads. Each test first clears
 * AppnextAPI.events, the list that the impression, click, privacy and finish assertions read.
 */
package app.appnext.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.fast.charge.pro.Support;
import com.fast.charge.pro.activity.PowerSettingActivity;
import com.fast.charger.lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * The Robolectric application, used as the context for every load and view.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Records the callbacks an adapter makes, in order. */
    static class Recorder<T> implements AdListener<T> {
        final List<String> calls = new ArrayList<>();
        T last;

        private void record(String call, T ad) {
            calls.add(call);
            last = ad;
        }

        public void onLoad(T ad) { record("load", ad); }
        public void onLoaded(T ad) { record("loaded", ad); }
        /**
         * The code and message join the entry: code 2 with "Param Error" is stored as "failed 2
         * Param Error".
         */
        public void onFailed(T ad, int code, String message, Object extra) { record("failed " + code + " " + message, ad); }
        public void onShown(T ad) { record("shown", ad); }
        public void onBind(T ad) { record("bind", ad); }
        public void onImpression(T ad) { record("impression", ad); }
        public void onDismissed(T ad) { record("dismissed", ad); }
        public void onClicked(T ad) { record("clicked", ad); }
        public void onLeave(T ad) { record("leave", ad); }
        /**
         * The reward's detail is dropped; only the fact that a reward came is recorded.
         */
        public void onRewarded(T ad, AdReward reward) { record("rewarded", ad); }
    }

    @Before
    public void setUp() {
        // events is static and shared, so clearing it stops one test's entries from satisfying
        // another test's contains checks.
        AppnextAPI.events.clear();
    }

    /**
     * Every config starts with the placement under KEY_AD_ID; each test adds the other keys it
     * needs.
     */
    private static Map<String, Object> config(String placement) {
        Map<String, Object> config = new HashMap<>();
        config.put(AdUtils.KEY_AD_ID, placement);
        return config;
    }

    /**
     * Maps the ad layout's title, description, icon, call-to-action, rating, media, ad-choices,
     * privacy and extra views to their ids. createView then fills the same ids that Support.text
     * reads back.
     */
    private NativeAdViewBinder binder() {
        return new NativeAdViewBinder(app).setLayout(R.layout.br).setTitleId(R.id.is).setDescriptionId(R.id.ib)
                .setIconId(R.id.ii).setCallToActionId(R.id.ij).setRatingId(R.id.ik).setMediaId(R.id.iu)
                .setAdChoicesId(R.id.ie).setPrivacyViewId(com.google.android.gms.cover.R.id.ad_privacy_view).setExtraId(R.id.ig);
    }


    @Test
    public void screenNativeAdIsBoundIntoItsContainerAndReportsItsClick() {
        // setup() runs create, start and resume. Idling the main looper then runs the posted ad
        // work, so the container has its child by the time it is read.
        PowerSettingActivity activity = Robolectric.buildActivity(PowerSettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewGroup container = activity.findViewById(R.id.eu);
        View ad = container.getChildAt(0);

        // The first ad's title, description and button text name the home_entrance placement and
        // its position, 1.
        assertEquals("Ad home_entrance 1", Support.text(ad, R.id.is));
        assertEquals("Sponsored app for home_entrance", Support.text(ad, R.id.ib));
        assertEquals("Install 1", Support.text(ad, R.id.ij));
        // The impression is already recorded once the ad is bound, before any click.
        assertTrue(AppnextAPI.events.contains("impression:Ad home_entrance 1"));

        ad.performClick();
        assertTrue(AppnextAPI.events.contains("click:Ad home_entrance 1"));
        // The privacy view's own click is reported apart from the ad's click.
        ad.findViewById(com.google.android.gms.cover.R.id.ad_privacy_view).performClick();
        assertTrue(AppnextAPI.events.contains("privacy:Ad home_entrance 1"));
    }

    @Test
    public void fullScreenAdLoadsAndShows() {
        Map<String, Object> config = config("back_int");
        config.put(AdUtils.KEY_SUB_TYPE, AdSubType.FULL_SCREEN.getValue());
        Recorder<AdRewardedBase> recorder = new Recorder<>();
        AppnextRewardedVideoAd ad = new AppnextRewardedVideoAd();
        // A show() before the load makes no callback: the first assertion sees only load and
        // loaded.
        ad.show();
        ad.load(app, config, recorder);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("load", "loaded"), recorder.calls);

        ad.show();
        ShadowLooper.idleMainLooper();
        // Once loaded, show runs the full sequence in this order: impression, shown, rewarded,
        // dismissed.
        assertEquals(Arrays.asList("load", "loaded", "impression", "shown", "rewarded", "dismissed"), recorder.calls);
    }

    @Test
    public void nativeListLoadsItsCountAndForwardsAChildsClick() throws Exception {
        Map<String, Object> config = config("list");
        // KEY_COUNT 3 asks for three ads, and the list still reports a single load and a single
        // loaded for all of them.
        config.put(AdUtils.KEY_COUNT, 3);
        Recorder<AdNativeListBase> recorder = new Recorder<>();
        AppnextNativeAdList list = new AppnextNativeAdList();
        list.load(app, config, recorder);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("load", "loaded"), recorder.calls);

        List<AdBase> ads = list.getAds();
        assertEquals(3, ads.size());
        // The third ad's view is built into a fresh FrameLayout parent. Its title "Ad list 3"
        // shows that the ads are numbered from 1.
        View child = ads.get(2).createView(app, binder(), new FrameLayout(app));
        assertEquals("Ad list 3", Support.text(child, R.id.is));
        child.performClick();
        assertEquals("clicked", recorder.calls.get(recorder.calls.size() - 1));
        // The child's click is reported with the list itself as the ad, not the child.
        assertTrue(recorder.last == list);

        list.destroy();
        // destroy reports finish under the placement name.
        assertTrue(AppnextAPI.events.contains("finish:list"));
    }

    /**
     * A clink load needs app, placement and ad unit ids; clinkAdWithoutIdsFailsWithParamError
     * leaves them out.
     */
    private Map<String, Object> clinkConfig() {
        Map<String, Object> config = config("clink");
        config.put(AdUtils.KEY_APP_ID, "app");
        config.put(AdUtils.KEY_PLACEMENT_ID, "place");
        config.put(AdUtils.KEY_AD_UNIT_ID, "unit");
        return config;
    }

    private Recorder<AdBase> loadClink(Map<String, Object> config) throws Exception {
        final Recorder<AdBase> recorder = new Recorder<>();
        new AppnextClinkAd().load(app, config, recorder);
        // The clink load ends off the main thread, so this waits until at least two callbacks, the
        // load and its outcome, have arrived.
        Support.await(() -> recorder.calls.size() > 1);
        return recorder;
    }

    @Test
    public void clinkAdFromADeliveryTracksItsViewAndOpensItsClick() throws Exception {
        AdManager.AdRequest request = new AdManager.AdRequest.AdRequestBuilder(app, "clink").build();
        // The delivery attached to the request supplies the ad item, and its fields appear in the
        // created view.
        request.delivery = new AdManager.AdSettingsDelivery(Arrays.asList(
                new AdItem("Delivered", "From the request", null, null, "market://details?id=ad.one", "http://track.invalid/t?id=5", "ad.one")));
        AdClickTracker tracker = new AdClickTracker();
        Map<String, Object> config = config("clink");
        config.put(AdUtils.KEY_REQUEST, request);
        config.put(AdUtils.KEY_CLICK_TRACKER, tracker);
        Recorder<AdBase> recorder = loadClink(config);
        assertEquals(Arrays.asList("load", "loaded"), recorder.calls);

        View view = recorder.last.createView(app, binder(), new FrameLayout(app));
        assertEquals("Delivered", Support.text(view, R.id.is));
        assertEquals("Download", Support.text(view, R.id.ij));
        // The tracking address is recorded when the view is created, before any click.
        assertEquals(Arrays.asList("http://track.invalid/t?id=5"), tracker.trackedUrls);
        view.performClick();
        // The click starts an activity whose data is the item's market link.
        assertEquals("market://details?id=ad.one", org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertEquals("clicked", recorder.calls.get(recorder.calls.size() - 1));
    }

    @Test
    public void clinkAdFetchesAndServesTheCacheWithinItsTime() throws Exception {
        // Without cache keys the load fetches and gets the first item, index 0.
        assertEquals("Ad place-unit-0", ((AppnextClinkAd) loadClink(clinkConfig()).last).getTitle());

        Map<String, Object> cached = clinkConfig();
        cached.put(AdUtils.KEY_CACHE_ENABLED, true);
        // Cache lifetime 60000 ms, three items, kept under the key "home".
        cached.put(AdUtils.KEY_CACHE_TIME, 60000L);
        cached.put(AdUtils.KEY_CACHE_COUNT, 3);
        cached.put(AdUtils.KEY_CACHE_KEY, "home");
        assertEquals("Ad place-unit-0", ((AppnextClinkAd) loadClink(cached).last).getTitle());
        // the fetch time is stored after the listener hears of the load
        Support.await(() -> AdCacheHelper.getLastFetchTime(app) > 0);
        long fetched = AdCacheHelper.getLastFetchTime(app);

        // within the cache time the next cached item is served, with no fetch
        assertEquals("Ad place-unit-1", ((AppnextClinkAd) loadClink(cached).last).getTitle());
        // The equal timestamps show that the second item came from the cache.
        assertEquals(fetched, AdCacheHelper.getLastFetchTime(app));

        // past it, the ads are fetched again
        AdCacheHelper.setLastFetchTime(app, System.currentTimeMillis() - 120000);
        assertEquals("Ad place-unit-2", ((AppnextClinkAd) loadClink(cached).last).getTitle());
        // The new fetch time must fall within the last 60 s, that is, newer than the time set
        // back.
        Support.await(() -> AdCacheHelper.getLastFetchTime(app) > System.currentTimeMillis() - 60000);
    }

    @Test
    public void clinkAdWithoutIdsFailsWithParamError() {
        Recorder<AdBase> recorder = new Recorder<>();
        new AppnextClinkAd().load(app, config("clink"), recorder);
        // No load callback precedes the failure, and it arrives without idling the looper, so the
        // id check happens before any loading starts.
        assertEquals(Arrays.asList("failed 2 Param Error"), recorder.calls);
    }

    @Test
    public void loadWithNoAnswerTimesOutAndAnAnswerStopsTheTimeout() {
        Map<String, Object> config = config("slow");
        // A 100 ms timeout, well inside the one second idled below.
        config.put(AdUtils.KEY_TIMEOUT, 100L);
        Recorder<AdBase> unanswered = new Recorder<>();
        AppnextNativeAd ad = new AppnextNativeAd();
        ad.load(app, config, unanswered);
        // Destroyed straight after load, the first ad gets no answer, yet its timeout still fires,
        // giving load then failed 3 Timeout.
        ad.destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("load", "failed 3 Timeout"), unanswered.calls);

        Recorder<AdBase> answered = new Recorder<>();
        new AppnextNativeAd().load(app, config, answered);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The answered ad has no Timeout entry after the same second, so the answer stopped its
        // timer.
        assertEquals(Arrays.asList("load", "loaded"), answered.calls);
        assertNotNull(answered.last);
    }
}

/*
 * Holds the fetched configuration and turns its digit strings into the next lock-screen content
 * type and lock style. Each string is a sequence of single-digit codes walked by an index kept in
 * SettingsStore. getScreenShowType reads the current code, advances and saves the index, and
 * preloads a news ad when the next code is the ad type. getLockShowTypeIndex reads the code at the
 * saved index without advancing it. A missing config or an empty string falls back to the girl
 * type or to lock style 2.
 */
package app.appnext.ads;

import android.text.TextUtils;

import com.solid.lock.bean.ConfigData;

public class LockScreenConfig {

    /**
     * Assigned by ConfigManager.applyConfig; it stays null until a config has been applied, and
     * every reader below checks for that.
     */
    public static ConfigData config;

    public static int screenShowIndex = 0;
    public static int lockIndex = 0;
    public static int lockTypeIndex = 0;


    /**
     * get the screen show type from configuration
     */
    public static int getScreenShowType() {
        if (null == config || null == config.lockConfig || TextUtils.isEmpty(config.lockConfig.screen_show_type)) {
            Logger.log(" getScreenShowType1 配置为空  显示美女 ");
            return Constants.SCREEN_TYPE_GIRL;
        }
        // index of the screen_show_type
        screenShowIndex = SettingsStore.getInstance().getScreenShowIndex();
        if (screenShowIndex >= config.lockConfig.screen_show_type.length()) {
            screenShowIndex = 0;
        }
        int type = Constants.SCREEN_TYPE_GIRL;
        try {
            // Example: with "312" and a stored index of 3, the index wraps to 0, reads 3, and
            // stores 1 for next time; a non-digit leaves the type as GIRL and the index ends at 1.
            type = Integer.parseInt(config.lockConfig.screen_show_type.charAt(screenShowIndex) + "");
        } catch (Exception e) {
            screenShowIndex = 0;
        }
        screenShowIndex++;

        SettingsStore.getInstance().setScreenShowIndex(screenShowIndex);

        // Called after the increment, so it inspects the code for the next show and can preload
        // that ad in advance.
        showNewsAd();

        int viewType = Constants.SCREEN_TYPE_GIRL;
        if (type == Constants.SCREEN_TYPE_NEWS) {
            Logger.log(" " + " getScreenShowType1 锁屏显示的是 新闻 ");
            viewType = Constants.SCREEN_TYPE_NEWS;
        } else if (type == Constants.SCREEN_TYPE_AD) {
            viewType = Constants.SCREEN_TYPE_AD;
            Logger.log(" getScreenShowType1  锁屏显示的是 广告 ");
        } else if (type == Constants.SCREEN_TYPE_GIRL) {
            viewType = Constants.SCREEN_TYPE_GIRL;
            Logger.log(" " + " getScreenShowType1 锁屏显示的是 美女 ");
        } else if (type == Constants.SCREEN_TYPE_GIF) {
            viewType = Constants.SCREEN_TYPE_GIF;
            Logger.log(" " + " getScreenShowType1 锁屏显示的是 gif ");
        } else if (type == Constants.SCREEN_TYPE_SLOTS) {
            viewType = Constants.SCREEN_TYPE_SLOTS;
            Logger.log(" " + " getScreenShowType1 锁屏显示的是 SLOTS ");
        } else if (type == Constants.SCREEN_TYPE_H5_GAME) {
            viewType = Constants.SCREEN_TYPE_H5_GAME;
            Logger.log(" " + " getScreenShowType1 锁屏显示的是 h5 游戏 ");
        } else {

            Logger.log(" getScreenShowType1  if  else 都没有 返回美女 ");
        }
        return viewType;
    }

    // preload the lock screen ad when the current type is ad
    public static void showNewsAd() {

        // Nothing is preloaded until the ad delay is over.
        if (!AdStatus.isDelayOver()) return;

        // This check has no null guard of its own, so it depends on config and screen_show_type
        // being present, as getScreenShowType ensures before calling here.
        if (screenShowIndex >= config.lockConfig.screen_show_type.length()) {
            screenShowIndex = 0;
        }
        int adPlaceType = 0;
        try {
            // Requests a 320×250 ad on screens narrower than 324 dp and 324×250 otherwise; for
            // example a 320 dp wide screen gets 320×250.
            adPlaceType = Integer.parseInt(config.lockConfig.screen_show_type.charAt(screenShowIndex) + "");

            if (adPlaceType == Constants.SCREEN_TYPE_AD) { // ad
                if (LockViewProvider.viewVersion == 1)
                    AdManager.getInstance(AppContext.getContext()).loadAd(AppContext.getContext(), new AdManager.AdRequest.AdRequestBuilder(AppContext.getContext(), "news_lock1").setSize(ScreenUtil.getScreenWidthDp() < 324 ? 320 : 324, 250).build(), null);
                else
                    AdManager.getInstance(AppContext.getContext()).loadAd(AppContext.getContext(), new AdManager.AdRequest.AdRequestBuilder(AppContext.getContext(), "news_lock1").setSize(ScreenUtil.getScreenWidthDp() < 324 ? 320 : 324, 250).build(), null);
            }
        } catch (Exception ignore) {
        }
    }

    // get the lock type from the configuration
    public static int getLockShowTypeIndex() {
        if (null == config || null == config.lockConfig || TextUtils.isEmpty(config.lockConfig.lock_type)) {
            Logger.log(" getLockShowTypeIndex 配置为空  显示第二个锁屏 ");
            return 2;
        }
        // index of the lock_type
        lockTypeIndex = SettingsStore.getInstance().getLockTypeIndex();
        if (lockTypeIndex >= config.lockConfig.lock_type.length()) {
            lockTypeIndex = 0;
        }
        int lockType = 2;
        try {
            // The index is only wrapped and written back here, not advanced; LockTypeScheduler
            // moves it forward.
            lockType = Integer.parseInt(config.lockConfig.lock_type.charAt(lockTypeIndex) + "");
        } catch (Exception e) {
            lockTypeIndex = 0;
        }
        SettingsStore.getInstance().setLockTypeIndex(lockTypeIndex);

        int lockShowType = 2;
        // Only codes 1 and 2 are recognised, and any other digit ends up as lock style 2.
        if (lockType == 1) {
            Logger.log(" " + " getLockShowTypeIndex 显示第一种锁屏 ");
            lockShowType = 1;
        } else if (lockType == 2) {
            lockShowType = 2;
            Logger.log(" getLockShowTypeIndex  显示第二种锁屏 ");
        }
        return lockShowType;
    }
}

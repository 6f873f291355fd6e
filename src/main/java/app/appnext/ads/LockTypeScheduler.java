/*
 * Advances the stored lock type along the configured lock_type string as days pass. On the first
 * run, when no change time has been recorded, it takes the type from LockScreenConfig. After that
 * it needs a loaded config and does nothing while DateUtils.daysBetween reports zero days.
 * Otherwise it moves the saved index forward one step for each full lock_type_interval days,
 * wrapping around the string. The method is synchronized on the class so that concurrent callers
 * cannot interleave their reads and writes of SettingsStore.
 */
package app.appnext.ads;

import android.text.TextUtils;

import java.util.Date;

public class LockTypeScheduler {

    /**
     * Switches the lock screen type by the configured interval
     */
    public synchronized static void updateLockType() {
        long lastChangeMillis = SettingsStore.getInstance().getLastLockTypeTime();
        // -1 marks that no change time has been recorded yet.
        if (lastChangeMillis == -1) {
            int type = LockScreenConfig.getLockShowTypeIndex();
            SettingsStore.getInstance().setLockType(type);
            Logger.log("LogicLockMgr 第一次设置 type=" + type);

        } else {

            if (null == LockScreenConfig.config || null == LockScreenConfig.config.lockConfig || TextUtils.isEmpty(LockScreenConfig.config.lockConfig.lock_type)) {
                Logger.log("LogicLockMgr LogicLockMgr 配置为空 return ");
                return;
            }
            long timeStamp = System.currentTimeMillis();
            Date d1 = new Date(lastChangeMillis);
            Date d2 = new Date(timeStamp);
            // The absolute value makes a clock set backwards count the same as the same number of
            // days forward.
            int interval = Math.abs(DateUtils.daysBetween(d1, d2));
            if (interval == 0) {
                Logger.log("LogicLockMgr  同一天 return");
                return;
            }

            // get the alternate interval from configuration
            int typeInterval = LockScreenConfig.config.lockConfig.lock_type_interval;
            int lockTypeLength = LockScreenConfig.config.lockConfig.lock_type.length();
            Logger.log("LogicLockMgr" + "interval=" + interval + " typeInterval=" + typeInterval + "  lockTypeLength=" + lockTypeLength);
            if (interval >= typeInterval) {
                Logger.log("LogicLockMgr 超过了一个间隔 算一算可以前进几个index");
                // Only whole intervals count; for 5 days with an interval of 2, intervalCount is
                // 2.
                int intervalCount = interval / typeInterval;
                int currentIndex = SettingsStore.getInstance().getLockTypeIndex();
                // Full trips around the string drop out; for a 3-code string, 3 intervals give
                // addIndex 0 and the type stays the same.
                int addIndex = intervalCount%lockTypeLength;
                Logger.log("LogicLockMgr addIndex=" + addIndex);
                if (addIndex != 0) {
                    Logger.log("LogicLockMgr 可以前进" + addIndex + " 个");
                    // Wraps past the end. Example: with "121", currentIndex 2 and addIndex 2,
                    // stepsToEnd is 0 and the new index is 2 - 0 - 1 = 1, the same as (2 + 2) % 3.
                    if (currentIndex + addIndex > (lockTypeLength - 1)) {
                        Logger.log("LogicLockMgr  currentIndex=" + currentIndex + "  addIndex=" + addIndex+" lockTypeLength="+lockTypeLength);
                        int stepsToEnd = (lockTypeLength - 1) - currentIndex;
                        Logger.log("LogicLockMgr diatance=" + stepsToEnd);
                        currentIndex = addIndex - stepsToEnd - 1;
                    } else {
                        currentIndex = currentIndex +addIndex;
                    }
                    Logger.log("LogicLockMgr currentIndex=" + currentIndex);
                    int type = 2;
                    try {

                        // If parsing fails, type stays 2, and it is still saved together with the
                        // new index.
                        type = Integer.parseInt(LockScreenConfig.config.lockConfig.lock_type.charAt(currentIndex) + "");
                    } catch (Exception e) {
                        Logger.log("LogicLockMgr 设置type 错误了  " + e.getMessage());
                    }
                    SettingsStore.getInstance().setLockType(type);
                    SettingsStore.getInstance().setLockTypeIndex(currentIndex);
                    Logger.log("LogicLockMgr 设置的 type=" + type);
                }
            } else {
                Logger.log("LogicLockMgr 没有超过了一个间隔 还显示当前的类型");
            }
        }
    }
}

/*
 * Throttles automatic jumps per ad unit. isAutoJumpBlocked compares the current time with the last
 * show time stored under a per-unit preference key, and recordShown writes that time when an auto
 * jump is actually displayed. The verdict is cached on the model, so the first call decides and
 * every later call for that model returns the same answer, even after recordShown runs.
 */
package com.velmera.adx.hotfix;

import com.velmera.adx.model.AxNativeModel;

/**
 * 自动跳转频控辅助类。
 * <p>
 * 按广告位记录上次自动跳转展示时间，并根据配置的两次自动跳转最低间隔判定是否拦截；
 * 判定结果缓存到 {@link AxNativeModel#autoJumpLocalBlocked}，之后直接复用。
 * </p>
 */
public final class AutoJumpFreqGuard {

    /**
     * 返回给定模型的自动跳转是否被频率限制拦截。
     * <ul>
     *   <li>若模型为空或 {@code autoJumpMs <= 0}，则不拦截；</li>
     *   <li>若 {@link AxNativeModel#autoJumpLocalBlocked} 非 null，返回该缓存结果；</li>
     *   <li>否则读取最低间隔(ms)与上次自动跳转展示时间戳，判定后将结果记入缓存；</li>
     *   <li>读取过程出现异常时按放行处理。</li>
     * </ul>
     */
    public static boolean isAutoJumpBlocked(AxNativeModel model) {
        if (model == null || model.autoJumpMs <= 0) {
            return false;
        }
        if (model.autoJumpLocalBlocked != null) {
            return model.autoJumpLocalBlocked;
        }

        boolean blocked = false;
        try {
            long intervalMs = LimoConfigManager.getInstance().getConfig().getAutoJumpMinIntervalMs();
            if (intervalMs > 0) {
                // The key format must match the one built in recordShown, or the two methods read
                // and write different entries.
                String key = "spLastAutoJumpShowTime_" + model.adUnitId;
                long lastTime = PrefsStore.getPrefs().getLong(key, 0);
                // A stored value of 0 is the getLong default, meaning no recorded show for this
                // unit, so nothing blocks.
                if (lastTime > 0) {
                    long diff = System.currentTimeMillis() - lastTime;
                    // A negative diff means the stored time is later than now, for example after
                    // the clock was set back, and counts as blocked. Example: interval 30000, last
                    // show 10000 ms ago gives diff 10000 < 30000, so blocked.
                    if (diff < 0 || diff < intervalMs) {
                        blocked = true;
                    }
                }
            }
        } catch (Throwable e) {
            AdLogger.logError(e);
        }

        // The result is cached even when an exception left it false, so a failed read allows this
        // model's auto jump for good.
        model.autoJumpLocalBlocked = blocked;
        return blocked;
    }

    /**
     * 自动跳转实际展示时调用，记录最新展示时间用于下次频控计算。
     */
    public static void recordShown(AxNativeModel model) {
        try {
            String key = "spLastAutoJumpShowTime_"
                    + (model != null ? model.adUnitId : "");
            PrefsStore.putLong(key, System.currentTimeMillis());
        } catch (Throwable e) {
            AdLogger.logError("AutoJumpFreqGuard recordShown error: " + e.getMessage());
        }
    }
}

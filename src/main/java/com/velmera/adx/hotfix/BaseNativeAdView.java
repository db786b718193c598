/*
 * Base for native template ad views. The constructor builds the subclass content view, runs
 * initView and registers lifecycle callbacks. show() attaches the view to a container, dismiss()
 * closes once and notifies, and onViewDestroy tears everything down. The callbacks bind to one
 * host activity, found by walking context wrappers or by falling back to the top activity, and
 * route resume and pause to the abstract hooks. The activity and lifecycleCallbacks fields are
 * shared by register and unregister, and unregister always clears both.
 */
package com.velmera.adx.hotfix;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.velmera.adx.model.AxNativeModel;
import com.velmera.adx.sdk.AdSlot;
import com.velmera.adx.util.Dips;
import com.velmera.adx.util.StringUtils;
import com.velmera.adx.view.AbstractAxView;
import com.velmera.adx.view.RegionClickView;
import com.velmera.adx.view.ShakeHandView;
import com.velmera.utils.ActivityUtils;
import com.velmera.utils.Utils;

/**
 * 原生模板广告基类 —— 统一管理展示/关闭、生命周期(attach/destroy)、Activity监听
 */
public abstract class BaseNativeAdView extends AbstractAxView {

    public AdSlot adSlot;
    public AxNativeModel model;
    public ViewGroup container;
    /**
     * Holds the intercept views built by bindShakeTouch; onViewDestroy stops its shake view and
     * drops it.
     */
    public InterceptViewFactory touchController;

    public Context context;
    public View contentView;
    public AdEventListener dismissListener;
    /**
     * Reset to false by show and set by dismiss, so each show allows exactly one dismiss
     * notification.
     */
    public boolean dismissed;
    public Activity activity;
    public Utils.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Simple class name of the host; the callbacks compare against it rather than against the
     * activity instance.
     */
    public String activityName;
    /**
     * Kept apart from model because onViewDestroy nulls model; bindShakeTouch reads the shake
     * settings from this copy.
     */
    public final AxNativeModel initialModel;

    /**
     * 创建子类特有的内容视图
     */
    public abstract View createContentView();

    /**
     * 初始化子类视图
     */
    public abstract void initView();

    /**
     * 广告关闭时的清理
     */
    public abstract void onAdClosed();

    /**
     * 视图挂载完成后的额外操作
     */
    public abstract void onViewAttached();

    /**
     * 宿主 Activity 暂停时回调
     */
    public abstract void onHostPaused();

    /**
     * 宿主 Activity 恢复时回调
     */
    public abstract void onHostResumed();

    /**
     * createContentView and initView run inside this constructor, before subclass field
     * initializers, so overrides must not rely on subclass fields.
     */
    public BaseNativeAdView(Context context, AdSlot adSlot, AxNativeModel model) {
        super(context, new AdInteractionController(context, model));
        this.context = context;
        this.adSlot = adSlot;
        this.model = model;
        this.initialModel = model;
        LayoutInflater.from(context);
        this.contentView = createContentView();
        initView();
        attachLifecycle();
    }

    /**
     * 将广告内容视图挂载到container进行展示
     */
    public final void show(ViewGroup container, AdCallbackWrapper dismissListener) {
        this.container = container;
        this.dismissListener = dismissListener;
        this.dismissed = false;
        // The listener is told about the error and no lifecycle callbacks are registered.
        if (container == null || contentView == null) {
            dismissListener.onAdShowError("容器或广告内容为空，无法展示广告");
            return;
        }

        // 注册前后台监听
        registerLifecycleCallbacks(container.getContext());

        // 挂载到container
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        if (container.indexOfChild(contentView) == -1) {
            container.addView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Runs each time the view is added to a container, so a repeated show calls it again.
            onViewAttached();
        }
    }

    /**
     * 关闭广告视图并通知监听器（仅首次生效）
     */
    public final void dismiss() {
        if (dismissed) return;
        dismissed = true;
        onAdClosed();
        // Callbacks are removed before the listener is notified, so host pause or resume no longer
        // reaches the hooks after dismissal.
        unregisterLifecycleCallbacks();
        if (dismissListener != null) {
            dismissListener.onAdDismiss();
        }
    }

    // 绑定触摸摇一摇
    public final void bindShakeTouch(int interactionId, RegionClickView target, ClickableRegion clickableRegion, ViewStub touchContainer, TextView titleView, TextView descView,  InterceptListener touchListener) {
        // Sizes are converted from dp or sp to pixels here; shake and twist tuning comes from
        // initialModel.
        InterceptViewConfig config = new InterceptViewConfig();
        config.interactionId = interactionId;
        config.stubView = touchContainer;
        config.titleView = titleView;
        config.descView = descView;
        config.buttonText = "点击跳转至详情页或第三方应用";
        config.buttonHeight = Dips.dipsToIntPixels(36);
        config.buttonMargin = Dips.dipsToIntPixels(14);
        config.buttonTextColor = -1;
        config.buttonTextSize = Dips.spToPx(14);
        config.shakeHandSize = Dips.dipsToIntPixels(70);
        config.twistSize = Dips.dipsToIntPixels(70);
        config.swipeWidth = Dips.dipsToIntPixels(50);
        config.swipeHeight = Dips.dipsToIntPixels(120);
        config.regionClickView = target;
        config.clickableRegion = clickableRegion;
        config.shakeThreshold = (float) initialModel.shakeThreshold;
        config.shakeMode = initialModel.shakeMode;
        config.shakeAngle = (float) initialModel.shakeAngle;
        config.shakeDuration = initialModel.shakeDuration;
        config.shakeAxis = initialModel.shakeAxis;
        config.shakeEffectiveDelay = initialModel.shakeEffectiveDelay;
        config.shakeClickDebounce = initialModel.shakeClickDebounce;
        // The impression time is wired only when the controller is an AdInteractionController.
        // Otherwise config.impressionTime stays unset.
        if (controller instanceof AdInteractionController) {
            // A method reference is stored, so the impression time is read when the gesture code
            // asks for it, not now.
            config.impressionTime = ((AdInteractionController) controller)::getImpressionTime;
        }
        // 扭动阈值：twist_threshold
        config.twistThreshold = (float) initialModel.twistThreshold;

        touchController = new InterceptViewFactory(config);
        // The intercept views' touch handling is routed through touchListener.
        bindViewTouchListener(touchController.buildInterceptViews(touchListener));
    }

    /**
     * 根据上下文查找宿主Activity并注册前后台监听
     */
    public final void registerLifecycleCallbacks(Context context) {
        try {
            Activity activity = null;
            // Activity is itself a ContextWrapper, so the check sits inside the loop; the walk
            // stops at the first Activity or when base contexts stop being wrappers.
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    activity = (Activity) context;
                    break;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (activity == null) {
                activity = ActivityUtils.getTopActivity();
            }
            // A dead or missing activity leaves any existing registration untouched.
            if (!ActivityUtils.isActivityAlive(activity)) return;

            if (lifecycleCallbacks != null) {
                // 已有监听，activity没变则无需重复注册
                if (this.activity == activity) return;
                // activity变了，先移除旧的
                unregisterLifecycleCallbacks();
            }

            this.activityName = activity.getClass().getSimpleName();
            this.activity = activity;

            // 创建监听
            Utils.ActivityLifecycleCallbacks callbacks = new Utils.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    super.onActivityResumed(activity);
                    // Matching is by simple class name, so a second instance of the same activity
                    // class also drives these hooks.
                    if (StringUtils.equals(activity.getClass().getSimpleName(), activityName)) {
                        onHostResumed();
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    super.onActivityPaused(activity);
                    if (StringUtils.equals(activity.getClass().getSimpleName(), activityName)) {
                        onHostPaused();
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    super.onActivityDestroyed(activity);
                    if (StringUtils.equals(activity.getClass().getSimpleName(), activityName)) {
                        // Unregistering when the host dies keeps the callbacks from outliving it.
                        unregisterLifecycleCallbacks();
                    }
                }
            };
            this.lifecycleCallbacks = callbacks;

            // 注册
            ActivityUtils.addActivityLifecycleCallbacks(activity, callbacks);

        } catch (Throwable e) {
            AdLogger.logError("前后台监听注册失败", e);
        }
    }

    @Override
    public void onViewDestroy() {
        super.onViewDestroy();
        try {
            // Runs first so no lifecycle hook fires on a view whose fields are being cleared.
            unregisterLifecycleCallbacks();
            // 清理内容视图
            if (container != null && contentView != null) {
                container.removeView(contentView);
            }
            // 清理引用
            context = null;
            adSlot = null;
            model = null;
            dismissListener = null;
            container = null;
            if (touchController != null) {
                if (touchController.shakeController != null) {
                    // stopShake failures are swallowed, but the finally block still resets the
                    // shake controller before it is dropped.
                    try {
                        ShakeHandView shakeView = touchController.shakeController.shakeView;
                        if (shakeView != null) {
                            shakeView.stopShake();
                            shakeView.setVisibility(View.GONE);
                        }
                    } catch (Exception ignored) {
                    } finally {
                        touchController.shakeController.reset();
                    }
                    touchController.shakeController = null;
                }
                touchController = null;
            }
            contentView = null;
        } catch (Throwable t) {
            AdLogger.logError("销毁异常", t);
        }
    }

    /**
     * 以初始上下文注册前后台监听
     */
    public final void attachLifecycle() {
        // Uses the construction context; show later re-registers with the container's context.
        registerLifecycleCallbacks(context);
    }

    /**
     * 解除前后台监听，并清理引用
     */
    public final void unregisterLifecycleCallbacks() {
        try {
            if (activity != null) {
                if (lifecycleCallbacks != null) {
                    ActivityUtils.removeActivityLifecycleCallbacks(activity, lifecycleCallbacks);
                }
            }
        } catch (Throwable e) {
            AdLogger.logError("前后台监听移除失败", e);
        } finally {
            activity = null;
            lifecycleCallbacks = null;
        }
    }
}

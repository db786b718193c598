/*
 * Inflates one of four interaction layouts into the configured ViewStub and sizes it from
 * InterceptViewConfig. It wires the view's clicks or motion to InterceptListener.onInteraction and
 * returns the views involved. buildInterceptViews picks shake, twist, slide or a ripple-button
 * fallback by config.interactionId. It then sets the title and description and passes click and
 * gesture regions to the RegionClickView. Rendering the shake view also creates the
 * ShakeRecognizer kept in shakeController. It pushes direction, axis, threshold and duration into
 * a ShakeSensorHub, then restarts it. An Android ViewStub can be inflated only once, so a second
 * build on the same stub fails inside inflateStub and yields no interaction view.
 */
package com.velmera.adx.hotfix;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.velmera.adx.core.manage.ShakeDetector;
import com.velmera.adx.core.manage.ShakeManager;
import com.velmera.adx.core.manage.ShakeSensorHub;
import com.velmera.adx.enums.AdInteractionEnum;
import com.velmera.adx.model.RegionConfig;
import com.velmera.adx.util.Dips;
import com.velmera.adx.util.ResUtils;
import com.velmera.adx.util.StringUtils;
import com.velmera.adx.view.RegionClickView;
import com.velmera.adx.view.RippleBorderButton;
import com.velmera.adx.view.ShakeHandView;
import com.velmera.adx.view.TwistView;

import java.util.ArrayList;

/**
 * 根据拦截视图配置填充 ViewStub，为各视图绑定交互回调，并返回参与交互的视图列表。
 */
public final class InterceptViewFactory {
    /**
     * The render methods read this field without a null check, so they need a non-null config.
     * Only buildInterceptViews checks for null.
     */
    public final InterceptViewConfig config;

    /**
     * 按 interactionId 路由并渲染对应的拦截视图。
     * <p>路由顺序: 摇一摇 > 扭一扭 > 滑动 > 按钮兜底。
     *
     * @param listener 交互回调
     * @return 参与交互的视图列表，配置或 stub 缺失时返回 null
     */
    public final ArrayList buildInterceptViews(final InterceptListener listener) {
        // A missing config or stub returns null rather than an empty list, so callers can tell
        // setup failure apart from a render that produced no views.
        if (config == null) {
            AdLogger.e("showInterceptView interceptViewConfig == null");
            return null;
        }

        ViewStub stubView = config.stubView;
        if (stubView == null) {
            AdLogger.w("showInterceptView stub == null");
            return null;
        }

        final ArrayList outputBuffer = new ArrayList<>();
        final int currentInteractionId = config.interactionId;
        final RegionClickView regionClickView = config.regionClickView;

        // enableClick is set to true only when a clickable region is configured. Its four
        // percentages are copied as given.
        RegionConfig regionConfig = new RegionConfig();
        ClickableRegion clickableRegion = config.clickableRegion;
        if (clickableRegion != null) {
            regionConfig.clickLeftPercent = clickableRegion.leftPercent;
            regionConfig.clickTopPercent = clickableRegion.topPercent;
            regionConfig.clickRightPercent = clickableRegion.rightPercent;
            regionConfig.clickBottomPercent = clickableRegion.bottomPercent;
            regionConfig.enableClick = true;
        }

        // hasRealSubView is true for shake, twist and slide, even when their render returned null.
        // It stays false only for the button fallback, where the configured title and description
        // visibilities are applied.
        boolean hasRealSubView = false;
        String engagementTitle = null;
        // The gesture modes keep this default description. The button fallback sets it to null,
        // which leaves the description text unchanged.
        String engagementDesc = "跳转详情或第三方应用";
        // 按 interactionId 路由到对应的子View渲染方法
        if (currentInteractionId == AdInteractionEnum.SHAKE.getInteractionId()) {
            ShakeHandView shakeHandView = renderShakeHand(stubView, listener);
            if (shakeHandView != null) {
                outputBuffer.add(shakeHandView);
            }
            hasRealSubView = true;
            engagementTitle = "摇一摇 或 点击图标";
        } else if (currentInteractionId == AdInteractionEnum.TWIST.getInteractionId()) {
            TwistView twistView = renderTwist(stubView, listener);
            if (twistView != null) {
                outputBuffer.add(twistView);
            }
            hasRealSubView = true;
            engagementTitle = "扭一扭 或 点击图标";
        } else if (currentInteractionId == AdInteractionEnum.SLIDE.getInteractionId()) {
            // No listener is bound to the slide view itself. The slide gesture is reported only
            // through RegionClickView, and only when one is configured.
            View gestureView = inflateStub(stubView, "lm_view_intercept_animator_finger_progress");
            View gestureTarget = null;
            if (gestureView != null) {
                //拿到触控View
                gestureTarget = gestureView.findViewById(ResUtils.getId(gestureView.getContext(),
                        "intercept_animator_finger_progress_view"));
                if (gestureTarget != null) {
                    // 按配置设置手指动画的宽高，高度缺省时取宽度
                    int swipeW = config.swipeWidth;
                    int swipeH = config.swipeHeight;
                    if (swipeW > 0) {
                        if (swipeH <= 0) {
                            swipeH = swipeW;
                        }
                        ViewGroup.LayoutParams gestureLp = gestureTarget.getLayoutParams();
                        if (gestureLp != null) {
                            gestureLp.height = swipeH;
                            gestureLp.width = swipeW;
                            gestureTarget.setLayoutParams(gestureLp);
                        }
                    }
                }
            }
            if (gestureTarget != null) {
                outputBuffer.add(gestureTarget);
            }
            // The gesture region spans the full width and the lower half of the view, from top 50%
            // to bottom 100%. Its trigger distance is 50.
            if (regionClickView != null) {
                regionConfig.enableGesture = true;
                regionConfig.gestureLeftPercent = 0f;
                regionConfig.gestureTopPercent = 50f;
                regionConfig.gestureRightPercent = 100f;
                regionConfig.gestureBottomPercent = 100f;
                regionConfig.gestureTriggerDistance = 50;
            }
            engagementTitle = "向上滑动";
            hasRealSubView = true;

        } else {
            RippleBorderButton rippleView = renderRippleButton(stubView, listener);
            if (rippleView != null) {
                outputBuffer.add(rippleView);
            }
            engagementDesc = null;
        }

        // 统一设置标题/描述
        TextView titleView = config.titleView;
        // In the gesture modes, title and description visibility are left as they were; only their
        // text is replaced.
        if (titleView != null) {
            if (!hasRealSubView) {
                titleView.setVisibility(config.titleVisibility);
            }
            if (!StringUtils.isEmpty(engagementTitle)) {
                titleView.setText(engagementTitle);
            }
        }
        TextView descView = config.descView;
        if (descView != null) {
            if (!hasRealSubView) {
                descView.setVisibility(config.descVisibility);
            }
            if (!StringUtils.isEmpty(engagementDesc)) {
                descView.setText(engagementDesc);
            }
        }
        // The returned list holds the interaction view first (when one rendered), then the title,
        // then the description.
        if (config.titleView != null) {
            outputBuffer.add(config.titleView);
        }
        if (config.descView != null) {
            outputBuffer.add(config.descView);
        }

        // Region parameters are applied in every mode whenever the view exists. The gesture fields
        // are set only in slide mode.
        if (regionClickView != null) {
            regionClickView.setListener(new RegionClickAdapter(listener, regionClickView));
            regionClickView.setRegionParams(
                    regionConfig.enableClick,
                    regionConfig.clickLeftPercent,
                    regionConfig.clickTopPercent,
                    regionConfig.clickRightPercent,
                    regionConfig.clickBottomPercent,
                    regionConfig.enableGesture,
                    regionConfig.gestureLeftPercent,
                    regionConfig.gestureTopPercent,
                    regionConfig.gestureRightPercent,
                    regionConfig.gestureBottomPercent,
                    regionConfig.gestureTriggerDistance);
        }

        return outputBuffer;
    }

    /**
     * 渲染按钮兜底。
     *
     * @return 成功渲染的按钮，失败返回 null
     */
    public final RippleBorderButton renderRippleButton(ViewStub stub, InterceptListener listener) {
        // Width is the screen width in pixels minus buttonMargin; for example, 1080 - 96 gives
        // 984. The text size is applied in raw pixels, and an empty label falls back to a default
        // text.
        View inflated = inflateStub(stub, "lm_view_intercept_button_ripple_border");
        if (inflated == null) return null;

        RippleBorderButton btn = inflated.findViewById(ResUtils.getId(inflated.getContext(),
                "intercept_button_ripple_border_view"));
        if (btn == null) return null;

        // 宽度为屏宽减去配置的边距，高度取配置值 (the holder has them in pixels already)
        int pixelW = Dips.screenWidthAsIntPx() - config.buttonMargin;
        int pixelH = config.buttonHeight;
        // Sizes are applied only when the inflated button already has layout params.
        ViewGroup.LayoutParams btnLp = btn.getLayoutParams();
        if (btnLp != null) {
            btnLp.width = pixelW;
            btnLp.height = pixelH;
            btn.setLayoutParams(btnLp);
        }

        String labelText = config.buttonText;
        btn.setText(StringUtils.isEmpty(labelText) ? "点击跳转至详情页或第三方应用" : labelText);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.buttonTextSize);
        btn.setTextColor(config.buttonTextColor);

        // A click reports the button with zero motion values.
        btn.setOnClickListener(view -> onRippleClick(listener, btn, view));
        return btn;
    }

    /**
     * 渲染摇一摇热区视图。
     *
     * @return 成功渲染的热区，失败返回 null
     */
    public final ShakeHandView renderShakeHand(ViewStub stub, InterceptListener listener) {
        // Returns null if the layout or the view id cannot be found. In that case no recognizer is
        // created and no sensor settings change.
        View inflated = inflateStub(stub, "lm_view_intercept_animator_shake_hand");
        if (inflated == null) return null;

        ShakeHandView shakeHandView = inflated.findViewById(ResUtils.getId(inflated.getContext(),
                "intercept_animator_shake_hand_view"));
        if (shakeHandView == null) return null;

        // 1. 初始化并绑定传感器生命周期控制器
        this.shakeController = new ShakeRecognizer();
        this.shakeController.bind(shakeHandView, new ShakeRecognizer.ShakeTiming(config.shakeEffectiveDelay, config.shakeClickDebounce), config.impressionTime, (x, y, z) -> onShakeMotion(listener, shakeHandView, x, y, z));

        // 2. 按配置尺寸设置视图宽高
        int shakeHandSize = config.shakeHandSize;
        if (shakeHandSize > 0) {
            ViewGroup.LayoutParams targetSizeLp = shakeHandView.getLayoutParams();
            if (targetSizeLp != null) {
                targetSizeLp.height = shakeHandSize;
                targetSizeLp.width = shakeHandSize;
                shakeHandView.setLayoutParams(targetSizeLp);
            }
        }

        // 3. 将摇动方向、轴向和阈值写入传感器配置
        ShakeRecognizer detector = this.shakeController;
        InterceptViewConfig internalConfig = this.config;
        int directionMode = internalConfig.shakeMode;
        float threshold = internalConfig.shakeThreshold;
        float tiltLimit = internalConfig.shakeAngle;
        long interval = internalConfig.shakeDuration;
        int axis = internalConfig.shakeAxis;
        // Sensor settings are written only when the recognizer exposes a motionDelegate. The hub
        // comes from ShakeSensorHub.getInstance for that delegate's context.
        ShakeManager shakeManager = detector.motionDelegate;
        if (shakeManager != null) {
            // A shakeMode of 2 selects double direction; any other value selects single direction.
            ShakeDetector.ShakeMode shakeMode = directionMode == 2 ? ShakeDetector.ShakeMode.DOUBLE_DIRECTION
                    : ShakeDetector.ShakeMode.SINGLE_DIRECTION;
            ShakeDetector.AxisMode axisMode;
            // Axis codes 1 to 4 select X, Y, Z and XY. Any other value, including 0, selects XYZ.
            switch (axis) {
                case 1:
                    axisMode = ShakeDetector.AxisMode.X;
                    break;
                case 2:
                    axisMode = ShakeDetector.AxisMode.Y;
                    break;
                case 3:
                    axisMode = ShakeDetector.AxisMode.Z;
                    break;
                case 4:
                    axisMode = ShakeDetector.AxisMode.XY;
                    break;
                default:
                    axisMode = ShakeDetector.AxisMode.XYZ;
                    break;
            }
            ShakeSensorHub sensorHub = ShakeSensorHub.getInstance(shakeManager.context);
            sensorHub.shakeMode = shakeMode;
            sensorHub.shakeThreshold = threshold;
            sensorHub.shakeTiltLimit = tiltLimit;
            sensorHub.shakeDurationMs = interval;
            sensorHub.axisMode = axisMode;
            // The restart comes after all fields are written, so it runs with the new settings.
            sensorHub.restartShake();
        }

        // 4. 注册点击回调
        shakeHandView.setOnClickListener(view -> onShakeClick(listener, shakeHandView, view));
        return shakeHandView;
    }

    /**
     * 渲染扭一扭视图并绑定回调。
     *
     * @return 成功渲染的扭动视图，失败返回 null
     */
    public final TwistView renderTwist(ViewStub stub, InterceptListener listener) {
        // A twistSize above 0 makes the view square. A threshold of 0 or less keeps the view's own
        // sensitivity. Each view gets its own ShakeManager from the inflated context. Twist events
        // go to a TwistCallbackAdapter built with the same listener and view.
        View inflated = inflateStub(stub, "lm_view_intercept_animator_twist");
        if (inflated == null) return null;

        TwistView twistView = (inflated).findViewById(ResUtils.getId(inflated.getContext(),
                "intercept_animator_twist_view"));
        if (twistView == null) return null;

        // 按配置尺寸设置宽高
        int targetTwistWH = config.twistSize;
        if (targetTwistWH > 0) {
            ViewGroup.LayoutParams tTwistLp = twistView.getLayoutParams();
            if (tTwistLp != null) {
                tTwistLp.height = targetTwistWH;
                tTwistLp.width = targetTwistWH;
                twistView.setLayoutParams(tTwistLp);
            }
        }

        float sensitivity = config.twistThreshold;
        if (sensitivity > 0) {
            twistView.setSensitivity(sensitivity);
        }

        twistView.setMotionDelegate(new ShakeManager(inflated.getContext()));
        twistView.setTwistCallback(new TwistCallbackAdapter(listener, twistView));
        twistView.setOnClickListener(view -> onTwistClick(listener, twistView, view));

        return twistView;
    }

    /**
     * Clicks on the twist and shake views report zero motion values, unlike sensor-driven motion.
     * A null listener drops the event.
     */
    private void onTwistClick(InterceptListener listener, TwistView twistView, View view) {
        if (listener != null) {
            listener.onInteraction(twistView, 0, 0, 0);
        }
    }

    private void onShakeClick(InterceptListener listener, ShakeHandView shakeHandView, View view) {
        if (listener != null) {
            listener.onInteraction(shakeHandView, 0, 0, 0);
        }
    }

    /**
     * Forwards the detector's x, y and z values unchanged.
     */
    private void onShakeMotion(InterceptListener listener, ShakeHandView shakeHandView, int x, int y, int z) {

        if (listener != null) {
            listener.onInteraction(shakeHandView, x, y, z);
        }
    }

    private void onRippleClick(InterceptListener listener, RippleBorderButton btn, View view) {
        if (listener != null) {
            listener.onInteraction(btn, 0, 0, 0);
        }
    }

    /**
     * 按布局名填充 ViewStub，失败时返回 null。
     */
    public static View inflateStub(ViewStub stub, String layoutName) {
        // Any exception here is logged and turned into null, which every caller treats as a render
        // failure. This covers a missing layout name and a stub that was already inflated.
        try {
            stub.setLayoutResource(ResUtils.getLayoutId(stub.getContext(),
                    layoutName));
            return stub.inflate();
        } catch (Exception e) {
            AdLogger.e(ErrorFormatter.appendMessage(e, new StringBuilder(
                    "inflateStub failed: ")));
            return null;
        }
    }

    public InterceptViewFactory(InterceptViewConfig config) {
        this.config = config;
    }

    /**
     * Set only by renderShakeHand, so it stays null until a shake view has been rendered.
     */
    public ShakeRecognizer shakeController;
}

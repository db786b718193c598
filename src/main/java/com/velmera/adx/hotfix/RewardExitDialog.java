/*
 * Shows a full-screen, non-cancelable dialog when the user tries to leave a rewarded ad, offering
 * to resume or exit. Both buttons cast the listener to RewardExitHandler and clear its
 * controller's dialogShown flag. Resume restarts reporting and the timer while the reward is still
 * pending, and exit hides the host and finishes its activity. The theme, layout and view ids are
 * looked up by name through ResUtils, so those resources must exist.
 */
package com.velmera.adx.hotfix;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velmera.adx.util.Dips;
import com.velmera.adx.util.ResUtils;

public final class RewardExitDialog extends Dialog {

    public interface Listener {
    }

    public final int remainSeconds;
    public final String hintText;
    public final Listener listener;

    public RewardExitDialog(Activity activity, int remainSeconds,
                            RewardExitHandler listener) {
        super(activity, ResUtils.getStyleId(activity, "RewardExitDialogTheme"));
        this.remainSeconds = remainSeconds;
        // This constructor leaves hintText null, so setupViews falls back to the remaining-seconds
        // hint.
        this.hintText = null;
        this.listener = listener;
        // setupViews runs only after the fields above are set, because it reads remainSeconds and
        // hintText.
        setupViews();
    }

    public final void setupViews() {
        View root = ResUtils.inflate(getContext(), "lm_layout_reward_detain", null);
        FontScaleUtils.resetTextScale(root);
        setContentView(root);
        // Back press cannot dismiss the dialog, so only the two buttons close it.
        setCancelable(false);

        TextView resumeBtn = findViewById(ResUtils.getId(getContext(), "reward_detain_tv_resume"));
        TextView exitBtn = findViewById(ResUtils.getId(getContext(), "reward_detain_tv_exit"));
        TextView hintTv = findViewById(ResUtils.getId(getContext(), "reward_detain_tv_remain_hint"));

        // With remainSeconds 15 the hint reads 继续观看 15s 可获得奖励; with 0 or less, and no hintText,
        // the layout's own text is kept.
        if (hintText != null && hintTv != null) {
            hintTv.setText(hintText);
        } else if (remainSeconds > 0 && hintTv != null) {
            hintTv.setText("继续观看 " + remainSeconds + "s 可获得奖励");
        }

        resumeBtn.setOnClickListener(this::onResumeClicked);
        exitBtn.setOnClickListener(this::onExitClicked);
    }

    private void onResumeClicked(View view) {
        Listener l = listener;
        if (l != null) {
            // The cast holds because the constructor accepts only a RewardExitHandler as listener.
            RewardExitHandler handler = (RewardExitHandler) l;
            handler.rewardController.dialogShown = false;
            // The timer and reporting resume only while the reward has not fired and timerWasRunning
            // is set. Otherwise the dialog just closes.
            if (!handler.rewardController.rewardFired.get() && handler.timerWasRunning) {
                handler.rewardController.resumeReport();
                handler.rewardController.startTimer();
            }
        }
        dismiss();
    }

    private void onExitClicked(View view) {
        Listener l = listener;
        if (l != null) {
            RewardExitHandler handler = (RewardExitHandler) l;
            handler.rewardController.dialogShown = false;
            // The host view is hidden before its activity is finished; a null activity only skips
            // the finish.
            handler.host.setVisible(false);
            if (handler.host.activity != null) handler.host.activity.finish();
        }
        dismiss();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The window is sized to the full screen in pixels after super.onCreate; any failure
            // is logged and the theme's size stays.
            getWindow().getAttributes().width = Dips.screenWidthAsIntPx();
            getWindow().getAttributes().height = Dips.screenHeightAsIntPx();
        } catch (Exception e) {
            AdLogger.error("RewardExitDialog onCreate error" + e);
        }
    }
}

package com.velmera.adx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.velmera.adx.enums.AdTemplateEnum;
import com.velmera.adx.hotfix.AdHostContext;
import com.velmera.adx.hotfix.AdViewController;
import com.velmera.adx.hotfix.RewardAdController;
import com.velmera.adx.hotfix.RewardDecoratorForDL;
import com.velmera.adx.hotfix.RewardVideoLauncher;
import com.velmera.adx.model.AxNativeModel;
import com.velmera.adx.util.ResUtils;
import com.velmera.adx.util.StringUtils;

/**
 * The reward player started by RewardVideoLauncher. It hosts a RewardAdController, wrapped in a
 * RewardDecoratorForDL for the faster-reward and download-reward templates, and drives it through
 * the Activity's lifecycle.
 */
public class RewardVideoActivity extends Activity {

    public RewardAdController controller;
    public AdViewController adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a launch payload there is nothing to play, so the Activity finishes at once and
        // adView stays null.
        RewardVideoLauncher show = RewardVideoLauncher.take(getIntent());
        if (show == null) {
            finish();
            return;
        }
        View root = ResUtils.inflate(this, "lm_activity_reward_video", null);
        setContentView(root);
        AxNativeModel model = show.model;
        AdHostContext host = new AdHostContext(this, root, root.findViewById(ResUtils.getId(this, "lm_reward_media")),
                model, show.listener.rewardAd.adSlot);
        controller = new RewardAdController(host, show.video, show.listener);
        // Decorated when the landing page type is 3, or when the template is the download-reward
        // or activate-reward one.
        boolean decorated = model.landingPageType == 3
                || StringUtils.equals(model.template_id, AdTemplateEnum.REWARD_DOWNLOAD.getTemplateId())
                || StringUtils.equals(model.template_id, AdTemplateEnum.REWARD_ACTIVATE.getTemplateId());
        // Lifecycle calls go to adView, which is either the decorator or the controller itself.
        adView = decorated ? new RewardDecoratorForDL(controller, host) : controller;
        adView.render();
        adView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adView is null when onCreate finished early.
        if (adView != null) {
            adView.onHostResumed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (adView != null) {
            adView.onHostStopped();
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks the controller to close rather than finishing the Activity. The default back
        // only runs when there is no controller.
        if (controller != null) {
            controller.requestClose();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.onDestroy();
        }
    }
}

package com.velmera.adx.hotfix;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velmera.adx.model.AxNativeModel;
import com.velmera.adx.sdk.AdSlot;
import com.velmera.adx.util.ResUtils;
import com.velmera.adx.util.StringUtils;

/**
 * Half-screen interstitial (template 2021): a card with the media at 16:9 of the card's width,
 * the title, the description and a button; the card is the click target.
 */
public final class InterstitialTemplateView extends InterstitialAdView {

    public InterstitialTemplateView(Context context, AdSlot adSlot, AxNativeModel model) {
        super(context, adSlot, model);
    }

    @Override
    public View createContentView() {
        return ResUtils.inflate(mContext, "lm_view_interstitial_template", null);
    }

    @Override
    public void initView() {
        // super prepares the click area, close button, volume icon and media. This method only
        // adds the texts and the media sizing. A null or empty button text falls back to 查看详情.
        super.initView();
        View media = contentView.findViewById(ResUtils.getId(mContext, "lm_interstitial_media"));
        // The 16:9 height depends on the card's width, so it is applied once the view is attached.
        media.addOnAttachStateChangeListener(new ViewHeightAdjuster(media));
        ((TextView) contentView.findViewById(ResUtils.getId(mContext, "lm_interstitial_title"))).setText(initialModel.adTitle);
        ((TextView) contentView.findViewById(ResUtils.getId(mContext, "lm_interstitial_desc"))).setText(initialModel.adDesc);
        ((TextView) contentView.findViewById(ResUtils.getId(mContext, "lm_interstitial_button")))
                .setText(StringUtils.isEmpty(initialModel.button_text) ? "查看详情" : initialModel.button_text);
    }
}

/* Stand-in for the maker's mediation framework (not served by any registry): only what the adapters call. */
package com.velmera.media.nativeAd;

import android.graphics.Bitmap;
import android.view.View;

import com.velmera.media.AdMaterialType;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraAdapterError;

import java.util.List;

/** A loaded self-rendered native ad: its texts, views, controls and the binding the host calls. */
public class VelmeraNativeMaterial {
    /** Wires the host's views to the ad: click views (null = the container) and an optional close view. */
    public interface AdNativeBinding {
        void bind(VelmeraNativeMaterial material, VelmeraNativeAdView adView, List<View> clickViews, View closeView);
    }

    public interface NativeEventListener {
        void onImpression(VelmeraNativeAdView adView, VelmeraAdInfo adInfo);

        void onNativeAdClick(VelmeraNativeAdView adView, VelmeraAdInfo adInfo);

        void onAdClose(VelmeraNativeAdView adView);
    }

    public interface NativeVideoListener {
        void onVideoStart();

        void onVideoPause();

        void onVideoProgressUpdate(long current, long duration);

        void onVideoError(VelmeraAdapterError error);

        void onVideoComplete();
    }

    private View adContainerView;
    private String title;
    private String descriptionText;
    private String mainImageUrl;
    private List<String> imageUrlList;
    private View logoView;
    private Bitmap adLogoBitmap;
    private String adFrom;
    private String callToAction;
    private boolean downloadAd;
    private View mediaView;
    private AdMaterialType adMaterialType;
    private VelmeraNativeAppInfo adNativeAppInfo;
    private VelmeraVideoControl videoControl;
    private VelmeraCustomVideo customVideo;
    private AdNativeBinding adNativeBinding;
    private NativeEventListener eventListener;
    private NativeVideoListener videoListener;

    public View getAdContainerView() {
        return adContainerView;
    }

    public String getTitle() {
        return title;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public View getLogoView() {
        return logoView;
    }

    public Bitmap getAdLogoBitmap() {
        return adLogoBitmap;
    }

    public String getAdFrom() {
        return adFrom;
    }

    public boolean isDownloadAd() {
        return downloadAd;
    }

    public View getMediaView() {
        return mediaView;
    }

    public AdNativeBinding getAdNativeBinding() {
        return adNativeBinding;
    }

    public NativeEventListener getEventListener() {
        return eventListener;
    }

    public void setEventListener(NativeEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public NativeVideoListener getVideoListener() {
        return videoListener;
    }

    public void setVideoListener(NativeVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public static class Builder {
        private final VelmeraNativeMaterial material = new VelmeraNativeMaterial();

        public Builder setAdContainerView(View adContainerView) {
            material.adContainerView = adContainerView;
            return this;
        }

        public Builder setTitle(String title) {
            material.title = title;
            return this;
        }

        public Builder setDescriptionText(String descriptionText) {
            material.descriptionText = descriptionText;
            return this;
        }

        public Builder setMainImageUrl(String mainImageUrl) {
            material.mainImageUrl = mainImageUrl;
            return this;
        }

        public Builder setImageUrlList(List<String> imageUrlList) {
            material.imageUrlList = imageUrlList;
            return this;
        }

        public Builder setLogoView(View logoView) {
            material.logoView = logoView;
            return this;
        }

        public Builder setAdLogoBitmap(Bitmap adLogoBitmap) {
            material.adLogoBitmap = adLogoBitmap;
            return this;
        }

        public Builder setAdFrom(String adFrom) {
            material.adFrom = adFrom;
            return this;
        }

        public Builder setCallToAction(String callToAction) {
            material.callToAction = callToAction;
            return this;
        }

        public Builder isDownloadAd(boolean downloadAd) {
            material.downloadAd = downloadAd;
            return this;
        }

        public Builder setMediaView(View mediaView) {
            material.mediaView = mediaView;
            return this;
        }

        public Builder setAdMaterialType(AdMaterialType adMaterialType) {
            material.adMaterialType = adMaterialType;
            return this;
        }

        public Builder setAdNativeAppInfo(VelmeraNativeAppInfo adNativeAppInfo) {
            material.adNativeAppInfo = adNativeAppInfo;
            return this;
        }

        public Builder setVideoControl(VelmeraVideoControl videoControl) {
            material.videoControl = videoControl;
            return this;
        }

        public Builder setCustomVideo(VelmeraCustomVideo customVideo) {
            material.customVideo = customVideo;
            return this;
        }

        public Builder setAdNativeBinding(AdNativeBinding adNativeBinding) {
            material.adNativeBinding = adNativeBinding;
            return this;
        }

        public VelmeraNativeMaterial build() {
            return material;
        }
    }
}

package com.velmera.adx.ad;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.velmera.adx.hotfix.AdLogger;
import com.velmera.adx.hotfix.ErrorFormatter;
import com.velmera.adx.hotfix.VideoCacheManager;
import com.velmera.adx.util.ResUtils;
import com.velmera.adx.util.media.LimoVideoPlayerView;
import com.velmera.adx.view.AxImageView;

/**
 * 持有媒体容器，负责根据素材类型（图片/视频）加载和展示
 */
public final class LMAdMediaView {

    public enum MediaType {
        IMAGE,
        VIDEO
    }

    public interface MediaListener {
        void onReady();
        void onError(String message);
    }

    public final View rootView;
    public View mediaContainer;

    // 媒体渲染器（延迟创建）
    public LimoVideoPlayerView videoView;
    public AxImageView imageView;
    public MediaListener listener;
    public boolean blurEnabled;

    public String mediaUrl;
    public MediaType mediaType;

   // === 音量控制 ===
    public ImageView volumeIcon;
    public boolean muted = false;

    public boolean playing;
    public boolean completed;

    public LMAdMediaView(View rootView) {
        this.rootView = rootView;
    }

    /**
     * Sets url and type on every call, but the layout is chosen only on the first call. The
     * ViewStub inflates once, and later calls reuse that mediaContainer whatever type they pass.
     */
    public final void prepareMedia(String url, MediaType type) {
        this.mediaUrl = url;
        this.mediaType = type;

        // 如果容器还未创建，则填充对应布局
        ViewStub stub = rootView.findViewById(ResUtils.getId(rootView.getContext(), "lm_ad_stub_media"));
        if (mediaContainer == null) {
            switch (type) {
                case IMAGE:
                    stub.setLayoutResource(ResUtils.getLayoutId(rootView.getContext(), "lm_view_image"));
                    break;
                case VIDEO:
                    stub.setLayoutResource(ResUtils.getLayoutId(rootView.getContext(), "lm_view_video"));
                    break;
            }
            mediaContainer = stub.inflate();
        }
    }

    /**
     * Call prepareMedia first. mediaType and mediaContainer must already be set, since the switch
     * and the lookups read them directly.
     */
    public final void showMedia(MediaListener listener) {
        this.listener = listener;

        switch (mediaType) {
            case IMAGE:
                // 查找 ImageView（已通过 setLayoutResource 创建）
                imageView = mediaContainer.findViewById(ResUtils.getId(mediaContainer.getContext(), "lm_ad_view_image_view"));
                try {
                    // The display listener is attached before displayImage, so a load that
                    // completes straight away still reaches ImageDisplayListener.
                    imageView.setDisplayListener(new ImageDisplayListener(this));
                    imageView.displayImage(this.mediaUrl);
                    // 添加动画效果
                    Animation alphaAnimation = new AlphaAnimation(0.7f, 1f);
                    alphaAnimation.setDuration(500);
                    imageView.startAnimation(alphaAnimation);

                } catch (Exception e) {
                    AdLogger.logWarning(ErrorFormatter.appendMessage(e, new StringBuilder("广告图片素材展示异常: ")));
                    if (listener != null) listener.onError(e.getMessage());
                }
                break;

            case VIDEO:
                // 查找 LimoVideoPlayerView（已通过 setLayoutResource 创建）
                videoView = mediaContainer.findViewById(ResUtils.getId(mediaContainer.getContext(), "lm_ad_view_video_player_view"));
                // 配置视频缓存
                videoView.setVideoCache(VideoCacheManager.getCache(mediaContainer.getContext()));
                // Clear both flags before play so state left over from a previous video does not
                // carry into this one. MediaVideoListener updates them afterwards.
                this.completed = false;
                this.playing = false;
                try {
                    // 设置视频播放事件监听
                    videoView.setVideoPlayerListener(new MediaVideoListener(this));
                    Uri videoUri = Uri.parse(this.mediaUrl);
                    videoView.setDataSource(videoUri, 0);
                    videoView.play();
                    videoView.setVisibility(View.VISIBLE);

                    // 按当前静音状态设置
                    videoView.setMuted(muted);
                    // 同步音量按钮图标
                    if (volumeIcon != null) {
                        Context iconContext = volumeIcon.getContext();
                        volumeIcon.setImageResource(ResUtils.getDrawableId(iconContext, muted ? "lm_icon_volume_off" : "lm_icon_volume_on" ));
                    }
                } catch (Exception e) {
                    AdLogger.logWarning(ErrorFormatter.appendMessage(e, new StringBuilder("视频加载异常: ")));
                    // Video setup failures go to the same listener.onError as image failures.
                    if (listener != null) listener.onError(e.getMessage());
                }
                break;
        }
    }


    /**
     * 绑定音量按钮
     */
    public final void bindVolumeButton(ImageView volumeIcon, boolean initialMuted) {
        this.volumeIcon = volumeIcon;
        this.muted = initialMuted;
        if (volumeIcon != null) {
            // Each click flips the icon, the player and the flag together, so all three stay in
            // step.
            volumeIcon.setOnClickListener(v -> {
                if (muted) {
                    volumeIcon.setImageResource(ResUtils.getDrawableId(volumeIcon.getContext(), "lm_icon_volume_on"));
                    videoView.setMuted(false);
                    muted = false;
                } else {
                    volumeIcon.setImageResource(ResUtils.getDrawableId(volumeIcon.getContext(), "lm_icon_volume_off"));
                    videoView.setMuted(true);
                    muted = true;
                }
            });
        }
    }

    /**
     * Clear the listener first. Late image-loader or player callbacks read mediaView.listener at
     * call time and then report nothing.
     */
    public final void release() {
        this.listener = null;
        if (imageView != null) {
            imageView.setDisplayListener(null);
            imageView.setImageDrawable(null);
            imageView = null;
        }
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
        mediaContainer = null;
    }
}

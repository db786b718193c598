package com.velmera.adx.hotfix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velmera.adx.activity.RewardVideoActivity;
import com.velmera.adx.model.AxNativeModel;
import com.velmera.adx.model.VideoBean;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Opens the reward player for a loaded ad. The show waits here under an id until the player
 * Activity named in the Intent takes it.
 */
public final class RewardVideoLauncher {

    public static final String EXTRA_SHOW_ID = "com.velmera.adx.reward.SHOW_ID";
    /**
     * Shows wait here from start until take; a show that is never taken stays in the map.
     */
    public static final ConcurrentHashMap<String, RewardVideoLauncher> pendingShows = new ConcurrentHashMap<>();

    public final AxNativeModel model;
    /** The video to play: the one given to start, else the ad's own. */
    public final VideoBean video;
    public final RewardAdListenerWrapper listener;

    public RewardVideoLauncher(AxNativeModel model, VideoBean video, RewardAdListenerWrapper listener) {
        this.model = model;
        this.video = video;
        this.listener = listener;
    }

    /** Throws when the Activity cannot be started; the show is then dropped. */
    public static void start(Context context, VideoBean videoData, AxNativeModel model, RewardAdListenerWrapper listener) {
        // A random id keeps concurrent shows apart in pendingShows.
        String id = UUID.randomUUID().toString();
        // Stored before startActivity, so the show is in place before the Activity can call take.
        // model must be non-null when videoData is null.
        pendingShows.put(id, new RewardVideoLauncher(model, videoData != null ? videoData : model.videoInfo, listener));
        Intent intent = new Intent(context, RewardVideoActivity.class).putExtra(EXTRA_SHOW_ID, id);
        // Starting an Activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            pendingShows.remove(id);
            throw e;
        }
    }

    /** The show the Intent names, once; null when there is none. */
    public static RewardVideoLauncher take(Intent intent) {
        String id = intent == null ? null : intent.getStringExtra(EXTRA_SHOW_ID);
        // remove makes take one-shot: a second take with the same Intent returns null.
        return id == null ? null : pendingShows.remove(id);
    }
}

/*
 * Holds a video's URL, cover, duration, skip time and mute flag read from JSON.
 */
package com.velmera.adx.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VideoBean implements Serializable {
    public String videoUrl, coverUrl, videoType;
    public int duration;
    /**
     * Starts empty and is not filled by the JSON constructor.
     */
    public List<String> urlList = new ArrayList<>();
    public int skipDuration;
    public boolean isMute = true;

    public VideoBean(JSONObject object) {
        if (object != null) {
            videoUrl = object.optString("video_url");
            coverUrl = object.optString("cover_url");
            duration = object.optInt("duration");
            videoType = object.optString("title");
            skipDuration = object.optInt("skip_duration");
            // Muted unless is_mute is present and not 1: a missing key counts as 1 and gives true,
            // while 0 gives false.
            isMute = object.optInt("is_mute",1) == 1;
        }
    }

    @Override
    public final String toString() {
        return "VideoBean{" +
               "videoUrl='" + videoUrl + '\'' +
               ", coverUrl='" + coverUrl + '\'' +
               ", duration=" + duration +
               ", videoType='" + videoType + '\'' +
               ", urlList=" + urlList +
               '}';
    }
}

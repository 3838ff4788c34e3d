// Stand-in for the tedcoder "wkvideoplayer" model.Video (not served): one video, in one or more formats.
package com.android.tedcoder.wkvideoplayer.model;

import java.util.ArrayList;

public class Video {
    private ArrayList<VideoUrl> videoUrl;

    public ArrayList<VideoUrl> getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(ArrayList<VideoUrl> videoUrl) {
        this.videoUrl = videoUrl;
    }
}

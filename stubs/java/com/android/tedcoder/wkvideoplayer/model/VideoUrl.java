// Stand-in for the tedcoder "wkvideoplayer" model.VideoUrl (not served): the address of one format of a video.
package com.android.tedcoder.wkvideoplayer.model;

public class VideoUrl {
    private String formatUrl;

    public String getFormatUrl() {
        return formatUrl;
    }

    public void setFormatUrl(String formatUrl) {
        this.formatUrl = formatUrl;
    }
}

// Stand-in for the tedcoder "wkvideoplayer" MediaController (not served): only its page type, shrunk or full screen.
package com.android.tedcoder.wkvideoplayer.view;

public class MediaController {
    public enum PageType {
        EXPAND, SHRINK
    }
}

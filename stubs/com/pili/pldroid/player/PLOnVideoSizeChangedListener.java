// Stand-in for PLDroidPlayer's PLOnVideoSizeChangedListener (not served here).
package com.pili.pldroid.player;

public interface PLOnVideoSizeChangedListener {
    void onVideoSizeChanged(int width, int height);
}

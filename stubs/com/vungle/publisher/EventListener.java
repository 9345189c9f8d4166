/* Stand-in for the video-ad SDK's listener (com.vungle.publisher), which no registry serves: the callbacks that
 * MainActivity implements, called by the VunglePub stand-in. */
package com.vungle.publisher;

public interface EventListener {

    void onAdPlayableChanged(boolean isAdPlayable);

    void onAdStart();

    void onAdUnavailable(String reason);

    void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);

    void onAdEnd(boolean wasCallToActionClicked);
}

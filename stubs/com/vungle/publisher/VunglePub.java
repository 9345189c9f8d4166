/* Stand-in for the video-ad SDK (com.vungle.publisher), which no registry serves; no ad network is reached here.
 * Once init() was called an ad counts as ready, and playAd() tells the listeners, on the main thread, of an ad
 * started, viewed to the end and closed. Tests may switch it to have no ad ready, or to a view stopped early. */
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VunglePub {

    private static final VunglePub INSTANCE = new VunglePub();
    private static final int VIDEO_MILLIS = 30000;

    private boolean initialized;
    private EventListener[] listeners = new EventListener[0];

    /** test switches */
    public boolean testNoAd, testNotFinished;

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
        initialized = true;
    }

    public void setEventListeners(EventListener... eventListeners) {
        listeners = eventListeners;
    }

    public void removeEventListeners(EventListener... eventListeners) {
        List<EventListener> kept = new ArrayList<EventListener>(Arrays.asList(listeners));
        kept.removeAll(Arrays.asList(eventListeners));
        listeners = kept.toArray(new EventListener[0]);
    }

    public boolean isAdPlayable() {
        return initialized && !testNoAd;
    }

    public void playAd() {
        final int watched = testNotFinished ? VIDEO_MILLIS / 3 : VIDEO_MILLIS;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (EventListener listener : listeners) {
                listener.onAdStart();
                listener.onVideoView(watched == VIDEO_MILLIS, watched, VIDEO_MILLIS);
                listener.onAdEnd(false);
            }
        });
    }

    public void onPause() {
    }

    public void onResume() {
    }
}

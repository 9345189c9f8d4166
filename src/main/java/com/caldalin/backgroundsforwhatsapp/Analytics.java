/*
 * Keeps the app's analytics trackers on the Application object, so every screen that asks for the
 * same name shares one tracker. Each tracker is created lazily from the ga_trackingId string
 * resource.
 */
package com.caldalin.backgroundsforwhatsapp;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class Analytics extends Application {

    public enum TrackerName {
        APP_TRACKER // tracker used by the app's screens
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /** returns the tracker of that name, made once */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        // The method is synchronized, so two callers cannot both find the name missing and create
        // two trackers for it.
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTrackers.put(trackerId, analytics.newTracker(getResources().getString(R.string.ga_trackingId)));
        }
        return mTrackers.get(trackerId);
    }
}

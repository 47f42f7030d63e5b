/*
 * Stand-in for Google Analytics' GoogleAnalytics (not the real library): hands out trackers that
 * write their hits to the Android log instead of sending them anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private final Logger logger = new Logger();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * configResId is the tracker's XML configuration; the stand-in only names it in the log.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId, logger);
    }
}

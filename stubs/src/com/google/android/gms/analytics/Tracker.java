/*
 * Stand-in for Google Analytics' Tracker (not the real library): each hit sent, with the current
 * screen name, is written to the Android log.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

    private static final String TAG = "GAv4";

    private final int configResId;
    private final Logger logger;
    private String screenName;

    Tracker(int configResId, Logger logger) {
        this.configResId = configResId;
        this.logger = logger;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        if (screenName != null) {
            fields.put("screenName", screenName);
        }
        fields.putAll(hit);
        if (logger.logsHits()) {
            Log.i(TAG, "tracker 0x" + Integer.toHexString(configResId) + " hit " + fields);
        }
    }
}

/*
 * Stand-in for the YouTube Android Player API's YouTubeIntents (not the real library): builds the
 * intent that plays a video in the YouTube app, and asks the PackageManager whether an installed
 * activity takes it.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeIntents {

    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    private YouTubeIntents() {
    }

    public static boolean canResolvePlayVideoIntent(Context context) {
        return createPlayVideoIntent(context, "").resolveActivity(context.getPackageManager()) != null;
    }

    public static Intent createPlayVideoIntent(Context context, String videoId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId)).setPackage(YOUTUBE_PACKAGE);
    }
}

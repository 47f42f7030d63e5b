/*
 * Downloads the videos modified in the last six months and mirrors them into the local video
 * table. getURL builds the date range and the count limit. performDownload unwraps the movies list
 * from the response object and keys it by videoId. It then walks the stored rows: matched rows are
 * updated and leave the map, unmatched rows are deleted, and whatever remains in the map is
 * inserted. The batch is applied once and observers of the video URI are notified. Apart from
 * databaseError, this command sets no sync statistics.
 */
package pl.com.tt.msport.sync.commands;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.util.JsonParser;
import pl.com.tt.msport.ws.model.Video;

public class GetVideosCommand extends AbstractSyncCommand {

    private static final String TAG = "GetVideosCommand";

    /**
     * Relative endpoint; getURL appends the query string to it.
     */
    private static final String SPEC = "Movies.php";

    @Override
    protected boolean isUploadNeeded() {
        return false;
    }

    @Override
    protected void performDownload(InputStream is, ContentProviderClient provider,
                                   SyncResult syncResult) throws UnsupportedEncodingException {
        ContentProvider cp = provider.getLocalContentProvider();
        TypeToken<VideosResponse> type = new TypeToken<VideosResponse>() {
        };

        // The response is an object that wraps the list under a movies field, not a bare array, so
        // it is parsed into VideosResponse first.
        VideosResponse videosResponse = JsonParser.getInstance().fromJson(is, type);
        List<Video> videos = videosResponse.movies;
        // Keyed by videoId, so a later video with the same id replaces an earlier one.
        Map<String, Video> videosById = new HashMap<String, Video>(videos.size());

        for (Video video : videos) {
            videosById.put(video.videoId, video);
        }

        // Only the local id and the external video id are needed to match rows and address them.
        String[] projection = {"_id", "videoId"};
        Cursor c = cp.query(ProviderContract.YOUTUBE_VIDEO_URI, projection, null, null, null);
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        while (c.moveToNext()) {
            String videoId = c.getString(c.getColumnIndexOrThrow("videoId"));
            // The _id is read as text and appended unchanged, which gives the same per-row URI as
            // reading it as a number.
            String id = c.getString(c.getColumnIndexOrThrow("_id"));
            Video match = videosById.get(videoId);
            Uri uri = ProviderContract.YOUTUBE_VIDEO_URI.buildUpon().appendPath(String.valueOf(id)).build();
            if (match != null) {
                // update it
                ContentValues values = match.asContentValues();
                ContentProviderOperation op =
                        ContentProviderOperation.newUpdate(uri).withValues(values).build();
                batch.add(op);
                // Removing the match leaves only videos without a stored row for the insert loop.
                videosById.remove(videoId);
            } else {
                // delete it
                ContentProviderOperation op = ContentProviderOperation.newDelete(uri).build();
                batch.add(op);
            }
        }
        c.close();

        // Videos left in the map have no local row, so each one is inserted at the base URI.
        for (Map.Entry<String, Video> entry : videosById.entrySet()) {
            ContentValues values = entry.getValue().asContentValues();
            ContentProviderOperation op =
                    ContentProviderOperation.newInsert(ProviderContract.YOUTUBE_VIDEO_URI).withValues(values)
                            .build();
            batch.add(op);
        }

        try {
            // A failure is logged and flagged on syncResult instead of being thrown.
            cp.applyBatch(batch);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "invoke()", e);
            syncResult.databaseError = true;
        }

        // Passing false for syncToNetwork refreshes observers without requesting another sync.
        cp.getContext().getContentResolver().notifyChange(ProviderContract.YOUTUBE_VIDEO_URI, null, false);
    }

    @Override
    protected String getRequestMethod() {
        return "GET";
    }

    @Override
    protected URL getURL() {
        // The lower bound is the current time minus six months. Calendar.add clamps the day of
        // month to the length of the target month.
        Calendar calFrom = Calendar.getInstance();
        calFrom.add(Calendar.MONTH, -6);

        Calendar calTo = Calendar.getInstance();

        StringBuilder spec = new StringBuilder(SPEC);
        // Produces "Movies.php?ModifiedFrom=<from>&ModifiedTo=<to>&MaxCount=200". Both dates are
        // formatted with getDateFormat and appended without URL encoding.
        spec.append(
                "?").append("ModifiedFrom").append("=").append(getDateFormat()
                .format(calFrom.getTime())).append("&").append("ModifiedTo").append("=")
                .append(
                        getDateFormat().format(calTo.getTime())).append("&").append(
                "MaxCount").append("=").append(SyncCommand.PARAM_VALUE_DEFAULT_MAX_COUNT);

        try {
            return new URL(API_BASE_URL, spec.toString());
        } catch (MalformedURLException e) {
            // The message ends with the full spec, so the query that failed is visible.
            throw new IllegalStateException(MSportsApplication.getAppContext().getString(
                    R.string.unknown_site)
                    + spec.toString());
        }
    }

    /**
     * Gson target for the response object; only its movies list is read.
     */
    private static class VideosResponse {
        List<Video> movies;
    }
}

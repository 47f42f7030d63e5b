/*
 * Downloads the team member list as JSON and mirrors it into the local team members table in one
 * batch. performDownload keys the downloaded members by server id and then walks every stored row.
 * A stored row whose server id is still in the map becomes an update and is taken out of the map;
 * any other stored row becomes a delete. Members still in the map afterwards become inserts. The
 * batch is applied once, and observers of the team members URI are notified even when the batch
 * failed.
 */
package pl.com.tt.msport.sync.commands;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.util.AppUtils;
import pl.com.tt.msport.util.JsonParser;
import pl.com.tt.msport.ws.model.TeamMember;

public class GetTeamMembersCommand extends AbstractSyncCommand {
    private static final String TAG = GetTeamMembersCommand.class.getName();

    @Override
    protected boolean isUploadNeeded() {
        // Returns false, so this command reports that it has no upload step.
        return false;
    }

    @Override
    protected void performDownload(InputStream is, ContentProviderClient provider,
                                   SyncResult syncResult) throws UnsupportedEncodingException {
        ContentProvider cp = provider.getLocalContentProvider();
        List<TeamMember> teamMembers = JsonParser.getInstance().fromJson(is,
                new TypeToken<List<TeamMember>>() {
                });
        Log.d(TAG, "performDownload: teamMembers: " + teamMembers.size());

        // Keyed by server id, so a later member with the same id replaces an earlier one. After
        // the cursor loop, the entries left here are exactly the members that have no local row.
        Map<Long, TeamMember> inserts = new HashMap<Long, TeamMember>();
        for (TeamMember tm : teamMembers) {
            // The role is translated before it enters the map, so updates and inserts both store
            // the translated value.
            tm.role = AppUtils.translatePositionName(tm.role);
            inserts.put(tm.serverId, tm);
        }
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        Cursor c = cp.query(ProviderContract.TEAM_MEMBERS_URI,
                DatabaseContract.TeamMembers.PROJECTION, null, null, null);
        while (c.moveToNext()) {
            // Counts every stored row scanned, whether matched or not. For example, 5 stored rows
            // and a download holding 3 of them give numEntries 5, numUpdates 3 and numDeletes 2.
            syncResult.stats.numEntries++;
            long serverId = c.getLong(c.getColumnIndexOrThrow("server_id"));
            long id = c.getLong(c.getColumnIndexOrThrow("_id"));
            // Appending the local _id makes each update or delete target exactly one row rather
            // than the whole table.
            Uri uri = ProviderContract.TEAM_MEMBERS_URI.buildUpon().appendPath(
                    String.valueOf(id)).build();
            TeamMember match = inserts.get(serverId);

            if (match != null) {
                // Taking the match out of the map is what keeps it out of the insert loop; without
                // this every existing member would be inserted a second time.
                inserts.remove(serverId);
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newUpdate(uri);
                builder.withValues(match.asContentValues());
                batch.add(builder.build());
                syncResult.stats.numUpdates++;
            } else {
                batch.add(ContentProviderOperation.newDelete(uri).build());
                syncResult.stats.numDeletes++;
            }
        }
        c.close();

        // Inserts go to the base table URI, so the provider assigns their local ids.
        for (Map.Entry<Long, TeamMember> entry : inserts.entrySet()) {
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newInsert(ProviderContract.TEAM_MEMBERS_URI);
            builder.withValues(entry.getValue().asContentValues());
            batch.add(builder.build());
            syncResult.stats.numInserts++;
        }

        try {
            // All updates, deletes and inserts are sent in one call. A failure is logged and
            // flagged on syncResult instead of being thrown.
            cp.applyBatch(batch);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "performDownload()", e);
            syncResult.databaseError = true;
        }

        // Passing false for syncToNetwork lets listeners refresh without asking for another
        // network sync.
        cp.getContext()
                .getContentResolver()
                .notifyChange(ProviderContract.TEAM_MEMBERS_URI,
                        null, false);
    }

    @Override
    protected String getRequestMethod() {
        return "GET";
    }

    @Override
    protected URL getURL() {
        try {
            // The spec is resolved relative to API_BASE_URL under java.net.URL rules, so it
            // replaces the base's last path segment unless the base ends with a slash.
            return new URL(API_BASE_URL, "TeamMembers.php");
        } catch (MalformedURLException e) {
            // Turns the checked exception into an unchecked one whose message is the localized
            // error text followed by the endpoint name.
            throw new IllegalStateException(MSportsApplication.getAppContext()
                    .getString(R.string.incorrect_url_to_service)
                    + "TeamMembers.php");
        }
    }
}

/*
 * Downloads the MVP voting module and replaces all locally stored MVP votes with its items in one
 * batch. The request asks for at most one module. performDownload parses a list of ActiveMvpVote
 * objects and queues a delete of the whole vote table followed by one insert per item. The batch
 * is applied only when exactly one module arrived, while observers of the vote URI are notified in
 * every case.
 */
package pl.com.tt.msport.sync.commands;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.util.AppUtils;
import pl.com.tt.msport.util.JsonParser;
import pl.com.tt.msport.ws.model.MvpVote;

public class GetMVPVotesCommand extends AbstractSyncCommand {

    private static final String TAG = GetMVPVotesCommand.class.getName();

    private static final String SPEC = "MvpVotes.php";

    /**
     * Target type for the parser: one voting module whose id, dates and active flag are copied
     * onto each of its items before they are stored.
     */
    private class ActiveMvpVote {
        public int voteId;
        public Date activeFromDate;
        public Date activeToDate;
        public boolean isActive;
        public List<MvpVote> items;
    }

    @Override
    protected String getRequestMethod() {
        return "GET";
    }

    @Override
    protected boolean isUploadNeeded() {
        return false;
    }

    @Override
    protected URL getURL() {
        // Builds MvpVotes.php?MaxCount=1 relative to API_BASE_URL, asking the server for a single
        // module.
        StringBuilder spec = new StringBuilder(SPEC);
        spec.append("?");
        spec.append("MaxCount");
        spec.append("=");
        spec.append(1);

        try {
            return new URL(API_BASE_URL, spec.toString());
        } catch (MalformedURLException e) {
            throw new IllegalStateException(MSportsApplication.getAppContext().getString
                    (R.string.incorrect_url_to_service) + SPEC + ": " + SPEC);
        }
    }

    @Override
    protected void performDownload(InputStream responseInput, ContentProviderClient provider,
                                   SyncResult syncResult) throws UnsupportedEncodingException {

        TypeToken<List<ActiveMvpVote>> listType = new TypeToken<List<ActiveMvpVote>>() {
        };

        List<ActiveMvpVote> list = JsonParser.getInstance().fromJson(responseInput, listType);

        ArrayList<ContentProviderOperation> batch = new ArrayList<>();

        // The table-wide delete is queued first, so inside the batch it runs before every insert
        // and only the new items remain afterwards.
        batch.add(ContentProviderOperation
                .newDelete(ProviderContract.MVP_VOTE_URI)
                .build());
        syncResult.stats.numDeletes++;

        ContentProvider cp = provider.getLocalContentProvider();

        // With zero or several modules the batch is never applied, so the stored votes stay as
        // they are even though numDeletes was already counted.
        if (list.size() != 1) {
            Log.w(TAG, "Powinien zostać pobrany tylko 1 moduł głosowania! Dostępnych: " + list.size());
        } else {
            ActiveMvpVote activeMvpVote = list.get(0);

            Log.d(TAG, "performDownload: MvpVotes: " + activeMvpVote.items.size());

            // Each item takes over the module's active flag, dates and vote id, and its role goes
            // through AppUtils.translatePositionName before contentValues() is read.
            for (MvpVote vote : activeMvpVote.items) {
                vote.active = activeMvpVote.isActive;
                vote.activeFromDate = activeMvpVote.activeFromDate;
                vote.activeToDate = activeMvpVote.activeToDate;
                vote.voteId = activeMvpVote.voteId;
                vote.role = AppUtils.translatePositionName(vote.role);

                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert
                        (ProviderContract.MVP_VOTE_URI);
                builder.withValues(vote.contentValues());
                batch.add(builder.build());

                syncResult.stats.numInserts++;
            }
            try {
                // On OperationApplicationException the error is logged and flagged in syncResult
                // instead of being rethrown.
                cp.applyBatch(batch);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "performDownload()", e);
                syncResult.databaseError = true;
            }
        }

        Context ctx = cp.getContext();
        ContentResolver contentResolver = ctx.getContentResolver();
        // Sent even when no batch was applied, with syncToNetwork false so no new sync is
        // requested.
        contentResolver.notifyChange(ProviderContract.MVP_VOTE_URI, null, false);
    }
}

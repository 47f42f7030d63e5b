/*
 * Sends the device's MVP vote, stored in the local database, as a JSON POST and records the
 * server's verdict in shared preferences. performUpload loads the MVP vote row whose _id is given
 * in the extras and writes an MvpVoteUpload with the vote id, team member id, Android id, a salt
 * and a signature. The vote_id read there is kept in voteId for performDownload. performDownload
 * stores the result and that id unless the vote expired, notifies observers of the MVP vote URI
 * and broadcasts the result.
 */
package pl.com.tt.msport.sync.commands;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.util.AppUtils;
import pl.com.tt.msport.util.JsonParser;
import pl.com.tt.msport.ws.model.MvpVoteUpload;
import pl.com.tt.msport.ws.model.VotingResponse;

public class UploadMvpVoteCommand extends AbstractSyncCommand {
    /**
     * VOTE_ID and VOTE_STATUS are preference keys where performDownload stores the vote id and
     * result name; MVP_VOTE_ID_KEY is the extras key for the local row _id.
     */
    public static final String VOTE_ID = "VOTE_ID_KEY";
    public static final String VOTE_STATUS = "VOTE_STATUS";
    public static final String MVP_VOTE_ID_KEY = "MVP_VOTE_ID_KEY";
    private static final String TAG = UploadMvpVoteCommand.class.getName();
    private static final String SPEC = "MvpVotes.php";
    /**
     * Vote id from the row's vote_id column, not the local _id; stays 0 on a new instance if no
     * row was found.
     */
    private long voteId;

    @Override
    protected boolean isUploadNeeded() {
        return true;
    }

    @Override
    protected void performUpload(OutputStream os, ContentProviderClient provider, Bundle extras) throws IOException {
        long mvpVoteId = extras.getLong(MVP_VOTE_ID_KEY, -1);

        // -1 is the default for a missing key, so nothing is written.
        if (mvpVoteId == -1) {
            Log.w(TAG, "Nie podano id głosu, upload przerwany!");
            return;
        }

        ContentProvider cp = provider.getLocalContentProvider();

        String[] projection = DatabaseContract.MvpVoteTable.PROJECTION;
        String selection = "_id" + "=?";
        String[] selectionArgs = new String[]{String.valueOf(mvpVoteId)};

        Cursor cursor = cp.query(ProviderContract.MVP_VOTE_URI, projection, selection, selectionArgs, null);

        // With no matching row nothing is written and voteId keeps its earlier value.
        if (cursor.moveToFirst()) {

            MvpVoteUpload vote = new MvpVoteUpload();
            voteId = cursor.getLong(cursor.getColumnIndexOrThrow("vote_id"));
            vote.voteId = voteId;
            vote.teamMemberId = cursor.getLong(cursor.getColumnIndexOrThrow("team_member_id"));
            vote.deviceId = AppUtils.getAndroidId(cp.getContext());
            vote.salt = AppUtils.getPhoneSalt();
            // The signature combines vote id, device id and salt, and all three are also sent in
            // the body.
            vote.secret = AppUtils.voteSignature(voteId, vote.deviceId, vote.salt);

            Log.v(TAG, "Upload vote; voteId: " + vote.voteId + "; teamMemberId: " + vote.teamMemberId);
            byte[] jsonBytes = JsonParser.getInstance().toJson(vote).getBytes("UTF8");
            os.write(jsonBytes, 0, jsonBytes.length);
            os.flush();
        }
        cursor.close();
    }

    @Override
    protected void performDownload(InputStream is, ContentProviderClient provider, SyncResult syncResult) throws UnsupportedEncodingException {
        TypeToken<VotingResponse> votingResponseType = new TypeToken<VotingResponse>() {
        };

        VotingResponse response = JsonParser.getInstance().fromJson(is, votingResponseType);
        Log.v(TAG, "Vote uploaded; result: " + response.votingResult);
        ContentProvider cp = provider.getLocalContentProvider();

        SharedPreferences.Editor editor = MSportsApplication.getPreferences().edit();

        // Compared by name: an expired vote leaves any previously stored status and id in place,
        // while every other result, failures included, overwrites both.
        if (!response.votingResult.name().equals(VotingResponse.VotingResult.VOTE_EXPIRED.name())) {
            editor.putString(VOTE_STATUS, response.votingResult.name());
            editor.putLong(VOTE_ID, voteId);
        }
        // commit writes synchronously and runs whether or not anything was put.
        editor.commit();
        // Observers of the MVP vote URI are told to reload, although this method changes no row.
        cp.getContext().getContentResolver().notifyChange(ProviderContract.MVP_VOTE_URI, null, false);
        //Teraz zgłaszamy potencjalnie błąd za pomoca broadcast receiver-a
        Intent broadcastIntent = new Intent("pl.com.tt.msport.mvp.upload.complete");
        // Listeners receive the result under mvp_upload_status, VOTE_EXPIRED included.
        broadcastIntent.putExtra("mvp_upload_status", response.votingResult.toString());
        MSportsApplication.getAppContext().sendBroadcast(broadcastIntent);
    }

    @Override
    protected String getRequestMethod() {
        return "POST";
    }

    @Override
    protected URL getURL() {
        try {
            return new URL(API_BASE_URL, SPEC);
        } catch (MalformedURLException ex) {
            throw new IllegalStateException(MSportsApplication.getAppContext().getString(R.string.incorrect_url_to_service) + "TeamMembers.php");
        }
    }
}

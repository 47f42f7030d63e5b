/*
 * Sends a vote for one gallery image as a JSON POST, then updates the local gallery row from the
 * server's verdict. performUpload takes the image id from the extras, looks up the matching
 * gallery_item row and, if found, writes an ImageVoteUpload carrying the username, the Android id
 * as salt and a signature built from them. The id is kept in the imageId field, which
 * performDownload reuses to select the same row, so both must run on the same instance with the
 * upload first. performDownload sets the row's voted flag, may raise its vote count and broadcasts
 * the result.
 */
package pl.com.tt.msport.sync.commands;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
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
import pl.com.tt.msport.ws.model.ImageVoteUpload;
import pl.com.tt.msport.ws.model.VotingResponse;

public class UploadImageVoteCommand extends AbstractSyncCommand {

    public static final String IMAGE_ID_KEY = "IMAGE_ID_KEY";
    public static final String USERNAME_KEY = "USERNAME_KEY";
    private static final String TAG = "UploadImageVoteCommand";
    private static final String SPEC = "ImageVotes.php";
    /**
     * Filled from the matched row's image_id column and left at -1 when no row matches.
     */
    private long globalImageId = -1;

    /**
     * Set in performUpload and read again in performDownload to find the same row.
     */
    private long imageId;

    @Override
    protected boolean isUploadNeeded() {
        return true;
    }

    @Override
    protected void performUpload(OutputStream os, ContentProviderClient providerClient, Bundle extras) throws IOException {
        imageId = extras.getLong(IMAGE_ID_KEY, -1);
        // -1 is the default for a missing key, so the command writes nothing and returns.
        if (imageId == -1) {
            Log.w(TAG, "Nie podano id głosu, upload przerwany!");
            return;
        }
        ContentProvider provider = providerClient.getLocalContentProvider();
        String selection = "gallery_item.image_id=?";
        String[] selectionArgs = new String[]{String.valueOf(imageId)};
        Cursor imageCursor = provider.query(ProviderContract.GALLERY_ITEM_URI,
                //kolumny do pobrania
                DatabaseContract.GalleryItem.PROJECTION,
                //kolumna do filtrowania
                selection,
                //wartosci dopasowan
                selectionArgs,
                //brak sortowania
                null);
        // If no row matches, nothing is written and the request body stays empty.
        if (imageCursor.moveToFirst()) {
            // The row was selected by image_id, so this value equals imageId.
            globalImageId = imageCursor.getLong(imageCursor.getColumnIndexOrThrow("image_id"));
            String username = extras.getString(USERNAME_KEY, "user@localhost");

            // The device's Android id is both sent as salt and fed into the signature together
            // with the image id and username.
            String salt = AppUtils.getAndroidId(MSportsApplication.getAppContext());
            String secret = AppUtils.imageSignature(globalImageId, username, salt);

            ImageVoteUpload imageVote = new ImageVoteUpload(globalImageId, username, salt, secret);

            // Encoded as UTF-8 bytes and written as the entire request body.
            byte[] jsonBytes = JsonParser.getInstance().toJson(imageVote).getBytes("UTF8");
            os.write(jsonBytes, 0, jsonBytes.length);
            os.flush();
        }
        imageCursor.close();
    }

    @Override
    protected void performDownload(InputStream is, ContentProviderClient providerClient, SyncResult syncResult) throws UnsupportedEncodingException {
        TypeToken<VotingResponse> votingResponseType = new TypeToken<VotingResponse>() {
        };

        VotingResponse response = JsonParser.getInstance().fromJson(is, votingResponseType);
        Log.v(TAG, "Vote uploaded; result: " + response.votingResult);

        ContentProvider provider = providerClient.getLocalContentProvider();

        // The row is found through the same image_id selection used in performUpload.
        Uri imageUri = ProviderContract.GALLERY_ITEM_URI;
        String selection = "gallery_item.image_id=?";
        String[] selectionArgs = new String[]{String.valueOf(imageId)};
        // Only vote_count is needed to compute the new value.
        String[] projection = new String[]{"vote_count"};

        Cursor imageCursor = provider.query(imageUri,
                //kolumny do pobrania
                projection,
                //kolumna do filtrowania
                selection,
                //wartosci dopasowan
                selectionArgs,
                //brak sortowania
                null);

        VotingResponse.VotingResult votingResult = response.votingResult;
        ContentValues cv = new ContentValues();

        // SUCCESS and ALREADY_VOTED both mark the image as voted; any other result stores voted as
        // false.
        boolean updateImageVotes = votingResult == VotingResponse.VotingResult.SUCCESS || votingResult == VotingResponse.VotingResult.ALREADY_VOTED;
        cv.put("voted", updateImageVotes);
        // Only SUCCESS increments, e.g. vote_count 5 becomes 6; ALREADY_VOTED keeps 5. With no row
        // in the cursor the count is left out of the update.
        if (updateImageVotes && votingResult != VotingResponse.VotingResult.ALREADY_VOTED && imageCursor.moveToFirst()) {
            int voteCount = imageCursor.getInt(imageCursor.getColumnIndexOrThrow("vote_count"));
            cv.put("vote_count", Integer.valueOf(++voteCount));
        }
        // Runs even when the cursor found nothing; the same selection then matches no rows.
        provider.update(imageUri, cv, selection, selectionArgs);
        imageCursor.close();
        Log.i("TEST", "Po oddaniu glosowania: " + votingResult.toString());
        Intent broadcastIntent = new Intent("pl.com.tt.msport.gallery.vote.complete");
        // Listeners read the result name under image_upload_status, whatever the outcome.
        broadcastIntent.putExtra("image_upload_status", votingResult.toString());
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
            throw new IllegalStateException(MSportsApplication.getAppContext().getString(R.string.incorrect_url_to_service) + SPEC);
        }
    }
}

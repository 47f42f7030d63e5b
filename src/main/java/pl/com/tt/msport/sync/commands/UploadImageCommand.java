/*
 * Sends one image to the server as a multipart/form-data POST and reports progress with
 * notifications. performUpload shows an ongoing notification, reads the image named by the URI in
 * the extras fully into memory, and writes two parts: a JSON part with username and tag, then the
 * file part followed by the closing boundary. performDownload parses the server reply, cancels the
 * progress notification and, on success, posts a second notification that opens the gallery. The
 * boundary made in the constructor is shared by the content type and every part. The notification
 * manager set in performUpload is what performDownload relies on.
 */
package pl.com.tt.msport.sync.commands;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.MainActivity;
import pl.com.tt.msport.NavDrawerItem;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.util.JsonParser;
import pl.com.tt.msport.ws.model.ImageUploadResponse;

public class UploadImageCommand extends AbstractSyncCommand {

    /**
     * Keys under which callers put the image content URI, the tag and the username into the extras
     * Bundle read by performUpload.
     */
    public static final String IMAGE_FILE_URI_KEY = "IMAGE_FILE_URI_DATA";
    public static final String IMAGE_TAG_KEY = "IMAGE_TAG";
    public static final String USERNAME_KEY = "USERNAME_KEY";
    private static final String SPEC = "ImageUploader.php";
    private static final String LINE_FEED = "\r\n";
    private static final String FIELD_NAME_DATA = "post[picture]";
    private static final String FIELD_NAME_JSON = "json";
    private static final String FIELD_NAME_TAG = "tag";
    private static final String FIELD_NAME_USERNAME = "username";
    private static final String TAG = "UploadImageCommand";
    /**
     * Two separate ids let the success notification be posted while the ongoing one is cancelled,
     * without one replacing the other.
     */
    private static final int UPLOAD_NOTIFICATION_ID = 1;
    private static final int UPLOAD_STATUS_NOTIFICATION_ID = 2;
    /**
     * Delimiter between multipart parts; getRequestContentType reads this same field, so the
     * header and the body always agree.
     */
    private String boundary;
    /**
     * Set only by performUpload; performDownload checks it for null and otherwise skips all
     * notification handling.
     */
    private NotificationManager notificationManager;

    public UploadImageCommand() {
        // Built from the current time, e.g. 1000 ms gives "===1000===", so each instance gets a
        // boundary that depends on when it was created.
        boundary = "===" + System.currentTimeMillis() + "===";
    }

    @Override
    protected boolean isUploadNeeded() {
        return true;
    }

    @Override
    protected void performUpload(OutputStream os, ContentProviderClient provider, Bundle extras) throws IOException {
        Context c = MSportsApplication.getAppContext();
        notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted before the image is read so it stays visible for the whole upload;
        // performDownload cancels it by the same id.
        notificationManager.notify(UPLOAD_NOTIFICATION_ID, getNotification(c));

        String imageUriString = extras.getString(IMAGE_FILE_URI_KEY);

        Uri imageUri = Uri.parse(imageUriString);
        String fileName = imageUri.getLastPathSegment();

        // If the URI can't be opened, the IOException leaves performUpload before any part is
        // written, and the ongoing notification stays shown.
        InputStream imageInputStream = provider.getLocalContentProvider().getContext().getContentResolver().openInputStream(imageUri);

        // The whole image is held in memory so it can be written in one call right after the file
        // part headers.
        byte[] imageData = getBytes(imageInputStream);
        imageInputStream.close();

        String imageTag = extras.getString(IMAGE_TAG_KEY);

        String username = extras.getString(USERNAME_KEY);

        JsonObject jsonData = new JsonObject();
        jsonData.addProperty(FIELD_NAME_USERNAME, username);
        jsonData.addProperty(FIELD_NAME_TAG, imageTag);

        // Order matters: the JSON part goes first because the file part also writes the closing
        // boundary, so anything added after it would fall outside the body.
        addFormField(os, FIELD_NAME_JSON, jsonData.toString());
        addFormField(os, FIELD_NAME_DATA, fileName, imageData);
    }

    private Notification getNotification(Context c) {
        // Indeterminate progress (0, 0, true) shows no percentage, and setOngoing keeps the user
        // from swiping it away until it is cancelled.
        return new NotificationCompat.Builder(c)
                .setSmallIcon(R.drawable.ic_default)
                .setTicker(c.getString(R.string.image_upload_ongoing))
                .setContentTitle(c.getString(R.string.image_upload_ongoing))
                .setProgress(0, 0, true)
                .setOngoing(true)
                .build();
    }

    @Override
    protected void performDownload(InputStream is, ContentProviderClient provider, SyncResult syncResult) throws UnsupportedEncodingException {
        TypeToken<ImageUploadResponse> imageUploadResponseType = new TypeToken<ImageUploadResponse>() {
        };
        ImageUploadResponse response = JsonParser.getInstance().fromJson( is, imageUploadResponseType);

        if (notificationManager != null) {
            notificationManager.cancel(UPLOAD_NOTIFICATION_ID);

            Context c = MSportsApplication.getAppContext();
            // Only SUCCESS gets a status notification; any other result just removes the progress
            // notification.
            if( response.uploadResult == ImageUploadResponse.Result.SUCCESS ){
                // Tapping opens MainActivity on the gallery item; setAutoCancel below removes the
                // notification after the tap.
                PendingIntent contentIntent = PendingIntent.getActivity(c, 0, new MainActivity.MainIntent(c).withNavigationItem( NavDrawerItem.GALLERY), 0);

                Notification notification = new NotificationCompat.Builder(c)
                        .setSmallIcon(R.drawable.ic_default)
                        .setContentTitle(c.getString(R.string.success_image_uploaded))
                        .setTicker(c.getString(R.string.success_image_uploaded))
                        .setContentText(c.getString(R.string.open_gallery))
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .build();
                notificationManager.notify(UPLOAD_STATUS_NOTIFICATION_ID, notification);
            }
        }
    }

    @Override
    protected String getRequestMethod() {
        return "POST";
    }

    @Override
    protected String getRequestContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    protected URL getURL() {
        try {
            // SPEC is resolved relative to API_BASE_URL, so only the script name changes between
            // commands.
            return new URL(API_BASE_URL, SPEC);
        } catch (MalformedURLException ex) {
            throw new IllegalStateException("Niepoprawny URL do serwisu: " + SPEC);
        }
    }

    /**
     * Adds a form field to the request
     *
     * @param name  field name
     * @param value field value
     */
    private void addFormField(OutputStream stream, String name, String value) {
        // The writer uses the platform default charset and is only flushed, never closed, so the
        // request stream stays open for the next part.
        final PrintWriter writer = new PrintWriter(new OutputStreamWriter(stream));
        writer.append("--" + boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"" + name + "\"")
                .append(LINE_FEED);
        // The empty line ends the part headers; the value follows as the part body.
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        writer.flush();
    }

    /**
     * Adds a upload file section to the request
     */
    private void addFormField(OutputStream stream, String name, String fileName, byte[] fileBytes) throws IOException {
        final PrintWriter writer = new PrintWriter(new OutputStreamWriter(stream));

        writer.append("--" + boundary).append(LINE_FEED);
		// The file name sent is the URI's last path segment taken in performUpload.
		writer.append("Content-Disposition: file; name=\"" + name + "\";filename=\"" + fileName + "\"")
                .append(LINE_FEED);
		// The type is fixed as JPEG whatever the actual file is.
		writer.append("Content-Type: image/jpeg").append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        // Flushing before writing raw bytes is needed, or header text still buffered in the writer
        // would land after the image data.
        writer.flush();
        stream.write(fileBytes);
        stream.flush();
        // A CRLF after the bytes, then the boundary with a trailing "--", ends the whole multipart
        // body.
        writer.append(LINE_FEED);
        writer.append("--" + boundary + "--").append(LINE_FEED);
        writer.flush();
    }

    /**
     * Reads until read returns -1, copying only len bytes each time; e.g. a 2500-byte stream might
     * arrive as 1024, 1024 and 452. Closing the stream is left to the caller.
     */
    private byte[] getBytes(InputStream inputStream) throws IOException {

        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        return byteBuffer.toByteArray();
    }

}

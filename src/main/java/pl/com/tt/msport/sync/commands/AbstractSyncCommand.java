/*
 * Base class for sync commands that exchange data with the app's web API over HTTP. invoke stores
 * the extras and opens a connection to the subclass's URL, applying fixed timeouts, the subclass's
 * method and a content type. It optionally streams an upload, then passes the response body to
 * performDownload only when the response is JSON. Subclasses supply the URL, the method, the
 * upload flag and the download handler. The API base URL is resolved once, when the class is
 * loaded.
 */
package pl.com.tt.msport.sync.commands;

import android.content.ContentProviderClient;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.util.AppUtils;

public abstract class AbstractSyncCommand implements SyncCommand {

	public static final String PARAM_MODIFIED_FROM = "ModifiedFrom";

	public static final String PARAM_MODIFIED_TO = "ModifiedTo";

	public static final String PARAM_MAX_COUNT = "MaxCount";

	public static final String PARAM_POSITION_COUNT = "PositionCount";

	public static final String REQUEST_METHOD_POST = "POST";

	public static final String REQUEST_METHOD_GET = "GET";

	public static final String CHARSET_DEFAULT = "UTF-8";

	public static final String JSON_CONTENT_TYPE = "application/json";

	public static final String MULTIPART_CONTENT_TYPE = "multipart/form-data";

	public static final String REQUEST_PROPERTY_CONTENT_TYPE = "Content-Type";

	/**
	 * Set in the static block from the api_base string resource; a malformed value makes class
	 * initialization fail, so no command can be created.
	 */
	public static final URL API_BASE_URL;

	private static final String TAG = AbstractSyncCommand.class.getName();

	private static final int NET_CONNECT_TIMEOUT_MILLIS = 15000; // 15
																	// seconds

	private static final int NET_READ_TIMEOUT_MILLIS = 10000; // 10 seconds

    private final DateFormat dateFormat = AppUtils.createIsoDateFormat();

    static {
		try {
			API_BASE_URL = new URL(AppUtils.resolveUrl(MSportsApplication
					.getAppContext().getString(R.string.api_base)));
		} catch (MalformedURLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private Bundle extras;

    protected DateFormat getDateFormat() {
        return dateFormat;
    }

    @Override
	public final void invoke(ContentProviderClient provider, Bundle extras,
			SyncResult syncResult) throws IOException, JsonParseException {
		// Stored before getURL and the upload run, so subclass hooks that call getExtras see this
		// call's extras.
		this.extras = extras;
		HttpURLConnection conn = (HttpURLConnection) getURL().openConnection();
		Log.d(TAG, "invoke() - url: " + conn.getURL());
		conn.setReadTimeout(NET_READ_TIMEOUT_MILLIS);
		conn.setConnectTimeout(NET_CONNECT_TIMEOUT_MILLIS);
		conn.setRequestMethod(getRequestMethod());
		conn.setDoInput(true);
		// Output is enabled only for commands that upload, which lets a GET request go out without
		// a body.
		conn.setDoOutput(isUploadNeeded());
		conn.setRequestProperty(REQUEST_PROPERTY_CONTENT_TYPE,
				getRequestContentType());
		InputStream is = null;
		OutputStream os = null;
		conn.connect();
		try {
			if (isUploadNeeded()) {
				os = conn.getOutputStream();
				performUpload(os, provider, extras);
			}
			is = conn.getInputStream();
			if (is != null) {
				// The comparison is exact, so a content type that carries parameters, such as a
				// charset suffix, does not match and the body is left unread.
				if (JSON_CONTENT_TYPE.equals(conn.getContentType())) {
					performDownload(is, provider, syncResult);
				}
			}
		} finally {
			// The streams are closed and the connection dropped whatever the outcome; the upload
			// stream is only non-null when an upload ran.
			if (is != null) {
				is.close();
			}
			if (os != null) {
				os.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Downloads content
	 */
	protected abstract void performDownload(InputStream is,
			ContentProviderClient provider, SyncResult syncResult)
			throws UnsupportedEncodingException;

	/**
	 * Uploads content if required
	 */
	protected void performUpload(OutputStream os,
			ContentProviderClient provider, Bundle extras) throws IOException {

	}

	protected abstract URL getURL();

	protected abstract boolean isUploadNeeded();

	protected abstract String getRequestMethod();

	protected Bundle getExtras() {
		return extras;
	}

	/**
	 * JSON is the default request type; subclasses override this, for example to send multipart
	 * form data.
	 */
	protected String getRequestContentType() {
		return JSON_CONTENT_TYPE;
	}
}

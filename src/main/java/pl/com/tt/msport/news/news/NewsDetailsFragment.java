/*
 * Displays one news row. The fragment is created with a news id in its arguments and starts a
 * cursor loader for that row's URI once its activity exists. When the cursor arrives, it fills the
 * header text, date, optional header image and HTML body. Views are bound and the web view is
 * configured in onCreateView, and onLoadFinished relies on them; it does nothing when the fragment
 * currently has no view. The share URL read from the row is kept in a field and returned to the
 * base class, and the options menu is invalidated after loading so it is rebuilt. Sync requests go
 * to the news service.
 */
package pl.com.tt.msport.news.news;

import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import pl.com.tt.msport.AppConfig;
import pl.com.tt.msport.MSportBaseFragment;
import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.sync.SyncHelper;
import pl.com.tt.msport.util.AppUtils;

public class NewsDetailsFragment extends MSportBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private static final String ARG_NEWS_ID = "key_news_id";
	private static final int DETAILS_LOADER_ID = 1;

	// ui views
	private TextView headerView;
	private TextView dateView;
	private WebView webView;
	private ImageView headerImageView;
	private String shareUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment instance, and with it fields such as shareUrl, survives configuration
		// changes, while its views are still recreated in onCreateView.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the root view's layout parameters from the XML are not
		// applied against the container.
		View v = inflater.inflate(R.layout.fragment_news_details, null);

		headerView = (TextView) v.findViewById(R.id.tvNewsHeader);
		dateView = (TextView) v.findViewById(R.id.tvNewsDate);
		headerImageView = (ImageView) v.findViewById(R.id.nivNewsHeaderImage);
		webView = (WebView) v.findViewById(R.id.wvNewsContent);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setVerticalScrollBarEnabled(false);
		WebSettings wSettings = webView.getSettings();
		wSettings.setJavaScriptEnabled(true);
		// NARROW_COLUMNS is the starting layout; onLoadFinished switches this web view to
		// SINGLE_COLUMN for bodies without iframes, and nothing switches it back for later loads
		// into the same view.
		wSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		wSettings.setPluginState(WebSettings.PluginState.ON);
		wSettings.setAllowFileAccess(false);
		wSettings.setLoadsImagesAutomatically(true);
		wSettings.setUserAgentString(MSportsApplication.USER_AGENT);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		LoaderManager lm = getLoaderManager();
		// initLoader reuses a loader already registered under this id and redelivers its last
		// cursor; otherwise it calls onCreateLoader.
		lm.initLoader(DETAILS_LOADER_ID, null, this);
	}

	/**
	 * The id goes into the arguments bundle, which the framework keeps when it recreates the
	 * fragment.
	 */
	public static Fragment newInstance(long newsId) {
		Fragment fragment = new NewsDetailsFragment();

		Bundle args = new Bundle();
		args.putLong(ARG_NEWS_ID, newsId);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		long newsId = getArguments().getLong(ARG_NEWS_ID);

		// Appends the id as a path segment, e.g. id 42 gives NEWS_URI followed by "/42",
		// addressing a single row.
		Uri uri = ProviderContract.NEWS_URI.buildUpon().appendPath(String.valueOf(newsId)).build();
		return new CursorLoader(getActivity(), uri, DatabaseContract.NewsTable.PROJECTION, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
		View view = getView();

		// A cursor can be delivered while no view exists; then the result is ignored.
		if (view != null) {
			// An empty cursor, meaning no row for this id, ends in an IllegalStateException with a
			// localized message.
			boolean dataExists = data.moveToFirst();
			if (!dataExists) {
				throw new IllegalStateException(MSportsApplication.getAppContext().getString(R.string.not_found_row_for_news));
			}

			String headerText = data.getString(data.getColumnIndexOrThrow("header_text"));
			headerView.setText(headerText);
			final String iconUrl = data.getString(data.getColumnIndexOrThrow("header_ful_image_url"));
			Log.d("myApp", "icon " + iconUrl);
			// A null URL hides the image view; otherwise the image loader fetches it
			// asynchronously.
			if (iconUrl == null) {
				headerImageView.setVisibility(View.GONE);
			} else {
				MSportsApplication.getImageLoader().get(iconUrl, new ImageLoader.ImageListener() {

					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
						// A fragment left before the download finished has no activity to measure.
						if (response.getBitmap() != null && getActivity() != null) {
							headerImageView.setImageBitmap(response.getBitmap());
							Point screenSize = AppUtils.getScreenSize(getActivity());
							// The bitmap is kept only if it is at least a quarter of the screen
							// width. On a 1080-pixel-wide screen, a 300-pixel bitmap stays and a
							// 200-pixel one hides the view. A response without a bitmap is skipped
							// by the check above.
							if (response.getBitmap().getWidth() >= (screenSize.x * 0.25)) {
								headerImageView.setImageBitmap(response.getBitmap());
							} else {
								headerImageView.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed download hides the header image view.
						headerImageView.setVisibility(View.GONE);
					}
				});
			}

			String dateText = data.getString(data.getColumnIndexOrThrow("modification_date"));
			dateView.setText(AppUtils.formatDateString(dateText, getActivity()));
			String htmlContent = data.getString(data.getColumnIndexOrThrow("body_html"));

			String baseUrl = AppConfig.SERVER_URL;
			StringBuilder htmlBuilder = new StringBuilder();
			// The check is a plain substring test on the body. Bodies mentioning "iframe" get a
			// YouTube base URL and a style that caps iframes at the view width, while all others
			// get SINGLE_COLUMN layout.
			if(htmlContent.contains("iframe")){
				baseUrl = "http://www.youtube.com";
				htmlBuilder.append("<style>iframe {max-width: 100%; width:auto; height: auto;}"
						+ "</style>");
			} else {
			  webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			}
			// The style block, empty when no iframe was found, is placed before the body HTML.
			htmlContent = htmlBuilder.append(htmlContent).toString();

			// The base URL is what relative links and image paths in the body resolve against.
			webView.loadDataWithBaseURL(baseUrl, htmlContent, "text/html", "UTF-8", null);
			
			shareUrl = data.getString(data.getColumnIndexOrThrow("share_url"));

			long serverId = data.getLong(data.getColumnIndexOrThrow("server_id"));

			AppUtils.trackScreen(MSportsApplication.getAppContext().getString(R.string.news_tracking_name) + 
			getString(R.string.details));
			
			
			// Rebuilds the options menu now that shareUrl holds this row's value.
			ActivityCompat.invalidateOptionsMenu(getActivity());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes the web view's own processing, which onPause below pauses while the fragment is
		// not in the foreground.
		webView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
	}

	@Override
	public void onDestroy() {
		// Releases the web view's resources and drops the field, so the retained instance holds no
		// destroyed view.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}

		super.onDestroy();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Called when the loader's cursor is about to become invalid.
		clearDetails();
	}

	private void clearDetails() {

	}

	@Override
	protected void startSync() {
		// Requests a sync of the news service.
		SyncHelper.requestSync(SyncHelper.ServiceType.NEWS, true);
	}

	@Override
	protected boolean shouldSync() {
		return true;
	}

	@Override
	protected String getShareUrl() {
		// Null until a row has been loaded.
		return shareUrl;
	}
}

/*
 * Shows one stored news post. newInstance puts the post id into the arguments, onCreate reads it,
 * and onCreateLoader turns it into a content URI for one row. When the cursor arrives, bindNews
 * fills the title, date and WebView body and keeps the share URL that getShareUrl returns. It also
 * requests a header image, chosen by findHeaderImageUrl from the attachment JSON and enlarged for
 * screen density. The WebView follows the fragment's pause, resume and destroy calls.
 */
package pl.com.tt.msport.news.facebook;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.tt.msport.MSportBaseFragment;
import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.sync.SyncHelper;
import pl.com.tt.msport.util.AppUtils;

/**
 * Retained across configuration changes, so newsId and shareUrl survive while onCreateView builds
 * new views.
 */
@SuppressWarnings({"UnusedDeclaration", "unused"})
@SuppressLint("SetJavaScriptEnabled")
public class FacebookNewsDetailsFragment extends MSportBaseFragment
    implements LoaderManager.LoaderCallbacks {

    private static final int LOADER_ID = 1;

    private static final String NEWS_ID_KEY = "key_facebooknews_id";
    private ImageView headerImageView;
    private TextView dateView;
    private long newsId;
    private TextView headerView;

    private WebView webView;
    private Object lock = new Object();

    // Null until bindNews reads share_url, so getShareUrl returns null before the first load.
    private String shareUrl;


    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        bindNews(loader, (Cursor) data);
    }

    /**
     * Wywoływane w trakcie tworzenia aktywności fragmentu.
     *
     * @param savedInstanceState przechowywany stan
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // The fragment must be created through newInstance, which sets the arguments read here.
        newsId = getArguments().getLong(NEWS_ID_KEY);
    }

    /**
     * Wywoływane za każdym razem, gdy fragment ma zostać narysowany.
     *
     * @param inflater           obiekt wpuszczający elementy layoutu
     * @param container          zawierający obiekt rodzica rozwiniętego layoutu
     * @param savedInstanceState stan zapamiętany
     * @return layout rozwinięty
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater
                .inflate(R.layout.fragment_facebooknews_details, null);
        headerView = (TextView) view.findViewById(R.id.tvFbNewsHeader);
        dateView = (TextView) view.findViewById(R.id.tvFbNewsDate);
        headerImageView =
                (ImageView) view.findViewById(R.id.nivFbNewsHeaderImage);
        // The placeholder stays when there is no image URL or the download fails.
        headerImageView.setImageDrawable(
                MSportsApplication.getAppContext().getResources()
                        .getDrawable(R.drawable.ic_default));
        webView = (WebView) view.findViewById(R.id.wvFbNewsContent);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setVerticalScrollBarEnabled(false);
        WebSettings wSettings = webView.getSettings();
        wSettings.setJavaScriptEnabled(true);
        wSettings
                .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        return view;
    }

    /**
     * Wywoływane w trakcie tworzenia aktywności rodzica.
     *
     * @param savedInstanceState stan aktywności rodzica
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoaderManager lm = getLoaderManager();
        // initLoader reuses a loader with this id if one exists and otherwise calls
        // onCreateLoader; either way the cursor reaches onLoadFinished.
        lm.initLoader(LOADER_ID, null, this);
    }

    /**
     * Fabryka dla tego fragmentu.
     *
     * @return instancja FacebookNewsDetailsFragment
     */
    public static Fragment newInstance(long newsId) {
        // The id travels in the arguments bundle, which the framework keeps when it recreates the
        // fragment.
        final Fragment fragment = new FacebookNewsDetailsFragment();
        final Bundle args = new Bundle();
        args.putLong(NEWS_ID_KEY, newsId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id becomes the last path segment, so newsId 42 queries FACEBOOKNEWS_URI/42.
        Uri uri = ProviderContract.FACEBOOKNEWS_URI
                .buildUpon().appendPath(
                        String.valueOf(newsId)).build();
        return new CursorLoader(getActivity(), uri,
                DatabaseContract.FacebookNews.PROJECTION, null,
                null, null);
    }


    public void bindNews(Loader<Cursor> loader, Cursor data) {
        final View view = getView();
        // Data that arrives before onCreateView has run is not bound, since the view fields are
        // still unset.
        if (view != null) {
            // An empty cursor means there is no row for this id, and it is treated as an error
            // rather than shown as an empty screen.
            boolean dataExists = data.moveToFirst();
            if (!dataExists) {
                throw new IllegalStateException(MSportsApplication.getAppContext().getString(R.string.not_found_row_for_news));
            }
            // Read first so getShareUrl has a value when the options menu is rebuilt at the end.
            shareUrl = data.getString(data.getColumnIndexOrThrow("share_url"));
            final String title = data.getString(
                    data.getColumnIndexOrThrow("header_text"));
            headerView.setText(title);

            String iconUrl =
                    data.getString(data.getColumnIndexOrThrow("header_image_url"));

            String facebook_attachment =
                    data.getString(data.getColumnIndexOrThrow("facebook_attachment"));

            // A post with neither an image nor an attachment keeps the default image.
            String headerImageUrl = findHeaderImageUrl(facebook_attachment,iconUrl);
            // Volley may first call onResponse at once with a null bitmap when the image isn't
            // cached, then again with the image; the null check below skips the first call.
            if (headerImageUrl != null) MSportsApplication.getImageLoader().get(headerImageUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // A fragment left before the download finished has no activity to measure.
                    if (response.getBitmap() != null && getActivity() != null) {

                        DisplayMetrics dm = new DisplayMetrics();
                        Display display = getActivity().getWindowManager().getDefaultDisplay();
                        display.getMetrics(dm);
                        int density = dm.densityDpi;
                        float scale = 1f;
                        // Density multiplier: high gives 1.5, xhigh 2, xxhigh 3, a density of 560
                        // gives 3.5 and xxxhigh 4; any other density keeps 1.
                        switch(density)
                        {
                            case DisplayMetrics.DENSITY_HIGH:
                                scale = 1.5f;
                                break;
                            case DisplayMetrics.DENSITY_XHIGH:
                                scale = 2.0f;
                                break;
                            case DisplayMetrics.DENSITY_XXHIGH:
                                scale = 3.0f;
                                break;
                            case 560:
                                scale = 3.5f;
                                break;
                            case DisplayMetrics.DENSITY_XXXHIGH:
                                scale = 4.0f;
                                break;
                        }
                        // The multiplier is raised by half again, so on xhigh 2 becomes 3 and a
                        // 200×100 bitmap is scaled to 600×300; unlisted densities get 1.5.
                        scale = (float)(scale*1.5);
                        int width = response.getBitmap().getWidth();
                        int height =  response.getBitmap().getHeight();
                        Point displaySize = new Point();
                        display.getSize(displaySize);

                        width = (int)(width*scale);
                        height = (int)(height*scale);
                        Bitmap bm = Bitmap.createScaledBitmap(response.getBitmap(), width, height, true);
                        headerImageView.setImageBitmap(bm);
                    }
                }

                // Errors are ignored, leaving the placeholder image.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            final String date = data.getString(
                    data.getColumnIndexOrThrow("modification_date"));
            dateView.setText(AppUtils.formatDateString(date, getActivity()));

            final String htmlContent = data.getString(
                    data.getColumnIndexOrThrow("body_html"));

            // The body is loaded straight from the column string as UTF-8 HTML, and relative links
            // in it resolve against the given base URL.
            webView.loadDataWithBaseURL("http://", htmlContent, "text/html", "UTF-8", null);

            final long serverId = data.getLong(
                    data.getColumnIndexOrThrow("server_id"));

            AppUtils.trackScreen(
                    MSportsApplication.getAppContext().getString(R.string.news_fb_tracking_name) +
                            getString(R.string.details));

            // Asks the activity to rebuild its options menu now that the row, shareUrl included,
            // is bound.
            ActivityCompat.invalidateOptionsMenu(getActivity());
        }
    }

    // Walks the media array from last to first, taking for each item the src of its widest photo
    // image, and returns it as soon as an item's own src equals headerImage. Example: with
    // headerImage a.jpg, media[1] (src b.jpg, widths 100 and 400) sets src to its 400-wide image
    // without matching. Then media[0] (src a.jpg, width 200) sets src to its 200-wide image and
    // matches, so that URL is returned.
    private String findHeaderImageUrl(
            String facebook_attachment,
            String headerImage)
    {
        String src = headerImage;
        try
        {

            JSONObject json = new JSONObject(facebook_attachment);
            JSONArray media = json.getJSONArray("media");
            for(int i = media.length()-1; i >= 0; --i)
            {
                JSONObject mediaItem = media.getJSONObject(i);
                String source = mediaItem.getString("src");
                JSONArray images = mediaItem.getJSONObject("photo").getJSONArray("images");
                // Reset for each item so every item's widest image is picked on its own.
                int widthMax = 0;
                for(int j = 0; j < images.length(); ++j)
                {
                    JSONObject img = images.getJSONObject(j);
                    int width = img.getInt("width");
                    if(widthMax < width)
                    {
                        widthMax = width;
                        src = img.getString("src");
                    }
                }
                if(source.equals(headerImage))
                {
                    return src;
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        // Without a match, src is the last image chosen, or headerImage if none was chosen; a
        // parse error or a missing key jumps to the catch and returns src as it stood.
        return src;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pauses and resumes the WebView's processing in step with the fragment.
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The field is nulled after destroy so nothing uses the WebView again, and the null
            // check makes a repeated call harmless.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }


    @Override
    public void onLoaderReset(Loader loader) {
        clearData();
    }

    private void clearData() {

    }


    @Override
    protected void sync() {
        SyncHelper.requestSync(SyncHelper.ServiceType.FACEBOOKNEWS, true);
    }

    @Override
    protected boolean isSyncEnabled() {
        return true;
    }

    @Override
    protected String getShareUrl() {
        return shareUrl;
    }

}

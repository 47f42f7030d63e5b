/*
 * Shows the images of one gallery in a swipeable pager and handles voting and reporting for them.
 * A CursorLoader queries the gallery items for the gallery id, optional tag and sort order given
 * in the arguments. Each delivered cursor is swapped into GalleryPagerAdapter, and the pager jumps
 * once to the row with the remembered image id. Checking a vote toggle starts the login inherited
 * from FacebookLoginFragment, and onEmailReceived then queues a vote upload sync for that image. A
 * vote-result broadcast shows a toast, queues a gallery sync and re-arms the jump, so the next
 * cursor brings the pager back to the voted image.
 */
package pl.com.tt.msport.gallery.UsersGallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.com.tt.msport.FacebookLoginFragment;
import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.sync.SyncHelper;
import pl.com.tt.msport.ws.model.VotingResponse;

public class ImageDetailsFragment extends FacebookLoginFragment implements LoaderManager.LoaderCallbacks<Cursor>, GalleryPagerAdapter.GalleryItemListener {

    private static final String LOG_TAG = "ImageDetailsFragment";

    static final String IMAGE_ID_KEY = "image_id";
    static final String IMAGE_URL_KEY = "image_url";
    static final String INIT_POSITION_KEY = "init_position";
    static final String SELECTED_TAG_KEY = "selected_tag";
    static final String GALLERY_ID_KEY = "gallery_id";
    static final String SORT_BY_DATE_KEY = "sort_by_date";
    /**
     * Id of the image to show. It starts from the arguments and is replaced on each vote; both the
     * upload extras and the scroll after a reload use it.
     */
    private long imageId;
    private String galleryId;
    private String selectedTag;
    private boolean sortByDate;
    private int initPosition;
    private ViewPager viewPager;
    private GalleryPagerAdapter adapter;

    private static final int LOADER_ID = 0;

    public static Fragment newInstance(long imageId, int position, String galleryId, String selectedTag, boolean sortByDate) {
        Fragment fragment = new ImageDetailsFragment();
        Bundle args = new Bundle();
        args.putLong(IMAGE_ID_KEY, imageId);
        args.putString(GALLERY_ID_KEY, galleryId);
        args.putString(SELECTED_TAG_KEY, selectedTag);
        args.putBoolean(SORT_BY_DATE_KEY, sortByDate);
        args.putInt(INIT_POSITION_KEY, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageId = getArguments().getLong(IMAGE_ID_KEY);
        galleryId = getArguments().getString(GALLERY_ID_KEY);
        initPosition = getArguments().getInt(INIT_POSITION_KEY);
        selectedTag=getArguments().getString(SELECTED_TAG_KEY);
        sortByDate = getArguments().getBoolean(SORT_BY_DATE_KEY);
        getLoaderManager().initLoader(LOADER_ID, null, this);
        setHasOptionsMenu(true);
        // Registered here and unregistered in onDestroy, so the two calls must stay paired over
        // the fragment's lifetime.
        getActivity().registerReceiver(voteReceiver, new IntentFilter("pl.com.tt.msport.gallery.vote.complete"));
        scrolledToImage = false;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(voteReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.galleryViewPager);
        // The adapter starts without a cursor and so shows no pages until onLoadFinished swaps one
        // in.
        adapter = new GalleryPagerAdapter(getActivity(), null, 0, this);
        // Keeps one page on each side of the current one, so at most three page views and image
        // requests are alive at a time.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);


        // After recreation, the saved position is read and the loader is restarted. Resetting
        // scrolledToImage lets the next cursor move the pager again.
        if(savedInstanceState != null) {
            initPosition = savedInstanceState.getInt(INIT_POSITION_KEY, 0);
            scrolledToImage = false;
            getLoaderManager().restartLoader(LOADER_ID, null, this);
        }
    }


    /**
     *
     * @param url link do obrazka na który chcemy zrobić raport
     * @return Intenet, opracowany tak, żeby mogłł zostać użyty do wysłania emaila
     */
    private Intent createReportIntent(String url){
        String imageName=extractImageName(url);

        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/html");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{MSportsApplication.getAppContext().getString(R.string.msport_email)});
        // The subject joins the app name, the report text and the image name with no separators in
        // between, with the image name last.
        email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + getResources().getString(R.string.report_content) + imageName);
        email.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.please_explain_report_reason));

        return email;
    }

    /**
     *
     * @param  imageUrl url obrazka, z którego ma zostać wyciągnięta nazwa
     * @return nazwa obrazka
     */
    private String extractImageName(String  imageUrl){
        // The appended "&" lets the lazy group stop at the end of the URL as well as at a query
        // separator. For example, ".../upload/abc.jpg" and ".../upload/abc.jpg&w=1280" both yield
        // "abc.jpg".
        imageUrl = imageUrl + "&";

        Pattern p = Pattern.compile("upload/([^&]*?)&");
        Matcher m = p.matcher(imageUrl);
        m.find();
        return m.group(1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The current page is saved so a recreated fragment can read it back in onViewCreated.
        outState.putInt(INIT_POSITION_KEY, viewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader result = null;

        if(id == LOADER_ID) {

            String sort;
            // Sorting by date puts the highest image ids first; otherwise the most-voted images
            // come first.
            if(sortByDate) {
                sort = "image_id DESC";
            }
            else {
                sort = "vote_count DESC";
            }

            StringBuilder selectionBuilder = new StringBuilder();
            selectionBuilder.append("gallery_item.gallery_id=? ");
            String[] selectionArgs;

            // With a tag, the selection becomes "gallery_item.gallery_id=?  AND tag=?" with the
            // gallery id and the tag as arguments; without one, only the gallery id is bound.
            if (selectedTag != null){
                selectionBuilder.append(" AND ").append("tag=?");
                selectionArgs = new String[]{galleryId, selectedTag};
            } else{
                selectionArgs = new String[]{String.valueOf(galleryId)};
            }

            result = new CursorLoader(getActivity(), ProviderContract.GALLERY_ITEM_URI, DatabaseContract.GalleryItem.PROJECTION, selectionBuilder.toString(), selectionArgs, sort);
        }
        return result;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        int loaderId = loader.getId();
        Log.d("myApp", "onLoadedFinished " + Math.random() * 5.0 + "1");
        if(loaderId == LOADER_ID) {
            // An empty result leaves no image to show, so the hosting activity is finished; the
            // empty cursor is still swapped into the adapter below.
            if(cursor.moveToFirst()) {
            } else {
                Log.e(LOG_TAG, "Nie znaleziono zdjecia o podanym id(" + imageId + ")");
                getActivity().finish();
            }
            adapter.swapCursor(cursor);
            // The row is looked up on every load, so initPosition follows the image even when the
            // sort order or new rows shift it.
            initPosition = adapter.findPositionByImageId(imageId);
            // Only the first cursor after creation, restore or a vote result scrolls the pager;
            // later loads leave the user's current page alone.
            if (!scrolledToImage) {
                viewPager.setCurrentItem(initPosition, false);
                scrolledToImage = true;
            }

        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    protected void onEmailReceived(String facebookUsername, Bundle extras) {
        // The image id stored by the last onVoteChanged goes into the upload extras, together with
        // the user name returned by login.
        extras.putLong("IMAGE_ID_KEY", imageId);
        extras.putString("USERNAME_KEY", facebookUsername);
        SyncHelper.requestSyncWithExtras(SyncHelper.ServiceType.UPLOAD_IMAGE_VOTE, extras, true);
    }

    @Override
    protected void onLoginFailed(Exception e) {
        super.onLoginFailed(e);
        // Finds the visible page by the position tag set in the adapter. Unchecking its toggle
        // fires the adapter's listener with isChecked false, which re-enables the button and
        // starts no login.
        ToggleButton button = (ToggleButton) viewPager.findViewWithTag(viewPager.getCurrentItem()).findViewById(R.id.tbImageVote);
        button.setChecked(false);
    }


    @Override
    public void onReportRequested(String imageUrl) {
        Log.d("myApp", imageUrl);

        // An empty URL opens no email chooser.
        if(!imageUrl.equals("")){
            startActivity(Intent.createChooser(createReportIntent(imageUrl), getResources().getString(R.string.chose_email_client)));
        }
    }

    @Override
    public void onVoteChanged(long imageId, boolean hasBeenVoted, boolean isChecked) {
        // Remembered so that the vote upload and the scroll after the next reload both target this
        // image.
        this.imageId = imageId;
        // The adapter always passes false for hasBeenVoted, so only a checked toggle has an
        // effect: it saves the current page and starts the login.
        if(hasBeenVoted){
            Toast.makeText(MSportsApplication.getAppContext(), R.string.photo_voted, Toast.LENGTH_SHORT).show();
        }
        else if(isChecked) {
            initPosition = viewPager.getCurrentItem();
            login();
        }
    }



    private BroadcastReceiver voteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra must name a VotingResult constant for valueOf to succeed. Results not
            // listed in the switch show no toast.
            String result = intent.getStringExtra("image_upload_status");
            switch(VotingResponse.VotingResult.valueOf(result)){
                case SUCCESS:
                    Toast.makeText(MSportsApplication.getAppContext(),R.string.mvp_voting_in_progress, Toast.LENGTH_SHORT).show();
                    break;
                case ALREADY_VOTED:
                    Toast.makeText(MSportsApplication.getAppContext(), R.string.mvp_already_voted, Toast.LENGTH_SHORT).show();
                    break;
                case VOTE_EXPIRED:
                    Toast.makeText(MSportsApplication.getAppContext(), R.string.mvp_voting_expired, Toast.LENGTH_SHORT).show();
                    break;
            }
            Bundle b = new Bundle();
            b.putString("galleryId", galleryId);
            b.putString("username", MSportsApplication.getPreferences().getString("email", ""));
            // Queues a refresh of this gallery for the stored email. The next delivered cursor
            // then scrolls back to the voted image.
            SyncHelper.requestSyncWithExtras(SyncHelper.ServiceType.USER_GALLERY, b, true);
            scrolledToImage = false;
        }
    };
    /**
     * False until a delivered cursor has moved the pager to imageId.
     */
    private boolean scrolledToImage = false;
}

/*
 * Shows gallery photos full-screen in a ViewPager over the cursor held by GalleryActivity, opening
 * at a given position. The start position and a mobile flag come from the arguments, and saved
 * state overrides them; the flag controls the voting bar and the report menu. The host pushes
 * cursors through showCursor and onCursorReset, and the pager jumps to the start position once,
 * the first time a cursor is present. When a photo fails to load, PhotoPagerAdapter calls
 * onPhotoLoadFailed, which requests a sync, pops this fragment off the back stack and shows a
 * toast.
 */
package pl.com.tt.msport.gallery.photo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import pl.com.tt.msport.gallery.GalleryActivity;
import pl.com.tt.msport.khsanok.R;

public class ItemFragmentFactory extends GalleryActivity.GalleryPageFragment implements PhotoPagerAdapter.PagerCallback {

  public static final String KEY_CURRENT_ITEM = "current_item";
  public static final String KEY_IS_MOBILE="is_mobile";

  private int currentPosition;
  private PhotoPagerAdapter pagerAdapter;

  private ViewPager viewPager;
  private RelativeLayout votingBar;
  /**
   * This flag guards the one-time jump, so later cursor updates do not move the user back to the
   * start page.
   */
  private boolean pagerReady = false;
  private boolean isMobile = false;

  public static ItemFragmentFactory newInstance(int initialPosition, boolean isMobile) {
    ItemFragmentFactory bigPhotoFragment = new ItemFragmentFactory();
    Bundle args = new Bundle();
    args.putInt(KEY_CURRENT_ITEM, initialPosition);
    args.putBoolean(KEY_IS_MOBILE, isMobile);
    bigPhotoFragment.setArguments(args);
    return bigPhotoFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if(getArguments() !=null) {
      currentPosition = getArguments().getInt(KEY_CURRENT_ITEM);
      isMobile = getArguments().getBoolean(KEY_IS_MOBILE);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_big_photo, container, false);
    if (savedInstanceState != null){
      // The saved position comes from the pager's current item, so after recreation the pager
      // reopens on the page last viewed.
      currentPosition = savedInstanceState.getInt(KEY_CURRENT_ITEM);
      isMobile = savedInstanceState.getBoolean(KEY_IS_MOBILE, false);
    }
    setHasOptionsMenu(true);
    // The pager is built in onCreateView, before onViewCreated looks up the voting bar.
    setupPager(view);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    votingBar = (RelativeLayout) view.findViewById(R.id.big_photo_voting_bar);
    // The voting bar is hidden unless the fragment is in mobile mode.
    if (!isMobile) {
      votingBar.setVisibility(View.GONE);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putInt(KEY_CURRENT_ITEM, viewPager.getCurrentItem());
    outState.putBoolean(KEY_IS_MOBILE, isMobile);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    if (isMobile) {
      // The report action is offered only in mobile mode.
      inflater.inflate(R.menu.report, menu);
    }
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_report_photo) {

      // A chooser opens, so the user picks which app sends the report.
      startActivity(Intent.createChooser(createReportIntent(),
          getResources().getString(R.string.chose_email_client)));
    }
    return super.onOptionsItemSelected(item);
  }

  private Intent createReportIntent() {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/html");
    intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"report@gallery.example"});
    // The subject joins the app name, the report text and the full URL of the photo on screen now.
    intent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.app_name) +
        getResources().getString(R.string.report_content) + pagerAdapter.fullUrlAt(viewPager.getCurrentItem()));
    intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.please_explain_report_reason));
    return intent;
  }

  private void setupPager(View parent) {
    GalleryActivity activity = getGalleryActivity();
    // The adapter gets currentPosition so it can tell a failure on the start page apart from
    // failures on other pages.
    pagerAdapter = new PhotoPagerAdapter(activity, activity.getCursor(), currentPosition, this);
    viewPager = (ViewPager) parent.findViewById(R.id.galleryViewPager);
    viewPager.setAdapter(pagerAdapter);
    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        // A page tag of false means that page's image failed to load, and selecting such a page
        // closes the viewer the same way. pageAt returns null for pages that are not instantiated.
        if (pagerAdapter.pageAt(position) != null &&
            ((!(Boolean) pagerAdapter.pageAt(position).getTag()))) {
          onPhotoLoadFailed();
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });
    scrollToInitialPage();
  }

  @Override
  public void showCursor(Cursor cursor) {
    pagerAdapter.swapCursor(cursor);
    scrollToInitialPage();
  }

  private void scrollToInitialPage() {
    // For example, if the viewer opens at position 5 before any cursor exists, the first
    // showCursor moves the pager to 5 and later calls leave the page alone.
    if (!pagerReady && pagerAdapter.hasCursor()) {
      viewPager.setCurrentItem(currentPosition);
      pagerReady = true;
    }
  }

  @Override
  public void onCursorReset() {
    // With a null cursor getCount returns 0, so the pager empties.
    pagerAdapter.swapCursor(null);
  }

  @Override
  public void onPhotoLoadFailed() {
    // A load that fails after the user has left this page has nothing left to close.
    if (getActivity() == null) {
      return;
    }
    try {
      // requestSync exists only on GalleryActivity, so for any other host the cast fails and the
      // sync is skipped, while the pop and the toast still run.
      if (getActivity() != null) {
        ((GalleryActivity) getActivity()).requestSync();
      }
    } catch (ClassCastException e) {
      e.printStackTrace();
    }
    // Popping the back stack leaves the pager.
    getActivity().getSupportFragmentManager().popBackStack();
    Toast.makeText(getActivity(), getResources().getString(R.string.photo_removed), Toast.LENGTH_SHORT).show();
  }
}

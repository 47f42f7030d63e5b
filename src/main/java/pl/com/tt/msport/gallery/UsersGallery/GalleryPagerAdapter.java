/*
 * Pages through the rows of a gallery cursor as full-screen photo views. Each page holds an image
 * fetched through the application's Volley ImageLoader, a vote toggle with its count, and a report
 * button. The cursor starts null or comes from swapCursor, and each page reads its row through
 * getItem. Vote and report taps go out to the GalleryItemListener supplied by the host. Pending
 * image requests are kept by page position so destroyItem can cancel them, and each page view is
 * tagged with its position so the host can find its vote button later.
 */
package pl.com.tt.msport.gallery.UsersGallery;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable;
import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.util.ImageUrlUtils;
import pl.com.tt.msport.view.LoadingView;
import pl.com.tt.msport.ws.model.Gallery;

public class GalleryPagerAdapter extends PagerAdapter{
    private Context context;
    private int initialPosition;
    private Cursor cursor;

    private GalleryItemListener listener;
    /**
     * Keyed by page position: instantiateItem stores the request for a page and destroyItem
     * removes and cancels it, so there is one entry per live page.
     */
    private Map<Integer, ImageLoader.ImageContainer> requests = new HashMap<Integer, ImageLoader.ImageContainer>();

    public GalleryPagerAdapter(Context context, Cursor galleryCursor, int initialPosition, GalleryItemListener listener) {
        this.context = context;
        this.cursor = galleryCursor;
        this.initialPosition = initialPosition;
        this.listener = listener;
    }

    /**
     * Notifying after the swap makes the pager rebuild its pages, because getItemPosition reports
     * every old page as gone.
     */
    public void swapCursor(Cursor newCursor) {
        this.cursor = newCursor;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells ViewPager that no existing page is still valid after
        // notifyDataSetChanged. All pages are then destroyed and instantiated again from the new
        // cursor, which picks up fresh vote counts.
        return POSITION_NONE;
    }


    @Override
    public int getCount() {
        // A null cursor, as passed by the host before its first load, yields an empty pager.
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * This moves the shared cursor, so any caller that relies on the cursor's position must set it
     * again afterwards.
     */
    public long getImageId(int position) {
        cursor.moveToPosition(position);
        return cursor.getLong(cursor.getColumnIndex("image_id"));
    }

    /**
     * A linear scan over all rows; an id not found in the cursor gives -1.
     */
    public int findPositionByImageId(long id) {
        cursor.move(-1);

        for(int i = 0; i< cursor.getCount(); i++){
            if(getImageId(i) == id){
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    private View createItemView(ViewGroup container) {
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.fragment_single_user_gallery, null);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The row is copied into a fresh model object, so later cursor moves don't change the
        // values captured by the listeners below.
        final Gallery.GalleryItem galleryItem = getItem(position);
        final String url = ImageUrlUtils.getUrlForWidth(galleryItem.fullUrl, 1280);

        final View view = createItemView(container);
        container.addView(view);
        final ToggleButton tbImageVote = (ToggleButton) view.findViewById(R.id.tbImageVote);
        final ImageView imageView = (ImageView) view.findViewById(R.id.nivGalleryImage);
        // The returned container is stored under the page position so destroyItem can cancel the
        // request if the page goes away before the image arrives.
        requests.put(position, MSportsApplication.getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley's ImageLoader may call onResponse at once with a null bitmap while the
                // request is still pending, so only a real bitmap hides the loading indicators.
                if (response.getBitmap() != null) {
                    view.findViewById(R.id.loadingImage).setVisibility(View.GONE);
                    View loadingView = view.findViewById(R.id.single_user_loading);
                    ((LoadingView) loadingView).stopAnimation();

                    // the loaded bitmap is shown at twice its size
                    float scale = 2;
                    int width =  response.getBitmap().getWidth();
                    int height =  response.getBitmap().getHeight();
                    // For example, a 640 by 480 bitmap becomes 1280 by 960.
                    width *= scale;
                    height *= scale;

                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(response.getBitmap(),width,height,true);

                    try {
                        imageView.setImageBitmap(scaledBitmap);
                    }  catch (java.lang.Exception ex){

                    }
                    System.gc();

                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The spinner stops over the placeholder, which stays in place of the photo.
                ((LoadingView) view.findViewById(R.id.single_user_loading)).stopAnimation();
            }
        }));
        TextView tvImageVoteCount = (TextView) view.findViewById(R.id.tvImageVoteCount);
        tvImageVoteCount.setText(String.valueOf(galleryItem.voteCount));

        // A vote status of 1 means the user already voted. The toggle is then shown checked and
        // disabled, and no listener is attached.
        boolean voted = galleryItem.voteStatus == 1;
        tbImageVote.setChecked(voted);
        tbImageVote.setEnabled(!voted);
        if(!voted) {
            tbImageVote.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // hasBeenVoted is false on every call from here. Checking the toggle disables
                    // it; if the host unchecks it again, this same listener runs with false and
                    // re-enables it.
                    listener.onVoteChanged(galleryItem.imageId, false, isChecked);
                    tbImageVote.setEnabled(!isChecked);
                }
            });
        }
        ImageView ibReport=(ImageView)view.findViewById(R.id.ibReport);
        ibReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report uses the width-sized URL built above, the same one the image was
                // loaded from.
                listener.onReportRequested(url);
            }
        });

        // The tag lets the host find the current page with findViewWithTag(currentItem).
        view.setTag(position);
        return view;
    }

    public Gallery.GalleryItem getItem(int position) {
        Gallery.GalleryItem item = new Gallery.GalleryItem();
        cursor.moveToPosition(position);
        item.fillModel(cursor);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The request is cancelled before the view is removed, so a late response can't write into
        // a page that is going away.
        requests.remove(position).cancelRequest();
        ImageView imgView = (ImageView) ((View) object).findViewById(R.id.nivGalleryImage);
        IBitmapDrawable bmpDrawable = (IBitmapDrawable) imgView.getDrawable();
        if(bmpDrawable != null && bmpDrawable.getBitmap() != null){
            bmpDrawable.getBitmap().recycle();
        }
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * The host implements this to turn vote toggles into login and upload, and report taps into an
     * email.
     */
    public interface GalleryItemListener{
        public void onVoteChanged(long imageId, boolean hasBeenVoted, boolean isChecked);
        public void onReportRequested(String imageUrl);
    }

    /**
     * Tells a host apart whose adapter has received no cursor yet from one holding an empty
     * cursor.
     */
    public boolean hasCursor() {
        return cursor != null;
    }
}

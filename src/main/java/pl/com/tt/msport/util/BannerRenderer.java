package pl.com.tt.msport.util;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;

import pl.com.tt.msport.BannerActivity;
import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.ws.model.Banner;

/**
 * Shows one Banner in the activity's banner strip: its image, fitted to the screen width, in the
 * NetworkImageView, its colours on the image and the container, and a click that opens its URL.
 * One instance is kept until reset(), which BannerActivity calls on pause.
 */
public class BannerRenderer {

    private static BannerRenderer instance;

    private final NetworkImageView bannerImage;
    private final View bannerContainer;
    private final BannerActivity activity;

    private BannerRenderer(NetworkImageView bannerImage, View bannerContainer, int screenWidth,
            BannerActivity activity) {
        this.bannerImage = bannerImage;
        this.bannerContainer = bannerContainer;
        this.activity = activity;
        bannerImage.setMaxWidth(screenWidth);
    }

    /**
     * screenWidth is in pixels (MainActivity passes AppUtils.getScreenWidth()).
     */
    public static BannerRenderer getInstance(NetworkImageView bannerImage, View bannerContainer,
            int screenWidth, BannerActivity activity) {
        if (instance == null) {
            instance = new BannerRenderer(bannerImage, bannerContainer, screenWidth, activity);
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    public void show(final Banner banner) {
        bannerImage.setImageUrl(AppUtils.resolveUrl(banner.getImage()), MSportsApplication.getImageLoader());
        setColor(bannerImage, banner.getBackgroundColor());
        setColor(bannerContainer, banner.getSeparatorColor());
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isBlank(banner.getUrl())) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getUrl())));
                }
            }
        });
        // The strip appears with its first image; from then on CaptureFragment hides and shows it,
        // and shows it again only when this tag says an image is set.
        if (!Boolean.TRUE.equals(bannerImage.getTag())) {
            bannerImage.setTag(Boolean.TRUE);
            bannerImage.setVisibility(View.VISIBLE);
            bannerContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Colours come as "#RRGGBB" or "#AARRGGBB"; a missing or unreadable one leaves the view as it is.
     */
    private static void setColor(View view, String color) {
        try {
            view.setBackgroundColor(Color.parseColor(color));
        } catch (RuntimeException e) {
            // keep the layout's colour
        }
    }
}

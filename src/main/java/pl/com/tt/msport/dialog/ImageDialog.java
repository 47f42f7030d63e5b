/*
 * Frameless, cancelable dialog that shows one image loaded from a URL through Volley's
 * NetworkImageView and the application's shared image loader.
 */
package pl.com.tt.msport.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.khsanok.R;

public class ImageDialog extends DialogFragment {
	
	public final static String IMAGE_URL_KEY = "image_url";

	private String imageUrl;

	private NetworkImageView imageView;

	/**
	 * The URL travels in the arguments bundle, so it is restored with the fragment when the dialog
	 * is recreated.
	 */
	public static ImageDialog newInstance(String imageUrl) {
		ImageDialog dialog = new ImageDialog();
		Bundle bundle = new Bundle();
		bundle.putString(IMAGE_URL_KEY, imageUrl);
		dialog.setArguments(bundle);
		return dialog;
	}

	public ImageDialog() {
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.TeamDetailsDialog);
		setCancelable(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read in onCreate, before onCreateView hands it to the image view.
		imageUrl = getArguments().getString(IMAGE_URL_KEY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	        @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_image_dialog, container, false);
		imageView = (NetworkImageView) v.findViewById(R.id.nivPlayerImage);
		imageView.setImageUrl(imageUrl, MSportsApplication
		        .getImageLoader());
		return v;
	}

}

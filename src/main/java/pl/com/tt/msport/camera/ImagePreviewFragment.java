package pl.com.tt.msport.camera;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import pl.com.tt.msport.FacebookLoginFragment;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.sync.SyncHelper;
import pl.com.tt.msport.sync.commands.UploadImageCommand;

/**
 * Shows the captured photo and lets the user pick its tag. Upload logs in through Facebook first;
 * the e-mail received becomes the user name of the UPLOAD_IMAGE sync, which sends the photo.
 */
public class ImagePreviewFragment extends FacebookLoginFragment {

    private static final String IMAGE_URI_KEY = "image_uri";

    private String imageUri;
    private Spinner tagSpinner;

    /**
     * uriToDisplay is the photo file's URI ("file://..."); with null nothing can be uploaded.
     */
    public static ImagePreviewFragment newInstance(String uriToDisplay) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_URI_KEY, uriToDisplay);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_preview, container, false);
        imageUri = getArguments().getString(IMAGE_URI_KEY);
        if (imageUri != null) {
            ((ImageView) view.findViewById(R.id.ivImagePreview)).setImageURI(Uri.parse(imageUri));
        }

        // Labels from tags_names; the chosen position picks the value in tags_values.
        tagSpinner = (Spinner) view.findViewById(R.id.spImageTag);
        ArrayAdapter<CharSequence> adapter =
            ArrayAdapter.createFromResource(getActivity(), R.array.tags_names, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tagSpinner.setAdapter(adapter);

        Button uploadButton = (Button) view.findViewById(R.id.btnUpload);
        uploadButton.setEnabled(imageUri != null);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                extras.putString(UploadImageCommand.IMAGE_FILE_URI_KEY, imageUri);
                extras.putString(UploadImageCommand.IMAGE_TAG_KEY,
                    getResources().getStringArray(R.array.tags_values)[tagSpinner.getSelectedItemPosition()]);
                loginWith(extras);
            }
        });
        return view;
    }

    @Override
    protected void onEmailReceived(String email, Bundle extras) {
        extras.putString(UploadImageCommand.USERNAME_KEY, email);
        SyncHelper.requestSyncWithExtras(SyncHelper.ServiceType.UPLOAD_IMAGE, extras, true);
        // The upload goes on in the sync, with its own notifications, so the preview is done.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}

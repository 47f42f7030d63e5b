/*
 * Shows a back-camera preview and takes a photo that is saved to a file and handed to the host
 * activity, which must implement CaptureListener. A CameraOpener thread opens and configures the
 * camera off the main thread and reports through cameraHandler, which adds the preview, enables
 * capture and applies rotation. onPause cancels and joins that thread and then releases the
 * camera, and onResume starts a new one. A tap autofocuses when supported and takes a picture;
 * PictureSaver writes and re-encodes it on its own thread and reports through saveHandler, which
 * either passes the file URI to the listener or restarts the preview. A loader on the
 * active-gallery URI sets galleryActive, which gates preview visibility and the capture button.
 */
package pl.com.tt.msport.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.sync.SyncHelper;
import pl.com.tt.msport.util.AppUtils;
import pl.com.tt.msport.util.ImageUtils;
import pl.com.tt.msport.khsanok.R;

/**
 * Fragment udostępniający funkcję aparatu fotograficznego.
 *
 */
public class CaptureFragment extends Fragment implements
        LoaderManager.LoaderCallbacks {

    private static final String TAG = "CaptureFragment";
    private static final boolean DEBUG = false;

    /**
     * These codes are for cameraHandler. They overlap with the saveHandler codes below (1 to 3),
     * so each code must go only to its own handler.
     */
    private static final int MSG_PREVIEW_READY = 1;
    private static final int MSG_CAMERA_READY = 2;
    private static final int MSG_PICTURE_SAVING = 3;
    private static final int MSG_PICTURE_DONE = 4;
    private static final int MSG_ROTATION_CHANGED = 5;
    private static final int MSG_CAMERA_ERROR = 6;

    /**
     * Codes for saveHandler, and only PictureSaver sends them.
     */
    private static final int MSG_SHOW_PROGRESS = 1;
    private static final int MSG_PICTURE_SAVED = 2;
    private static final int MSG_PICTURE_FAILED = 3;

    private CameraPreview preview;
    private ViewGroup previewContainer;
    private Camera.Parameters cameraParams;
    private ProgressDialog progressDialog;
    /**
     * Last rounded device orientation in degrees; written by OrientationTracker and read by
     * applyRotation.
     */
    private int orientation;
    private Camera camera;
    /**
     * Index of the back camera, or -1 from findBackCamera when there is none; set in startCamera
     * and again by each CameraOpener.
     */
    private int cameraId;
    private ImageButton captureButton;
    private CaptureListener listener;
    private OrientationTracker orientationListener;
    /**
     * Non-null while an opener may still be configuring the camera. It is cleared by
     * MSG_CAMERA_READY or by stopCameraThread, and onResume starts a new opener only when it is
     * null.
     */
    private CameraOpener cameraThread;
    protected String trackingName = MSportsApplication.getAppContext().getString(R.string.camera_tracking_name);
    private TextView noGalleryText;

    public interface CaptureListener {
        /**
         * Wywoływane po zrobieniu zdjęcia.
         * @param uri URI do pliku ze zdjęciem.
         */
        public void onImageCaptured(Uri uri);
    }

    /**
     * Receives the opener's messages, so view and button changes run on the looper that was
     * current when the fragment was constructed.
     */
    private Handler cameraHandler = new CameraHandler();

    /**
     * Starts false, so capture stays disabled until the loader reports an active gallery.
     */
    private boolean galleryActive = false;
    
    /**
     * Handler obsługujący wiadomości dotyczące zapisywania zdjęcia (przed
     * wysyłką).
     */
    private Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SHOW_PROGRESS:
                // The dialog is created lazily and then reused; onPause dismisses and drops it, so
                // the next save builds one for the current activity.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setTitle(MSportsApplication.getAppContext().getString(R.string.saving));
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(false);
                    progressDialog.setIndeterminate(true);
                }
                progressDialog.show();
                break;

            case MSG_PICTURE_SAVED:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // This message is sent only after the file was written. On any failure
                // PictureSaver sends MSG_PICTURE_FAILED instead, and the listener is never called.
                Uri imageUri = (Uri) msg.obj;
                listener.onImageCaptured(imageUri);
                break;

            case MSG_PICTURE_FAILED:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // takePicture stopped the preview; it is restarted so the user can shoot again.
                if (camera != null) {
                    startPreview();
                    // Capture comes back only when a gallery is active, matching updateControls.
                    captureButton.setEnabled(galleryActive);
                }
                Toast.makeText(MSportsApplication.getAppContext(), R.string.camera_problem, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };

    private class CameraHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_PREVIEW_READY:
                addPreview();
                break;

            case MSG_CAMERA_READY:
                // Clearing this marks the opener as finished. That lets MSG_ROTATION_CHANGED apply
                // rotation and lets onResume start a new opener after a later pause.
                cameraThread = null;
                captureButton.setEnabled(galleryActive);
                break;

            case MSG_ROTATION_CHANGED:
                // onPause may already have released the camera by the time this message is
                // handled. While an opener still configures the camera it is left alone; the opener
                // sends this message itself once the camera is ready.
                if (camera != null && cameraParams != null && cameraThread == null) {
                    applyRotation();
                }
                break;

            case MSG_CAMERA_ERROR:
                Toast.makeText(MSportsApplication.getAppContext(), MSportsApplication.getAppContext().getString(R.string.camera_problem), Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    /**
     * Callback uruchamiający wątek zapisujący zrobione zdjęcie.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes, Camera camera) {
            // File writing and re-encoding run on a separate thread instead of inside the camera
            // callback; results come back through saveHandler.
            new PictureSaver(bytes).start();
        }
    };

    
    /**
     * Wraps the opened camera in a CameraPreview and puts it in the container. Nothing happens
     * when the fragment is detached, because getActivity is then null.
     */
    private void addPreview() {
        if (getActivity() != null) {
            // The preview of the camera released at the last pause goes first.
            previewContainer.removeAllViews();
            preview = new CameraPreview(getActivity(), camera);
            // Applies the current gallery state to the new preview before it is added.
            updateControls();
            
            previewContainer.addView(preview);
        }
    }
    
    /**
     * Uaktualnia widoczność przycisków/elementów interfejsu.
     */
    private void updateControls() {
        // Without a preview the button is left as it is, so capture can't be enabled before the
        // camera view exists.
        if (preview != null){
            preview.setVisibility(galleryActive ? View.VISIBLE : View.GONE);
            captureButton.setEnabled(galleryActive);
        }
        if (noGalleryText != null) {
            noGalleryText.setVisibility(!galleryActive ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Konfiguruje parametry kamery.
     */
    private void configureCamera() {

        /*
         * Wybiera rozmiar obrazu - spośród posortowanych obsługiwanych rozmiarów
         * wybiera pierwszy, który ma szerokość co najmniej 2560 px. Jeśli takiego
         * nie ma, pozostawia bieżący rozmiar.
         */

        List<Camera.Size> supportedSizes = cameraParams.getSupportedPictureSizes();
        // SizeComparator orders by height ascending, so the loop picks the lowest-height size
        // whose width is at least 2560. For example, 1920x1080, 2592x1944 and 3264x2448 give
        // 2592x1944.
        Collections.sort(supportedSizes, new SizeComparator());

        Camera.Size selectedSize = cameraParams.getPictureSize();
        for (Camera.Size size : supportedSizes) {
            if (size.width >= 2560) {
                selectedSize = size;
                break;
            }
        }

        cameraParams.setPictureSize(selectedSize.width, selectedSize.height);

        /*
         * Dobiera wymiary podglądu kamery do proporcji wybranego rozmiaru
         * zdjęcia.
         */

        List<Camera.Size> previewSizes = cameraParams.getSupportedPreviewSizes();
        // The preview is matched to the picture's aspect ratio; for example, 2592x1944 passes
        // 2592/1944 = 1.333.
        Camera.Size optimalSize = ImageUtils.getOptimalPreviewSize(getActivity(), previewSizes,
                (double) selectedSize.width / selectedSize.height);
        Camera.Size original = cameraParams.getPreviewSize();
        // Parameters reach the camera here only when the preview size changes. Otherwise the
        // chosen picture size stays in cameraParams until applyRotation calls setParameters.
        // Re-reading keeps cameraParams equal to what the camera holds.
        if (!original.equals(optimalSize)) {
            cameraParams.setPreviewSize(optimalSize.width, optimalSize.height);
            camera.setParameters(cameraParams);
            cameraParams = camera.getParameters();
        }
    }

    public static Fragment newInstance() {
        return new CaptureFragment();
    }

    private void startPreview() {
        camera.startPreview();
    }

    public CaptureFragment() {
    }

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Throws ClassCastException when the host activity doesn't implement CaptureListener.
		// saveHandler calls this listener after each successful save.
		listener = (CaptureListener) activity;
	}

    private void startCamera() {
        // Loader 0 queries the active gallery; its result arrives in onLoadFinished and sets
        // galleryActive.
        getLoaderManager().initLoader(0, null, this);

        /*
         * Rozpoczyna otwieranie kamery.
         */
        cameraId = findBackCamera();

        cameraThread = new CameraOpener();
        cameraThread.start();

        // Created here, but enabled only in onResume and disabled in onStop.
        orientationListener = new OrientationTracker(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_capture_image, container, false);
    }

    @Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		captureButton = (ImageButton) view.findViewById(R.id.btnCapture);
		// Stays off until the opener reports the camera ready and a gallery is active.
		captureButton.setEnabled(false);
		previewContainer = (ViewGroup) view.findViewById(R.id.flCameraPreview);
		noGalleryText = (TextView) view.findViewById(R.id.tvNoActiveGallery);

		if (!AppUtils.isNetworkAvailable(getActivity())) {
			noGalleryText.setText(getString(R.string.no_internet));
			noGalleryText.setVisibility(View.VISIBLE);
		}

		startCamera();

		captureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				/*
				 * Odłącza przycisk, w razie dostępności autofocusa czeka na
				 * jego zakończenie i robi zdjęcie.
				 */

				view.setEnabled(false);
				// The button was disabled first to block a second tap while a picture is in
				// progress. It is enabled again by a failed save, by a finished opener or by a
				// gallery update.
				Camera.Parameters parameters = camera.getParameters();
				List<String> focusModes = parameters.getSupportedFocusModes();

				boolean autofocusPresent = false;
				if (focusModes != null) {
					if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
						// Próba autofocusa.
						autofocusPresent = true;
					}
				}

				if (autofocusPresent) {
					camera.autoFocus(new Camera.AutoFocusCallback() {

						@Override
						public void onAutoFocus(boolean success, Camera focusedCamera) {
							// The success flag is ignored, so a picture is taken even when
							// focusing fails.
							camera.cancelAutoFocus();
							camera.takePicture(null, null, pictureCallback);
							AppUtils.trackEvent(getActivity().getString(
									R.string.ga_category_picture),
									getActivity()
											.getString(R.string.ga_action_take_picture),
									"", null);
						}
					});
				} else {
					// Cameras without FOCUS_MODE_AUTO take the picture at once.
					camera.takePicture(null, null, pictureCallback);
				}
			}
		});

		AppUtils.trackScreen(trackingName);
	}

	@Override
    public void onResume() {
        super.onResume();
        // The banner is hidden while the camera is on screen and shown again in onStop.
        setBannerVisible(false);
        captureButton.setEnabled(false);

        orientationListener.enable();

        // After a pause stopCameraThread has set this to null, so each resume opens the camera
        // afresh.
        if (cameraThread == null) {
            cameraThread = new CameraOpener();
            cameraThread.start();
        }

        // Requests a refresh of the active-gallery data that loader 0 reads.
        SyncHelper.requestSync(SyncHelper.ServiceType.ACTIVE_GALLERY, true);
    }
    
    /**
     * Hiding always applies. Showing applies only when the banner view's tag is Boolean true, so
     * with a null or false tag the banner keeps its current visibility. Nothing changes when
     * either banner view is missing from the activity.
     */
    public void setBannerVisible(boolean value) {
        View bannerLayout = getActivity().findViewById(R.id.nivBanner);
        View bannerSeparator = getActivity().findViewById(R.id.separatorBanner);
        
        if (bannerLayout != null && bannerSeparator != null) {
            boolean setVisibility = true;
            if (value) {
                Boolean hasImage = (Boolean) bannerLayout.getTag();
                if (hasImage == null || hasImage == false) {
                    setVisibility = false;
                } else {
                    setVisibility = true;
                }
            }
            
            if (setVisibility) {
                bannerLayout.setVisibility(value ? View.VISIBLE : View.GONE);
                bannerSeparator.setVisibility(value ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The opener is cancelled and joined before release, so it cannot assign or start the
        // camera after releaseCamera has run.
        stopCameraThread();

        if (camera != null) {
            camera.stopPreview();
        }

        releaseCamera();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Dropped so that the next save creates a dialog for the current activity.
        progressDialog = null;
    }

    @Override
    public void onStop() {
        super.onStop();

        setBannerVisible(true);

        // Pairs with the enable call in onResume.
        orientationListener.disable();
    }

    private void releaseCamera() {
        if (camera != null) {

            if (preview != null) {
                // Detaches the preview from its surface callbacks before the camera it wraps is
                // released.
                preview.getHolder().removeCallback(preview);
            }

            // Zatrzymuje podgląd i zwalnia kamerę.
            camera.stopPreview();
            camera.release();
            // Null marks the camera as released, and the handlers check for this before touching
            // it.
            camera = null;
        }
    }

    /**
     * Zwraca informacje o danej kamerze w urządzeniu.
     * @param id Indeks kamery.
     * @return Informacje o kamerze.
     */
    private static Camera.CameraInfo getCameraInfo(int id) {
        // Returns null when the device reports no cameras.
        Camera.CameraInfo info = null;
        if (Camera.getNumberOfCameras() > 0) {
            info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
        }

        return info;
    }

    /**
     * Wyszukuje kamerę tylną (zazwyczaj trzeba skierować obiektyw na
     * fotografowany przedmiot).
     * 
     * @return Indeks kamery tylniej.
     */
    private static int findBackCamera() {
        // Returns the first back-facing index, or -1 when there is none, including on devices with
        // no cameras.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo info = getCameraInfo(i);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }

        return -1;
    }

    private void applyRotation() {
        // Combines the camera's mounting info with the tracked orientation. The same angle turns
        // the on-screen preview and is set as the picture rotation, and then the parameters are
        // re-read.
        Camera.CameraInfo info = getCameraInfo(cameraId);

        int rotate = ImageUtils.getImageRotation(info, orientation);

        camera.setDisplayOrientation(rotate);

        cameraParams.setRotation(rotate);
        camera.setParameters(cameraParams);
        cameraParams = camera.getParameters();
    }

    /**
     * Zatrzymuje thread kamery.
     */
    void stopCameraThread() {
        // cancel only sets a flag that the opener checks between steps, so join waits for the
        // current step, such as Camera.open, to finish.
        try {
            if (cameraThread != null) {
                cameraThread.cancel();
                cameraThread.join();
                cameraThread = null;
            }
        }
        catch (InterruptedException ex) {
        }
    }

    private class OrientationTracker extends OrientationEventListener {
        /**
         * Degrees of tolerance used both for the hysteresis rounding and for the windows around 90
         * and 270 below.
         */
        int threshold = 20;

        public OrientationTracker(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int degrees) {
            // Skipped when no orientation can be read, for example with the device lying flat.
            if (degrees == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return;
            }

            /*
             * Zaokrągla orientację z histerezą - wymaga większej liczby
             * przyrostów stopni, żeby zmienić orientację.
             */
            int rounded = ImageUtils.roundOrientation(degrees, orientation, threshold);

            if (rounded != orientation) {
                boolean shouldRotate = false;

                // With threshold 20 the 90 window is 70 to 110 and the 270 window is 250 to 290. A
                // move into the 90 window from 0 sends no message, and values near 0 or 180 never
                // do, but orientation is updated either way.
                if (orientation != 0) {
                    if (rounded >= 90 - threshold && rounded <= 90 + threshold) {
                        shouldRotate = true;
                    }
                }
                // Orientacja 180 stopni różni się od 0 - nie obracamy obrazu.
                if (rounded >= 270 - threshold && rounded <= 270 + threshold) {
                    shouldRotate = true;
                }

                if (shouldRotate) {
                    cameraHandler.sendEmptyMessage(MSG_ROTATION_CHANGED);
                }

                orientation = rounded;
            }

        }

    }

    /**
     * Holds the JPEG bytes of one capture; a new instance runs for each picture.
     */
    private class PictureSaver extends Thread {

        private byte[] data;

        public PictureSaver(byte[] data) {
            this.data = data;
        }

        @Override
        public void run() {
        	
        	// Progress is requested before any file work, so the dialog is up while saving runs.
        	saveHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
            File pictureFile = ImageUtils.createImageFile();

            // Without a file nothing is saved and MSG_PICTURE_FAILED is sent instead.
            if (pictureFile == null) {
				Log.d(TAG, "Error creating media file, check storage permissions");
				saveHandler.sendEmptyMessage(MSG_PICTURE_FAILED);
			} else {
				try {
					FileOutputStream fos = new FileOutputStream(pictureFile);
					try {
						// The original bytes are written first, so the file already holds them
						// when its path is passed to correctBitmapOrientation.
						fos.write(data);
					} finally {
						fos.close();
					}

					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

					bitmap = ImageUtils.correctBitmapOrientation(pictureFile.getAbsolutePath(),
					        bitmap);

					ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
					// The corrected bitmap is re-encoded as JPEG at quality 90 and overwrites the
					// same file, so the URI sent below points to the corrected image.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bitmapStream);

					fos = new FileOutputStream(pictureFile);
					try {
						fos.write(bitmapStream.toByteArray());
					} finally {
						fos.close();
					}

					Uri imageUri = Uri.fromFile(pictureFile);

					Message msg = saveHandler.obtainMessage(MSG_PICTURE_SAVED);
					msg.obj = imageUri;
					saveHandler.sendMessage(msg);

				} catch (FileNotFoundException e) {
					Log.d(TAG, "File not found: " + e.getMessage());
					saveHandler.sendEmptyMessage(MSG_PICTURE_FAILED);
				} catch (Exception e) {
					Log.d(TAG, "Error accessing file: " + e.getMessage());
					saveHandler.sendEmptyMessage(MSG_PICTURE_FAILED);
				}
			} 
        }
    }

    private class CameraOpener extends Thread {

        /**
         * volatile, so the flag set on the main thread by cancel is seen by the opener thread.
         */
        private volatile boolean cancelled;

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            try {
                // The flag is checked before each step, so a pause can stop the opener between
                // opening, configuring and starting the preview.
                if (!cancelled) {

                    cameraId = findBackCamera();
                    camera = Camera.open(cameraId);

                    if (!cancelled) {
                        cameraParams = camera.getParameters();
                        configureCamera();
                        // The preview view is added through the handler while this thread carries
                        // on.
                        cameraHandler.sendEmptyMessage(MSG_PREVIEW_READY);

                        if (!cancelled) {
                            startPreview();

                            cameraHandler.sendEmptyMessage(MSG_CAMERA_READY);
                            // Both messages go to the same handler and are handled in the order
                            // sent, so rotation applies after MSG_CAMERA_READY has cleared
                            // cameraThread.
                            cameraHandler.sendEmptyMessage(MSG_ROTATION_CHANGED);
                        }
                    }
                }
            }
            catch (Exception ex) {
                // Failures such as Camera.open throwing when the camera is unavailable end in a
                // toast only.
                cameraHandler.sendEmptyMessage(MSG_CAMERA_ERROR);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Queries the active-gallery URI with the gallery table projection, with no selection and
        // no sort order.
        return new CursorLoader(getActivity(), ProviderContract.ACTIVE_GALLERY_URI, 
                DatabaseContract.GalleryTable.PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        applyGalleryCursor(loader, (Cursor) data);
    }

    public void applyGalleryCursor(Loader<Cursor> loader, Cursor data) {
        // Only the first row is read; a null or empty cursor leaves galleryActive unchanged.
        if (data != null && data.moveToFirst()) {
            String galleryId = data.getString(data
                    .getColumnIndexOrThrow("gallery_id"));
            // The id mobile_-1 counts as no gallery whatever its is_active value; otherwise
            // is_active equal to 1 enables capture.
            if (galleryId.equals("mobile_-1")) {
                galleryActive = false;
            } else {
                galleryActive = data.getInt(data
                        .getColumnIndexOrThrow("is_active")) == 1 ? true
                        : false;
            }
            
            updateControls();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Orders sizes by height ascending and ignores width. Sizes of equal height compare as equal
     * and keep their list order, because Collections.sort is stable.
     */
    class SizeComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareBySize((Camera.Size) lhs, (Camera.Size) rhs);
        }

        public int compareBySize(Camera.Size a, Camera.Size b) {
            int heightDiff = a.height - b.height;
            if (heightDiff == 0) {
                return 0;
            }

            return heightDiff;
        }
    }
}

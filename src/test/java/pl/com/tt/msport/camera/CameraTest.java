/*
 * Tests the camera page and the image preview against the local web service. Camera calls go
 * through a shadow that focuses at once and takes a generated or given JPEG. One test captures
 * through the page's button, including a failed save, and checks the file the preview gets. The
 * other feeds a file straight to the main activity, uploads it from the preview and finds it in
 * the gallery grid. The shared uploader address ties the upload to its row: it is set as the
 * session e-mail and then matched against the rows' "username".
 */
package pl.com.tt.msport.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.Session;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import pl.com.tt.msport.AppHost;
import pl.com.tt.msport.MainActivity;
import pl.com.tt.msport.NavDrawerItem;
import pl.com.tt.msport.TestServer;
import pl.com.tt.msport.khsanok.R;

/** The camera page takes a picture into the preview; the preview uploads it into the active user gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraTest.FocusingCamera.class)
public class CameraTest {

    private static final String UPLOADER = "gallery.uploader@example.com";

    /**
     * Robolectric's camera, focusing at once and taking a 640x480 JPEG shot with the device turned (EXIF 90°),
     * or the given shot.
     */
    @Implements(Camera.class)
    public static class FocusingCamera extends ShadowCamera {
        /**
         * Static and shared by every camera object; a test that sets it must reset it to null, or
         * later captures and tests receive the same bytes.
         */
        static byte[] shot;
        @RealObject
        private Camera camera;

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            // Focus succeeds at once and on the calling thread, so a capture goes straight on to
            // takePicture.
            callback.onAutoFocus(true, camera);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            try {
                // With no shot set, each call writes a new temp file of 640x480 tagged ROTATE_90,
                // as a sensor turned sideways would.
                jpeg.onPictureTaken(shot != null ? shot
                        : Files.readAllBytes(jpeg(640, 480, ExifInterface.ORIENTATION_ROTATE_90).toPath()), camera);
            } catch (Exception e) {
                // The callback cannot throw checked exceptions, so file errors are rethrown
                // unchecked and surface in the test.
                throw new IllegalStateException(e);
            }
        }
    }

    @BeforeClass
    public static void startServer() {
        TestServer.ensureStarted();
    }

    @After
    public void signOut() {
        // Clears the session e-mail after each test so that no later test runs as the uploader.
        System.clearProperty(Session.EMAIL_PROPERTY);
    }

    @Test
    public void captureAfterAResumeAndAFailedSaveSavesTheUprightPhotoAndOpensItsPreview() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Camera 0 is a back camera mounted at 90°; without registered info the page would have no
        // camera to open.
        ShadowCamera.addCameraInfo(0, back);
        MainActivity main = AppHost.openFromDrawer(NavDrawerItem.CAMERA);
        View capture = main.findViewById(R.id.btnCapture);
        AppHost.waitFor(capture::isEnabled);
        // The "no active gallery" text stays hidden, so the page did find a gallery to upload
        // into.
        assertEquals(View.GONE, main.findViewById(R.id.tvNoActiveGallery).getVisibility());

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppHost.idle(0);
        AppHost.waitFor(capture::isEnabled);
        // After a pause and a resume the preview frame must still hold exactly one child: the
        // resume may not stack a second preview on the first.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.flCameraPreview)).getChildCount());

        // An empty shot makes saving fail; the page must then show camera_problem, close its
        // dialog and enable capture again.
        FocusingCamera.shot = new byte[0];
        try {
            capture.performClick();
            AppHost.waitFor(() -> main.getString(R.string.camera_problem).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            FocusingCamera.shot = null;
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(capture.isEnabled());

        // This capture uses the generated 640x480 shot with EXIF ROTATE_90.
        capture.performClick();
        AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ImagePreviewActivity preview = AppHost.startNext(main);
        File photo = new File(Uri.parse(preview.getIntent().getStringExtra(ImagePreviewActivity.IMAGE_URI_KEY)).getPath());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the size and MIME type without decoding pixels. The camera
        // gave 640 wide by 480 high with ROTATE_90, so a saved file of 480 by 640 shows that the
        // pixels were turned upright rather than only tagged.
        BitmapFactory.decodeFile(photo.getPath(), size);
        assertEquals("image/jpeg", size.outMimeType);
        assertEquals(480, size.outWidth);
        assertEquals(640, size.outHeight);
        assertNotNull(((ImageView) preview.findViewById(R.id.ivImagePreview)).getDrawable());
    }

    @Test
    public void previewUploadsThePhotoIntoTheActiveGalleryWithItsTag() throws Exception {
        MainActivity main = AppHost.openFromDrawer(NavDrawerItem.NEWS);
        // Skips the camera and hands the activity a portrait JPEG whose EXIF orientation is
        // already normal.
        main.onImageCaptured(Uri.fromFile(jpeg(480, 640, ExifInterface.ORIENTATION_NORMAL)));
        ImagePreviewActivity preview = AppHost.startNext(main);
        System.setProperty(Session.EMAIL_PROPERTY, UPLOADER);
        ((Spinner) preview.findViewById(R.id.spImageTag)).setSelection(3);
        preview.findViewById(R.id.btnUpload).performClick();
        AppHost.idle(250);
        AppHost.idle(250);
        // The checks below expect the upload to be finished after these two idles.
        assertTrue(preview.isFinishing());
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1 must be gone and notification 2 must carry the success title.
        assertNull(shadowOf(notifications).getNotification(1));
        Notification done = shadowOf(notifications).getNotification(2);
        assertEquals(main.getString(R.string.success_image_uploaded), shadowOf(done).getContentTitle());

        AppHost.select(main, NavDrawerItem.GALLERY);
        ListView galleries = (ListView) main.findViewById(R.id.multiGalleryListView);
        // The test expects four galleries, with the uploaded photo in the first.
        AppHost.waitFor(() -> galleries.getChildCount() == 4);
        AppHost.click(galleries, 0);
        Activity gallery = AppHost.startNext(main);
        GridView grid = (GridView) gallery.findViewById(R.id.gridGalleryItems);
        // Waits until the photo's row is in the cursor and its cell has been laid out.
        AppHost.waitFor(() -> uploaded(grid) != null);
        Cursor photo = uploaded(grid);
        assertEquals("#wyjazd", photo.getString(photo.getColumnIndexOrThrow("tag")));
        // The user indicator shows on this cell because the session e-mail still matches the row's
        // username.
        assertEquals(View.VISIBLE,
                grid.getChildAt(photo.getPosition()).findViewById(R.id.ivImageUserIndicator).getVisibility());
    }

    /** The grid's row of the uploaded photo, or null. */
    private static Cursor uploaded(GridView grid) {
        // A null cursor means the adapter has not loaded yet; the loop then ends at once and null
        // is returned. Otherwise positions are walked from 0 until moveToPosition fails.
        Cursor photos = ((CursorAdapter) grid.getAdapter()).getCursor();
        for (int i = 0; photos != null && photos.moveToPosition(i); i++) {
            if (UPLOADER.equals(photos.getString(photos.getColumnIndexOrThrow("username")))) {
                // Returns the adapter's own cursor, left on the matching row. It is returned only
                // when the grid has at least that many laid-out children, so that
                // getChildAt(position) in the caller finds a cell.
                return grid.getChildCount() > photos.getPosition() ? photos : null;
            }
        }
        return null;
    }

    /** A JPEG of that size, one colour, with that EXIF orientation. */
    private static File jpeg(int width, int height, int orientation) throws Exception {
        // createTempFile gives each call its own file, so a shot and a test image never overwrite
        // each other.
        File file = File.createTempFile("shot", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The colour does not matter: only the size, MIME type and EXIF tag are checked.
        bitmap.eraseColor(Color.rgb(0x4F, 0xC3, 0xF7));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // The tag is written after compressing, since Bitmap.compress writes no EXIF;
        // saveAttributes then rewrites the file with it.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }
}

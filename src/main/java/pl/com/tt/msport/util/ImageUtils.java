package pl.com.tt.msport.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Camera and photo helpers for CaptureFragment: preview size, rotation, the file a picture is
 * saved to and the rotation of the saved picture.
 */
public class ImageUtils {

  private static final String TAG = "ImageUtils";
  private static final double RATIO_TOLERANCE = 0.1;

  /**
   * The size whose ratio is closest to targetRatio (within a tolerance) and whose height is closest
   * to the screen's shorter side; without such a ratio, the size with the closest height.
   */
  public static Camera.Size getOptimalPreviewSize(Context context, List<Camera.Size> sizes, double targetRatio) {
    Point screen = AppUtils.getScreenSize(context);
    int targetHeight = Math.min(screen.x, screen.y);
    Camera.Size optimal = null;
    double minDiff = Double.MAX_VALUE;
    for (Camera.Size size : sizes) {
      if (Math.abs((double) size.width / size.height - targetRatio) <= RATIO_TOLERANCE
          && Math.abs(size.height - targetHeight) < minDiff) {
        optimal = size;
        minDiff = Math.abs(size.height - targetHeight);
      }
    }
    if (optimal == null) {
      for (Camera.Size size : sizes) {
        if (Math.abs(size.height - targetHeight) < minDiff) {
          optimal = size;
          minDiff = Math.abs(size.height - targetHeight);
        }
      }
    }
    return optimal;
  }

  /**
   * The angle between the camera sensor and the device held at orientationDeg (0, 90, 180, 270).
   * For a back camera it serves both the preview and the saved picture; 0 without camera info.
   */
  public static int getImageRotation(Camera.CameraInfo info, int orientationDeg) {
    if (info == null) {
      return 0;
    }
    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      return (info.orientation - orientationDeg + 360) % 360;
    }
    return (info.orientation + orientationDeg) % 360;
  }

  /**
   * Rounds rawDeg to 0, 90, 180 or 270. The current value is kept until rawDeg is at least
   * 45 + threshold degrees away from it, so readings near a boundary do not flip back and forth.
   */
  public static int roundOrientation(int rawDeg, int currentDeg, int threshold) {
    int dist = Math.abs(rawDeg - currentDeg);
    dist = Math.min(dist, 360 - dist);
    if (dist >= 45 + threshold) {
      return ((rawDeg + 45) / 90 * 90) % 360;
    }
    return currentDeg;
  }

  /**
   * A new, empty JPEG file named by the time, in the pictures folder named by
   * AppUtils.EXTERNAL_DIRECTORY_NAME; null when it cannot be created.
   */
  public static File createImageFile() {
    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        AppUtils.EXTERNAL_DIRECTORY_NAME);
    if (!dir.isDirectory() && !dir.mkdirs()) {
      Log.d(TAG, "Cannot create " + dir);
      return null;
    }
    String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    try {
      File file = new File(dir, "IMG_" + name + ".jpg");
      return file.createNewFile() ? file : null;
    } catch (IOException e) {
      Log.d(TAG, "Cannot create image file: " + e.getMessage());
      return null;
    }
  }

  /**
   * Turns the bitmap upright by the EXIF orientation of the JPEG at path. Without EXIF rotation
   * (or when it cannot be read) the bitmap is returned as it is.
   */
  public static Bitmap correctBitmapOrientation(String path, Bitmap bitmap) {
    int degrees;
    try {
      switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
          ExifInterface.ORIENTATION_NORMAL)) {
      case ExifInterface.ORIENTATION_ROTATE_90:
        degrees = 90;
        break;
      case ExifInterface.ORIENTATION_ROTATE_180:
        degrees = 180;
        break;
      case ExifInterface.ORIENTATION_ROTATE_270:
        degrees = 270;
        break;
      default:
        return bitmap;
      }
    } catch (IOException e) {
      Log.d(TAG, "Cannot read EXIF of " + path + ": " + e.getMessage());
      return bitmap;
    }
    Matrix matrix = new Matrix();
    matrix.postRotate(degrees);
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
  }
}

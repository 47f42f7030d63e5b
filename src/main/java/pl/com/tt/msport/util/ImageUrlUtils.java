package pl.com.tt.msport.util;

/**
 * Builds the address of a resized variant of a stored image: the wanted width travels as the
 * "width" query parameter. The rest of the address is kept as it is.
 */
public class ImageUrlUtils {

  public static String getUrlForWidth(String url, int width) {
    return url + (url.contains("?") ? "&" : "?") + "width=" + width;
  }

  public static String withSize(String url, int size) {
    return getUrlForWidth(url, size);
  }
}

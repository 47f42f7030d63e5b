/*
 * Static helpers shared across the app. They cover UTC ISO date parsing and locale-aware
 * formatting, HTML line building, random strings, a phone-based salt with SHA-256 hex signatures
 * for votes and images, resource and network queries, screen size, analytics hits and translation
 * of Polish position names. Several helpers read MSportsApplication.getAppContext(), including the
 * static initializer of EXTERNAL_DIRECTORY_NAME, so the application context must exist when the
 * class is first loaded. The date parsers all share one static isoDateFormat.
 */
package pl.com.tt.msport.util;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import pl.com.tt.msport.AppConfig;
import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.khsanok.R;

public class AppUtils {

  public static final String EMAIL_KEY = "email";
  public static final String SETUP_COMPLETE_KEY = "setup_complete";

  public static final String BANNER_NUMBER_KEY = "bannerNumber";
  public static final String LAST_BANNER_DOWNLOAD_TIME_KEY = "last_banner_download_time";
  public static final String BANNER_VISIBLE_TIME_KEY = "banner_visible_time";
  public static final String SALT = "SALT_PLACEHOLDER";
  /**
   * Four hours = 14,400,000 ms.
   */
  public static final long FOUR_HOURS_MS = DateUtils.HOUR_IN_MILLIS * 4;
  public static final String LOG_TAG = "MSport-Fragment";
  
  
  public static final int MAX_WIDTH = 2560;
  private static final int ONE_HOUR_MS = 1000 * 60 * 60;
  private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";
  private static final String SEPARATOR = "|";
  /**
   * Computed once at class load: the resource string with every run of whitespace replaced by one
   * underscore.
   */
  public static final String EXTERNAL_DIRECTORY_NAME = MSportsApplication
      .getAppContext()
      .getString(R.string.external_directory_name)
      .replaceAll("\\s+", "_");
  /**
   * Country codes that isPolishLocale accepts; adding codes widens the check.
   */
  private static String[] COUNTRY_CODES = { "PL" };
  private final static DateFormat isoDateFormat = createIsoDateFormat();
  private final static SimpleDateFormat dayOfWeekFormat = new SimpleDateFormat("EEEE",
    Locale.getDefault());
  private static final String TAG = AppUtils.class.getName();
  private AppUtils() {
    // no instances
  }

  private static final char[] ALPHANUMERIC_CHARS = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ"
      + "abcdefghijklmnopqrstuvwxyz"
      + "1234567890").toCharArray();

  public static DateFormat createIsoDateFormat() {
    // Locale.US keeps digits Latin regardless of device language. 'T' and 'Z' are literals, so
    // only UTC strings ending in Z parse, and offsets such as +02:00 fail.
    DateFormat df = new SimpleDateFormat(DATE_PATTERN, Locale.US);
    TimeZone tz = TimeZone.getTimeZone("UTC");
    df.setTimeZone(tz);
    return df;
  }

  public static boolean isBlank(String str) {
    // Null, empty and whitespace-only strings all count as blank.
    return (str == null) || (str.trim().equals(""));
  }

  public static CharSequence toRelativeTime(String dateString) {
    try {
      // On a parse failure the original string is returned unchanged, so callers always get
      // something displayable.
      Date date = isoDateFormat.parse(dateString);
      dateString = DateUtils.getRelativeTimeSpanString(date.getTime()).toString();
    } catch (ParseException e) {
      Log.w(TAG, "toUserFriendlyDate", e);
    }
    return dateString;
  }

  public static String join(String[] strings) {
    StringBuilder sb = new StringBuilder();
    int i = 0;
    // The separator goes before every element except the first. For example {"a","b","c"} gives
    // "a|b|c", and an empty array gives "".
    for (String string : strings) {
      if (i > 0) {
        sb.append(SEPARATOR);
      }
      sb.append(string);
      i++;
    }
    return sb.toString();
  }

  public static String formatDateString(String dateString, Context context) {
    try {
      // Like toRelativeTime, a string that fails to parse is returned as given.
      Date date = isoDateFormat.parse(dateString);
      dateString = formatDate(date, context);
    } catch (ParseException e) {
      Log.w(TAG, "formatDate", e);
    }
    return dateString;
  }

  public static String formatDate(Date date, Context context) {
    DateFormat dFormat = android.text.format.DateFormat.
        getDateFormat(context);
    return dFormat.format(date);
  }

  public static String formatTime(Date date, Context context) {
    DateFormat dFormat = android.text.format.DateFormat.
        getTimeFormat(context);
    return dFormat.format(date);
  }
  
  public static String formatDecimal(double value, int decPlaces) {
    // Minimum and maximum fraction digits are both set, so the output always has exactly decPlaces
    // decimals in the device's locale format. For example, 3.5 with 2 places gives "3.50" in
    // English and "3,50" in Polish.
    NumberFormat f = NumberFormat.getInstance(Locale.getDefault());
    f.setMaximumFractionDigits(decPlaces);
    f.setMinimumFractionDigits(decPlaces);
    return f.format(value);
  }

  public static Date parseDate(String dateStr) {
    Date date;
    try {
      date = isoDateFormat.parse(dateStr);
    } catch (ParseException e1) {
      try {
        // Fallback for epoch-millisecond strings. Anything that is neither ISO nor a number ends
        // up as null.
        date = new Date(Long.valueOf(dateStr));
      } catch (Exception e2) {
          date = null;
      }
    }
    return date;
  }

  public static Date parseTimeOrNull(String dateStr) {
    Date date;
    try {
      date = isoDateFormat.parse(dateStr);
    } catch (ParseException e) {
      Log.w(TAG, "formatTime", e);
      date = null;
    }
    return date;
  }
  
  public static String formatDayHeader(Date matchDate, Context context){
    // Produces the weekday name, the short date and the time, all uppercased in the default
    // locale.
    SimpleDateFormat dayOfWeekDf = new SimpleDateFormat("EEEE", Locale.getDefault());
   
    String date = dayOfWeekDf.format(matchDate)+", "+
    formatDate(matchDate, context)+" "+
    formatTime(matchDate, context);

    return date.toUpperCase(Locale.getDefault());
 }

  public static Spanned toHtmlLines(
      String firstLine,
      boolean firstLineBold,
      String secondLine,
      boolean secondLineBold) {

    StringBuffer source = new StringBuffer();
    if (firstLine != null) {
      if (firstLineBold) {
        source.append("<b>" + firstLine + "</b>");
      } else {
        source.append(firstLine);
      }
      // The line break is added only when both lines are present. With both null, an empty Spanned
      // results.
      if (secondLine != null) {
        source.append("<br>");
      }
    }
    if (secondLine != null) {
      if (secondLineBold) {
        source.append("<b>" + secondLine + "</b>");
      } else {
        source.append(secondLine);
      }
    }
    return Html.fromHtml(source.toString());
  }

  public static String randomAlphanumeric(int minLen, int maxLen) {
    Random r = new Random();
    // Length falls in [minLen, maxLen), so maxLen itself is never reached. Equal bounds make
    // nextInt(0) throw IllegalArgumentException.
    int length = r.nextInt(maxLen - minLen) + minLen;
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < length; i++) {

      // Each character is drawn uniformly from the 62 letters and digits.
      char c = ALPHANUMERIC_CHARS[r.nextInt(ALPHANUMERIC_CHARS.length)];
      sb.append(c);
    }

    return sb.toString();
  }

  public static String getAndroidId(Context context) {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  public static String getPhoneSalt() {
    TelephonyManager tMgr = (TelephonyManager) MSportsApplication
        .getAppContext()
        .getSystemService(Context.TELEPHONY_SERVICE);
    // getLine1Number may be null or empty when the SIM does not expose a number, which selects the
    // second branch.
    String mPhoneNumber = tMgr.getLine1Number();
    if (mPhoneNumber != null && !mPhoneNumber.equals("")) {
      // With a number, the salt is number, locale display name, then SALT. Without one it is SALT
      // twice followed by the locale name, so the result still varies by locale.
      mPhoneNumber += Locale.getDefault().getDisplayName() + SALT;
    } else {
      mPhoneNumber = SALT + SALT + Locale.getDefault().getDisplayName();
    }
    return mPhoneNumber;
  }

  public static String voteSignature(long voteId, String deviceId, String salt) {
    // Votes and images share one hashing scheme and differ only in the id and string passed in.
    return hashPayload(voteId, deviceId, salt);
  }

  // SHA-256 hex of id, shared secret, the given value and salt; null if hashing fails
  private static String hashPayload(long id, String middle, String salt) {
    String hash = null;
    // The order of concatenation defines the signature. Reordering the parts changes every hash
    // for the same inputs.
    String payload = id + "SIGNATURE_SECRET_PLACEHOLDER" + middle + salt;
    try {
      hash = sha256Hex(payload);
    } catch (NoSuchAlgorithmException e) {
      Log.w(TAG, "Nie znaleziono algorytmu ", e);
    } catch (UnsupportedEncodingException e) {
      Log.w(TAG, e);
    }
    return hash;
  }

  public static String imageSignature(long imageId, String username, String salt) {
    return hashPayload(imageId, username, salt);
  }

  private static String sha256Hex(String input) throws NoSuchAlgorithmException,
      UnsupportedEncodingException {
    MessageDigest digest = MessageDigest.getInstance("SHA-256");
    digest.reset();
    byte[] byteData = digest.digest(input.getBytes("UTF-8"));

    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < byteData.length; i++) {
      // Adding 0x100 forces three hex digits, and substring(1) drops the leading one, leaving a
      // zero-padded pair. For example, byte 0x0A gives 266, which is "10a", which becomes "0a".
      sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
    }

    return sb.toString();
  }

  public static String resolveUrl(String path) {
    // Plain concatenation, so path must carry whatever separator SERVER_URL lacks.
    return AppConfig.SERVER_URL + path;
  }

  public static int getResourceId(String variableName, String resourceType) {
    int identifier;
    try {
      // getIdentifier returns 0 when no resource matches. -1 is returned only when the lookup
      // throws.
      identifier = MSportsApplication
          .getAppContext()
          .getResources()
          .getIdentifier(
              variableName,
              resourceType,
              MSportsApplication.getAppContext().getPackageName());
    } catch (Exception e) {
      e.printStackTrace();
      identifier = -1;
    }
    return identifier;
  }

  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager connectivityManager
      = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    // Returns true whenever the system reports an active network, and false when
    // getActiveNetworkInfo yields null.
    return networkInfo != null;
  }

  public static void trackScreen(String name){
    // Screens whose name equals LOG_TAG are not sent, and nothing is sent while analytics is
    // disabled.
    if(!name.equals(LOG_TAG)&&AppConfig.ANALYTICS_ENABLED){
      Tracker t = ((MSportsApplication) MSportsApplication.getAppContext()).getTracker();
      t.setScreenName(name);
      t.send(new HitBuilders.AppViewBuilder().build());
    }
  }
  
  public static void trackEvent(String category, String action, String label, Long val){
    if(AppConfig.ANALYTICS_ENABLED){
      Tracker t = ((MSportsApplication) MSportsApplication.getAppContext()).getTracker();
      Map<String, String> builder;
      // The value is set only when given, so a null val sends an event without a value field.
      if(val == null){
        builder = new HitBuilders.EventBuilder()
        .setCategory(category)
        .setAction(action)
        .setLabel(label)
        .build();
      }else{
        builder = new HitBuilders.EventBuilder()
        .setCategory(category)
        .setAction(action)
        .setLabel(label)
        .setValue(val)
        .build();
      }
      t.send(builder);
    }
  }
  
  public static Point getScreenSize(Context context) {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    return size;
  }

  public static String encodeSpaces(String url) {
    // Encodes only spaces, for example "a b.jpg" becomes "a%20b.jpg". Other reserved characters
    // pass through.
    return url.replaceAll(" ", "%20");
  }

  public static int getScreenWidth() {
    WindowManager wm = (WindowManager) MSportsApplication.getAppContext().getSystemService(
        Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    Point point = new Point();
    int x;
    // Display.getSize exists from HONEYCOMB_MR2 on, and older versions fall back to getWidth.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
      display.getSize(point);
      x = point.x;
    } else {
      x = display.getWidth();
    }
    return x;
  }

  public static boolean isPolishLocale(Context context) {
    boolean result = false;
    // A null context yields false. Otherwise the configured country must equal one of
    // COUNTRY_CODES exactly.
    if (context != null) {
      String currentLocaleCountry = context.getResources().getConfiguration().locale.getCountry();
      for (String s : COUNTRY_CODES) {
      	if (s.equals(currentLocaleCountry)) {
          result = true;
        }
      }
    }
    return result;
  }

  public static String translatePositionName(String positionPL) {
    // Under the pl_PL locale the Polish text is returned untouched.
    if (!MSportsApplication.getAppContext().getResources().getConfiguration().locale.toString()
        .equals("pl_PL")) {
      // Order matters because replacement is by substring. Longer names such as "silny skrzydłowy"
      // and "rzucający obrońca" must come before "skrzydłowy", "rzucający" and "obrońca", or their
      // parts would be replaced first.
      String polishPositions[] = {
          "silny skrzydłowy",
          "rozgrywający",
          "rzucający obrońca",
          "rzucający",
          "niski skrzydłowy",
          "skrzydłowy",
          "środkowy",
          "bramkarz",
          "obrońca",
          "napastnik" };

      // Index-aligned with polishPositions, so entries must be added or removed in pairs.
      // Duplicate ids map two Polish names to one translation.
      int resourceId[] = {
          R.string.mvp_position_power_forward,
          R.string.mvp_position_point_guard,
          R.string.mvp_position_shooting_guard,
          R.string.mvp_position_shooting_guard,
          R.string.mvp_position_small_forward,
          R.string.mvp_position_small_forward,
          R.string.mvp_position_center,
          R.string.mvp_position_goalie,
          R.string.mvp_position_defense_man,
          R.string.mvp_position_attacker };

      for (int i = 0; i < polishPositions.length; i++) {
      	positionPL = positionPL.replace(
            polishPositions[i],
            MSportsApplication.getAppContext().getString(resourceId[i]));
      }
    }
    return positionPL;
  }

}

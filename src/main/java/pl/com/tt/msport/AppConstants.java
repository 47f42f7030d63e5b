/*
 * Holds fixed build values as compile-time constants: a debug switch, the application id, build
 * type, flavor, and version code and name.
 */
package pl.com.tt.msport;

/**
 * Class with build constants
 */
public final class AppConstants {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "pl.com.tt.msport.khsanok";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "sanok";
    public static final int VERSION_CODE = 5;
    public static final String VERSION_NAME = "2.0.1";
}

/*
 * Maps content URIs to the OperationResolver that handles them. The constructor registers the
 * gallery description, gallery photo and game stats paths on the UriMatcher it is given, and
 * resolve matches a URI against it to pick the resolver factory.
 */
package pl.com.tt.msport.db;

import android.content.UriMatcher;
import android.net.Uri;

import pl.com.tt.msport.db.resolver.GalleryResolver;
import pl.com.tt.msport.db.resolver.PhotoResolver;
import pl.com.tt.msport.db.resolver.GameStatsResolver;

/**
 * Zwraca właściwy resolver dla danego Uri
 */
public class UriRouter {

    private final MsportDatabaseHelper dbHelper;
    private final UriMatcher uriMatcher;

    public static final int CODE_GALLERY_DESCRIPTION = 122;
    public static final int CODE_GALLERY_DESCRIPTION_ID = 123;
    public static final int CODE_GALLERY_PHOTO_ID = 124;
    public static final int CODE_GALLERY_PHOTO = 125;

    public static final int CODE_GAME_STATS = 130;
    public static final int CODE_GAME_STATS_ID = 131;

    /**
     * Registers its patterns on the caller's matcher, so any other registrations on that matcher
     * stay in place. In a pattern, # matches only a numeric segment and * matches any text
     * segment, so gallery_photo/abc matches but gallery_description/abc does not.
     */
    public UriRouter(String authority, UriMatcher uriMatcher, MsportDatabaseHelper dbHelper) {
        this.uriMatcher = uriMatcher;
        this.dbHelper = dbHelper;

        uriMatcher.addURI(authority, "gallery_description", CODE_GALLERY_DESCRIPTION);
        uriMatcher.addURI(authority, "gallery_description/#", CODE_GALLERY_DESCRIPTION_ID);
        uriMatcher.addURI(authority, "gallery_photo/*", CODE_GALLERY_PHOTO_ID);
        uriMatcher.addURI(authority, "gallery_photo", CODE_GALLERY_PHOTO);
        uriMatcher.addURI(authority, "game_stats", CODE_GAME_STATS);
        uriMatcher.addURI(authority, "game_stats/#", CODE_GAME_STATS_ID);
    }

    /**
     * A URI whose code has no case here, including one that matches no registered pattern, ends in
     * the IllegalStateException. Path forms with and without an id share one resolver factory.
     */
    public OperationResolver resolve(Uri uri) {
        OperationResolver operationResolver;
        int uriCode = uriMatcher.match(uri);

        switch (uriCode) {
            case CODE_GALLERY_DESCRIPTION:
            case CODE_GALLERY_DESCRIPTION_ID:
                operationResolver = GalleryResolver.create(dbHelper);
                break;
            case CODE_GALLERY_PHOTO_ID:
            case CODE_GALLERY_PHOTO:
                operationResolver = PhotoResolver.create(dbHelper);
                break;
            case CODE_GAME_STATS:
            case CODE_GAME_STATS_ID:
                operationResolver = GameStatsResolver.create(dbHelper);
                break;
            default:
                throw new IllegalStateException("Brak OperationResolver dla uri " + uri);
        }
        return operationResolver;
    }
}

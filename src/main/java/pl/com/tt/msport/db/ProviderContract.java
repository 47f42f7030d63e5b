/*
 * Holds the content URIs through which the rest of the app reaches each table of
 * MsportDatabaseHelper, one URI per table. Each is built from the content scheme, the shared
 * AUTHORITY and a path equal to the table name. The interface also declares one query method whose
 * implementation supplies the top-player categories. The URI objects are built once, when the
 * interface is first loaded.
 */
package pl.com.tt.msport.db;

import android.content.ContentResolver;
import android.database.SQLException;
import android.net.Uri;

import java.util.List;

import pl.com.tt.msport.sync.commands.GetTopPlayersCommand;

public interface ProviderContract {
    /**
     * Must match the authority under which the content provider is registered, or resolver calls
     * with these URIs find no provider. Interface fields are implicitly public static final, so
     * this and SCHEME are visible to callers without the modifier.
     */
    static final String AUTHORITY = "pl.com.tt.msport.khsanok.provider";
    static final String SCHEME = ContentResolver.SCHEME_CONTENT;
    /**
     * Yields a URI with scheme content, authority AUTHORITY and the single path segment news; the
     * other constants follow the same pattern with their own table names.
     */
    public static final Uri NEWS_URI = new Uri.Builder().scheme(SCHEME).authority(AUTHORITY)
            .path("news").build();
    public static final Uri TEAM_MEMBERS_URI = new Uri.Builder().scheme(SCHEME).authority(AUTHORITY).path("team_members").build();
    public static final Uri FACEBOOKNEWS_URI = new Uri.Builder().scheme(SCHEME).authority(AUTHORITY).path("facebooknews").build();

    public static final Uri SEASON_STATISTIC_URI = new Uri.Builder()
            .scheme(SCHEME).authority(AUTHORITY).path("season_statistic").build();
    public static final Uri SEASON_SCHEDULE_URI = new Uri.Builder()
            .scheme(SCHEME).authority(AUTHORITY).path("season_schedule").build();
    public static final Uri PLAY_OFF_SCHEDULE_URI = new Uri.Builder()
            .scheme(SCHEME).authority(AUTHORITY).path("play_off_schedule").build();
    public static final Uri YOUTUBE_VIDEO_URI = new Uri.Builder()
            .scheme(SCHEME).authority(AUTHORITY).path("youtube_video").build();
    public static final Uri MVP_VOTE_URI = new Uri.Builder().scheme(SCHEME).authority(AUTHORITY)
            .path("mvp_vote").build();

    public static final Uri TOP_PLAYERS_AND_SCORES_URI = new Uri.Builder()
            .scheme(SCHEME)
            .authority(AUTHORITY)
            .path("top_players_and_scores")
            .build();

    public static final Uri GAME_URI = new Uri.Builder()
            .scheme(SCHEME)
            .authority(AUTHORITY)
            .path("game")
            .build();

    public static final Uri GAME_EVENT_URI = new Uri.Builder()
            .scheme(SCHEME)
            .authority(AUTHORITY)
            .path("game_event")
            .build();

    public static final Uri GALLERY_URI = new Uri.Builder()
            .scheme(SCHEME)
            .authority(AUTHORITY)
            .path("gallery")
            .build();

    public static final Uri ACTIVE_GALLERY_URI = new Uri.Builder()
            .scheme(SCHEME)
            .authority(AUTHORITY)
            .path("active_gallery")
            .build();

    public static final Uri GALLERY_ITEM_URI = new Uri.Builder()
            .scheme(SCHEME)
            .authority(AUTHORITY)
            .path("gallery_item")
            .build();

    public static final Uri GALLERY_DESCRIPTION_URI = new Uri.Builder()
            .scheme(SCHEME)
            .authority(AUTHORITY)
            .path("gallery_description")
            .build();

    public static final Uri GALLERY_PHOTO_URI = new Uri.Builder()
            .scheme(SCHEME)
            .authority(AUTHORITY)
            .path("gallery_photo")
            .build();

    public static final Uri GAME_STATS_URI = new Uri.Builder()
            .scheme(SCHEME)
            .authority(AUTHORITY)
            .path("game_stats")
            .build();
    
    public static final Uri BANNERS_URI = new Uri.Builder()
            .scheme(SCHEME)
            .authority(AUTHORITY)
            .path("banners")
            .build();

    /**
     * Declared to throw android.database.SQLException, which is unchecked, so callers are not
     * forced to catch it even though the signature names it.
     */
    List<GetTopPlayersCommand.Category> queryTopPlayers() throws SQLException;
}

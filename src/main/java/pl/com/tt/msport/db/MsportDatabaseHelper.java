/*
 * Defines the app's local SQLite schema as SQL strings assembled from column names and spaced type
 * fragments, and hands them to the Android SQLiteOpenHelper lifecycle. The first time a database
 * is requested and none exists, onCreate runs every CREATE statement. When the stored schema
 * version is lower than DATABASE_VERSION, onUpgrade drops every table and calls onCreate, so any
 * version change discards all stored rows. Parent tables are created before the tables whose
 * foreign keys point at them, and dropped after them. Each table has a matching path in
 * ProviderContract.
 */
package pl.com.tt.msport.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MsportDatabaseHelper extends SQLiteOpenHelper {

    private String lastStatement;
    private String pendingColumnName;
    private String pendingTableName;

    private boolean upgradeInProgress;

    private String lastQuery;
    private long lastUpdateTime;

    public static final String CREATE_TABLE_PREFIX = "CREATE TABLE ";
    private static final String DROP_BANNERS_TABLE = "DROP TABLE IF EXISTS banners";
    /**
     * Raising this number is the only trigger for onUpgrade, and onUpgrade rebuilds everything. A
     * schema change therefore means adding its CREATE and DROP statements to both lifecycle
     * methods and bumping this value, after which every installed copy starts with empty tables.
     * No onDowngrade override exists, so SQLiteOpenHelper's default applies and opening a file
     * stored with a higher version throws.
     */
    private static final int DATABASE_VERSION = 44;
    /**
     * File name under the app's database directory; changing it makes the helper open a new, empty
     * file instead of upgrading the existing one.
     */
    private static final String DATABASE_NAME = "krosno.db";
    /**
     * The leading and trailing spaces in these fragments keep tokens apart when they are
     * concatenated with no other spacing. For example, "height" + REAL_TYPE + COLUMN_SEPARATOR
     * yields "height REAL  , ", which SQLite parses as one column definition followed by a comma.
     */
    private static final String COLUMN_SEPARATOR = " , ";
    private static final String STATEMENT_SEPARATOR = " ; ";
    private static final String TEXT_TYPE = " TEXT ";
    private static final String INTEGER_TYPE = " INTEGER ";
    private static final String REAL_TYPE = " REAL ";
    private static final String TEXT_TYPE_PADDED = " TEXT ";
    /**
     * Appended to server_id in most tables, so a second row with the same server_id violates the
     * constraint; whether that insert fails or replaces the row depends on the conflict handling
     * of the insert that hits it.
     */
    private static final String UNIQUE_CONSTRAINT = " UNIQUE ";
    /**
     * An INTEGER PRIMARY KEY column becomes the SQLite rowid, so inserting without an _id assigns
     * the next id automatically. Several tables write this definition literally instead of using
     * the constant, with the same result.
     */
    private static final String PRIMARY_KEY_CONSTRAINT = " INTEGER PRIMARY KEY ";

    /**
     * The closing parenthesis is concatenated onto the last column, so a column appended at the
     * end needs a COLUMN_SEPARATOR before it and must itself carry the ")".
     */
    private static final String CREATE_NEWS_TABLE = "CREATE TABLE news (" +
            "_id INTEGER PRIMARY KEY," +
            "body_html" + TEXT_TYPE + COLUMN_SEPARATOR +
            "body_short_text" + TEXT_TYPE + COLUMN_SEPARATOR +
            "header_image_url" + TEXT_TYPE + COLUMN_SEPARATOR +
            "header_text" + TEXT_TYPE + COLUMN_SEPARATOR +
            "header_ful_image_url" + TEXT_TYPE + COLUMN_SEPARATOR +
            "modification_date" + TEXT_TYPE + COLUMN_SEPARATOR +
            "server_id" + INTEGER_TYPE + UNIQUE_CONSTRAINT + COLUMN_SEPARATOR +
            "share_url" + TEXT_TYPE + ")";

    private static final String CREATE_TEAM_MEMBERS_TABLE = "CREATE TABLE team_members (" +
            "_id INTEGER PRIMARY KEY, " +
            "birth_date" + TEXT_TYPE + COLUMN_SEPARATOR +
            "facebook_id" + TEXT_TYPE + COLUMN_SEPARATOR +
            "first_name" + TEXT_TYPE + COLUMN_SEPARATOR +
            "height" + REAL_TYPE + COLUMN_SEPARATOR +
            "last_name" + TEXT_TYPE + COLUMN_SEPARATOR +
            "nationality" + TEXT_TYPE + COLUMN_SEPARATOR +
            "nick_name" + TEXT_TYPE + COLUMN_SEPARATOR +
            "player_number" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "portrait_photo_url" + TEXT_TYPE + COLUMN_SEPARATOR +
            "previous_clubs" + TEXT_TYPE + COLUMN_SEPARATOR +
            "role" + TEXT_TYPE + COLUMN_SEPARATOR +
            "server_id" + INTEGER_TYPE + UNIQUE_CONSTRAINT + COLUMN_SEPARATOR +
            "small_portrait_photo_url" + TEXT_TYPE +  COLUMN_SEPARATOR +
            "weight" + REAL_TYPE + COLUMN_SEPARATOR +
            "biography" + TEXT_TYPE + COLUMN_SEPARATOR +
            "age"+ INTEGER_TYPE + ")";

    /**
     * Same columns as news except header_ful_image_url, plus facebook_attachment as text.
     */
    private static final String CREATE_FACEBOOKNEWS_TABLE = "CREATE TABLE facebooknews (" +
            "_id INTEGER PRIMARY KEY," +
            "body_html" + TEXT_TYPE + COLUMN_SEPARATOR +
            "body_short_text" + TEXT_TYPE + COLUMN_SEPARATOR +
            "header_image_url" + TEXT_TYPE + COLUMN_SEPARATOR +
            "header_text" + TEXT_TYPE + COLUMN_SEPARATOR +
            "modification_date" + TEXT_TYPE + COLUMN_SEPARATOR +
            "server_id" + INTEGER_TYPE + UNIQUE_CONSTRAINT + COLUMN_SEPARATOR +
            "share_url" + TEXT_TYPE + COLUMN_SEPARATOR +
            "facebook_attachment" + TEXT_TYPE + ")";

    /**
     * Created last in onCreate and dropped last in onUpgrade; its DROP statement is declared near
     * the top of the class rather than with the other DROP constants.
     */
    private static final String CREATE_BANNERS_TABLE = "CREATE TABLE banners (" +
            "_id INTEGER PRIMARY KEY, " +
            "image1" + TEXT_TYPE + COLUMN_SEPARATOR +
            "banner_url" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "is_active" + TEXT_TYPE + COLUMN_SEPARATOR +
            "separatorColor" + TEXT_TYPE + COLUMN_SEPARATOR +
            "backgroundColor" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "duration" + ")";

    private static final String CREATE_SEASON_STATISTIC_TABLE = "CREATE TABLE season_statistic (" +
            "_id" + PRIMARY_KEY_CONSTRAINT + COLUMN_SEPARATOR +
            "server_id" + INTEGER_TYPE + UNIQUE_CONSTRAINT + COLUMN_SEPARATOR +
            "lose_count" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "match_count" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "points" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "ranking_position" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "rating" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "team_logo_url" + TEXT_TYPE + COLUMN_SEPARATOR +
            "team_name" + TEXT_TYPE + COLUMN_SEPARATOR +
            "win_count" + INTEGER_TYPE + ")";

    /**
     * season_schedule and play_off_schedule share an identical column list, with team_0 and team_1
     * each holding one side's logo, name and score. Keeping the two lists identical lets the same
     * column names address either table.
     */
    private static final String CREATE_SEASON_SCHEDULE_TABLE = "CREATE TABLE season_schedule (" +
            "_id" + PRIMARY_KEY_CONSTRAINT + COLUMN_SEPARATOR +
            "server_id" + INTEGER_TYPE + UNIQUE_CONSTRAINT + COLUMN_SEPARATOR +
            "location" + TEXT_TYPE + COLUMN_SEPARATOR +
            "match_date" + TEXT_TYPE + COLUMN_SEPARATOR +
            "match_number" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "match_round" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "team_0_logo_url" + TEXT_TYPE + COLUMN_SEPARATOR +
            "team_0_name" + TEXT_TYPE + COLUMN_SEPARATOR +
            "team_0_score" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "team_1_logo_url" + TEXT_TYPE + COLUMN_SEPARATOR +
            "team_1_name" + TEXT_TYPE + COLUMN_SEPARATOR +
            "team_1_score" + INTEGER_TYPE + ")";

    private static final String CREATE_PLAY_OFF_SCHEDULE_TABLE = "CREATE TABLE play_off_schedule (" +
            "_id" + PRIMARY_KEY_CONSTRAINT + COLUMN_SEPARATOR +
            "server_id" + INTEGER_TYPE + UNIQUE_CONSTRAINT + COLUMN_SEPARATOR +
            "location" + TEXT_TYPE + COLUMN_SEPARATOR +
            "match_date" + TEXT_TYPE + COLUMN_SEPARATOR +
            "match_number" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "match_round" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "team_0_logo_url" + TEXT_TYPE + COLUMN_SEPARATOR +
            "team_0_name" + TEXT_TYPE + COLUMN_SEPARATOR +
            "team_0_score" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "team_1_logo_url" + TEXT_TYPE + COLUMN_SEPARATOR +
            "team_1_name" + TEXT_TYPE + COLUMN_SEPARATOR +
            "team_1_score" + INTEGER_TYPE + ")";

    /**
     * Unlike most tables there is no server_id here, so nothing in the schema stops two rows with
     * the same videoId.
     */
    private static final String CREATE_YOUTUBE_VIDEO_TABLE = "CREATE TABLE youtube_video ( " +
            "_id INTEGER PRIMARY KEY," +
            "title" + TEXT_TYPE + COLUMN_SEPARATOR +
            "videoId" + TEXT_TYPE + COLUMN_SEPARATOR +
            "modificationDate" + TEXT_TYPE + COLUMN_SEPARATOR +
            "description" + TEXT_TYPE + COLUMN_SEPARATOR +
            "thumbnailUrl" + TEXT_TYPE + ") ";

    /**
     * No column apart from _id is unique, so repeated inserts of the same vote_id produce separate
     * rows.
     */
    private static final String CREATE_MVP_VOTE_TABLE = "CREATE TABLE mvp_vote ( " +
            "_id INTEGER PRIMARY KEY," +
            "active" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "active_from_date" + TEXT_TYPE + COLUMN_SEPARATOR +
            "active_to_date" + TEXT_TYPE + COLUMN_SEPARATOR +
            "first_name" + TEXT_TYPE + COLUMN_SEPARATOR +
            "illustration_image_url" + TEXT_TYPE + COLUMN_SEPARATOR +
            "last_name" + TEXT_TYPE + COLUMN_SEPARATOR +
            "player_number" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "role" + TEXT_TYPE + COLUMN_SEPARATOR +
            "team_member_id" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "vote_count" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "vote_id" + INTEGER_TYPE + ")";

    /**
     * server_id carries no UNIQUE constraint here, so several rows may share a server_id. score is
     * REAL, so fractional values keep their decimals.
     */
    private static final String CREATE_TOP_PLAYERS_AND_SCORES_TABLE = "CREATE TABLE top_players_and_scores ( " +
            "_id" + PRIMARY_KEY_CONSTRAINT + COLUMN_SEPARATOR +
            "first_name" + TEXT_TYPE + COLUMN_SEPARATOR +
            "last_name" + TEXT_TYPE + COLUMN_SEPARATOR +
            "small_player_photo_url" + TEXT_TYPE + COLUMN_SEPARATOR +
            "score" + REAL_TYPE + COLUMN_SEPARATOR +
            "server_id" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "category" + TEXT_TYPE + COLUMN_SEPARATOR +
            "category_label" + TEXT_TYPE + ")";

    /**
     * server_id is not unique in this table either; game_event rows link to this table through its
     * local _id.
     */
    private static final String CREATE_GAME_TABLE = "CREATE TABLE game (" +
            "_id" + PRIMARY_KEY_CONSTRAINT + COLUMN_SEPARATOR +
            "server_id" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "team_0_logo_url" + TEXT_TYPE + COLUMN_SEPARATOR +
            "team_1_logo_url" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "team_0_name" + TEXT_TYPE + COLUMN_SEPARATOR +
            "team_1_name" + TEXT_TYPE + COLUMN_SEPARATOR +
            "team_0_score" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "team_1_score" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "status" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "statusDescription" + TEXT_TYPE + COLUMN_SEPARATOR +
            "quarter" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "time" + TEXT_TYPE + COLUMN_SEPARATOR +
            "modification_date" + TEXT_TYPE + ")";

    /**
     * The foreign key points at game._id, the local rowid, not at game.server_id. An event row
     * must therefore be inserted after its game row and carry that row's _id. SQLite only checks
     * this constraint when foreign key enforcement is enabled on the connection.
     */
    private static final String CREATE_GAME_EVENT_TABLE = "CREATE TABLE game_event (" +
            "_id" + PRIMARY_KEY_CONSTRAINT + COLUMN_SEPARATOR +
            "game_id" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "event_id" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "description" + TEXT_TYPE + COLUMN_SEPARATOR +
            "time" + TEXT_TYPE + COLUMN_SEPARATOR +
            "FOREIGN KEY(game_id) REFERENCES game(_id))";

    /**
     * gallery and active_gallery have identical columns; only gallery is the target of a foreign
     * key.
     */
    private static final String CREATE_GALLERY_TABLE = "CREATE TABLE gallery(" +
            "_id" + PRIMARY_KEY_CONSTRAINT + COLUMN_SEPARATOR +
            "gallery_id" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "active_from" + TEXT_TYPE + COLUMN_SEPARATOR +
            "active_to" + TEXT_TYPE + COLUMN_SEPARATOR +
            "is_active" + INTEGER_TYPE + ")";

    /**
     * voted defaults to 0 when an insert omits it: "voted" + INTEGER_TYPE + " DEFAULT 0" gives
     * "voted INTEGER  DEFAULT 0". gallery_id references gallery._id, the same way game_event
     * references game._id.
     */
    private static final String CREATE_GALLERY_ITEM_TABLE = "CREATE TABLE gallery_item(" +
            "_id" + PRIMARY_KEY_CONSTRAINT + COLUMN_SEPARATOR +
            "gallery_id" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "image_id" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "vote_count" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "tag" + TEXT_TYPE + COLUMN_SEPARATOR +
            "username" + TEXT_TYPE + COLUMN_SEPARATOR +
            "url" + TEXT_TYPE + COLUMN_SEPARATOR +
            "thumbnailUrl" + TEXT_TYPE + COLUMN_SEPARATOR +
            "voted" + INTEGER_TYPE + " DEFAULT 0" + COLUMN_SEPARATOR +
            "FOREIGN KEY(gallery_id) REFERENCES gallery(_id))";

    /**
     * Here and in gallery_photo, gallery_id is TEXT with no foreign key, so these rows are matched
     * by value rather than tied to a row of gallery.
     */
    private static final String CREATE_GALLERY_DESCRIPTION_TABLE = "CREATE TABLE gallery_description(" +
            "_id" + PRIMARY_KEY_CONSTRAINT + COLUMN_SEPARATOR +
            "gallery_id" + TEXT_TYPE + COLUMN_SEPARATOR +
            "title" + TEXT_TYPE + COLUMN_SEPARATOR +
            "type" + TEXT_TYPE + COLUMN_SEPARATOR +
            "date" + TEXT_TYPE + COLUMN_SEPARATOR +
            "modification_date" + TEXT_TYPE + COLUMN_SEPARATOR +
            "count" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "big_thumbnail_url" + TEXT_TYPE + ")";

    private static final String CREATE_GALLERY_PHOTO_TABLE = "CREATE TABLE gallery_photo(" +
            "_id" + PRIMARY_KEY_CONSTRAINT + COLUMN_SEPARATOR +
            "gallery_id" + TEXT_TYPE + COLUMN_SEPARATOR +
            "thumbnail_url" + TEXT_TYPE + COLUMN_SEPARATOR +
            "full_url" + TEXT_TYPE + ")";

    private static final String CREATE_ACTIVE_GALLERY_TABLE = "CREATE TABLE active_gallery(" +
            "_id" + PRIMARY_KEY_CONSTRAINT + COLUMN_SEPARATOR +
            "gallery_id" + INTEGER_TYPE + COLUMN_SEPARATOR +
            "active_from" + TEXT_TYPE + COLUMN_SEPARATOR +
            "active_to" + TEXT_TYPE + COLUMN_SEPARATOR +
            "is_active" + INTEGER_TYPE + ")";

    /**
     * Every statistic column, server_id included, uses TEXT. Values therefore come back as
     * strings, and ORDER BY compares them as text: "10" sorts before "9" unless the query casts.
     */
    private static final String CREATE_GAME_STATS_TABLE = "CREATE TABLE game_stats(" +
            "_id" + PRIMARY_KEY_CONSTRAINT + COLUMN_SEPARATOR +
            "server_id" + TEXT_TYPE + COLUMN_SEPARATOR +
            "logoUrl" + TEXT_TYPE + COLUMN_SEPARATOR +
            "name" + TEXT_TYPE + COLUMN_SEPARATOR +
            "score" + TEXT_TYPE + COLUMN_SEPARATOR +
            "firstQuart" + TEXT_TYPE + COLUMN_SEPARATOR +
            "secondQuart" + TEXT_TYPE + COLUMN_SEPARATOR +
            "thirdQuart" + TEXT_TYPE + COLUMN_SEPARATOR +
            "fourthQuart" + TEXT_TYPE + COLUMN_SEPARATOR +
            "rzut_2" + TEXT_TYPE + COLUMN_SEPARATOR +
            "rzut_2_p" + TEXT_TYPE + COLUMN_SEPARATOR +
            "rzut_3" + TEXT_TYPE + COLUMN_SEPARATOR +
            "rzut_3_p" + TEXT_TYPE + COLUMN_SEPARATOR +
            "rzut_1" + TEXT_TYPE + COLUMN_SEPARATOR +
            "rzut_1_p" + TEXT_TYPE + COLUMN_SEPARATOR +
            "zb_suma" + TEXT_TYPE + COLUMN_SEPARATOR +
            "zb_atak" + TEXT_TYPE + COLUMN_SEPARATOR +
            "zb_obrona" + TEXT_TYPE + COLUMN_SEPARATOR +
            "asysty" + TEXT_TYPE + COLUMN_SEPARATOR +
            "przechwyty" + TEXT_TYPE + COLUMN_SEPARATOR +
            "bloki" + TEXT_TYPE + COLUMN_SEPARATOR +
            "straty" + TEXT_TYPE + COLUMN_SEPARATOR +
            "faule" + TEXT_TYPE + COLUMN_SEPARATOR +
            "eval" + TEXT_TYPE + ")";


    /**
     * Each DROP uses IF EXISTS, so onUpgrade succeeds even on a database created before a table
     * was part of the schema.
     */
    private static final String DROP_NEWS_TABLE = "DROP TABLE IF EXISTS news";
    private static final String DROP_TEAM_MEMBERS_TABLE = "DROP TABLE IF EXISTS team_members";
    private static final String DROP_FACEBOOKNEWS_TABLE = "DROP TABLE IF EXISTS facebooknews";
    private static final String DROP_SEASON_STATISTIC_TABLE = "DROP TABLE IF EXISTS season_statistic";
    private static final String DROP_SEASON_SCHEDULE_TABLE = "DROP TABLE IF EXISTS season_schedule";
    private static final String DROP_PLAY_OFF_SCHEDULE_TABLE = "DROP TABLE IF EXISTS play_off_schedule";
    private static final String DROP_YOUTUBE_VIDEO_TABLE = "DROP TABLE IF EXISTS youtube_video";
    private static final String DROP_MVP_VOTE_TABLE = "DROP TABLE IF EXISTS mvp_vote";
    private static final String DROP_TOP_PLAYERS_AND_SCORES_TABLE = "DROP TABLE IF EXISTS top_players_and_scores";
    private static final String DROP_GAME_TABLE = "DROP TABLE IF EXISTS game";
    private static final String DROP_GAME_EVENT_TABLE = "DROP TABLE IF EXISTS game_event";
    private static final String DROP_GALLERY_TABLE = "DROP TABLE IF EXISTS gallery";
    private static final String DROP_ACTIVE_GALLERY_TABLE = "DROP TABLE IF EXISTS active_gallery";
    private static final String DROP_GALLERY_ITEM_TABLE = "DROP TABLE IF EXISTS gallery_item";
    private static final String DROP_GALLERY_DESCRIPTION_TABLE = "DROP TABLE IF EXISTS gallery_description";
    private static final String DROP_GALLERY_PHOTO_TABLE = "DROP TABLE IF EXISTS gallery_photo";
    private static final String DROP_GAME_STATS_TABLE = "DROP TABLE IF EXISTS game_stats";

    /**
     * The null cursor factory selects SQLite's default cursors. The file is opened, and onCreate
     * or onUpgrade run, only on the first getReadableDatabase or getWritableDatabase call, not
     * here.
     */
    public MsportDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction and records the version only after it
     * returns. An exception from any statement therefore leaves no tables, and the next open
     * retries creation.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_NEWS_TABLE);
        database.execSQL(CREATE_TEAM_MEMBERS_TABLE);
        database.execSQL(CREATE_FACEBOOKNEWS_TABLE);
        database.execSQL(CREATE_SEASON_STATISTIC_TABLE);
        database.execSQL(CREATE_SEASON_SCHEDULE_TABLE);
        database.execSQL(CREATE_PLAY_OFF_SCHEDULE_TABLE);
        database.execSQL(CREATE_YOUTUBE_VIDEO_TABLE);
        database.execSQL(CREATE_MVP_VOTE_TABLE);
        database.execSQL(CREATE_TOP_PLAYERS_AND_SCORES_TABLE);
        // game is created before game_event, and gallery before gallery_item, because those later
        // tables declare foreign keys to them.
        database.execSQL(CREATE_GAME_TABLE);
        database.execSQL(CREATE_GAME_EVENT_TABLE);
        database.execSQL(CREATE_GALLERY_TABLE);
        database.execSQL(CREATE_GALLERY_ITEM_TABLE);
        database.execSQL(CREATE_GALLERY_DESCRIPTION_TABLE);
        database.execSQL(CREATE_GALLERY_PHOTO_TABLE);
        database.execSQL(CREATE_ACTIVE_GALLERY_TABLE);
        database.execSQL(CREATE_GAME_STATS_TABLE);
        database.execSQL(CREATE_BANNERS_TABLE);
    }

    /**
     * oldVersion and newVersion are not consulted: any upgrade, from one version back or many,
     * drops the same set of tables and rebuilds them empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL(DROP_NEWS_TABLE);
        database.execSQL(DROP_TEAM_MEMBERS_TABLE);
        database.execSQL(DROP_FACEBOOKNEWS_TABLE);
        database.execSQL(DROP_SEASON_STATISTIC_TABLE);
        database.execSQL(DROP_SEASON_SCHEDULE_TABLE);
        database.execSQL(DROP_PLAY_OFF_SCHEDULE_TABLE);
        database.execSQL(DROP_YOUTUBE_VIDEO_TABLE);
        database.execSQL(DROP_MVP_VOTE_TABLE);
        database.execSQL(DROP_TOP_PLAYERS_AND_SCORES_TABLE);
        // game_event is dropped before game, and gallery_item before gallery, removing the
        // referencing tables first so the drops also succeed when foreign keys are enforced.
        database.execSQL(DROP_GAME_EVENT_TABLE);
        database.execSQL(DROP_GAME_TABLE);
        database.execSQL(DROP_GALLERY_ITEM_TABLE);
        database.execSQL(DROP_GALLERY_TABLE);
        database.execSQL(DROP_ACTIVE_GALLERY_TABLE);
        database.execSQL(DROP_GAME_STATS_TABLE);
        database.execSQL(DROP_GALLERY_DESCRIPTION_TABLE);
        database.execSQL(DROP_GALLERY_PHOTO_TABLE);
        database.execSQL(DROP_BANNERS_TABLE);

        // Rebuilding through onCreate keeps a single schema definition. A table present in
        // onCreate but missing from the drops above would already exist here, and its CREATE TABLE
        // would then fail.
        onCreate(database);
    }
}

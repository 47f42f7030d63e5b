/*
 * Names the tables and columns behind the ProviderContract URIs as string constants, with one
 * nested interface per table. Each interface gives TABLE_NAME, its column names and usually a
 * PROJECTION array, the column list that DAO code such as BannerDao and ScheduleDao passes to
 * ContentResolver.query, so a cursor returns its columns in that array's order. Most tables take
 * _ID from Android's BaseColumns and many also extend ServerColumns. The two schedule tables share
 * one column set through MatchColumns, and the gallery item projections qualify some names with
 * their table so that they can be used on joins.
 */
package pl.com.tt.msport.db;

import android.provider.BaseColumns;

/**
 * Definicje tabel z bazy danych
 */
public final class DatabaseContract {

    /**
     * Private so the class is never instantiated; it only groups the nested interfaces, whose
     * fields are implicitly public static final.
     */
    private DatabaseContract() {
    }

    /**
     * News articles. Each value is a literal SQL column name, so renaming a constant leaves the
     * schema alone but changing its string does not. PROJECTION spells server_id as a literal. Its
     * order fixes each column's index in a cursor built from it, so a reader that fetches by
     * position breaks if entries move.
     */
    public interface NewsTable extends BaseColumns, ServerColumns{
        String TABLE_NAME = "news";

        String MODIFICATION_DATE = "modification_date";
        String HEADER_IMAGE_URL = "header_image_url";
        String HEADER_TEXT = "header_text";
        String BODY_HTML = "body_html";
        String BODY_SHORT_TEXT = "body_short_text";
        String SHARE_URL = "share_url";
        String HEADER_FULL_IMAGE_URL = "header_ful_image_url";

        String[] PROJECTION = new String[]{
                _ID,
                BODY_HTML,
                BODY_SHORT_TEXT,
                HEADER_IMAGE_URL,
                HEADER_TEXT,
                MODIFICATION_DATE,
                "server_id",
                SHARE_URL,
                HEADER_FULL_IMAGE_URL
        };
    }

    /**
     * Team roster. In PROJECTION BIOGRAPHY comes before AGE, the reverse of declaration order, so
     * with _ID at index 0 AGE is the last column at index 16 of 17.
     */
    public interface TeamMembers extends BaseColumns, ServerColumns{
        String TABLE_NAME = "team_members";

        String BIRTH_DATE = "birth_date";
        String FIRST_NAME = "first_name";
        String LAST_NAME = "last_name";
        String NICK_NAME = "nick_name";
        String FACEBOOK_ID = "facebook_id";
        String HEIGHT = "height";
        String WEIGHT = "weight";
        String NATIONALITY = "nationality";
        String PORTRAIT_PHOTO_URL = "portrait_photo_url";
        String SMALL_PORTRAIT_PHOTO_URL = "small_portrait_photo_url";
        String PLAYER_NUMBER = "player_number";
        String ROLE = "role";
        String PREVIOUS_CLUBS = "previous_clubs";
        String AGE = "age";
        String BIOGRAPHY = "biography";

        String[] PROJECTION = new String[]{
                _ID,
                "server_id",
                BIRTH_DATE,
                FIRST_NAME,
                LAST_NAME,
                NICK_NAME,
                FACEBOOK_ID,
                HEIGHT,
                WEIGHT,
                NATIONALITY,
                PORTRAIT_PHOTO_URL,
                SMALL_PORTRAIT_PHOTO_URL,
                PLAYER_NUMBER,
                ROLE,
                PREVIOUS_CLUBS,
                BIOGRAPHY,
                AGE
        };
    }

    /**
     * MVP voting rows. The interface extends BaseColumns only, and its PROJECTION has no server_id
     * entry. Each row holds TEAM_MEMBER_ID, VOTE_ID, VOTE_COUNT and the ACTIVE flag with its from
     * and to dates next to the player name, role and number columns.
     */
    public interface MvpVoteTable extends BaseColumns{
        String TABLE_NAME = "mvp_vote";

        String TEAM_MEMBER_ID = "team_member_id";
        String FIRST_NAME = "first_name";
        String LAST_NAME = "last_name";
        String ROLE = "role";
        String PLAYER_NUMBER = "player_number";
        String ILLUSTRATION_IMAGE_URL = "illustration_image_url";
        String VOTE_COUNT = "vote_count";
        String VOTE_ID = "vote_id";
        String ACTIVE_FROM_DATE = "active_from_date";
        String ACTIVE_TO_DATE = "active_to_date";
        String ACTIVE = "active";

        String[] PROJECTION = new String[]{
                _ID,
                TEAM_MEMBER_ID,
                FIRST_NAME,
                LAST_NAME,
                ROLE,
                PLAYER_NUMBER,
                ILLUSTRATION_IMAGE_URL,
                VOTE_COUNT,
                VOTE_ID,
                ACTIVE_FROM_DATE,
                ACTIVE_TO_DATE,
                ACTIVE
        };
    }

    /**
     * Same layout as NewsTable, except that FACEBOOK_ATTACHMENT takes the place of the full header
     * image column.
     */
    public interface FacebookNews extends BaseColumns, ServerColumns{
        /**
         * Its PROJECTION lists the same strings as NewsTable's in the same order up to index 7,
         * with server_id at 6. Only index 8 differs, facebook_attachment instead of the full
         * header image column, so positional readers line up for the first eight columns.
         */
        String TABLE_NAME = "facebooknews";

        String MODIFICATION_DATE = "modification_date";
        String HEADER_IMAGE_URL = "header_image_url";
        String HEADER_TEXT = "header_text";
        String BODY_HTML = "body_html";
        String BODY_SHORT_TEXT = "body_short_text";
        String SHARE_URL = "share_url";
        String FACEBOOK_ATTACHMENT = "facebook_attachment";

        String[] PROJECTION = new String[]{
                _ID,
                BODY_HTML,
                BODY_SHORT_TEXT,
                HEADER_IMAGE_URL,
                HEADER_TEXT,
                MODIFICATION_DATE,
                "server_id",
                SHARE_URL,
                FACEBOOK_ATTACHMENT
        };
    }

    /**
     * League table rows with RANKING_POSITION, team name and logo, points, match, win and lose
     * counts and a rating. No sort order is defined here, so a caller that wants ranking order
     * must pass its own.
     */
    public interface SeasonStatisticTable extends BaseColumns, ServerColumns{
        String TABLE_NAME = "season_statistic";

        String RANKING_POSITION = "ranking_position";
        String TEAM_NAME = "team_name";
        String TEAM_LOGO_URL = "team_logo_url";
        String POINTS = "points";
        String MATCH_COUNT = "match_count";
        String WIN_COUNT = "win_count";
        String LOSE_COUNT = "lose_count";
        String RATING = "rating";

        String[] PROJECTION = new String[]{
                _ID,
                "server_id",
                RANKING_POSITION,
                TEAM_NAME,
                TEAM_LOGO_URL,
                POINTS,
                MATCH_COUNT,
                WIN_COUNT,
                LOSE_COUNT,
                RATING
        };
    }

    /**
     * Column set shared by the season and play-off schedule tables. It does not extend
     * BaseColumns, so PROJECTION spells _id and server_id as literals. Both schedule interfaces
     * inherit this one PROJECTION, which lets ScheduleDao merge their cursors and read every row
     * the same way.
     */
    public interface MatchColumns {
        String MATCH_NUMBER = "match_number";
        String MATCH_DATE = "match_date";
        String MATCH_ROUND = "match_round";
        String LOCATION = "location";
        String TEAM_0_LOGO_URL = "team_0_logo_url";
        String TEAM_1_LOGO_URL = "team_1_logo_url";
        String TEAM_0_NAME = "team_0_name";
        String TEAM_1_NAME = "team_1_name";
        String TEAM_0_SCORE = "team_0_score";
        String TEAM_1_SCORE = "team_1_score";

        String[] PROJECTION = new String[] {
                "_id",
                "server_id",
                MATCH_NUMBER,
                MATCH_DATE,
                MATCH_ROUND,
                LOCATION,
                TEAM_0_LOGO_URL,
                TEAM_1_LOGO_URL,
                TEAM_0_NAME,
                TEAM_1_NAME,
                TEAM_0_SCORE,
                TEAM_1_SCORE
        };
    }

    /**
     * Regular-season matches; TABLE_NAME is its only own member, and the columns and PROJECTION
     * come from MatchColumns.
     */
    public interface SeasonScheduleTable extends BaseColumns, ServerColumns, MatchColumns {
        String TABLE_NAME = "season_schedule";
    }

    /**
     * Play-off matches with the same columns and PROJECTION as SeasonScheduleTable; only
     * TABLE_NAME differs.
     */
    public interface PlayOffScheduleTable extends BaseColumns, ServerColumns, MatchColumns {
        String TABLE_NAME = "play_off_schedule";
    }

    /**
     * Video list. Unlike most tables, its stored names are camelCase (videoId, modificationDate,
     * thumbnailUrl) and its PROJECTION has no server_id, so SQL written against it must use these
     * exact spellings.
     */
    public interface YoutubeVideo extends BaseColumns {
        String TABLE_NAME = "youtube_video";

        String VIDEO_ID = "videoId";
        String TITLE = "title";
        String MODIFICATION_DATE = "modificationDate";
        String DESCRIPTION = "description";
        String THUMBNAIL_URL = "thumbnailUrl";

        String[] PROJECTION = new String[]{
                _ID,
                VIDEO_ID,
                TITLE,
                MODIFICATION_DATE,
                DESCRIPTION,
                THUMBNAIL_URL
        };
    }

    /**
     * Rows of table top_players_and_scores, each with a player's names, CATEGORY, CATEGORY_LABEL
     * and SCORE. The stored name of SMALL_PHOTO_URL is small_player_photo_url, which differs from
     * the constant name.
     */
    public interface TopPlayers extends BaseColumns, ServerColumns{
        String TABLE_NAME = "top_players_and_scores";

        String CATEGORY = "category";
        String CATEGORY_LABEL = "category_label";
        String FIRST_NAME = "first_name";
        String LAST_NAME = "last_name";
        String SMALL_PHOTO_URL = "small_player_photo_url";
        String SCORE = "score";

        String[] PROJECTION = new String[]{
                _ID,
                "server_id",
                FIRST_NAME,
                LAST_NAME,
                CATEGORY,
                CATEGORY_LABEL,
                SMALL_PHOTO_URL,
                SCORE
        };
    }

    /**
     * Game rows with both teams' names, logos and scores plus STATUS, QUARTER and TIME;
     * STATUS_DESCRIPTION is stored camelCase as statusDescription.
     */
    public interface GameTable extends BaseColumns, ServerColumns {
        String TABLE_NAME = "game";

        String TEAM_0_LOGO_URL = "team_0_logo_url";
        String TEAM_1_LOGO_URL = "team_1_logo_url";
        String TEAM_0_NAME = "team_0_name";
        String TEAM_1_NAME = "team_1_name";
        String TEAM_0_SCORE = "team_0_score";
        String TEAM_1_SCORE = "team_1_score";
        String STATUS = "status";
        String STATUS_DESCRIPTION = "statusDescription";
        String QUARTER = "quarter";
        String TIME = "time";
        String MODIFICATION_DATE = "modification_date";
        /**
         * Evaluates to "modification_date DESC", so when passed as sortOrder the most recently
         * modified game comes first.
         */
        String SORT_ORDER = MODIFICATION_DATE + " DESC";

        String[] PROJECTION = new String[]{
                _ID,
                "server_id",
                TEAM_0_NAME,
                TEAM_1_NAME,
                TEAM_0_LOGO_URL,
                TEAM_1_LOGO_URL,
                TEAM_0_SCORE,
                TEAM_1_SCORE,
                STATUS,
                STATUS_DESCRIPTION,
                QUARTER,
                TIME,
                MODIFICATION_DATE
        };
    }

    /**
     * Game events; each row carries GAME_ID and EVENT_ID. SORT_ORDER is "event_id DESC", so the
     * highest event id comes first.
     */
    public interface GameEvent extends BaseColumns {
        String TABLE_NAME = "game_event";

        String GAME_ID = "game_id";
        String EVENT_ID = "event_id";
        String DESCRIPTION = "description";
        String TIME = "time";
        String SORT_ORDER = EVENT_ID + " DESC";

        String[] PROJECTION = new String[]{
                _ID,
                GAME_ID,
                EVENT_ID,
                DESCRIPTION,
                TIME
        };
    }

    /**
     * Declares a second table name, ACTIVE_TABLE_NAME, next to TABLE_NAME. Its IS_ACTIVE,
     * ACTIVE_FROM and ACTIVE_TO constants also appear in GalleryItem.PROJECTION_ACTIVE.
     */
    public interface GalleryTable extends  BaseColumns {
        String TABLE_NAME = "gallery";
        String ACTIVE_TABLE_NAME = "active_gallery";

        String GALLERY_ID = "gallery_id";

        String ACTIVE_FROM = "active_from";
        String ACTIVE_TO = "active_to";
        String IS_ACTIVE = "is_active";

        String[] PROJECTION = new String[]{
                _ID,
                GALLERY_ID,
                ACTIVE_FROM,
                ACTIVE_TO,
                IS_ACTIVE
        };
    }

    /**
     * Gallery images with vote data. SORT_BY_VOTES_DESC is "vote_count DESC", which puts the
     * most-voted image first.
     */
    public interface GalleryItem extends BaseColumns {
        String TABLE_NAME = "gallery_item";

        String GALLERY_ID = "gallery_id";
        String IMAGE_ID = "image_id";
        String VOTE_COUNT = "vote_count";
        String TAG = "tag";
        String USERNAME = "username";
        String URL = "url";
        String VOTED = "voted";
        String THUMBNAIL_URL = "thumbnailUrl";

        String SORT_BY_VOTES_DESC = VOTE_COUNT + " DESC";

        /**
         * _ID and GALLERY_ID are prefixed with gallery_item. because GalleryTable has columns with
         * the same names. In a query that joins the two, an unprefixed _id or gallery_id would be
         * ambiguous and SQLite would reject the query.
         */
        String[] PROJECTION = new String[]{
                TABLE_NAME + "." + _ID,
                TABLE_NAME + "." + GALLERY_ID,
                IMAGE_ID,
                TAG,
                USERNAME,
                URL,
                VOTED,
                VOTE_COUNT,
                THUMBNAIL_URL
        };

        /**
         * Its last three entries, is_active, active_from and active_to, come from GalleryTable and
         * do not exist in gallery_item. This projection therefore works only on a query that joins
         * gallery_item with a table holding those columns.
         */
        String[] PROJECTION_ACTIVE = new String[] {
                TABLE_NAME + "." + _ID,
                TABLE_NAME + "." + GALLERY_ID,
                IMAGE_ID,
                TAG,
                USERNAME,
                URL,
                VOTED,
                VOTE_COUNT,
                THUMBNAIL_URL,
                GalleryTable.IS_ACTIVE,
                GalleryTable.ACTIVE_FROM,
                GalleryTable.ACTIVE_TO
        };
    }

    /**
     * Gallery metadata: title, type, date, modification date, item count and two thumbnail
     * columns.
     */
    public interface GalleryDescriptionTable extends BaseColumns {
        String TABLE_NAME = "gallery_description";

        String GALLERY_ID = "gallery_id";
        String TITLE = "title";
        String TYPE = "type";
        String DATE = "date";
        String MODIFICATION_DATE = "modification_date";
        String COUNT ="count";
        String THUMBNAIL_URL = "thumbnail_url";
        String BIG_THUMBNAIL_URL = "big_thumbnail_url";

        /**
         * Carries BIG_THUMBNAIL_URL but not THUMBNAIL_URL, so a cursor from it has 8 columns. A
         * caller that needs the small thumbnail must pass its own column list.
         */
        String[] PROJECTION = new String[]{
                _ID,
                GALLERY_ID,
                TITLE,
                TYPE,
                DATE,
                MODIFICATION_DATE,
                COUNT,
                BIG_THUMBNAIL_URL
        };

        /**
         * Its TABLE_NAME, GALLERY_ID, THUMBNAIL_URL and PROJECTION hide the outer ones inside this
         * block. Reach it as GalleryDescriptionTable.GalleryPhoto.
         */
        public interface GalleryPhoto extends BaseColumns {
            String TABLE_NAME = "gallery_photo";

            String GALLERY_ID = "gallery_id";
            String THUMBNAIL_URL = "thumbnail_url";
            String FULL_URL = "full_url";

            String[] PROJECTION = new String[]{
                    _ID,
                    GALLERY_ID,
                    THUMBNAIL_URL,
                    FULL_URL
            };
        }
    }

    /**
     * Banner rows whose stored names differ from the constants: IMAGE is image1, URL is banner_url
     * and ACTIVE is is_active. BannerDao.getBanners filters on ACTIVE = "1".
     */
    public interface Banners extends BaseColumns {
        String TABLE_NAME = "banners";

        String IMAGE = "image1";
        String URL = "banner_url";
        String ACTIVE = "is_active";
        String SEPARATOR_COLOR = "separatorColor";
        String BACKGROUND_COLOR = "backgroundColor";
        String DURATION = "duration";

        String[] PROJECTION = new String[]{
                _ID,
                IMAGE,
                URL,
                ACTIVE,
                SEPARATOR_COLOR,
                BACKGROUND_COLOR,
                DURATION
        };
    }

    /**
     * Box-score rows, each with a NAME, LOGO_URL, score by quarter, shooting counts and
     * percentages, rebounds, assists, steals, blocks, turnovers, fouls and an evaluation. Most
     * stored names are Polish abbreviations unlike the English constants, for example FREE_THROWS
     * is rzut_1, so refer to columns only through the constants.
     */
    public interface GameStatsTable extends BaseColumns, ServerColumns{
        String TABLE_NAME = "game_stats";

        String LOGO_URL = "logoUrl";
        String NAME = "name";
        String SCORE = "score";
        String FIRST_QUART = "firstQuart";
        String SECOND_QUART = "secondQuart";
        String THIRD_QUART = "thirdQuart";
        String FOURTH_QUART = "fourthQuart";
        String TWO_POINT_PERCENT = "rzut_2_p";
        String TWO_POINTS = "rzut_2";
        String THREE_POINT_PERCENT = "rzut_3_p";
        String THREE_POINTS = "rzut_3";
        String FREE_THROW_PERCENT = "rzut_1_p";
        String FREE_THROWS = "rzut_1";
        String REBOUNDS_TOTAL = "zb_suma";
        String REBOUNDS_OFFENSE = "zb_atak";
        String REBOUNDS_DEFENSE = "zb_obrona";
        String ASSISTS = "asysty";
        String STEALS = "przechwyty";
        String BLOCKS = "bloki";
        String TURNOVERS = "straty";
        String FOULS = "faule";
        String EVALUATION = "eval";

        /**
         * 24 entries; _ID is at index 0 and EVALUATION at 23.
         */
        String[] PROJECTION = new String[]{
                _ID,
                "server_id",
                LOGO_URL,
                NAME,
                SCORE,
                FIRST_QUART,
                SECOND_QUART,
                THIRD_QUART,
                FOURTH_QUART,
                TWO_POINT_PERCENT,
                TWO_POINTS,
                THREE_POINT_PERCENT,
                THREE_POINTS,
                FREE_THROW_PERCENT,
                FREE_THROWS,
                REBOUNDS_TOTAL,
                REBOUNDS_OFFENSE,
                REBOUNDS_DEFENSE,
                ASSISTS,
                STEALS,
                BLOCKS,
                TURNOVERS,
                FOULS,
                EVALUATION
        };
    }
}

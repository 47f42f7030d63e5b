/*
 * Holds one team's side of a match's statistics (logo, name, final score, per-quarter scores and a
 * block of counters) and flattens it into one database row. asContentValues takes the game id as a
 * parameter because this class has no id of its own. GameStatistic receives its values from JSON
 * keys mapped through Gson's SerializedName annotations.
 */
package pl.com.tt.msport.ws.model;

import android.content.ContentValues;

public class GameStats {
    String logoUrl;
    String name;
    long finalScore;
    public String[] quartScoreList;
    public GameStatistic gameStatistic;

    /**
     * Preconditions: quartScoreList must have at least four elements, since indexes 0 to 3 are
     * read directly, and gameStatistic must be non-null. Only the first four quarter scores are
     * stored, one per column, so a fifth element would be ignored. gameId is stored as text in
     * server_id.
     */
    public ContentValues asContentValues(String gameId) {
        ContentValues cv = new ContentValues();
        cv.put("server_id", gameId);
        cv.put("logoUrl", logoUrl);
        cv.put("name", name);
        cv.put("score", finalScore);
        cv.put("firstQuart", quartScoreList[0]);
        cv.put("secondQuart", quartScoreList[1]);
        cv.put("thirdQuart", quartScoreList[2]);
        cv.put("fourthQuart", quartScoreList[3]);
        cv.put("rzut_2_p", gameStatistic.rzut_2_p);
        cv.put("rzut_2", gameStatistic.rzut_2);
        cv.put("rzut_3_p", gameStatistic.rzut_3_p);
        cv.put("rzut_3", gameStatistic.rzut_3);
        cv.put("rzut_1_p", gameStatistic.rzut_1_p);
        cv.put("rzut_1", gameStatistic.rzut_1);
        cv.put("zb_suma", gameStatistic.zb_suma);
        cv.put("zb_atak", gameStatistic.zb_atak);
        cv.put("zb_obrona", gameStatistic.zb_obrona);
        cv.put("asysty", gameStatistic.asysty);
        cv.put("przechwyty", gameStatistic.przechwyty);
        cv.put("bloki", gameStatistic.bloki);
        cv.put("straty", gameStatistic.straty);
        cv.put("faule", gameStatistic.faule);
        cv.put("eval", gameStatistic.eval);
        return cv;
    }

    /**
     * Each field takes the value of the JSON key named in its SerializedName annotation rather
     * than its own name, so for example the key "2c/o%" fills rzut_2_p and "z" fills zb_suma.
     * Renaming a field does not change the JSON it reads, but changing an annotation value does,
     * and asContentValues writes each field under a column named after the field.
     */
    public static class GameStatistic {
        @com.google.gson.annotations.SerializedName(value = "2c/o%")
        public String rzut_2_p;
        @com.google.gson.annotations.SerializedName(value = "2c/o")
        String rzut_2;
        @com.google.gson.annotations.SerializedName(value = "3c/o%")
        String rzut_3_p;
        @com.google.gson.annotations.SerializedName(value = "3c/o")
        String rzut_3;
        @com.google.gson.annotations.SerializedName(value = "1c/o%")
        String rzut_1_p;
        @com.google.gson.annotations.SerializedName(value = "1c/o")
        String rzut_1;
        @com.google.gson.annotations.SerializedName(value = "z")
        String zb_suma;
        @com.google.gson.annotations.SerializedName(value = "za")
        String zb_atak;
        @com.google.gson.annotations.SerializedName(value = "zo")
        String zb_obrona;
        @com.google.gson.annotations.SerializedName(value = "a")
        String asysty;
        @com.google.gson.annotations.SerializedName(value = "p")
        String przechwyty;
        @com.google.gson.annotations.SerializedName(value = "b")
        String bloki;
        @com.google.gson.annotations.SerializedName(value = "s")
        String straty;
        @com.google.gson.annotations.SerializedName(value = "f")
        String faule;
        @com.google.gson.annotations.SerializedName(value = "eval")
        public String eval;
    }
}

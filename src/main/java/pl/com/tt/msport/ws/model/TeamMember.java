/*
 * Squad member model that can be written to ContentValues for storage. fillAttributes maps each
 * field to a snake_case column, narrows the numeric fields and joins the previous-clubs array into
 * one string. Reading back is not supported: fillModel throws, so fromCursor on a TeamMember sets
 * serverId and then fails.
 */
package pl.com.tt.msport.ws.model;

import android.content.ContentValues;
import android.database.Cursor;

import pl.com.tt.msport.util.AppUtils;

/**
 * Representation of actual squad member. All date fields are {@link String}
 */
public class TeamMember extends StoreableModelAbstract {

    public String firstName;
    public String lastName;
    public String nickName;
    public String facebookId;
    public String birthDate;
    public Number height;
    public Number weight;
    public String nationality;
    public String portraitPhotoUrl;
    public String smallPortraitPhotoUrl;
    public Number playerNumber;
    public String role;
    public String[] previousClubs;
    public Integer age;
    public String biography;

    @Override
    public void fillAttributes(ContentValues ret) {
        ret.put("birth_date", birthDate);
        ret.put("first_name", firstName);
        ret.put("last_name", lastName);
        ret.put("nick_name", nickName);
        ret.put("facebook_id", facebookId);
        // A null value stays null. Any other Number subtype is stored as a float, so an Integer
        // 180 is stored as 180.0.
        ret.put("height", height != null ? height.floatValue() : null);
        ret.put("weight", weight != null ? weight.floatValue() : null);
        ret.put("nationality", nationality);
        ret.put("portrait_photo_url", portraitPhotoUrl);
        ret.put("small_portrait_photo_url", smallPortraitPhotoUrl);
        // intValue truncates, so a player number of 7.9 would be stored as 7.
        ret.put("player_number", playerNumber != null ? playerNumber.intValue() : null);
        ret.put("role", role);
        ret.put("previous_clubs", joinStrings(previousClubs));
        ret.put("age", age);
        ret.put("biography", biography);
    }

    private String joinStrings(String[] clubs) {
        return AppUtils.join(clubs);
    }

    @Override
    public void fillModel(Cursor cursor) {
        throw new UnsupportedOperationException("Not implemented!");
    }
}

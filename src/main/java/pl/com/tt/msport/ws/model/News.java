/*
 * Holds a news article (header images, text, HTML body, share link, modification date) and writes
 * it into database row values through the inherited fillAttributes hook. Reading back from a
 * Cursor is not supported and throws.
 */
package pl.com.tt.msport.ws.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import pl.com.tt.msport.util.AppUtils;

public class News extends StoreableModelAbstract {
    public String headerImageUrl;
    public String headerFullImageUrl;
    public String headerText;
    public String bodyHtml;
    public String bodyShortText;
    public Date modificationDate;
    public String shareUrl;

    /**
     * modificationDate must be non-null for df.format. headerImageUrl is passed through
     * AppUtils.encodeSpaces and saved back into the field, so the object changes.
     * headerFullImageUrl goes into header_ful_image_url.
     */
    @Override
    public void fillAttributes(ContentValues ret) {
        ret.put("modification_date", df.format(modificationDate));
        headerImageUrl = AppUtils.encodeSpaces(headerImageUrl);
        ret.put("header_image_url", headerImageUrl);
        ret.put("header_text", headerText);
        ret.put("body_html", bodyHtml);
        ret.put("body_short_text", bodyShortText);
        ret.put("share_url", shareUrl);
        ret.put("header_ful_image_url", headerFullImageUrl);
    }

    @Override
    public void fillModel(Cursor cursor) {
        throw new UnsupportedOperationException("Not implemented!");
    }
}

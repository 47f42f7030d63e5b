/*
 * Holds a news item from a Facebook feed and turns it into database row values through the
 * inherited fillAttributes hook. Scalar fields map one to one to columns, while the nested
 * FacebookAttachment tree is flattened to a single JSON string column. Reading back from a Cursor
 * is not supported and throws.
 */
package pl.com.tt.msport.ws.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import pl.com.tt.msport.util.AppUtils;
import pl.com.tt.msport.util.JsonParser;

public class Facebooknews extends StoreableModelAbstract {
    public String headerImageUrl;
    public String headerText;
    public String bodyHtml;
    public String bodyShortText;
    public Date modificationDate;
    public String shareUrl;
    public FacebookAttachment facebookAttachment;

    /**
     * Requires modificationDate to be non-null because it is formatted with the inherited df.
     * headerImageUrl is passed through AppUtils.encodeSpaces and the encoded value is written back
     * to the field as well as to the row, so calling this changes the object. A missing attachment
     * becomes a null column.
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
        ret.put("facebook_attachment", facebookAttachment == null ? null : facebookAttachment.asJson());
    }

    /**
     * Throws UnsupportedOperationException on every call, so these objects can only be written,
     * not loaded from a cursor.
     */
    @Override
    public void fillModel(Cursor cursor) {
        throw new UnsupportedOperationException("Not implemented!");
    }

    /**
     * Root of the attachment tree; Media, Photo and Image are nested plain field holders that
     * asJson serializes along with it.
     */
    public static class FacebookAttachment {
        public String name;
        public String caption;
        public String description;
        public Object[] properties;
        public String icon;
        public FacebookAttachment.Media[] media;
        public String fb_object_id;
        public String fb_object_type;

        /**
         * Serializes this attachment, with its nested media, photos and images, through the shared
         * JsonParser instance; the result is what fillAttributes stores in facebook_attachment.
         */
        public String asJson() {
            return JsonParser.getInstance().toJson(this);
        }

        public static class Media {
            public String type;
            public String href;
            public String src;
            public FacebookAttachment.Media.Photo photo;
            public String alt;

            public static class Photo {
                public String pid;
                public String aid;
                public String owner;
                public String width;
                public String height;
                public String index;
                public String fbid;
                public Photo.Image[] images;

                public static class Image {
                    public String src;
                    public String width;
                    public String height;
                }

            }
        }
    }
}

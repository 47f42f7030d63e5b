/*
 * Static helpers that reach the banners table through ContentResolver on BANNERS_URI, covering
 * insert, delete-all and listing active banners.
 */
package pl.com.tt.msport.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.ws.model.Banner;

public class BannerDao {

    public static void insert(Context context, ContentValues values) {
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.insert(ProviderContract.BANNERS_URI, values);
    }

    public static void deleteAll(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // A null selection deletes every banner row.
        contentResolver.delete(ProviderContract.BANNERS_URI, null, null);
    }

    public static ArrayList<Banner> getBanners(Context context) {
        ArrayList<Banner> banners = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        // Selects only rows whose is_active equals "1", with the provider's default order.
        Cursor cursor = contentResolver.query(ProviderContract.BANNERS_URI, DatabaseContract.Banners.PROJECTION,
                DatabaseContract.Banners.ACTIVE + "=?", new String[]{String.valueOf(1)}, null);
        // Places the cursor before row 0 so the first moveToNext lands on the first row.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            Banner banner = Banner.fillModel(cursor);
            banners.add(banner);
        }
        cursor.close();
        return banners;
    }
}

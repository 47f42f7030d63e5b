/*
 * Binds TableResolver to the game stats table, with _id as the key column; instances come only
 * from create.
 */
package pl.com.tt.msport.db.resolver;

import android.provider.BaseColumns;

import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.db.MsportDatabaseHelper;
import pl.com.tt.msport.db.OperationResolver;

/**
 * Serves the game_stats table; "game_stats/<_id>" selects that row by _id.
 */
public class GameStatsResolver extends TableResolver {

    private GameStatsResolver(MsportDatabaseHelper dbHelper) {
        super(dbHelper, DatabaseContract.GameStatsTable.TABLE_NAME, BaseColumns._ID);
    }

    /**
     * Declared as OperationResolver, so callers depend only on that contract.
     */
    public static OperationResolver create(MsportDatabaseHelper dbHelper) {
        return new GameStatsResolver(dbHelper);
    }
}

package pl.com.tt.msport.sync.commands;

import android.content.ContentProviderClient;
import android.content.SyncResult;
import android.os.Bundle;

import java.io.IOException;

/**
 * Interface represents one operation on DB using web service
 *
 */
public interface SyncCommand {

    /**
     * Default MaxCount query value; the video and news syncs use it to limit how many items are
     * requested.
     */
    public static final int PARAM_VALUE_DEFAULT_MAX_COUNT = 200;
 
	void invoke(ContentProviderClient provider, Bundle extras, SyncResult syncResult)
        throws IOException;
}

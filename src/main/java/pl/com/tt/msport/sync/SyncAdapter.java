/*
 * Runs one background sync pass chosen by the request's extras: a table maps each service type
 * name to a command object, and onPerformSync looks up the command named under the service type
 * key and invokes it with the provider client, the extras and the sync result. The table is filled
 * once per adapter in the constructor, first with the built-in commands and then with whatever the
 * app config adds. Requests without a name fall back to the news command, and parse and I/O
 * failures are only logged and counted in the sync result.
 */
package pl.com.tt.msport.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import pl.com.tt.msport.AppConfig;
import pl.com.tt.msport.util.AppUtils;
import pl.com.tt.msport.sync.commands.GetActiveGalleryCommand;
import pl.com.tt.msport.sync.commands.GetCurrentPlayOffScheduleCommand;
import pl.com.tt.msport.sync.commands.GetCurrentSeasonScheduleCommand;
import pl.com.tt.msport.sync.commands.GetFacebooknewsCommand;
import pl.com.tt.msport.sync.commands.GetGalleryDescriptionsCommand;
import pl.com.tt.msport.sync.commands.GetGalleryPhotosCommand;
import pl.com.tt.msport.sync.commands.GetGameStatisticsCommand;
import pl.com.tt.msport.sync.commands.GetLiveScoreCommand;
import pl.com.tt.msport.sync.commands.GetMVPVotesCommand;
import pl.com.tt.msport.sync.commands.GetNewsCommand;
import pl.com.tt.msport.sync.commands.GetSeasonStatisticsCommand;
import pl.com.tt.msport.sync.commands.GetTeamMembersCommand;
import pl.com.tt.msport.sync.commands.GetTopPlayersCommand;
import pl.com.tt.msport.sync.commands.GetUserGalleryCommand;
import pl.com.tt.msport.sync.commands.SyncCommand;
import pl.com.tt.msport.sync.commands.UploadImageCommand;
import pl.com.tt.msport.sync.commands.UploadImageVoteCommand;
import pl.com.tt.msport.sync.commands.UploadMvpVoteCommand;

class SyncAdapter extends AbstractThreadedSyncAdapter {
    public static final String TAG = SyncAdapter.class.getName();
    /**
     * Keyed by ServiceType name; a LinkedHashMap keeps registration order, and a later put under
     * an existing key replaces the value but keeps its place.
     */
    private Map<String, SyncCommand> commands;
    private ContentResolver contentResolver;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        commands = new LinkedHashMap<String, SyncCommand>();
        contentResolver = context.getContentResolver();
        registerCommands(context);
        // Runs after the built-in registrations, so any command the config puts under an already
        // used name replaces the built-in one.
        AppConfig.registerSyncCommands(context, commands);
    }

    /**
     * Same setup as the two-argument constructor; only the parallel-sync flag passed to the
     * framework differs.
     */
    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        commands = new LinkedHashMap<String, SyncCommand>();
        contentResolver = context.getContentResolver();
        registerCommands(context);
        AppConfig.registerSyncCommands(context, commands);
    }

    private void registerCommands(Context context) {
        commands.put(SyncHelper.ServiceType.NEWS.name(), new GetNewsCommand());
        commands.put(SyncHelper.ServiceType.TEAM_MEMBERS.name(), new GetTeamMembersCommand());
        commands.put(SyncHelper.ServiceType.FACEBOOKNEWS.name(), new GetFacebooknewsCommand());
        commands.put(SyncHelper.ServiceType.SEASON_STATISTICS.name(), new GetSeasonStatisticsCommand());
        commands.put(SyncHelper.ServiceType.SEASON_SCHEDULE.name(), new GetCurrentSeasonScheduleCommand());
        commands.put(SyncHelper.ServiceType.PLAY_OFF_SCHEDULE.name(), new GetCurrentPlayOffScheduleCommand());
        commands.put(SyncHelper.ServiceType.MVP_VOTES.name(), new GetMVPVotesCommand());
        commands.put(SyncHelper.ServiceType.TOP_PLAYERS.name(), new GetTopPlayersCommand());
        commands.put(SyncHelper.ServiceType.UPLOAD_MVP_VOTE.name(), new UploadMvpVoteCommand());
        commands.put(SyncHelper.ServiceType.LIVE_SCORE.name(), new GetLiveScoreCommand());
        commands.put(SyncHelper.ServiceType.USER_GALLERY.name(), new GetUserGalleryCommand());
        commands.put(SyncHelper.ServiceType.ACTIVE_GALLERY.name(), new GetActiveGalleryCommand());
        commands.put(SyncHelper.ServiceType.UPLOAD_IMAGE_VOTE.name(), new UploadImageVoteCommand());
        commands.put(SyncHelper.ServiceType.UPLOAD_IMAGE.name(), new UploadImageCommand());
        commands.put(SyncHelper.ServiceType.GALLERIES_LIST.name(), new GetGalleryDescriptionsCommand());
        commands.put(SyncHelper.ServiceType.GALLERY_PHOTOS.name(), new GetGalleryPhotosCommand());
        commands.put(SyncHelper.ServiceType.GAME_STATS.name(), new GetGameStatisticsCommand());
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Log.v(TAG, "Beginning network synchronization");
        Log.v(TAG, "extras: " + extras);

        // For example a request built by SyncHelper.requestSync(NEWS) carries "NEWS" and resolves
        // to the registered GetNewsCommand, while the periodic sync, scheduled with an empty
        // Bundle, carries no name and takes the default branch.
        String commandName = getCommandName(extras);
        SyncCommand cmd;
        if (AppUtils.isBlank(commandName)) {
            cmd = getDefaultCommand();
        } else {
            cmd = getCommand(commandName);
        }
        try {
            // Only JSON parse and I/O failures are caught; anything else the command throws leaves
            // this method.
            cmd.invoke(provider, extras, syncResult);
        } catch (JsonParseException e) {
            Log.e(TAG, e.getMessage(), e);
            // Parse errors count as hard errors in SyncResult, while the I/O count below is a soft
            // error, which lets the sync framework retry later.
            syncResult.stats.numParseExceptions++;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            syncResult.stats.numIoExceptions++;
        }
        Log.v(TAG, "Network synchronization complete");
    }

    /**
     * {@link SyncCommand} będący podstawowym modułem przy synchornizacji
     *
     * @return domyślny command
     */
    private SyncCommand getDefaultCommand() {
        Log.w(TAG, "getDefaultCommand() - domyślnie - synchronizujemy tylko Newsy");
        // A new instance on each call, not the one held in the commands table.
        return new GetNewsCommand();
    }

    private SyncCommand getCommand(String commandName) {
        return commands.get(commandName);
    }

    private String getCommandName(Bundle extras) {
        // Returns null when the key is absent, as for the periodic sync.
        return extras.getString(SyncHelper.ServiceType.SERVICE_TYPE_KEY);
    }
}

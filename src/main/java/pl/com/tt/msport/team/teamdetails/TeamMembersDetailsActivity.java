/*
 * Hosts a ViewPager of member detail pages. A loader reads only the _id column of all members in
 * player-number order, and those ids feed a TeamMembersPagerAdapter. The pager opens at the member
 * whose id arrived in the launch intent, which TeamMembersDetailsIntent builds with the id extra.
 */
package pl.com.tt.msport.team.teamdetails;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import java.util.LinkedList;
import java.util.List;

import pl.com.tt.msport.UpNavActivity;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.khsanok.R;

public class TeamMembersDetailsActivity extends UpNavActivity
		implements LoaderManager.LoaderCallbacks
	{
		private static final int LOADER_ID = 1;
		private static final String EXTRA_TEAM_MEMBER_ID = "pl.com.tt.msport.teammember_id";


		public static class TeamMembersDetailsIntent extends Intent
			{
				public TeamMembersDetailsIntent(Context context, long teamMemberId)
					{
						super(context, TeamMembersDetailsActivity.class);

						putExtra(EXTRA_TEAM_MEMBER_ID, teamMemberId);
					}
			}

		@Override
		public void onCreate(Bundle savedInstanceState)
			{
				super.onCreate(savedInstanceState);

				setContentView(R.layout.activity_teamdetails);
				Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
				setSupportActionBar(mToolbar);

				getSupportActionBar().setDisplayHomeAsUpEnabled(true);

				getSupportLoaderManager().initLoader(LOADER_ID, null, this);
			}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args)
			{
				String sortOrder = "player_number ASC ";

				String selection = null;
				String[] selectionArgs = null;

				Uri uri = ProviderContract.TEAM_MEMBERS_URI;
				String[] projection = { "_id" };

				return new CursorLoader(getApplicationContext(), uri, projection, selection, selectionArgs, sortOrder);
			}

		@Override
		public void onLoadFinished(Loader loader, Object data)
			{
				showMembers(loader, (Cursor) data);
			}

		@Override
		public void onLoaderReset(Loader loader)
			{
				// nic nie trzeba zrobić
			}

		public void showMembers(Loader<Cursor> loader, Cursor data)
			{
				// Without the extra this is -1, so no row matches and the pager opens at position
				// 0.
				long selectedTeamMemberId = getIntent().getLongExtra(EXTRA_TEAM_MEMBER_ID, -1);

				List<Long> teamMembersIds = new LinkedList<Long>();

				int position = 0;
				int index = 0;
				// Rewinds first because initLoader can redeliver a cursor that is already
				// positioned past its start.
				data.moveToPosition(-1);
				while (data.moveToNext())
					{
						long teamMemberId = data.getLong(data.getColumnIndexOrThrow("_id"));

						// With ids 5, 9 and 12 in order and 9 selected, position becomes 1.
						if (selectedTeamMemberId == teamMemberId)
							{
								position = index;
							}

						teamMembersIds.add(teamMemberId);

						index++;
					}

				ViewPager vpTeamDetails = (ViewPager) findViewById(R.id.vpTeamDetails);
				// A reload keeps the page being shown; only the first load opens the tapped member.
				if (vpTeamDetails.getAdapter() != null) {
					position = vpTeamDetails.getCurrentItem();
				}
				TeamMembersPagerAdapter adapter = new TeamMembersPagerAdapter(getSupportFragmentManager(), teamMembersIds);
				// Each load sets a new adapter built from the fresh id list.
				vpTeamDetails.setAdapter(adapter);

				vpTeamDetails.setCurrentItem(position, false);
			}
	}

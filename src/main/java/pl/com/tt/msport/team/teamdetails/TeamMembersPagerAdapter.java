/*
 * Turns an ordered list of member ids into one detail fragment per page, where the page index
 * selects the id.
 */
package pl.com.tt.msport.team.teamdetails;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class TeamMembersPagerAdapter extends FragmentStatePagerAdapter
	{
		private List<Long> teamMemberIds;

		public TeamMembersPagerAdapter(FragmentManager fm, List<Long> teamMembersIds)
			{
				super(fm);

				this.teamMemberIds = teamMembersIds;
			}

		@Override
		public Fragment getItem(int position)
			{
				// The list is held as passed, not copied, so it must not change while the pager
				// uses it.
				long teamMemberId = teamMemberIds.get(position);
				return TeamMemberDetailsFragment.newInstance(teamMemberId);
			}

		@Override
		public int getCount()
			{
				return teamMemberIds.size();
			}
	}

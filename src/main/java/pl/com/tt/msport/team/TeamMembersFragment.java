/*
 * Shows the team roster in a grid. A CursorLoader reads the team-members provider URI sorted by
 * player number, and a TeamMembersAdapter starts with no cursor and gets one through swapCursor
 * when the load finishes. The hosting activity must implement OnMemberSelectedListener, and a
 * tapped cell passes its row id to it. Pull-to-refresh is enabled only while the grid sits at its
 * top or is empty. On resume and on refresh, SyncHelper is called with the grid's current item
 * count. The empty-state text is hidden once rows arrive.
 */
package pl.com.tt.msport.team;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import pl.com.tt.msport.BaseSyncFragment;
import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.sync.SyncHelper;
import pl.com.tt.msport.util.AppUtils;
import pl.com.tt.msport.view.swiperefreshlayout.SwipeRefreshLayout;

public class TeamMembersFragment extends BaseSyncFragment
	{
		/**
		 * Loader ids are scoped to this fragment's own LoaderManager, so this id only has to be
		 * unique here.
		 */
		private static final int LOADER_ID = 1;
		private SwipeRefreshLayout refreshLayout;
		private static final String TAG = TeamMembersFragment.class.getName();
		private OnMemberSelectedListener listener;
		private MembersLoaderCallbacks loaderCallbacks = new MembersLoaderCallbacks();
		private TeamMembersAdapter adapter;
		private TextView emptyView;
		private GridView gridView;

		public interface OnMemberSelectedListener
			{
				void onMemberSelected(long memberId);
			}

		public static Fragment newInstance()

			{
				return new TeamMembersFragment();
			}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
			{
				// Assigns the inherited logTag from the team tracking name before the layout is
				// inflated.
				logTag=MSportsApplication.getAppContext().getString(R.string.team_tracking_name);
				return inflater.inflate(R.layout.fragment_team, null);
			}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState)
			{
				super.onViewCreated(view, savedInstanceState);

				refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srlContainer);
				emptyView = (TextView) view.findViewById(R.id.team_empty_field);
				// The adapter starts with a null cursor, so the grid shows no rows until
				// bindCursor swaps the loaded cursor in.
				adapter = new TeamMembersAdapter(getActivity().getApplicationContext(), null);
				gridView = (GridView) view.findViewById(R.id.gvTeam);
				gridView.setOnScrollListener(new AbsListView.OnScrollListener()
					{
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState)
							{

							}

						// With the grid at its top, the first child's top is 0 and refresh is
						// enabled; scrolled half a row down, firstVisibleItem is still 0 but the
						// top is negative, so it is disabled. The visibleItemCount check keeps
						// getChildAt(0) from being read when no child is laid out. totalItemCount
						// 0 still enables refresh, so an empty grid can fetch its first data.
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
							{
								// pull-to-refresh only when the grid is scrolled to the very top or is empty
								if ((firstVisibleItem == 0 && visibleItemCount > 0 && gridView.getChildAt(0).getTop() >= 0)
									|| totalItemCount == 0)
									{
										refreshLayout.setEnabled(true);
									}
								else
									{
										refreshLayout.setEnabled(false);
									}

							}
					});
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(new ItemClickListener());
			}

		private class ItemClickListener implements android.widget.AdapterView.OnItemClickListener
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						// The id is the adapter's row id, which CursorAdapter takes from the
						// cursor's _id column.
						listener.onMemberSelected(id);

						AppUtils.trackEvent(getString(R.string.team_tracking_name), getString(R.string.ga_action_show_palyer_photo),
							id + "", null);
					}
			}

		@Override
		public void onActivityCreated(Bundle savedInstanceState)
			{
				super.onActivityCreated(savedInstanceState);
				android.support.v4.app.LoaderManager lm = getLoaderManager();
				// initLoader reuses an existing loader with this id and redelivers its last
				// cursor, so onLoadFinished can run again without a new query.
				lm.initLoader(LOADER_ID, null, loaderCallbacks);
			}
		@Override
		public void onResume(){
			super.onResume();
			// The count is 0 until the first cursor has been swapped into the adapter.
			SyncHelper.refreshOrShowOffline(getActivity(), emptyView, SyncHelper.ServiceType.TEAM_MEMBERS, refreshLayout, gridView.getCount(), getString(R.string.no_data));
		}
		@Override
		public void onAttach(Activity activity)
			{
				super.onAttach(activity);

				// The cast throws ClassCastException unless the host activity implements
				// OnMemberSelectedListener, so every host must implement it.
				listener = (OnMemberSelectedListener) activity;
			}

		@Override
		public void onDetach()
			{
				super.onDetach();

				listener = null;
			}

		/**
		 * These are raw LoaderCallbacks, so onLoadFinished receives an Object and casts it to
		 * Cursor.
		 */
		private class MembersLoaderCallbacks implements LoaderManager.LoaderCallbacks
			{

				@Override
				public void onLoadFinished(Loader loader, Object data)
					{
						bindCursor(loader, (Cursor) data);
					}

				@Override
				public Loader<Cursor> onCreateLoader(int id, Bundle args)
					{
						String[] projection = DatabaseContract.TeamMembers.PROJECTION;
						String selection = null;
						String[] selectionArgs = null;
						String sortOrder = "player_number ASC ";

						return new CursorLoader(getActivity(), ProviderContract.TEAM_MEMBERS_URI, projection, selection,
							selectionArgs, sortOrder);
					}

				public void bindCursor(Loader<Cursor> loader, Cursor data)
					{
						// The empty view is only ever hidden here. Showing it when there are no
						// rows is left to showEmptyState.
						if (data.getCount() > 0)
							{
								emptyView.setVisibility(View.GONE);
							}
						// swapCursor does not close the previous cursor; the loader that produced
						// it keeps ownership.
						adapter.swapCursor(data);
					}

				@Override
				public void onLoaderReset(Loader loader)
					{
						// Dropping the cursor on reset stops the adapter from reading one that the
						// loader is about to close.
						adapter.swapCursor(null);
					}
			}

		@Override
		protected void refresh()
			{
				// Hides the empty text before asking for data, as showEmptyState also does while
				// refreshing.
				emptyView.setVisibility(View.GONE);
				SyncHelper.refreshOrShowOffline(getActivity(), emptyView, SyncHelper.ServiceType.TEAM_MEMBERS, refreshLayout, gridView.getCount(), getString(R.string.no_data));
			}

		@Override
		protected boolean isRefreshable()
			{
				return false;
			}

		@Override
		protected void showEmptyState(boolean isRefreshing)
			{
				super.showEmptyState(isRefreshing);

				// When not refreshing, 12 loaded members keep the text hidden and 0 members show
				// it. While refreshing, it is hidden whatever the count.
				if (isRefreshing == false)
					{
						if(gridView.getCount() >0){
							emptyView.setVisibility(View.GONE);
						}
						else{
							emptyView.setVisibility(View.VISIBLE);
						}
					}
				else
					{
						emptyView.setVisibility(View.GONE);
					}
			}

	}

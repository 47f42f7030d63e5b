/*
 * Shows one team member's profile. The member id from the fragment arguments drives a CursorLoader
 * on that member's item URI. When the first row arrives, it fills the photo, number, name, role,
 * detail lines and measurements, and keeps the name, biography and portrait URL in fields for the
 * click handlers. The three click listeners are built in the constructor and attached in
 * onViewCreated: the photo opens a full-size dialog, the social line opens the stored profile
 * page, and the biography block starts TeamDetailsBiography. Refresh requests a sync of all team
 * members.
 */
package pl.com.tt.msport.team.teamdetails;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import pl.com.tt.msport.BaseSyncFragment;
import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.dialog.ImageDialog;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.sync.SyncHelper;
import pl.com.tt.msport.util.AppUtils;

public class TeamMemberDetailsFragment extends BaseSyncFragment
	implements LoaderManager.LoaderCallbacks
{

	/**
	 * Only newInstance writes this argument and onCreate reads it back. The fragment must
	 * therefore be created through newInstance, because without arguments getArguments() returns
	 * null.
	 */
	private static final String MEMBER_ID_KEY = "pl.com.tt.msport.teammember_id";
	private static final int LOADER_ID = 1;

	private static final String TAG = TeamMemberDetailsFragment.class.getName();

	private long memberId;
	private String portraitUrl;
	/**
	 * These stay null until the loader delivers the member, and the biography listener checks them
	 * before opening.
	 */
	String firstName;
	String lastName;
	String biography;
	private final int defaultHeight = 48;
	private final int defaultWidth = 18;

	public TeamMemberDetailsFragment()
	{
		// The listeners exist before any view does; bindClickListeners only attaches them. They
		// read portraitUrl, memberId and the name fields at click time, so they always see the
		// latest loaded values.
		photoClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ImageDialog dialogFragment = ImageDialog.newInstance(portraitUrl);
				dialogFragment.show(getChildFragmentManager(), null);
				// The action label is the photo action string with the member id appended; member
				// 17 gets the action text followed by "17".
				AppUtils.trackEvent(getString(R.string.ga_category_show_palyer_photo), getString(R.string.ga_action_show_palyer_photo) + memberId,
					portraitUrl, null);
			}

		};

		facebookClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// populateDetails sets this tag only when the social id is non-empty and not "-"
				// or "0", so a null tag means there is nothing to open.
				String facebookProfile = (String) view.findViewById(R.id.tvTeamMemberFb).getTag();
				if (facebookProfile != null) openFacebookProfile(getActivity(), facebookProfile);
			}
		};

		biographyClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Before the loader delivers the member there is no name to show.
				if (firstName != null || lastName != null) openBiography();
			}
		};
	}

	 private View.OnClickListener photoClickListener;

	 private View.OnClickListener facebookClickListener;

	 private View.OnClickListener biographyClickListener;

	public static Fragment newInstance(long teamMemberId)
	{
		Fragment ret = new TeamMemberDetailsFragment();

		Bundle args = new Bundle(1);
		args.putLong(MEMBER_ID_KEY, teamMemberId);
		ret.setArguments(args);

		return ret;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		memberId = getArguments().getLong(MEMBER_ID_KEY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_teamdetails, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		//dodaj obsługę przycisków
		bindClickListeners(view);
	}

	private void bindClickListeners(View view)
	{
		// Ids and listeners are paired by index: the social line, the biography frame and the
		// image. A view absent from the layout is skipped.
		int[] tvId = new int[]{R.id.tvTeamMemberFb, R.id.flBiography,  R.id.nivTeamMemberImage};

		View.OnClickListener[] listeners = new View.OnClickListener[] { facebookClickListener, biographyClickListener, photoClickListener };
		for (int index=0; index<tvId.length; index++)
		{
			View v = view.findViewById(tvId[index]);
			if(v != null)
			{
				v.setOnClickListener(listeners[index]);
			}
		}
	}

	public void openBiography()
	{
		Intent intent = new Intent(getActivity(), TeamDetailsBiography.class);
		intent.putExtra(TeamDetailsBiography.EXTRA_NAME, firstName + " " + lastName);
		intent.putExtra(TeamDetailsBiography.EXTRA_BIOGRAPHY, biography);
		startActivity(intent);
	}

	public void openFacebookProfile(Context context, String profile)
	{
		// The stored profile value is appended as a path to the profile site's base address and
		// opened with ACTION_VIEW.
		Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.facebook.com/" + profile));

		startActivity(intent);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		LoaderManager lm = getLoaderManager();
		lm.initLoader(LOADER_ID, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// Appends the member id as the last path segment; id 17 becomes the members URI followed
		// by "/17".
		Uri uri = ProviderContract.TEAM_MEMBERS_URI.buildUpon().appendPath(String.valueOf(memberId)).build();
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;

		return new CursorLoader(getActivity().getApplicationContext(), uri, DatabaseContract.TeamMembers.PROJECTION, selection, selectionArgs, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data)
	{
		bindCursor(loader, (Cursor) data);
	}

	public void bindCursor(Loader<Cursor> loader, Cursor data)
	{
		// moveToFirst returns false on an empty cursor. In that case only a warning is logged and
		// the views keep their earlier content.
		boolean hasData = data.moveToFirst();
		if (!hasData)
		{
			Log.w(TAG, "onLoadFinished() - nie by\u0142o danych dla wskazanego zawodnika!");
		}
		else
		{
			populateView(data);

			long serverId = data.getLong(data.getColumnIndexOrThrow("server_id"));
			// The screen name is the team tracking name concatenated with the details string.
			AppUtils.trackScreen(getString(R.string.team_tracking_name) + getString(R.string.details));
		}
	}

	/**
	 * populuje widok danymi
	 * @param data
	 */
	private void populateView(Cursor data)
	{
		View view = this.getView();
		// When getView() is null the loaded row is dropped with a warning, since there are no
		// views to fill.
		if (view == null) Log.w(TAG,"populateView() - widok nie istnieje"); else populateViews(data, view);
	}

	/**
	 * populuje pola widoku danymi.
	 * @param data
	 * @param view
	 */
	private void populateViews(Cursor data, View view)
	{
		//zdjęcie
		populateImage(data, view);
		// imię i nazwisko
		populateName(data, view);
		// pozycja
		populatePosition(data, view);

		//szczegóły
		populateDetails(data, view);

		//pomiary
		populateMeasurements(data, view);

		//ekstra dane
		populateExtras(data);
	}

	private void populateExtras(Cursor data) {
		// Stored only, not displayed; openBiography passes it to the biography screen.
		biography = data.getString(data.getColumnIndexOrThrow("biography"));
	}

	private void populateMeasurements(Cursor data, View view)
	{
		TextView tvHeight = (TextView) view.findViewById(R.id.tvTeamMemberHeight);
		TextView tvWeight = (TextView) view.findViewById(R.id.tvTeamMemberWeight);
		TextView tvAge = (TextView) view.findViewById(R.id.tvTeamMemberAge);

		setMeasurement(tvHeight, data, view, "height");
		setMeasurement(tvWeight, data, view, "weight");
		setMeasurement(tvAge, data, view, "age");
	}

	private void setMeasurement(TextView tv, Cursor data,
		View view, String column)
	{
		// A height of "185" is shown unchanged, while "0" or a null column shows "-", so zero
		// counts as unknown.
		String value = data.getString(data.getColumnIndexOrThrow(column));
		if (value != null){
			if(value.equals("0"))
				value = "-";
			tv.setText(value);
		}else {
			tv.setText("-");
		}
	}

	private void populatePosition(Cursor data, View view)
	{
		TextView tvPosition = (TextView) view.findViewById(R.id.tvTeamMemberPosition);
		tvPosition.setText(data.getString(data.getColumnIndexOrThrow("role")));
	}

	private void populateName(Cursor data, View view)
	{
		// Both names are stored in fields as well as displayed, because openBiography and the
		// biography listener use them later.
		lastName = data.getString(data.getColumnIndexOrThrow("last_name"));
		firstName = data.getString(data.getColumnIndexOrThrow("first_name"));
		TextView tvName = (TextView) view.findViewById(R.id.tvTeamMemberName);


		tvName.setText(AppUtils.toHtmlLines(firstName, false, lastName, false));
	}

	private void populateImage(Cursor data, View view)
	{

		final RoundedImageView nivTeamMemberImage = (RoundedImageView) view.findViewById(R.id.nivTeamMemberImage);
		TextView tvIMNumber = (TextView) view.findViewById(R.id.tvIMNumber);
		tvIMNumber.setText(data.getInt(data.getColumnIndexOrThrow("player_number")) + "");
		// Kept in a field because the photo click listener passes it to ImageDialog.
		portraitUrl = data.getString(data.getColumnIndexOrThrow("portrait_photo_url"));
		MSportsApplication.getImageLoader().get(portraitUrl, new ImageLoader.ImageListener()
		{

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
			{
				// Volley's ImageLoader may call onResponse first with a null bitmap when the image
				// is not cached, and again when it arrives. The null check skips the first call,
				// and errors are ignored, so the layout's image stays.
				if (response.getBitmap() != null)
				{
					nivTeamMemberImage.setImageBitmap(response.getBitmap());
				}

			}

			@Override
			public void onErrorResponse(VolleyError error)
			{
			}
		});
		// Enables the image view for clicks only after portraitUrl has been set.
		nivTeamMemberImage.setEnabled(true);
	}

	private void populateDetails(Cursor data, View view)
	{
		// Three arrays are matched by index: view id, column name and title. An empty, "-" or "0"
		// value shows the title with "-" and sets no tag. Any other value is shown and also stored
		// as the view's tag, where the social click listener finds it.
		int[] tvId = new int[]{R.id.tvTeamMemberNationality, R.id.tvTeamMemberNick, R.id.tvTeamMemberFb};
		String[] colName = new String[] { "nationality", "nick_name", "facebook_id" };
		String[] titles = new String[] { getString(R.string.team_member_nationality), getString(R.string.team_member_nick), getString(R.string.team_member_fb)};
		for (int index=0; index<tvId.length; index++)
		{
			TextView tv = (TextView) view.findViewById(tvId[index]);
			String value = data.getString(data.getColumnIndexOrThrow(colName[index]));
			if (TextUtils.isEmpty(value) || value.equals("-") || value.equals("0"))
			{
				tv.setText(formatField(titles[index], "-"));
			} else
			{
				Spanned text = formatField(titles[index], value);
				tv.setText(text);
				tv.setTag(value);
			}
			// colour the value part that follows the title
			SpannableString content = new SpannableString(tv.getText());
			if(titles[index] != null){
				// The span starts after as many characters as the title has, counted in the
				// rendered text, and runs to its end.
				content.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main)), titles[index].length(), content.length(), 0);
			}
			tv.setText(content);
		}
	}

	private Spanned formatField(String title, String value){
		// With a title, title and value go through AppUtils.toHtmlLines. Without one, only the
		// value is shown, wrapped in bold tags.
		return title != null ?
				AppUtils.toHtmlLines(title, false, value, true) :
				Html.fromHtml("<b>" + value + "</b>");
	}
	  /**
	   * Hides the view, instead of showing "-", for an empty, "-" or "0" value. Otherwise it sets
	   * the text and keeps the raw value as the tag. A null view is left alone.
	   */
	  private void setOptionalText(String data, TextView textView, Spanned text) {

		if (textView != null) {
			if (TextUtils.isEmpty(data) || data.equals("-") || data.equals("0")) {

				textView.setVisibility(View.GONE);
			} else {
				textView.setText(text);
				textView.setTag(data);
			}

		}
	}
	/**
	 * Splits previous_clubs on a literal "|" (escaped because split takes a regex) and joins the
	 * parts with ", "; "A|B|C" becomes "A, B, C".
	 */
	private String formatClubs(Cursor data)
	{
		// tworzymy listę klubów
		String[] split = data.getString(data.getColumnIndexOrThrow("previous_clubs")).split("\\|");
		
		StringBuilder sb = new StringBuilder();
		
		int indx = 0;
		for (String clubName : split)
			{
				if (indx>0) sb.append(", ");
				sb.append(clubName);
				indx++;
			}
		
		return sb.toString();
	}

	@Override
	public void onLoaderReset(Loader loader)
	{
		clearView();
	}

	private void clearView()
	{
		//TODO czyszczenie widoku
	}

	@Override
	protected void refresh()
	{
		// Asks for a sync of the whole TEAM_MEMBERS service, not only this member.
		SyncHelper.requestSync(SyncHelper.ServiceType.TEAM_MEMBERS, true);
	}

	@Override
	protected boolean isRefreshable()
	{
		return true;
	}
}

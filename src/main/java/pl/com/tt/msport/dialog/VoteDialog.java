/*
 * Asks the user to confirm an MVP vote for a named team member and, on confirmation, passes the
 * vote id to a VoteListener. onAttach finds the listener from the arguments: a fragment by id,
 * otherwise a fragment by tag, otherwise the host activity. All inputs are kept in the arguments
 * bundle, which the fragment manager restores along with the dialog.
 */
package pl.com.tt.msport.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.widget.TextView;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.util.AppUtils;
import pl.com.tt.msport.khsanok.R;

public class VoteDialog extends DialogFragment {

	private static final String MVP_VOTE_ID_KEY = "MVP_VOTE_ID_KEY";
	private static final String TEAM_MEMBER_KEY = "TEAM_MEMBER_KEY";
	private static final String FRAGMENT_TAG_KEY = "FRAGMENT_TAG_KEY";
	private static final String FRAGMENT_ID_KEY = "FRAGMENT_ID_KEY";

	private long mvpVoteId;
	private String memberName;
	private VoteListener listenerFragment;

	public static final VoteDialog newInstance(long mvpVoteId, String memberName,
	        String fragmentTag, Integer fragmentId) {

		// At most one of fragmentTag and fragmentId may be given. Passing both throws, and passing
		// neither makes the host activity the listener.
		if (fragmentId != null && fragmentTag != null) {
			throw new IllegalArgumentException(MSportsApplication.getAppContext().getString(
			        R.string.cannot_give_id_and_tag_of_fragment));
		}

		VoteDialog dialog = new VoteDialog();
		Bundle args = new Bundle();

		args.putLong(MVP_VOTE_ID_KEY, mvpVoteId);
		args.putString(TEAM_MEMBER_KEY, memberName);
		if (fragmentTag != null) {
			args.putString(FRAGMENT_TAG_KEY, fragmentTag);
		}
		if (fragmentId != null) {
			args.putInt(FRAGMENT_ID_KEY, fragmentId);
		}

		dialog.setArguments(args);

		return dialog;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onAttach has already run at this point and has resolved the listener from the same
		// arguments.
		mvpVoteId = getArguments().getLong(MVP_VOTE_ID_KEY);
		memberName = getArguments().getString(TEAM_MEMBER_KEY);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		TextView tvMsg = new TextView(getActivity());
		tvMsg.setText(AppUtils.toHtmlLines(getString(R.string.mvp_vote_for), false, memberName, true));
		tvMsg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		tvMsg.setPadding(10, 10, 10, 10);
		tvMsg.setTextSize(20);

		builder.setView(tvMsg);

		builder.setTitle(R.string.voting);

		builder.setPositiveButton(R.string.vote, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Passes on only the id given to newInstance; the alert dialog closes itself after
				// a button click.
				listenerFragment.onVote(mvpVoteId);
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Cancelling instead of dismissing sends the dialog through the fragment's cancel
				// handling.
				getDialog().cancel();
			}
		});

		return builder.create();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The id is checked before the tag. A failed cast is rethrown with a message naming
			// VoteListener.
			if (getArguments().containsKey(FRAGMENT_ID_KEY)) {
				listenerFragment = (VoteListener) getFragmentManager().findFragmentById(
				        getArguments().getInt(FRAGMENT_ID_KEY));
			} else if (getArguments().containsKey(FRAGMENT_TAG_KEY)) {
				listenerFragment = (VoteListener) getFragmentManager().findFragmentByTag(
				        getArguments().getString(FRAGMENT_TAG_KEY));
			} else {
				listenerFragment = (VoteListener) activity;
			}

		} catch (ClassCastException e) {
			throw new ClassCastException("Aktywność lub fragment musi implementować "
			        + VoteListener.class.getSimpleName());
		}
	}

	/**
	 * Implemented by the activity or fragment that receives the vote.
	 */
	public static interface VoteListener {

		public void onVote(long mvpVoteId);

	}
}

package pl.com.tt.msport.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.khsanok.R;

/**
 * Terms of use shown by MainActivity until they are accepted. Accepting stores the "accepted"
 * preference that MainActivity reads; the dialog cannot be cancelled.
 */
public class TermsDialog extends DialogFragment {

	public static TermsDialog newInstance() {
		TermsDialog dialog = new TermsDialog();
		dialog.setCancelable(false);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.terms_of_usage);
		builder.setMessage(R.string.terms_text);
		builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MSportsApplication.getPreferences().edit().putBoolean("accepted", true).commit();
			}
		});
		return builder.create();
	}
}

/*
 * Lets the user pick one tag from a single-choice list and reports it to a TagsListener. The list
 * shows the tags_names array, but the value passed on comes from tags_values at the same position,
 * so the two arrays must match by index. The preselected tag comes through the arguments, while
 * the listener is held only in a field set by newInstance or setListener.
 */
package pl.com.tt.msport.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.khsanok.R;

public class TagsDialog extends DialogFragment {

	private static final String SELECTED_TAG_KEY = "selectedTag";

	private TagsListener listener;
	private Button btnDialog;
	private ListView lvSelection;
	private ArrayAdapter<CharSequence> adapter;
	private String selectedTag;

	static final String TAG = "TagsDialogFragment";

	public interface TagsListener {
		/**
		 * Funkcja wywoływana gdy w oknie dialogowym zostanie wybrany jakiś tag.
		 * 
		 * @param tag
		 */
		public void onTagSelected(String tag);

		/**
		 * Wywoływana w razie anulowania wyboru (np. kliknięcia poza obszarem
		 * okna dialogowego, jeśli jest to dostępne).
		 */
		public void onCancelled();
	}

	/**
	 * Tworzy nową instancję okna dialogowego.
	 * 
	 * @param listener
	 *            Wywoływacz okna dialogowego.
	 * @param selectedTag
	 *            Aktualnie wybrany tag (lub opcja pusta). Można podac null.
	 * @return
	 */
	public static TagsDialog newInstance(TagsListener listener, String selectedTag) {
		TagsDialog dialog = new TagsDialog();
		dialog.setListener(listener);
		dialog.setCancelable(true);

		Bundle args = new Bundle();
		// A null tag is left out of the arguments, so onCreate reads null and findSelectedIndex
		// falls back to the first row.
		if (selectedTag != null) {
			args.putString(SELECTED_TAG_KEY, selectedTag);
		}
		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		selectedTag = getArguments().getString(SELECTED_TAG_KEY, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Removes the title bar; this has to happen before the dialog's content is set, which is
		// why it runs in onCreateView.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return inflater.inflate(R.layout.gallery_filter_dialog, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		lvSelection = (ListView) view.findViewById(R.id.filter_lvTags);
		adapter = ArrayAdapter.createFromResource(getActivity(), R.array.tags_names,
		        R.layout.list_item_single_choice_left);
		lvSelection.setAdapter(adapter);
		lvSelection.setItemChecked(findSelectedIndex(), true);

		btnDialog = (Button) view.findViewById(R.id.filter_btn);
		btnDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					String[] values = MSportsApplication.getAppContext().getResources()
					        .getStringArray(R.array.tags_values);
					// Maps the checked row to its value by position; for example, row 2 of
					// tags_names yields tags_values[2].
					String tag = values[lvSelection.getCheckedItemPosition()];
					Log.d("mApp", tag);
					listener.onTagSelected(tag);
				}

				// Dismissing after a choice does not call onCancel, so onCancelled fires only when
				// the dialog is cancelled, for example by back or a tap outside.
				TagsDialog.this.dismiss();
			}
		});
	}

	/**
	 * Returns the index of the last value equal to selectedTag, or 0 when the tag is null or
	 * absent from tags_values.
	 */
	private int findSelectedIndex() {
		int index = 0;
		if (selectedTag != null) {
			String[] values = MSportsApplication.getAppContext().getResources()
			        .getStringArray(R.array.tags_values);
			for (int i = 0; i < values.length; i++) {
				if (selectedTag.equals(values[i])) {
					index = i;
				}
			}
		}

		return index;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (listener != null) {
			listener.onCancelled();
		}
	}

	public void setListener(TagsListener listener) {
		this.listener = listener;
	}
}

/*
 * Asks the user to choose a reason for reporting a photo from a single-choice list, then hands the
 * photo position and the chosen row index to the host activity. The arguments must carry
 * "position" and may carry "reason" to preselect a row. OK reads the checked row, and Cancel only
 * dismisses.
 */
package com.dorbevik.calls.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;

import com.dorbevik.calls.R;
import com.dorbevik.calls.constants.Constants;

public class PhotoReportDialog extends DialogFragment implements Constants {
	private int position = 0;
	private int reason = 0;
	AlertPositiveListener alertPositiveListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			alertPositiveListener = (AlertPositiveListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement AlertPositiveListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedState) {
		// what text to show in the list
		String[] reason_list = { //
        getText(R.string.label_profile_report_0).toString(), //
            getText(R.string.label_profile_report_1).toString(), //
            getText(R.string.label_profile_report_2).toString(), //
            getText(R.string.label_profile_report_4).toString(), //
      };

		// dialog builder
		Bundle args = getArguments();
		// getArguments() must not be null here, and a missing "position" key reads as 0.
		position = args.getInt("position");
		// With no "reason" argument, row 0 is checked when the dialog opens.
		reason = args.getInt("reason", 0);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getText(R.string.label_report_dialog_title));
		builder.setSingleChoiceItems(reason_list, reason, null);
		builder.setPositiveButton(getText(R.string.action_ok), positiveListener);
		builder.setNegativeButton(getText(R.string.action_cancel), null);

		return builder.create();
	}

	/**
	 * This field is set at construction, so it already exists when onCreateDialog passes it to the
	 * builder.
	 */
	DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			AlertDialog alertDialog = (AlertDialog) dialog;
			ListView listView = alertDialog.getListView();
			// The choice list was given a null click listener, so the selection is read here when
			// OK is pressed; with nothing checked this is -1 (ListView.INVALID_POSITION).
			int checkedPosition = listView.getCheckedItemPosition();

			alertPositiveListener.onPhotoReport(position, checkedPosition);
		}
	};

	public interface AlertPositiveListener {
		public void onPhotoReport(int photo, int reason);
	}
}

/*
 * Offers gallery or camera as the source of a photo in a two-row list dialog, and forwards the
 * choice to the host activity through its photo callbacks. The host is cast to the listener in
 * onAttach, before the dialog is built. Each row tap dismisses the list and calls one of the two
 * methods.
 */
package com.dorbevik.calls.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.dorbevik.calls.R;
import com.dorbevik.calls.constants.Constants;

public class PhotoChooseDialog extends DialogFragment implements Constants {
	AlertPositiveListener alertPositiveListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement this interface, otherwise attaching the fragment throws
			// here.
			alertPositiveListener = (AlertPositiveListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement AlertPositiveListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		ArrayAdapter<String> items = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);

		items.add(getString(R.string.action_gallery));
		items.add(getString(R.string.action_camera));

		builder.setAdapter(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				switch (id) {
				case 0:
					// Gallery
					alertPositiveListener.onPhotoFromGallery();
					break;
				default:
				// The default label sits above case 1, so any unexpected index is treated as
				// camera.
				case 1:
					// Camera
					alertPositiveListener.onPhotoFromCamera();
					break;
				}
			}
		});

		return builder.create();
	}

	public interface AlertPositiveListener {
		public void onPhotoFromGallery();

		public void onPhotoFromCamera();
	}
}

/*
 * Builds a three-row list dialog for choosing an image from the gallery, an image from the camera,
 * or a video from the gallery, and forwards the choice to the host activity. The host is cast to
 * the listener in onAttach before the dialog is created. Each row tap dismisses the list and
 * triggers one of the three callbacks.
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

public class PostImageChooseDialog extends DialogFragment implements Constants {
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
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		ArrayAdapter<String> items = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);

		items.add(getString(R.string.action_gallery));
		items.add(getString(R.string.action_camera));
    // The video row is index 2, which the switch below relies on.
    items.add(getString(R.string.action_video_gallery));

    builder.setAdapter(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				switch (id) {
				case 0:
					alertPositiveListener.onImageFromGallery();
					break;
				case 1:
					alertPositiveListener.onImageFromCamera();
					break;
				// Unmatched indices share the video branch, so only 0 and 1 reach the image
				// callbacks.
				default:
        case 2:
					alertPositiveListener.onVideoFromGallery();
					break;
				}
			}
		});

		return builder.create();
	}

	public interface AlertPositiveListener {
		public void onImageFromGallery();

		public void onImageFromCamera();
		
		public void onVideoFromGallery();
	}
}

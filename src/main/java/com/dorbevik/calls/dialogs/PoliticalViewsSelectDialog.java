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

/**
 * Presents ten political-view options as a single-choice list and returns the index of the row
 * checked when OK is pressed to the host activity. The "position" argument both preselects a row
 * and carries no other meaning. The host is bound as the listener in onAttach. The positive
 * listener is built at construction, ahead of onCreateDialog.
 */
public class PoliticalViewsSelectDialog extends DialogFragment implements Constants {
  private int position = 0;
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
    // Row order here defines the meaning of every index sent back, so reordering these labels
    // changes what stored indices refer to.
    String[] political_views = { getText(R.string.political_views_0).toString(),
        getText(R.string.political_views_1).toString(),
        getText(R.string.political_views_2).toString(),
        getText(R.string.political_views_3).toString(),
        getText(R.string.political_views_4).toString(),
        getText(R.string.political_views_5).toString(),
        getText(R.string.political_views_6).toString(),
        getText(R.string.political_views_7).toString(),
        getText(R.string.political_views_8).toString(),
        getText(R.string.political_views_9).toString(),
    };

    // dialog builder
    Bundle args = getArguments();
    // getArguments() must be non-null; a missing "position" key gives 0, so the first view starts
    // checked.
    position = args.getInt("position");

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(getText(R.string.account_political_views));
    // The preselected index should be within 0..9 to mark one of the ten rows.
    builder.setSingleChoiceItems(political_views, position, null);
    builder.setPositiveButton(getText(R.string.action_ok), positiveListener);
    builder.setNegativeButton(getText(R.string.action_cancel), null);

    return builder.create();
  }

  DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

    @Override
    public void onClick(DialogInterface dialog, int which) {
      AlertDialog alertDialog = (AlertDialog) dialog;
      ListView listView = alertDialog.getListView();
      // No click listener tracks the choice list, so the checked row is read when OK is pressed;
      // it may be -1 if nothing is checked.
      int checkedPosition = listView.getCheckedItemPosition();

      // Only the index is sent, so the caller must map it back using the same ten-label order.
      alertPositiveListener.onPoliticalViewsSelect(checkedPosition);
    }
  };

  public interface AlertPositiveListener {
    public void onPoliticalViewsSelect(int position);
  }
}

package com.dorbevik.calls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.dorbevik.calls.dialogs.MsgImageChooseDialog;
import com.dorbevik.calls.dialogs.PhotoChooseDialog;
import com.dorbevik.calls.dialogs.PhotoReportDialog;
import com.dorbevik.calls.dialogs.PoliticalViewsSelectDialog;
import com.dorbevik.calls.dialogs.PostImageChooseDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The five dialogs hand the choice to the activity that shows them. */
public class DialogsTest extends AppTest {

    public static class Host extends Activity implements MsgImageChooseDialog.AlertPositiveListener,
            PhotoChooseDialog.AlertPositiveListener, PostImageChooseDialog.AlertPositiveListener,
            PhotoReportDialog.AlertPositiveListener, PoliticalViewsSelectDialog.AlertPositiveListener {
        String picked = "";

        public void onImageFromGallery() { picked += "image gallery,"; }
        public void onImageFromCamera() { picked += "image camera,"; }
        public void onVideoFromGallery() { picked += "video gallery,"; }
        public void onPhotoFromGallery() { picked += "photo gallery,"; }
        public void onPhotoFromCamera() { picked += "photo camera,"; }
        public void onPhotoReport(int photo, int reason) { picked += "report " + photo + " " + reason; }
        public void onPoliticalViewsSelect(int position) { picked += "views " + position; }
    }

    Host host = Robolectric.buildActivity(Host.class).setup().get();

    AlertDialog show(DialogFragment dialog, Bundle args) {
        dialog.setArguments(args);
        dialog.show(host.getFragmentManager(), "dialog");
        host.getFragmentManager().executePendingTransactions();
        return (AlertDialog) dialog.getDialog();
    }

    @Test
    public void eachPictureSourceReachesTheHost() {
        shadowOf(show(new MsgImageChooseDialog(), null)).clickOnItem(0);
        shadowOf(show(new MsgImageChooseDialog(), null)).clickOnItem(1);
        shadowOf(show(new PhotoChooseDialog(), null)).clickOnItem(0);
        shadowOf(show(new PhotoChooseDialog(), null)).clickOnItem(1);
        for (int item = 0; item < 3; item++) {
            shadowOf(show(new PostImageChooseDialog(), null)).clickOnItem(item);
        }
        assertEquals("image gallery,image camera,photo gallery,photo camera,image gallery,image camera,video gallery,",
                host.picked);
    }

    @Test
    public void reportGivesThePhotoAndTheCheckedReason() {
        Bundle args = new Bundle();
        args.putInt("position", 5);
        AlertDialog dialog = show(new PhotoReportDialog(), args);
        dialog.getListView().setItemChecked(3, true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("report 5 3", host.picked);
    }

    @Test
    public void politicalViewsGivesThePreselectedIndex() {
        Bundle args = new Bundle();
        args.putInt("position", 7);
        show(new PoliticalViewsSelectDialog(), args).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("views 7", host.picked);
    }

    @Test
    public void hostWithoutTheListenerFailsOnAttach() {
        host = null;
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            new PhotoChooseDialog().show(plain.getFragmentManager(), "dialog");
            plain.getFragmentManager().executePendingTransactions();
            fail();
        } catch (ClassCastException e) {
            assertTrue(e.getMessage().endsWith("must implement AlertPositiveListener"));
        }
    }
}

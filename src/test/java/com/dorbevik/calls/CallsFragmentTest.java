/*
 * Tests the call log on MainActivity's default screen, where container_body holds a CallsFragment,
 * and placing a call from it. Tests read the fragment's fields mListView, mMessage and dialer
 * directly. Whether a call goes ahead depends on App's pro flag and balance, and a call that goes
 * ahead passes through PlaceCallActivity to CallScreenActivity.
 */
package com.dorbevik.calls;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbevik.calls.model.CallRecord;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The call log, and a call placed from the calls screen. */
public class CallsFragmentTest extends AppTest {

    MainActivity main;

    @Before
    public void signedIn() throws Exception {
        signIn(ALICE);
    }

    CallsFragment open() {
        // Built without extras, MainActivity shows CallsFragment. open is called again wherever
        // the container has been given another fragment.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return (CallsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    static String nameAt(CallsFragment calls, int position) {
        return ((CallRecord) calls.mListView.getAdapter().getItem(position)).getName();
    }

    @Test
    public void logShowsNewestFirstRefreshesAndOpensContactDetails() {
        logCall("Alice Example", ALICE);
        logCall("Bob Example", BOB);
        CallsFragment calls = open();
        // Bob's row was logged second, so it has the higher call_id and comes first.
        assertEquals("Bob Example", nameAt(calls, 0));
        assertEquals(View.GONE, calls.mMessage.getVisibility());

        logCall("Carol Example", "+447700900003");
        // onRefresh reads the table again, and the row added after opening shows at the top.
        calls.onRefresh();
        assertEquals(3, calls.mListView.getAdapter().getCount());
        assertEquals("Carol Example", nameAt(calls, 0));

        // the view is made again, as on coming back from the back stack, without onCreate
        main.getSupportFragmentManager().beginTransaction().detach(calls).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(calls).commitNow();
        assertEquals("Carol Example", nameAt(calls, 0));

        ListView list = calls.mListView;
        // Position 1 is Bob's row, the second one once Carol's row sits at the top.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("Bob Example", details.getStringExtra("name"));
        assertEquals(BOB, details.getStringExtra("number"));

        // dialer starts an activity by class name only.
        calls.dialer.performClick();
        assertEquals("com.dorbevik.calls.view.DialPad", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyLogShowsItsMessage() {
        CallsFragment calls = open();
        assertEquals(View.VISIBLE, calls.mMessage.getVisibility());
        // With no rows, mMessage shows label_empty_list and stays visible.
        assertEquals(app.getString(R.string.label_empty_list), calls.mMessage.getText().toString());
    }

    static String title(AlertDialog dialog) {
        // AppCompat dialogs keep their title in appcompat's alertTitle view.
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void callNeedsProThenMinutes() {
        CallsFragment calls = open();
        // With pro 0 the call stops at an upgrade dialog, and its positive button puts
        // UpgradesFragment in the container.
        app.setPro(0);
        calls.audioCall(42L, "abc");
        AlertDialog upgrade = (AlertDialog) latestDialog();
        assertEquals("Upgrade Required", title(upgrade));
        upgrade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof UpgradesFragment);

        // A new MainActivity is needed because the container now holds UpgradesFragment.
        calls = open();
        app.setPro(1);
        // With pro 1 but no balance, a Credits Required dialog and a toast both appear.
        app.setBalance(0);
        calls.audioCall(42L, "abc");
        assertEquals("Credits Required", title((AlertDialog) latestDialog()));
        assertEquals(app.getString(R.string.youdonthavebalance), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void proWithMinutesPlacesTheCallThroughPlaceCallActivity() {
        // The balance comes from sign-in, so audioCall(42, "abc") goes through PlaceCallActivity
        // to CallScreenActivity.
        grantRecordAudio();
        SinchService.SinchServiceInterface sinch = bindSinch();
        CallsFragment calls = open();
        calls.audioCall(42L, "abc");
        follow(PlaceCallActivity.class);
        CallScreenActivity screen = follow(CallScreenActivity.class);
        // The Sinch callee is built from the two arguments of audioCall, and the log row stores
        // the same id as its number.
        String callee = "abc_X8I9_ever_ever_unqiue_si_nig___X8I8_42";
        assertEquals(callee, sinch.getCall(screen.getIntent().getStringExtra("CALL_ID")).getRemoteUserId());
        ContentValues row = lastCall();
        assertEquals(callee, row.getAsString("number"));
        // app and audio are both 1 for this call.
        assertEquals(1, (int) row.getAsInteger("app"));
        assertEquals(1, (int) row.getAsInteger("audio"));
    }
}

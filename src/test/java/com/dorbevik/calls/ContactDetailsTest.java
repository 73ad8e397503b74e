/*
 * Tests the four actions of a contact's screen: message, app call, phone-line call and video call.
 * Before each test ALICE is signed in with area code +44, audio is granted and Sinch is bound.
 * open builds ContactDetails for Bob with the number in the form under test. chooseInMakeACall
 * taps the audio icon and one button of the dialog that opens: positive gives an app call and
 * negative a phone-line call. callScreen then checks the started CallScreenActivity, its callee
 * and its call_logs_id against the newest call_log row.
 */
package com.dorbevik.calls;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Message, app call, phone-line call and video call from a contact. */
public class ContactDetailsTest extends AppTest {

    SinchService.SinchServiceInterface sinch;
    ContactDetails screen;

    @Before
    public void signedIn() throws Exception {
        signIn(ALICE);
        grantRecordAudio();
        sinch = bindSinch();
    }

    void open(String number) {
        screen = Robolectric.buildActivity(ContactDetails.class,
                new Intent(app, ContactDetails.class).putExtra("name", "Bob").putExtra("number", number)).setup().get();
        idle();
    }

    /** The call screen opened for the last call, its callee, and the row the call left in call_log. */
    Intent callScreen(String callee) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CallScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(callee, sinch.getCall(next.getStringExtra("CALL_ID")).getRemoteUserId());
        // The screen's call_logs_id must be the row this call just wrote.
        assertEquals(next.getLongExtra("call_logs_id", -1), (long) lastCall().getAsLong("call_id"));
        return next;
    }

    void chooseInMakeACall(int button) {
        // The audio icon opens a dialog whose buttons choose the kind of call.
        screen.findViewById(R.id.iv_audio).performClick();
        ((AlertDialog) latestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void messageToARegisteredNumberOpensTheChat() throws Exception {
        // The number has no country code, and the backend answers for it with the profile Bob
        // Example and id 3.
        open("7700900002");
        screen.findViewById(R.id.iv_msg).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
        // read it afterwards.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Bob Example", chat.getStringExtra("withProfile"));
        assertEquals(3L, chat.getLongExtra("profileId", 0));
    }

    @Test
    public void messageToAnUnregisteredNumberOffersAnInvite() throws Exception {
        // The backend does not know this number, so a dialog appears. Its negative button shares a
        // text naming the app's package through a chooser.
        open("+447700900999");
        screen.findViewById(R.id.iv_msg).performClick();
        waitFor(() -> texts(latestDialog()).contains("Unregistered Number"));
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.dorbevik.calls"));
    }

    @Test
    public void appCallGoesToTheContactsSinchUser() {
        open("+447700900002");
        // Opening the screen starts the Sinch client through the bound service.
        assertTrue(sinch.isStarted());
        chooseInMakeACall(AlertDialog.BUTTON_POSITIVE);
        Intent call = callScreen("IX8Y_447700900002_YXI8");
        assertEquals("no", call.getStringExtra("charge_karo"));
        ContentValues row = lastCall();
        // app and local are joined: "10" means app 1 and local 0.
        assertEquals("10", row.getAsString("app") + row.getAsString("local"));
    }

    @Test
    public void phoneLineCallIsChargedWhileThereAreMinutes() {
        // The local form 07700900002 becomes +447700900002 through the saved area code, and the
        // call is charged.
        open("07700900002");
        chooseInMakeACall(AlertDialog.BUTTON_NEGATIVE);
        Intent call = callScreen("+447700900002");
        assertEquals("yes", call.getStringExtra("charge_karo"));
        ContentValues row = lastCall();
        assertEquals("01", row.getAsString("app") + row.getAsString("local"));

        // With no balance an Insufficient Balance dialog appears. Its positive button opens
        // MainActivity with from=Airtime and finishes this screen.
        app.setBalance(0);
        chooseInMakeACall(AlertDialog.BUTTON_NEGATIVE);
        AlertDialog refill = (AlertDialog) latestDialog();
        assertTrue(texts(refill).contains("Insufficient Balance"));
        refill.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Airtime", main.getStringExtra("from"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void phoneLineCallBeforeTheServiceIsBoundOnlyTellsSo() {
        // bindService for SinchService now fails, so the screen never gets a binder, and a
        // phone-line call only shows a toast.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, SinchService.class));
        open("07700900002");
        chooseInMakeACall(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Service is not started"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void videoCallGoesToTheContactsSinchUser() {
        // A number without a plus still reaches BOB's Sinch user; video_call and the row's video
        // column are both 1.
        open("447700900002");
        screen.findViewById(R.id.iv_video).performClick();
        Intent call = callScreen("IX8Y_447700900002_YXI8");
        assertEquals(1, call.getIntExtra("video_call", 0));
        assertEquals("1", lastCall().getAsString("video"));
    }

    @Test
    public void callsToAnInvalidNumberOnlyTellSo() {
        // 12345 is too short. Video shows a toast, and a phone-line call starts nothing.
        open("12345");
        screen.findViewById(R.id.iv_video).performClick();
        assertTrue(ShadowToast.showedToast("InComplete Phone Number"));
        chooseInMakeACall(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}

package com.dorbevik.calls;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbevik.calls.view.DialPad;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dial pad, its number rule and its two ways to call. */
public class DialPadTest extends AppTest {

    SinchService.SinchServiceInterface sinch;
    DialPad screen;

    @Before
    public void signedIn() throws Exception {
        signIn(ALICE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("gb");
        sinch = bindSinch();
        screen = Robolectric.buildActivity(DialPad.class).setup().get();
        idle();
    }

    void dial(String number) {
        ((EditText) screen.findViewById(R.id.etNumber)).setText(number);
        screen.findViewById(R.id.btnCall).performClick();
    }

    void dialAndChoose(String number, int button) {
        dial(number);
        ((AlertDialog) latestDialog()).getButton(button).performClick();
        idle();
    }

    Intent placedCall(String callee) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CallScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(callee, sinch.getCall(next.getStringExtra("CALL_ID")).getRemoteUserId());
        assertEquals(callee.replace("IX8Y_", "+").replace("_YXI8", ""), lastCall().getAsString("number"));
        return next;
    }

    @Test
    public void appCallWithTheCountryCode() {
        assertEquals("Remaining Minutes: " + app.getBalance(), ((TextView) screen.findViewById(R.id.tvBalance)).getText().toString());
        grantRecordAudio();
        sinch.startClient(app.getUsernameSinch());
        dialAndChoose("7700900002", AlertDialog.BUTTON_POSITIVE);
        assertEquals("no", placedCall("IX8Y_447700900002_YXI8").getStringExtra("charge_karo"));
    }

    @Test
    public void phoneLineCallStartsTheClientFirst() {
        grantRecordAudio();
        dialAndChoose("07700900002", AlertDialog.BUTTON_NEGATIVE);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(sinch.isStarted());
        assertEquals("yes", placedCall("+447700900002").getStringExtra("charge_karo"));
    }

    @Test
    public void phoneLineCallBeforeTheServiceIsBoundOnlyTellsSo() {
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, SinchService.class));
        screen = Robolectric.buildActivity(DialPad.class).setup().get();
        dialAndChoose("7700900002", AlertDialog.BUTTON_NEGATIVE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Service is not started"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void wrongLengthIsAFieldError() {
        for (String number : new String[]{"12345678", "123456789012"}) {
            dial(number);
            assertEquals("Enter a valid Number", ((EditText) screen.findViewById(R.id.etNumber)).getError().toString());
        }
        assertNull(latestDialog());
    }

    @Test
    public void noMinutesSendsToMainScreen() {
        app.setBalance(0);
        dialAndChoose("7700900002", AlertDialog.BUTTON_NEGATIVE);
        android.app.AlertDialog refill = (android.app.AlertDialog) latestDialog();
        assertTrue(texts(refill).contains("Insufficient Balance"));
        refill.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("contacts", shadowOf(screen).getNextStartedActivity().getStringExtra("from"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void missingRecordAudioIsAskedFor() {
        dialAndChoose("7700900002", AlertDialog.BUTTON_NEGATIVE);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        assertFalse(sinch.isStarted());
    }
}

/*
 * Tests the call screen and what hanging up writes and charges. Before each test ALICE is signed
 * in, audio is granted, Sinch is bound and its client is started. callFor90Seconds places a call
 * to BOB, logs a row for it, opens CallScreenActivity with the call id, the row id and the charge
 * flag, lets 90 seconds pass on the looper and hangs up.
 */
package com.dorbevik.calls;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sinch.android.rtc.calling.Call;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The call screen, and what the end of a call writes. */
public class CallScreenTest extends AppTest {

    SinchService.SinchServiceInterface sinch;

    @Before
    public void signedIn() throws Exception {
        signIn(ALICE);
        grantRecordAudio();
        sinch = bindSinch();
        sinch.startClient(app.getUsernameSinch());
    }

    /** A call of 90 seconds, logged and shown, then hung up. */
    CallScreenActivity callFor90Seconds(String chargeKaro) {
        Call call = sinch.callPhoneNumber(BOB);
        long id = logCall("Bob", BOB);
        CallScreenActivity screen = Robolectric.buildActivity(CallScreenActivity.class, new Intent(app, CallScreenActivity.class)
                .putExtra("CALL_ID", call.getCallId()).putExtra("call_logs_id", id).putExtra("charge_karo", chargeKaro)).setup().get();
        idle();
        assertEquals(BOB + "\nESTABLISHED\n", texts(screen.findViewById(R.id.remoteUser)) + texts(screen.findViewById(R.id.callState)));
        // idleFor moves Robolectric's clock forward 90 s and runs the tasks that fall due, so the
        // screen sees a 90-second call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        screen.findViewById(R.id.hangupButton).performClick();
        assertEquals("90", lastCall().getAsString("duration"));
        assertTrue(screen.isFinishing());
        return screen;
    }

    @Test
    public void chargedCallTakesTheMinutesBegun() throws Exception {
        int before = app.getBalance();
        callFor90Seconds("yes");
        // 90 seconds is one full minute plus one begun, so two units come off the balance: 10
        // becomes 8.
        waitFor(() -> app.getBalance() == before - 2);
    }

    @Test
    public void appCallIsFree() throws Exception {
        int before = app.getBalance();
        callFor90Seconds("no");
        idle();
        assertEquals(before, app.getBalance());
        // funds=0 reads the server balance without changing it, so this confirms that nothing was
        // charged on the server either.
        assertEquals(before, post("account.addFunds", "funds=0&accountId=" + app.getId() + "&accessToken=" + app.getAccessToken()).getInt("balance"));
    }

    @Test
    public void nameGivenIsShownInsteadOfTheCallee() {
        // This calls a Sinch user directly; full_oppo_name replaces that id in remoteUser.
        Call call = sinch.callUser("IX8Y_447700900002_YXI8");
        CallScreenActivity screen = Robolectric.buildActivity(CallScreenActivity.class, new Intent(app, CallScreenActivity.class)
                .putExtra("CALL_ID", call.getCallId()).putExtra("full_oppo_name", "Bob")).setup().get();
        idle();
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.remoteUser)).getText().toString());
    }
}

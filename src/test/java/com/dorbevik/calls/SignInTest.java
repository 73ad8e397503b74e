package com.dorbevik.calls;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.dorbevik.calls.Helper.SharedPrefHelper;
import com.dorbevik.calls.view.VerifyNumber;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in by phone, and signing a stale session out. */
public class SignInTest extends AppTest {

    VerifyNumber screen;

    @Before
    public void openVerifyNumber() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("gb");
        screen = Robolectric.buildActivity(VerifyNumber.class,
                new Intent(app, VerifyNumber.class).putExtra("coming_for", "login")).setup().get();
    }

    EditText field(int id) {
        return screen.findViewById(id);
    }

    /** Types the number, asks for the code and types the one the SMS stand-in logged. */
    void typeNumberAndCode(String typed, String expectedNumber) {
        field(R.id.editText_Number).setText(typed);
        screen.findViewById(R.id.button_send).performClick();
        idle();
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMS");
        String[] last = sms.get(sms.size() - 1).msg.split(" ");
        assertEquals(expectedNumber, last[0]);
        field(R.id.editText_Code).setText(last[1]);
    }

    void signInWith(String typed, String expectedNumber) throws Exception {
        typeNumberAndCode(typed, expectedNumber);
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.button_Verify).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void newNumberGoesToSignupWithItsSinchUser() throws Exception {
        signInWith("07700900123", "+447700900123");
        assertEquals(SignupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("IX8Y_447700900123_YXI8", app.getUsernameSinch());
        assertEquals("+44", SharedPrefHelper.getAreaCode(app));
        assertNotEquals(0, app.getId());
    }

    @Test
    public void knownNumberOfTenCharsGoesToStartServices() throws Exception {
        List<Request<?>> finished = finishedRequests();
        signInWith("7700900001", ALICE);
        assertTrue(givesUpOnTimeout(finished, "account.check_phone"));
        assertEquals(StartServices.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Alice Example", app.getFullname());
        assertTrue(SharedPrefHelper.getLoginState(app));
    }

    @Test
    public void numberWithoutTrunkZeroGetsTheCountryCodeInFront() {
        typeNumberAndCode("770090012", "+44770090012");
    }

    @Test
    public void replyWithoutTheNewAccountFlagStillClosesTheDialog() throws Exception {
        network(request -> new NetworkResponse("{\"error\":false}".getBytes()));
        typeNumberAndCode("07700900001", ALICE);
        screen.findViewById(R.id.button_Verify).performClick();
        waitFor(() -> !latestDialog().isShowing());
    }

    @Test
    public void blockedAccountIsLoggedOutWithItsMessage() throws Exception {
        signInWith("07700900003", "+447700900003");
        assertEquals(app.getString(R.string.msg_account_blocked), ShadowToast.getTextOfLatestToast());
        assertEquals(0, app.getId());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void emptyOrWrongLengthNumberIsRefused() {
        for (String typed : new String[]{"", "12345678", "123456789012"}) {
            field(R.id.editText_Number).setText(typed);
            screen.findViewById(R.id.button_send).performClick();
            idle();
            assertTrue(field(R.id.editText_Number).getError().toString().startsWith("Please"));
        }
        assertTrue(ShadowLog.getLogsForTag("SMS").isEmpty());
    }

    @Test
    public void emptyOrWrongCodeIsRefused() throws Exception {
        field(R.id.editText_Number).setText("07700900001");
        screen.findViewById(R.id.button_send).performClick();
        idle();
        screen.findViewById(R.id.button_Verify).performClick();
        assertEquals("Please Enter your code", field(R.id.editText_Code).getError().toString());

        String sent = ShadowLog.getLogsForTag("SMS").get(0).msg.split(" ")[1];
        field(R.id.editText_Code).setText(sent.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.button_Verify).performClick();
        idle();
        assertEquals("Invalid Code, Try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void staleSessionIsLoggedOutOnTheBackend() throws Exception {
        signIn(ALICE);
        String token = app.getAccessToken();
        long id = app.getId();
        Robolectric.buildActivity(VerifyNumber.class).setup();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(AppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, app.getId());
        assertTrue(post("account.getSettings", "accountId=" + id + "&accessToken=" + token).getBoolean("error"));
    }
}

package com.dorbevik.calls;

import android.app.Activity;

import com.dorbevik.calls.view.VerifyNumber;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

/**
 * The start, as the README runs it: App from the manifest, AppActivity launched, SinchService
 * bound by the host, and the screen it ends on printed.
 */
public class AppStartTest extends AppTest {

    @Test
    public void signedOutStartShowsVerifyNumber() {
        bindSinch();
        Robolectric.buildActivity(AppActivity.class).setup();
        Activity screen = follow(VerifyNumber.class);
        System.out.println("== " + screen.getClass().getSimpleName() + "\n" + texts(screen.getWindow().getDecorView())
                + "== dialog\n" + texts(latestDialog()));
    }

    @Test
    public void signedInStartStartsSinchAndShowsMain() throws Exception {
        signIn(ALICE);
        app.setId(0);
        app.onCreate();
        grantRecordAudio();
        SinchService.SinchServiceInterface sinch = bindSinch();
        Robolectric.buildActivity(AppActivity.class).setup();
        follow(StartServices.class);
        assertTrue(sinch.isStarted());
        follow(MainActivity.class);
    }
}

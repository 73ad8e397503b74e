/*
 * Picks the first screen on each launch and then finishes, so this activity never stays on the
 * back stack and never shows a layout of its own.
 */
package com.dorbevik.calls;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dorbevik.calls.Helper.SharedPrefHelper;
import com.dorbevik.calls.app.App;
import com.dorbevik.calls.view.VerifyNumber;

/**
 * The launcher: a signed-in account goes on through StartServices, anyone else signs in.
 */
public class AppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both checks must pass: a stored sign-in flag with an account id of 0 still goes to
        // VerifyNumber.
        if (SharedPrefHelper.getLoginState(this) && App.getInstance().getId() != 0) {
            startActivity(new Intent(this, StartServices.class));
        } else {
            startActivity(new Intent(this, VerifyNumber.class));
        }
        finish();
    }
}

/*
 * Shows the activity_dialpad layout and adds no behavior of its own, holding none of DialPad's
 * calling logic.
 */
package com.dorbevik.calls.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dorbevik.calls.R;

public class DialpadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialpad);
    }
}

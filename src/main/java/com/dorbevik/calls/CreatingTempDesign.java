/*
 * Shows the activity_creating_temp_design layout and does nothing else.
 */
package com.dorbevik.calls;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class CreatingTempDesign extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creating_temp_design);
    }
}

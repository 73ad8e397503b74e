/*
 * Hosts the main tabs. onCreate sets up the toolbar, the loading dialog and the bottom navigation,
 * then picks the first tab from the from extra. Every later tab change goes through
 * onNavigationItemSelected, which swaps a new fragment into container_body via displayView.
 * Airtime and Support open other screens rather than tabs, and each onCreate asks App to reload.
 */
package com.dorbevik.calls;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dorbevik.calls.app.App;

/**
 * Calls first; the bottom navigation leads to Contacts, Airtime and Support. Extra "from" =
 * "contacts" shows Contacts, "Airtime" opens the voucher screen.
 */
public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    Toolbar toolbar;
    BottomNavigationView navigation;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initpDialog();
        navigation = findViewById(R.id.bottom_navigation);
        navigation.setOnNavigationItemSelectedListener(this);
        // On recreation the restored fragment and tab are kept, so neither the first tab nor the
        // voucher screen is opened again.
        if (savedInstanceState == null) {
            String from = getIntent().getStringExtra("from");
            if ("contacts".equals(from)) {
                // Selecting the item in code runs onNavigationItemSelected, which shows
                // ContactsFragment.
                navigation.setSelectedItemId(R.id.nav_contacts);
            } else {
                displayView(new CallsFragment());
            }
            // Independent of the tab check: with "Airtime" the Calls tab is shown underneath the
            // voucher screen.
            if ("Airtime".equals(from)) {
                startActivity(new Intent(this, CouponActivity.class));
            }
        }
        App.getInstance().reload();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_calls:
                displayView(new CallsFragment());
                return true;
            case R.id.nav_contacts:
                displayView(new ContactsFragment());
                return true;
            case R.id.nav_airtime:
                startActivity(new Intent(this, CouponActivity.class));
                // False leaves the previously selected tab highlighted, since no fragment changed.
                return false;
            case R.id.nav_support:
                App.getInstance().initializeSupport(this);
                return false;
        }
        return false;
    }

    private void displayView(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container_body, fragment).commit();
    }

    public void initpDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.msg_loading));
        pDialog.setCancelable(false);
    }

    /**
     * The guards make show and hide idempotent, so repeated calls cannot stack or over-dismiss the
     * dialog; initpDialog must have run first.
     */
    public void showpDialog() {
        if (!pDialog.isShowing()) pDialog.show();
    }

    public void hidepDialog() {
        if (pDialog.isShowing()) pDialog.dismiss();
    }
}

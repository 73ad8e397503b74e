/*
 * Shows the upgrade notice with App's balance formatted into the label_minutes string. The balance
 * is read once, when the view is created, so a later payment appears only after the view is
 * rebuilt.
 */
package com.dorbevik.calls;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbevik.calls.app.App;

/**
 * Tells that calls from the log need PRO, with the account's minutes.
 */
public class UpgradesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upgrades, container, false);
        TextView minutes = view.findViewById(R.id.upgrade_minutes);
        minutes.setText(getString(R.string.label_minutes, App.getInstance().getBalance()));
        return view;
    }
}

/*
 * Shows the partner's name and number from the withProfile and number arguments. It registers
 * itself with App as the current chat fragment from onCreate until onDestroy, so App's reference
 * lasts exactly as long as the fragment.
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
 * Shows the chat partner; App knows it as the open chat while it lives.
 */
public class ChatFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.setChatFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        ((TextView) view.findViewById(R.id.chat_partner_name)).setText(getArguments().getString("withProfile"));
        ((TextView) view.findViewById(R.id.chat_partner_number)).setText(getArguments().getString("number"));
        return view;
    }

    @Override
    public void onDestroy() {
        // Cleared before the fragment goes, so App does not keep a reference to a destroyed
        // fragment.
        App.setChatFragment(null);
        super.onDestroy();
    }
}

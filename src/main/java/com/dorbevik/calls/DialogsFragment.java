package com.dorbevik.calls;

import android.support.v4.app.Fragment;

/**
 * The conversations list App keeps a reference to; no screen shows it here.
 */
public class DialogsFragment extends Fragment {
}

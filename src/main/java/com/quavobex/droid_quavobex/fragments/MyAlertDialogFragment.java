/*
 * Inflates the fragment_transparent layout and returns it, binding no views and holding no state,
 * so it only supplies that layout.
 */
package com.quavobex.droid_quavobex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavobex.droid_quavobex.R;

public class MyAlertDialogFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transparent, container, false);
        return view;
    }

}

/*
 * A placeholder screen that only inflates the under_construction layout and keeps no state.
 */
package com.veldatec.bodhiapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.veldatec.bodhiapp.R;

public class BlankFragment extends Fragment {

    /**
     * The empty public constructor lets the framework recreate this fragment.
     */
    public BlankFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.under_construction, container, false);
    }
}

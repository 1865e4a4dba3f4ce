/*
 * Inflates fragment_sort without attaching it to the container; MainActivity finds the fragment by
 * R.id.sort_f and shows or hides it through transactions.
 */
package com.raldarel.android.tbilisi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

public class SortFragment extends SherlockFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sort, container, false);

        return view;
    }
}

/*
 * Displays a place description as formatted text in its own layout. The text comes from the
 * one-argument constructor, and a recreated fragment reads it back from its saved state.
 * onCreateView runs the text through Html.fromHtml, so HTML markup in the description becomes
 * styled text.
 */
package com.raldarel.android.tbilisi.places;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldarel.android.tbilisi.R;

/**
 * A fragment that displays a place's description.
 * 
 */
public final class DescriptionFragment extends Fragment {

    /**
     * A description's text.
     */
    private String description;


    /**
     * An empty constructor.
     */
    public DescriptionFragment() {  }

    /**
     * A constructor that uses an external variables set.
     * 
     * @param description
     *          A description to display.
     */
    public DescriptionFragment(final String description) {
        this.description = description;
    }


    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        outState.putString("state.description", description);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        // The view is inflated with a null parent, so the container's layout parameters are not
        // applied to the root.
        View v = inflater.inflate(R.layout.fragment_description, null);
        if (savedInstanceState != null) {
            description = savedInstanceState.getString("state.description");
        }

        TextView descriptionsTv = (TextView) v.findViewById(R.id.fragment_description_tv);
        // Html.fromHtml turns tags in the description into styled spans before display.
        descriptionsTv.setText(Html.fromHtml(description));
        
        return v;
    }
}

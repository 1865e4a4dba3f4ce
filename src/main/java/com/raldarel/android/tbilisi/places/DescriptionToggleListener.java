/*
 * Opens the place description in full: on click, a new DescriptionFragment holding the stored text
 * replaces whatever is in the activity's content container. The transaction is added to the back
 * stack, so Back returns to the previous fragment.
 */
package com.raldarel.android.tbilisi.places;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

/**
 * A listener that opens the place's description by click.
 *  
 */
final class DescriptionToggleListener implements View.OnClickListener {

    /**
     * {@link PlaceFragment} that called this listener. 
     */
    final PlaceFragment fragment;

    /**
     * A place's description to display.
     */
    private final String description;

    /**
     * A listener that creates a description fragment using description content.
     * 
     * @param placeFragment
     *          A place fragment that called a listener.
     * @param placeDescription 
     *          A string to create a description fragment.
     */
    DescriptionToggleListener(final PlaceFragment placeFragment, final String placeDescription) {
        this.fragment = placeFragment;
        this.description = placeDescription;
    }

    @Override
    public final void onClick(final View v) {       
        FragmentManager fm = fragment.getSherlockActivity().getSupportFragmentManager();
        // A new fragment is built on every click, always with the description captured when this
        // listener was constructed.
        DescriptionFragment descriptionFragment = new DescriptionFragment(description);
        FragmentTransaction ft = fm.beginTransaction();
        // PlaceActivity adds its PlaceFragment to this same container, so the description takes
        // the place of the details view.
        ft.replace(android.R.id.content, descriptionFragment);
        ft.addToBackStack(null);
        ft.commit();

    }  
}

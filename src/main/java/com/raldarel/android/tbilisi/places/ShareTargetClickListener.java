/*
 * Handles a tap on an entry of the share dialog's list. It closes the dialog and passes the tapped
 * position to PlaceFragment.sharePlace. The position is only meaningful if it matches the order
 * of the items the dialog's adapter was given.
 */
package com.raldarel.android.tbilisi.places;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

final class ShareTargetClickListener implements AdapterView.OnItemClickListener {

    /**
     * {@link PlaceFragment} that called this listener. 
     */
    final PlaceFragment fragment;

    /**
     * A share {@link Dialog} to dismiss after an item click.
     */
    private final Dialog dialog;

    /**
     * Creates listener with a {@link PlaceFragment} reference and 
     * a share dialog to dismiss after an item click.
     * 
     * @param placeFragment
     *          A place fragments that called the listener
     * @param shareDialog
     *          A share dialog that must be dismissed. 
     */
    ShareTargetClickListener(final PlaceFragment placeFragment, final Dialog shareDialog) {
        this.fragment = placeFragment;
        this.dialog = shareDialog;

    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, 
            final View clicked, 
            final int position, 
            final long id) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // A static helper is used, so the fragment is passed explicitly along with the position.
        PlaceFragment.sharePlace(fragment, position);
    }
}

/*
 * Opens the place list in pick mode for bookmarking. Request code 1 makes
 * MyTbilisiActivity.onActivityResult set places_bookmark to 0 on the place id returned in
 * result.data.
 */
package com.raldarel.android.tbilisi.my_tbilisi;

import android.content.Intent;
import android.view.View;

import com.raldarel.android.tbilisi.places.PlacesActivity;

final class AddBookmarkListener implements View.OnClickListener {

    // Reference to the Activity:
    final MyTbilisiActivity context;

    AddBookmarkListener(final MyTbilisiActivity context) {
        this.context = context;
    }

    // Public instance methods

    @Override
    public final void onClick(final View v) {
		final Intent intent = new Intent(context.getApplicationContext(), PlacesActivity.class);
		intent.putExtra("extras.for.result", true);
		context.startActivityForResult(intent, 1);
    }
}

/*
 * Clears the staying mark by setting places_i_am_staying to 1 on the place whose id is in
 * MyTbilisiActivity.selectedPlaceId.
 */
package com.raldarel.android.tbilisi.my_tbilisi;

import android.content.ContentValues;
import android.net.Uri;
import android.view.View;

import com.raldarel.android.tbilisi.data.TbilisiContentProvider;

final class RemoveStayingPlaceListener implements View.OnClickListener {

  
    // Reference to the Activity:
    final MyTbilisiActivity context;

   
    RemoveStayingPlaceListener(final MyTbilisiActivity context) {
        this.context = context;
    }

    // Public instance methods

    @Override
    public final void onClick(final View v) {
    	ContentValues values = new ContentValues();
		values.put("places_i_am_staying", 1);
        Uri uri = Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places");
        // The staying-place loader selects only rows with this flag at 0, so the updated row no
        // longer matches it.
        context.getContentResolver().update(uri, values, "places._id" + " = " + context.selectedPlaceId ,null);
    }
}

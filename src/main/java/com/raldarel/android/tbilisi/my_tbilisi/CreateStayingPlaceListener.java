/*
 * Opens the map in create-new-place mode and adds the extra that marks the new place as where the
 * user is staying. It is started without a result, so MyTbilisiActivity.onActivityResult receives
 * nothing from it.
 */
package com.raldarel.android.tbilisi.my_tbilisi;

import android.content.Intent;
import android.view.View;

import com.raldarel.android.tbilisi.maps.MapViewActivity;

final class CreateStayingPlaceListener implements View.OnClickListener{

	
    // Reference to the Activity:
    final MyTbilisiActivity context;


    CreateStayingPlaceListener(final MyTbilisiActivity context) {
        this.context = context;
    }

    // Public instance methods

    @Override
    public final void onClick(final View v) {
		Intent i = new Intent(context.getApplicationContext(), MapViewActivity.class);
		i.putExtra("extra.type.create.new.place", true);
		i.putExtra("extra.type.create.new.place.i.am.staying", true);
		context.startActivity(i);
    
    }
}

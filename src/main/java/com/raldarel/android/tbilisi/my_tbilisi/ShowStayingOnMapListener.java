/*
 * Opens the map limited to one place, using a PlaceMapFilter that holds
 * MyTbilisiActivity.stayingPlaceId, the id the staying-place loader last stored. It uses the same
 * extra.places.filter extra as the bookmarks map menu item.
 */
package com.raldarel.android.tbilisi.my_tbilisi;

import android.content.Intent;
import android.view.View;

import com.raldarel.android.tbilisi.maps.MapViewActivity;
import com.raldarel.android.tbilisi.places.PlaceMapFilter;

final class ShowStayingOnMapListener implements View.OnClickListener{

    final MyTbilisiActivity context;
    
    ShowStayingOnMapListener(final MyTbilisiActivity context) {
        this.context = context;
    }
    
	@Override
	public final void onClick(View v) {
		Intent i = new Intent(context.getApplicationContext(), MapViewActivity.class);
		PlaceMapFilter mapFilter = new PlaceMapFilter();
		mapFilter.setPlaceId(context.stayingPlaceId);
		i.putExtra("extra.places.filter", mapFilter);
		context.startActivity(i);
	}

}

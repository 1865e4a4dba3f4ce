/*
 * Map overlay of red pins that, when one is tapped, broadcasts that item's id locally so other app
 * components can react.
 */
package com.raldarel.android.tbilisi.maps;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.raldarel.android.tbilisi.R;

public class PlacesOverlay extends AbstractItemizedOverlay {

    public PlacesOverlay(Context context) {
        super(context, context.getResources().getDrawable(R.drawable.map_red));
    }

    @Override 
    protected boolean onTap(int position) {
        final Intent intent = new Intent("com.raldarel.android.app.maps.action.pin.tap");
        // The snippet must hold a decimal long id, or parseLong throws NumberFormatException.
        intent.putExtra("id", Long.parseLong(mOverlays.get(position).getSnippet()));
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        // Returning true marks the tap as handled.
        return true;
    }

}

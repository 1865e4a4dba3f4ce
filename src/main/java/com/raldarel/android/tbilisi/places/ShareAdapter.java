/*
 * Supplies the rows of the share dialog list: each row shows the label and icon of one
 * ResolveInfo, loaded through the hosting activity's PackageManager. Rows are inflated from
 * li_share_dialog and reused when the list hands back a recycled view. The order of objects sets
 * the positions that ShareTargetClickListener receives.
 */
package com.raldarel.android.tbilisi.places;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldarel.android.tbilisi.R;

import java.util.List;

/**
 * A custom adapter for sharing dialog items which shows 
 *  an image and app name. 
 */
final class ShareAdapter extends ArrayAdapter<ResolveInfo> {

    /**
     * {@link PlaceFragment} that called this listener. 
     */
    final PlaceFragment fragment;

    /**
     * Creates a share dialog's adapter given the current context and initial data set.
     * 
     * @param placeFragment
     *          A currently executed activity reference.
     * @param context
     *          The current context. Used to inflate layout file.
     * @param objects
     *          The objects to represent in the ListView.
     */
    public ShareAdapter(final PlaceFragment placeFragment, 
            final Context context, final List<ResolveInfo> objects) {
        super(context, R.layout.li_share_dialog, objects);
        this.fragment = placeFragment;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        // A recycled view already has the row layout. Reuse only overwrites the title and icon, so
        // both must be set on every call.
        View view = convertView;
        if (view == null) {
            LayoutInflater vi;
            vi =  fragment.activity.getLayoutInflater();
            // Inflating with the parent and false gives the row the list's layout parameters
            // without attaching it.
            view = vi.inflate(R.layout.li_share_dialog, parent, false);
        }

        PackageManager pm = fragment.activity.getPackageManager();

        TextView title = (TextView) view.findViewById(R.id.li_share_title_tv);
        // The label and icon are loaded from the package manager on every bind; nothing is cached.
        title.setText(getItem(position).loadLabel(pm));

        ImageView icon = (ImageView) view.findViewById(R.id.li_share_image_iv);
        icon.setImageDrawable(getItem(position).loadIcon(pm));

        return view;
    }
}

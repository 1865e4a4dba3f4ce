/*
 * Shows categories as a cursor-backed list, each row with a title and an image. swapCursor caches
 * the title and image column indexes, and newView builds a row with a CategoryHolder in its tag.
 * bindView fills that row, passing the image value to one shared ImageLoader.
 */
package com.raldarel.android.tbilisi.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldarel.android.tbilisi.R;
import com.raldarel.android.tbilisi.utils.images.ImageLoader;

public final class CategoriesAdapter extends CursorAdapter {

    private int imageColumn;
    private int titleColumn;

    private final LayoutInflater inflater;

    /**
     * One loader, built from the constructor's context, serves every row this adapter binds.
     */
    private ImageLoader imageLoader;

    public CategoriesAdapter(Context context) {
        super(context, null);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(context);
        mContext = context;
        readColumns(null);
    }

    private void readColumns(Cursor cursor) {
        if (cursor != null) {
            // get column indexes
            titleColumn = cursor.getColumnIndex("categories_title");
            imageColumn = cursor.getColumnIndex("categories_image");
        }
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // get the view holder
        final CategoryHolder holder = (CategoryHolder) view.getTag();
        // read in row data
        final String title = cursor.getString(titleColumn);
        // Read as a string and handed to the loader together with the holder's image view.
        final String image = cursor.getString(imageColumn);
        // configure image to loading
        imageLoader.displayImage(holder.imageView, image, true);

        // populate
        holder.titleView.setText(title);
    }

    @Override
    public final Cursor swapCursor(Cursor cursor) {
        // read the new columns
        readColumns(cursor);
        // Columns are read first because super.swapCursor notifies observers, and rows rebound
        // after that must use the new indexes.
        return super.swapCursor(cursor);
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {

        // inflate the view
        final View v = inflater.inflate(R.layout.li_category, null);
        // create the holder.
        final CategoryHolder holder = new CategoryHolder();
        holder.titleView = (TextView) v.findViewById(R.id.li_category_title_tv);
        // Both views are found once per inflated row and kept in the tag for later binds.
        holder.imageView = (ImageView) v.findViewById(R.id.li_category_image_iv);
        v.setTag(holder);

        return v;
    }
}

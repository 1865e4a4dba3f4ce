/*
 * Lists pages from a cursor, showing each page's title and an icon picked by its integer type.
 * swapCursor caches the title and type column indexes, and newView creates a row with a PageHolder
 * in its tag. bindView maps the type to a drawable and sets the title.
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

public final class PagesAdapter extends CursorAdapter {

    private int typeColumn;
    private int titleColumn;

    private final LayoutInflater inflater;

    public PagesAdapter(Context context) {
        super(context, null);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        readColumns(null);
    }

    private void readColumns(Cursor cursor) {
        if (cursor != null) {
            // get column indexes
            titleColumn = cursor.getColumnIndex("pages_title");
            typeColumn = cursor.getColumnIndex("pages_type");
        }
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // get the view holder
        final PageHolder holder = (PageHolder) view.getTag();
        // read in row data
        final String title = cursor.getString(titleColumn);
        // Type codes 3, 0 and 2 map to the web, text and gallery icons; any other code, such as 1,
        // gets no icon.
        final int type = cursor.getInt(typeColumn);
        // setup image resource
        switch (type) {
            case 3:
                holder.imageView.setImageResource(R.drawable.ic_page_web);
                break;
            case 0:
                holder.imageView.setImageResource(R.drawable.ic_page_text);
                break;
            case 2:
                holder.imageView.setImageResource(R.drawable.ic_page_gallery);
                break;
            default:
                // Clearing is needed because a recycled row view may still show the icon bound to
                // an earlier page.
                holder.imageView.setImageDrawable(null);
                break;
        }

        // populate
        holder.titleView.setText(title);
    }

    @Override
    public final Cursor swapCursor(Cursor cursor) {
        // read the new columns
        readColumns(cursor);
        // Indexes are updated before super.swapCursor, whose change notification leads to rows
        // being rebound against the new cursor.
        return super.swapCursor(cursor);
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {

        // inflate the view
        final View v = inflater.inflate(R.layout.li_page, null);
        // create the holder.
        final PageHolder holder = new PageHolder();
        holder.titleView = (TextView) v.findViewById(R.id.li_page_title_tv);
        // Found once per inflated row; the holder in the tag saves these lookups on every bind.
        holder.imageView = (ImageView) v.findViewById(R.id.li_page_image_iv);
        v.setTag(holder);

        return v;
    }
}

/*
 * Shows bookmarked places as a list backed by a Cursor, with one title per row. swapCursor caches
 * the title column index, newView inflates a row and stores a BookmarkHolder in its tag, and
 * bindView fills the title through that holder.
 */
package com.raldarel.android.tbilisi.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldarel.android.tbilisi.R;

public final class BookmarksAdapter extends CursorAdapter {

    /**
     * Index of places_title in the current cursor; stays 0 until swapCursor receives a non-null
     * cursor.
     */
    private int titleColumn;

    private final LayoutInflater inflater;

    public BookmarksAdapter(Context context) {
        super(context, null);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        readColumns(null);
    }

    private void readColumns(Cursor cursor) {
        if (cursor != null) {
            // get column indexes
            titleColumn = cursor.getColumnIndex("places_title");
        }
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // get the view holder
        final BookmarkHolder holder = (BookmarkHolder) view.getTag();
        // read in row data
        final String title = cursor.getString(titleColumn);

        // populate
        holder.titleView.setText(title);
    }

    /**
     * The index is refreshed before calling super, because super.swapCursor notifies observers and
     * the rebinding that follows must already use the new cursor's columns.
     */
    @Override
    public final Cursor swapCursor(Cursor cursor) {
        // read the new columns
        readColumns(cursor);
        return super.swapCursor(cursor);
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {

        // inflate the view
        final View v = inflater.inflate(R.layout.li_bookmark, null);
        // create the holder.
        final BookmarkHolder holder = new BookmarkHolder();
        // Looked up once per inflated row; bindView then reuses it through the tag.
        holder.titleView = (TextView) v.findViewById(R.id.li_bookmark_title_tv);
        v.setTag(holder);

        return v;
    }
}

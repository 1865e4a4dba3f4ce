package com.raldarel.android.tbilisi.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.d.a_2;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.raldarel.android.tbilisi.R;

public final class BookmarksAdapter extends a_2 {

    private int titleColumn;

    private final LayoutInflater inflater;

    public BookmarksAdapter(Context context) {
        super(context, null);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        d = context;
        readColumns(null);
    }

    private void readColumns(Cursor cursor) {
        if (cursor != null) {
            // get column indexes
            titleColumn = cursor.getColumnIndex("places_title");
        }
    }

    @Override
    public final void a(View view, Cursor cursor) {
        // get the view holder
        final BookmarkHolder holder = (BookmarkHolder) view.getTag();
        // read in row data
        final String title = cursor.getString(titleColumn);

        // populate
        holder.titleView.setText(title);
    }

    @Override
    public final Cursor b(Cursor cursor) {
        // read the new columns
        readColumns(cursor);
        return super.b(cursor);
    }

    @Override
    public final View b() {

        // inflate the view
        final View v = inflater.inflate(R.layout.li_bookmark, null);
        // create the holder.
        final BookmarkHolder holder = new BookmarkHolder();
        holder.titleView = (TextView) v.findViewById(R.id.li_bookmark_title_tv);
        v.setTag(holder);

        return v;
    }
}

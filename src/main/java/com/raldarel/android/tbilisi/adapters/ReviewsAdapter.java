/*
 * Lists reviews from a cursor with title, content, creation date and star rating. swapCursor
 * caches four column indexes, and newView inflates a row holding a ReviewHolder in its tag.
 * bindView formats the stored date with one shared formatter before filling the views.
 */
package com.raldarel.android.tbilisi.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.raldarel.android.tbilisi.AppConstants;
import com.raldarel.android.tbilisi.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class ReviewsAdapter extends CursorAdapter {

    private int titleColumn;
    private int contentColumn;
    private int ratingColumn;
    private int dateColumn;

    private final LayoutInflater inflater;
    /**
     * Built once from AppConstants.dateFormat in the default locale and reused for every bound
     * row.
     */
    private final SimpleDateFormat dateFormat;

    public ReviewsAdapter(Context context) {
        super(context, null);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dateFormat = new SimpleDateFormat(AppConstants.dateFormat);
        readColumns(null);
    }

    private void readColumns(Cursor cursor) {
        if (cursor != null) {
            // get column indexes
            titleColumn = cursor.getColumnIndex("reviews_title");
            ratingColumn = cursor.getColumnIndex("reviews_rating");
            dateColumn = cursor.getColumnIndex("reviews_create_date");
            contentColumn = cursor.getColumnIndex("reviews_content");
        }
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // get the view holder
        final ReviewHolder holder = (ReviewHolder) view.getTag();
        // read in row data
        final String title = cursor.getString(titleColumn);
        final String content = cursor.getString(contentColumn);
        // The column holds milliseconds since the epoch, as Date(long) expects; for example
        // 86400000 is one day after the epoch, rendered in the default time zone.
        final String date = dateFormat.format(new Date(cursor.getLong(dateColumn)));
        // Stored as an integer, so the rating bar only receives whole-star values.
        final int rating = cursor.getInt(ratingColumn);

        // populate
        holder.ratingBar.setRating(rating);
        holder.titleView.setText(title);
        holder.dateView.setText(date);
        holder.contentView.setText(content);
    }

    @Override
    public final Cursor swapCursor(Cursor cursor) {
        // read the new columns
        readColumns(cursor);
        // Columns are read first because super.swapCursor notifies observers, and the rows rebound
        // afterward need the new indexes.
        return super.swapCursor(cursor);
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {

        // inflate the view
        final View v = inflater.inflate(R.layout.li_reviews, null);
        // create the holder.
        final ReviewHolder holder = new ReviewHolder();
        holder.titleView = (TextView) v.findViewById(R.id.li_reviews_title_tv);
        holder.dateView = (TextView) v.findViewById(R.id.li_reviews_date_tv);
        holder.contentView = (TextView) v.findViewById(R.id.li_reviews_content_tv);
        // Each view is found once per inflated row; later binds read them from the holder in the
        // tag.
        holder.ratingBar = (RatingBar) v.findViewById(R.id.li_reviews_rating_rb);
        v.setTag(holder);

        return v;
    }
}

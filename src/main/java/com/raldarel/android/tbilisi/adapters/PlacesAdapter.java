/*
 * Lists places from a cursor, showing the title, distance, star rating, review count and a
 * category image for each row. swapCursor caches the column indexes, newView builds a row with a
 * PlaceHolder in its tag, and bindView formats the values. For the image, bindView runs two
 * content provider queries per row: first the place's link in places_categories, then that
 * category's image in categories.
 */
package com.raldarel.android.tbilisi.adapters;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.raldarel.android.tbilisi.R;
import com.raldarel.android.tbilisi.data.TbilisiContentProvider;
import com.raldarel.android.tbilisi.utils.images.ImageLoader;

public final class PlacesAdapter extends CursorAdapter {

    private int titleColumn;
    private int distanceColumn;
    private int ratingColumn;
    private int reviewsCountColumn;

    private final LayoutInflater inflater;
    private ImageLoader imageLoader;
    /**
     * Kept for the content resolver queries in bindView.
     */
    private Context context;

    public PlacesAdapter(Context context) {
        super(context, null);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(context);
        readColumns(null);
    }

    private void readColumns(Cursor cursor) {
        if (cursor != null) {
            // get column indexes
            titleColumn = cursor.getColumnIndex("places_title");
            distanceColumn = cursor.getColumnIndex("places_distance");
            ratingColumn = cursor.getColumnIndex("places_rating");
            reviewsCountColumn = cursor.getColumnIndex("places_reviews_count");
        }
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // get the view holder
        final PlaceHolder holder = (PlaceHolder) view.getTag();
        // read in row data
        final String title = cursor.getString(titleColumn);
        // A null distance becomes -1 so the branch below shows it as far.
        final float distance = cursor.isNull(distanceColumn) ? -1 : cursor.getFloat(distanceColumn);

        final String distanceUnitString;
        // Units are picked by size and formatted in the default locale: null gives "Far away", 850
        // gives "850 m away", 2345 gives "2.3 km away" and 12400 gives "12 km away".
        if (distance < 0) {
            distanceUnitString = "Far";
        } else if (distance < 1000) {
            distanceUnitString = String.format("%.0f m", distance);
        } else if (distance < 10000) {
            distanceUnitString = String.format("%.1f km", distance / 1000.0);
        } else {
            distanceUnitString = String.format("%.0f km", distance / 1000.0);
        }

        final int rating = cursor.getInt(ratingColumn);
        final String reviewsCount = String.valueOf(cursor.getInt(reviewsCountColumn));
        // Grab category from db

        // populate
        holder.distanceView.setText(distanceUnitString + " away");
        // The integer rating is passed to the float setter, so only whole-star values are shown.
        holder.ratingBar.setRating(rating);
        holder.titleView.setText(title);
        holder.reviewsCountView.setText(reviewsCount + " reviews");
        String[] columnsP = new String[]{
                "places_categories._id",
                "places_categories_category_id",
                "places_categories_place_id"
        };

        Uri placeCategories = Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places_categories");
        // The place id is taken from the row's first column and joined into the selection text;
        // only the first matching link row is used.
        Cursor pc = context.getContentResolver().query(placeCategories, columnsP,
                "places_categories_place_id = "
                        + cursor.getString(0), null, null);
        int categoryColumn = pc.getColumnIndex("places_categories_category_id");
        // Stays empty when the place has no category link.
        String categoryID = "";
        if (pc.moveToFirst())
            categoryID = pc.getString(categoryColumn);
        // Closed right after reading, since each bind opens a new cursor.
        pc.close();

        String[] columnsC = new String[]{
                "categories._id",
                "categories_image",
        };

        Uri categoriesUri = Uri.withAppendedPath(TbilisiContentProvider.contentUri, "categories");
        // The category id is passed as a selection argument rather than joined into the text.
        Cursor c = context.getContentResolver().query(categoriesUri, columnsC,
                "categories._id = ?", new String[]{categoryID}, null);

        if (c != null) {
            if (c.moveToFirst()) {
                int imageColumn = c.getColumnIndex("categories_image");
                String image = c.getString(imageColumn);
                // The image is only set when the category row exists; otherwise the view is left
                // as it was.
                imageLoader.displayImage(holder.imageView, image, true);
            }
            c.close();
        }

    }

    @Override
    public final Cursor swapCursor(Cursor cursor) {
        // read the new columns
        readColumns(cursor);
        // Indexes are read before super.swapCursor, whose notification triggers rebinding that
        // must use the new columns.
        return super.swapCursor(cursor);
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {

        // inflate the view
        final View v = inflater.inflate(R.layout.li_places, null);
        // create the holder.
        final PlaceHolder holder = new PlaceHolder();
        holder.reviewsCountView = (TextView) v.findViewById(R.id.li_place_reviews_count_tv);
        holder.titleView = (TextView) v.findViewById(R.id.li_place_title_tv);
        holder.distanceView = (TextView) v.findViewById(R.id.li_place_distance_tv);
        holder.ratingBar = (RatingBar) v.findViewById(R.id.li_place_rating_rb);
        // All five views are looked up once per inflated row and reached through the tag
        // afterward.
        holder.imageView = (ImageView) v.findViewById(R.id.li_place_image_iv);
        v.setTag(holder);

        return v;
    }
}

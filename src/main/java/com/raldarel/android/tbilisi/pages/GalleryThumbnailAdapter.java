/*
 * Fills the gallery thumbnail strip from GalleryActivity.imageUrls. Each view is a fresh ImageView
 * sized 115×75 dp with a theme-provided placeholder background, and the image loader paints the
 * thumbnail over it.
 */
package com.raldarel.android.tbilisi.pages;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.raldarel.android.tbilisi.Styleables;
import com.raldarel.android.tbilisi.utils.images.ImageLoader;

public final class GalleryThumbnailAdapter extends BaseAdapter {
    private Context context;
    private int placeholderResId;
    private ImageLoader imageLoader;

    public GalleryThumbnailAdapter(GalleryActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        TypedArray array = activity.obtainStyledAttributes(Styleables.GALLERY_ATTRS);
        imageLoader = new ImageLoader(context);
        // Reads the first attribute of GALLERY_ATTRS from the activity theme. If the theme leaves
        // it unset, 1 is used instead.
        placeholderResId = array.getResourceId(0, 1);
        // The TypedArray is recycled once its value is read.
        array.recycle();
    }

    final GalleryActivity activity;

    /**
     * Five URLs give five thumbnails; one URL gives zero.
     */
    @Override public final int getCount() {
        // A single image gets no thumbnail strip
        return (GalleryActivity.imageUrls.length == 1) ? 0 : GalleryActivity.imageUrls.length;
    }

    @Override public final Object getItem(int position) {
        // Both item and id are just the position.
        return position;
    }

    @Override public final long getItemId(int position) {
        return position;
    }

    @Override public final View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored, so every call builds a new view and starts a new load.
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        Resources r = activity.getResources();
        // Converts dp to pixels using screen density; at density 2.0 the thumbnail becomes 230×150
        // px.
        int w = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 115, r.getDisplayMetrics());
        int h = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, r.getDisplayMetrics());
        image.setLayoutParams(new Gallery.LayoutParams(w, h));
        image.setBackgroundResource(placeholderResId);
        imageLoader.displayImage(image, GalleryActivity.imageUrls[position], false);

        return image;
    }
}

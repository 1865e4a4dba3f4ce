package com.raldarel.android.tbilisi.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.raldarel.android.tbilisi.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SectionedAdapter extends BaseAdapter {

    public final Map sections = new LinkedHashMap();
    public final ArrayAdapter headers;

    public SectionedAdapter(Context context) {
        this.headers = new ArrayAdapter(context,
                R.layout.li_header);
    }

    /**
     * @param position the position
     */
    public final Adapter getSectionAdapter(int position) {
        int i = 0;
        for (Object o : sections.keySet()) {
            Adapter adapter = (Adapter) sections.get(o);
            if (adapter.getCount() > 0) {
                int j;
                if (headers.getItem(i) == null)
                    j = adapter.getCount();
                else {
                    j = 1 + adapter.getCount();
                }
                if (position < j) {
                    return adapter;
                }
                position -= j;
                i++;
            }
        }
        return null;
    }

    /**
     * For complete description of this method see {@link ListAdapter#getCount()}.
     *
     * @return the number of items available for this adapter
     */
    public final int getCount() {
        int i = 0;
        int j = 0;
        for (Iterator iterator = sections.values().iterator();
             iterator.hasNext(); ) {
            Adapter adapter = (Adapter) iterator.next();
            if (headers.getItem(j) == null)
                i += adapter.getCount();
            else if (adapter.getCount() > 0)
                i += 1 + adapter.getCount();
            j++;
        }
        return i;
    }

    /**
     * Gets the item for a specific position
     *
     * @param position position of item
     */
    public final Object getItem(int position) {
        int i = 0;
        for (Object o : sections.keySet()) {
            Adapter adapter = (Adapter) sections.get(o);
            int j = 0;
            if (headers.getItem(i) == null) {
                if (adapter.getCount() > 0) {
                    j = adapter.getCount();
                    if (position < j) {
                        return adapter.getItem(position);
                    }
                }
            } else if (adapter.getCount() > 0) {
                j = 1 + adapter.getCount();
                if (position < j) {
                    return adapter.getItem(position - 1);
                }
            }
            position -= j;
            i++;
        }
        return null;
    }

    /**
     * For complete description of this method see {@link ListAdapter#getItemId(int)}.
     *
     * @param position the position
     * @return the item id for this position
     */
    public final long getItemId(int position) {
        int i = 0;
        for (Object o : sections.keySet()) {
            Adapter adapter = (Adapter) sections.get(o);
            if (adapter.getCount() > 0) {
                int j;
                if (headers.getItem(i) == null) {
                    j = adapter.getCount();
                    if (position == 0)
                        return adapter.getItemId(position);
                    if (position < j)
                        return adapter.getItemId(position);
                } else {
                    j = 1 + adapter.getCount();
                    if (position == 0)
                        return adapter.getItemId(position);
                    if (position < j)
                        return adapter.getItemId(position);
                }
                position -= j;
                i++;
            }
        }
        return 0L;
    }

    /**
     * ItemViewType is always -1
     */
    public final int getItemViewType(int position) {
        return -1;
    }

    /**
     * For complete description of this method see {@link ListAdapter#getView(int, View, ViewGroup)}.
     *
     * @param position    the position of view
     * @param convertView the convertView that we can use
     * @param parent      the parent view group
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
        int i = 0;

        for (Object o : sections.keySet()) {
            Adapter adapter = (Adapter) sections.get(o);
            int j = adapter.getCount();
            if (headers.getItem(i) == null) {
                if (position < j) {
                    return adapter.getView(position, convertView, parent);
                }
            } else if (j != 0) {
                j++;
                // the first row of a section with a header is the header itself
                if (position == 0) {
                    return headers.getView(i, convertView, parent);
                }
                if (position < j) {
                    return adapter.getView(position - 1, convertView, parent);
                }
            }
            position -= j;
            i++;

        }
        return null;
    }

    /**
     * For complete description of this method see {@link ListAdapter#getViewTypeCount()}.
     */
    public final int getViewTypeCount() {
        int i = 1;
        for (Iterator iterator = sections.values().iterator();
             iterator.hasNext(); ) {
            Adapter adapter = (Adapter) iterator.next();
            i += adapter.getViewTypeCount();
        }
        return i;
    }

    /**
     * For complete description of this method see {@link ListAdapter#hasStableIds()}.
     * <p/>
     * Always return false
     */
    public final boolean hasStableIds() {
        return false;
    }

    /**
     * For complete description of this method see {@link ListAdapter#isEmpty()}.
     */
    public final boolean isEmpty() {
        return getCount() == 0;
    }

    /**
     * For complete description of this method see {@link ListAdapter#areAllItemsEnabled()}.
     * <p/>
     * Always return false
     */
    public final boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * For complete description of this method see {@link ListAdapter#isEnabled(int)}
     * <p/>
     * Always return true
     */
    public final boolean isEnabled(int position) {
        return true;
    }

    /**
     * Add one section to adapter
     *
     * @param key     the section key
     * @param adapter section adapter
     */
    public final void addSection(Integer key, Adapter adapter) {
        headers.add(null);
        sections.put(key, adapter);
    }
}

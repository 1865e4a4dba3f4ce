/*
 * Describes which places the map screen should show. PlacesActivity fills it and passes it in an
 * intent as a Serializable extra. Every field except unfiltered starts null until set. unfiltered
 * starts false and can only be switched on. limit has no accessor.
 */
package com.raldarel.android.tbilisi.places;

import java.io.Serializable;

/**
 * Used to filter places by query/region/..etc. on a places map.
 *
 * 
 */
public final class PlaceMapFilter implements Serializable {

    /**
     * A null value means no single place is chosen.
     */
    protected Long placeId = null;

    protected Long limit = null;

    protected Long[] placeIds = null;

    protected String query = null;

    /**
     * Only setUnfiltered changes this field, and only to true; there is no way to switch it back.
     */
    protected boolean unfiltered = false;

    /**
     * @return the placeId
     */
    public final Long getPlaceId() {
        return placeId;
    }

    /**
     * @param placeId
     *            the placeId to set
     */
    public final void setPlaceId(final Long placeId) {
        this.placeId = placeId;
    }

    /**
     * Sets a query to use during place search.
     * 
     * @param query
     *          A query string.
     */
    public final void setQuery(final String query) {
        this.query = query;
    }

    /**
     * @param placeIds the placeIds to set
     */
    public final void setPlaceIds(final Long[] placeIds) {
        // The array reference is stored as given, so later changes the caller makes to it show
        // through the filter.
        this.placeIds = placeIds;
    }



    /**
     * @return the query
     */
    public final String getQuery() {
        return query;
    }

    /**
     * @return the placeIds
     */
    public final Long[] getPlaceIds() {
        return placeIds;
    }

    /**
     * @return the unfiltered
     */
    public final boolean isUnfiltered() {
        return unfiltered;
    }

    /**
     * Set this to {@code true}, if no filtering needed.
     */
    public final void setUnfiltered() {
        this.unfiltered = true;
    }


}

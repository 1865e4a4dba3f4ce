/*
 * Keeps MainActivity's search state in step with the search field. Each change copies the field
 * text into searchQuery. Non-empty text swaps to the results list and reloads loaders 2 and 3;
 * empty text brings back the category list and hides the order-by item.
 */
package com.raldarel.android.tbilisi;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

final class SearchTextWatcher
    implements TextWatcher {

    @Override
    public final void afterTextChanged(Editable editable)
    {
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
        // The text is read from the field rather than from charsequence, so searchQuery always
        // holds the whole current text.
        activity.searchQuery = activity.searchEditText.getText().toString();
        if(!TextUtils.isEmpty(activity.searchQuery))
        {
            if(activity.categoryList.getVisibility() != 8)
                activity.categoryList.setVisibility(8);
            if(activity.placesList.getVisibility() != 0)
                activity.placesList.setVisibility(0);
            activity.reloadLoaders();
        } else
        {
            if(activity.categoryList.getVisibility() != 0)
                activity.placesList.setVisibility(8);
            if(activity.categoryList.getVisibility() != 0)
                activity.categoryList.setVisibility(0);
            activity.orderByVisible = false;
            activity.invalidateOptionsMenu();
        }
    }

    private final MainActivity activity;

    SearchTextWatcher(MainActivity activity)
    {
        super();
        this.activity = activity;
    }
}

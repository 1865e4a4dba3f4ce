/*
 * Keeps MainActivity's search state in step with the search field. Each change copies the field
 * text into searchQuery. Non-empty text swaps to the results list and reloads loaders 2 and 3;
 * empty text brings back the category list and hides the order-by item.
 */
package com.raldarel.android.tbilisi;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

final class SearchTextWatcher
    implements TextWatcher {

    @Override
    public final void afterTextChanged(Editable editable)
    {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // The text is read from the field rather than from s, so searchQuery always
        // holds the whole current text.
        activity.searchQuery = activity.searchEditText.getText().toString();
        if(!TextUtils.isEmpty(activity.searchQuery))
        {
            if(activity.categoryList.getVisibility() != View.GONE)
                activity.categoryList.setVisibility(View.GONE);
            if(activity.placesList.getVisibility() != View.VISIBLE)
                activity.placesList.setVisibility(View.VISIBLE);
            activity.reloadLoaders();
        } else
        {
            if(activity.categoryList.getVisibility() != View.VISIBLE)
                activity.placesList.setVisibility(View.GONE);
            if(activity.categoryList.getVisibility() != View.VISIBLE)
                activity.categoryList.setVisibility(View.VISIBLE);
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

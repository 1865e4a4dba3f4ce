/*
 * Connects the search field to CategoriesActivity: every edit copies the whole field text into the
 * activity's query and reloads its loaders, so the list refilters on each keystroke.
 */
package com.raldarel.android.tbilisi.categories;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
	final CategoriesActivity activity;
	
	SearchTextWatcher(CategoriesActivity activity) {
		this.activity=activity;
		}
	
	@Override
	public final void afterTextChanged(Editable editable) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Reads the full field text rather than the changed span, so query always matches the field
	 * after any insert or delete.
	 */
	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		activity.query = activity.searchInput.getText().toString();
		activity.reloadLoaders();
		
	}

}

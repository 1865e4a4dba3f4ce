package com.raldarel.android.tbilisi.suggestions;

import android.support.v4.view.ac;

final class SuggestionsPageListener implements ac {

	final SuggestionsActivity activity;

	SuggestionsPageListener(SuggestionsActivity a) {
		activity = a;
	}
	
	@Override
	public void a(int position) {
		activity.pager.a().notifyDataSetChanged();
		
	}

	@Override
	public void a(int position, float offset) {}

	@Override
	public void b(int state) {}
	
}

/*
 * Shows one suggestion as a pager page: title, description, a picture sized to the screen and a
 * bookmark toggle. Its text and image address come from the arguments bundle filled by
 * newInstance. placeId, activity and bookmarkButton are read by the click listeners and by
 * BookmarkStateTask. Each view creation starts a BookmarkStateTask to set the toggle.
 */
package com.raldarel.android.tbilisi.suggestions;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.raldarel.android.tbilisi.R;
import com.raldarel.android.tbilisi.utils.images.ImageLoader;

public final class SuggestionFragment extends SherlockFragment{
	
	SuggestionsActivity activity;
    
	/**
	 * Stays null until onCreateView runs; BookmarkStateTask waits for it.
	 */
	ToggleButton bookmarkButton;
	
	long placeId;
   
	
	/**
	 * Reads the static maps that loader 1 fills, so it must run after that load; a place id
	 * missing from a map stores a null string.
	 */
	static SuggestionFragment newInstance(final long p) {
		SuggestionFragment f = new SuggestionFragment();
		Bundle args = new Bundle();
		args.putString("Description", SuggestionsActivity.placeDescriptions.get(p));
		args.putString("Image", SuggestionsActivity.placeImages.get(p));
		args.putString("Title", SuggestionsActivity.suggestionTitles.get(p));
		args.putLong("PlaceId", p);
		f.setArguments(args);
		return f;
	}
	
    @Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
    @Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	placeId = getArguments().getLong("PlaceId");
    	View root = inflater.inflate(R.layout.fragment_suggestion, container, false);
    	bookmarkButton = (ToggleButton)root.findViewById(R.id.suggestion_bookmark_b);
    	activity = (SuggestionsActivity)getActivity();
    	bookmarkButton.setOnClickListener(new BookmarkClickListener(this));
		TextView placeDescription = (TextView)root.findViewById(R.id.suggestion_description_tv);
		TextView placeTitle = (TextView)root.findViewById(R.id.suggestion_title_tv);
		TextView placeTitle2 = (TextView)root.findViewById(R.id.suggestion_title2_tv);
		TextView placeTitle3 = (TextView)root.findViewById(R.id.suggestion_title3_tv);
		String title = getArguments().getString("Title");
		if(title.length() > 21) {
			String[] tokens = title.split(" ");
			String line1 = "";
			String line2 = "";
			String line3 = "";
			boolean line1Full = false;
			boolean line2Full = false;
			placeTitle2.setVisibility(View.VISIBLE);
			placeTitle3.setVisibility(View.VISIBLE);
			for(int i=0; i<tokens.length; i++) {
				if((line1 + tokens[i]).length() < 21 && line1Full == false) {
					line1 = line1 + " " + tokens[i];
				} else if((line2 + tokens[i]).length() < 21 && line2Full == false) {
					line1Full = true;
					line2 = line2 + " " + tokens[i];
				} else {
					line1Full = true;
					line2Full = true;
					line3 = line3 + " " + tokens[i];
				}
			}
			if(!TextUtils.isEmpty(line1)) placeTitle.setText(line1); else placeTitle.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(line2)) placeTitle2.setText(line2); else placeTitle2.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(line3)) placeTitle3.setText(line3); else placeTitle3.setVisibility(View.GONE);
		} else {
			// The leading space matches the space that starts each wrapped line.
			placeTitle.setText(" " + title);
		}
		placeTitle.setOnClickListener(new PlaceTitleClickListener(this));
		placeDescription.setText(getArguments().getString("Description"));
		ImageView placeImage = (ImageView)root.findViewById(R.id.suggestion_iv);
		placeImage.setOnClickListener(new PlaceImageClickListener(this));
		ImageLoader imageLoader = new ImageLoader(getActivity(), 0, new ImageLoadCallback(this, root));
		int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		int width = RelativeLayout.LayoutParams.MATCH_PARENT;
		// Image height is the display height over 1.8, e.g. 1280 px gives 711 px.
		int imageHeight = (int) (height / 1.8);
		placeImage.setLayoutParams(new RelativeLayout.LayoutParams(width, imageHeight));
		imageLoader.displayImage(placeImage, getArguments().getString("Image"), true);
		new BookmarkStateTask(this).execute();
		return root;
	}
    
}

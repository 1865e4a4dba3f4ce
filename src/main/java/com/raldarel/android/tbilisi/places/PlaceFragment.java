/*
 * Shows one place's details, header image and newest reviews in a single list, and lets the user
 * bookmark the place, mark it as where they stay, share it, navigate, call, mail or open its web
 * page. onCreateView builds the header views and the list. onActivityCreated wires the listeners
 * and starts three cursor loaders keyed by placeId: 1 for the place row, 2 for its images, 3 for
 * its reviews. onLoadFinished fills the views and sets the flags that the click handlers read
 * later. Sharing builds its message from the texts the place loader put into the header views.
 */
package com.raldarel.android.tbilisi.places;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.raldarel.android.tbilisi.AbstractActivity;
import com.raldarel.android.tbilisi.R;
import com.raldarel.android.tbilisi.adapters.ReviewsAdapter;
import com.raldarel.android.tbilisi.data.TbilisiContentProvider;
import com.raldarel.android.tbilisi.download.FacebookSession;
import com.raldarel.android.tbilisi.maps.MapViewActivity;
import com.raldarel.android.tbilisi.pages.GalleryActivity;
import com.raldarel.android.tbilisi.twitter.TwitterAuth;
import com.raldarel.android.tbilisi.utils.AccountUtils;
import com.raldarel.android.tbilisi.utils.images.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Serves as the callbacks for all three loaders and as the listener for the header buttons and
 * review rows, dispatching on loader id or view id.
 */
public final class PlaceFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, AdapterView.OnItemClickListener{


    /**
     * No-argument constructor the framework uses when it recreates the fragment; placeId then
     * comes back from the saved state in onActivityCreated.
     */
    public PlaceFragment() {}

    /**
     * The id is held only in this field, so onSaveInstanceState must store it for it to survive
     * recreation.
     */
    public PlaceFragment(long placeId) {
		super();
		this.placeId = placeId;
	}

    /**
     * Host activity, captured in onActivityCreated and used by sharePlace, the dialogs and every
     * content-resolver call.
     */
    Activity activity;
    /**
     * data id to be loaded
     */
    private Long placeId;
    
    private ImageLoader imageLoader;
    
    /**
     * title, address, web, email and phone hold the values written by the place loader; sharePlace
     * reads them back as share text and onClick reads them as intent data.
     */
    TextView title;
    private TextView titleLine2;
    private TextView titleLine3;
    TextView address;
    private TextView addressDetails;
    private TextView description;
    private TextView detailsHeader;
    private TextView reviewsHeader;
    TextView web;
    TextView email;
    TextView phone;
    private TextView detailsTitle;
    
    private Button addReviewButton;
    private Button navigateButton;
    private Button shareButton;
    
    private RelativeLayout webButton;
    private RelativeLayout numberButton;
    private RelativeLayout mailButton;
    
    private ImageView placeImage;
    private ImageView descriptionShowMore;
    
    /**
     * Null until a place with more than five reviews is loaded, which is why onLoadFinished checks
     * it before hiding it.
     */
    private View reviewsFooter;
    
    private ToggleButton stayingToggle;
    private ToggleButton bookmarkToggle;
    
    /**
     * Shows the cursor from loader 3; created only when the activity is present.
     */
    private ReviewsAdapter reviewsAdapter;
    
    /**
     * Rebuilt each time the share dialog opens; sharePlace indexes it with the list position minus
     * the two fixed header rows.
     */
    ShareAdapter shareAdapter;
    
    private RatingBar rating;
    
    private ListView list;

    private LinearLayout descriptionLayout;
    
    private View detailsSeparator;
    
    private View reviewsSeparator;
    
    private TextView ratingCount;
    
    /**
     * These flags mirror the place row's columns, which use 0 for set and 1 for cleared. For
     * example, places_bookmark 0 gives bookmarked true.
     */
    private boolean staying = false;
    
    private boolean bookmarked = false;
    
    private boolean manuallyAdded = false;
	
    private boolean hasImages = false;

    /**
     * Filled only by the place loader and left null before it finishes; sharePlace writes them
     * into the location line.
     */
    Double latitude=null, longitude=null; 
    
    /**
     * Total review count from the place row; loader 3 returns at most five reviews, so this
     * decides whether a footer leading to the full list exists.
     */
    private int reviewsCount = 0;
    
    /**
     * Created fresh on every Facebook share and given the stored token in showShareDialog.
     */
    FacebookSession facebook;

    /**
     * Last message built by sharePlace; both edit dialogs start from it.
     */
    String shareText;

    /**
     * What the edit dialog's field held when its Share button was tapped; Facebook and Twitter
     * post it.
     */
    String shareMessage;

    LoaderHandler loaderHandler = new LoaderHandler(this);

    /**
     * Builds the share text and shares it through the target at the given
     * position of the share list (Facebook and Twitter headers come first).
     */
    static void sharePlace(PlaceFragment fragment, int position) {
		// Each part appears only when its view has text, and each ends with a newline, so empty
		// fields leave no blank lines. For example, title "Cafe" and phone "123" with nothing else
		// give "Cafe\nPhone: 123\n", followed by the location line.
		String titleText = TextUtils.isEmpty(fragment.title.getText()) ? "" : fragment.title.getText() + "\n";
		String addressText = TextUtils.isEmpty(fragment.address.getText()) ? "" : fragment.address.getText() + "\n";
		String phoneText = TextUtils.isEmpty(fragment.phone.getText()) ? "" : "Phone: " + fragment.phone.getText() + "\n";
		String webText = TextUtils.isEmpty(fragment.web.getText()) ? "" : "Web: " + fragment.web.getText() + "\n";
		String emailText = TextUtils.isEmpty(fragment.email.getText()) ? "" : "Email: " + fragment.email.getText() + "\n";
		// The location line is always appended, as a maps query built from latitude and longitude.
		fragment.shareText = titleText + addressText + phoneText + webText + emailText
				+ "Location: http://maps.google.com/maps?q=" + fragment.latitude + "," + fragment.longitude;
		
		// Positions 0 and 1 are the Facebook and Twitter header rows that onClick adds to the
		// share list; any higher position is an app from shareAdapter.
		switch (position) {
		case 0:
			// Facebook
			if (((AbstractActivity) fragment.activity).isNetworkAvailable()) {
				// The stored token and expiry decide whether to show the post dialog at once or to
				// sign in first. An expiry of -1 counts as no usable session even when a token is
				// present.
				String accessToken = AccountUtils.getFacebookAccessToken(fragment.activity);
				long accessTokenExpire = AccountUtils.getFacebookAccessExpires(fragment.activity);
				fragment.facebook = new FacebookSession("YOUR_FACEBOOK_APP_ID");
				if (!TextUtils.isEmpty(accessToken) && accessTokenExpire != -1L) {
					fragment.showShareDialog();
				} else {
					// Without a stored session it asks for publish and offline permissions, and
					// FacebookLoginCallback receives the outcome.
					fragment.facebook.authorize(fragment.activity, new String[] { "publish_stream", "offline_access" },
							new FacebookLoginCallback(fragment));
				}
			} else {
				((AbstractActivity) fragment.activity).showError(100002, "");
			}
			break;
		case 1:
			// Twitter
			boolean twitterAuthorized = TwitterAuth.isTokenValid(PreferenceManager.getDefaultSharedPreferences(fragment.activity));
			
			// Uses the same editable layout as the Facebook dialog, prefilled with shareText so
			// the user can change the message before sending.
			Dialog twitterDialog = new Dialog(fragment.activity);
			twitterDialog.setTitle(R.string.share_button);
			
			LinearLayout ll = (LinearLayout)fragment.activity.getLayoutInflater().inflate(R.layout.dialog_share_edit_text, null, false);
			
			EditText et = (EditText)ll.findViewById(R.id.dialog_share_edit_et);
			et.setText(fragment.shareText);
			
			View twitterShare = ll.findViewById(R.id.dialog_share_edit_share_b);
			// Whether Twitter credentials are stored in the default shared preferences picks the
			// button's action: post straight away, or run the login first.
			if (twitterAuthorized) {
				twitterShare.setOnClickListener(new TwitterShareListener(fragment, twitterDialog));
			} else {
				twitterShare.setOnClickListener(new TwitterLoginListener(fragment, twitterDialog));
			}
			
			twitterDialog.setContentView(ll);
			twitterDialog.show();
			break;
		default:
			// other services
			ActivityInfo activityInfo = fragment.shareAdapter.getItem(position - 2).activityInfo;
			// The two header rows explain the position - 2 above; for example, tapping row 4 picks
			// adapter item 2. Setting an explicit component sends the intent to that one app and
			// shows no chooser.
			ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setComponent(name);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "Tbilisi place share");
			intent.putExtra(Intent.EXTRA_TEXT, fragment.shareText);
			fragment.startActivity(intent);
			break;
		}
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		
		// A recreated fragment was built with the no-argument constructor, so the saved id must
		// restore placeId before the loaders below build their queries.
		if (savedInstanceState != null) {
			placeId = savedInstanceState.getLong("state.place.id");
		}
	
		setHasOptionsMenu(true);
		
		// init reviews adapter
		if (activity != null) {
			// The list already exists here because onCreateView runs before this method.
			reviewsAdapter = new ReviewsAdapter(activity);
			list.setAdapter(reviewsAdapter);
			list.setOnItemClickListener(this);
		}
		
		// establish button listeners
		addReviewButton.setOnClickListener(this);
		stayingToggle.setOnClickListener(this);
		bookmarkToggle.setOnClickListener(this);
		navigateButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		// The image opens the gallery only when onLoadFinished has found images for a place that
		// was not added manually.
		placeImage.setOnClickListener(this);
		
		imageLoader = new ImageLoader(getActivity());
		
		// Each loader is started if it is new, or restarted if the loader manager kept one from an
		// earlier instance, so its query is rebuilt with the current placeId. Ids 1, 2 and 3 must
		// match the cases in onCreateLoader and onLoadFinished.
		try {
			if (getLoaderManager().getLoader(1)==null) {
				getLoaderManager().initLoader(1, null, this);
		    }
		    else {
		    	getLoaderManager().restartLoader(1, null, this);
		    }
			if (getLoaderManager().getLoader(2)==null) {
				getLoaderManager().initLoader(2, null, this);
		    }
		    else {
		    	getLoaderManager().restartLoader(2, null, this);
		    }
		    
			if (getLoaderManager().getLoader(3)==null) {
				getLoaderManager().initLoader(3, null, this);
		    }
		    else {
		    	getLoaderManager().restartLoader(3, null, this);
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
		// Skipped when no id was ever set, so a null is never unboxed into putLong.
		if (placeId != null) {
			outState.putLong("state.place.id", placeId);
		}
		super.onSaveInstanceState(outState);
    }
    
	@Override
	public void onClick(View view) {
	    switch (view.getId()) {
		case R.id.place_add_review_b:
			// open fragment for new review
			FragmentManager fm = getSherlockActivity().getSupportFragmentManager();
			AddReviewFragment newAddReviewFragment = new AddReviewFragment(placeId);
		    // Replacing the whole content area and adding to the back stack lets Back return to
		    // this place.
		    FragmentTransaction transaction = fm.beginTransaction();
		    transaction.replace(android.R.id.content, newAddReviewFragment);
		    transaction.addToBackStack(null);
		    transaction.commit();
			break;
		case R.id.place_bookmark_b:
			// The toggle and flag change first, then the row is written under the inverted
			// convention: 1 clears the bookmark and 0 sets it, matching how onLoadFinished reads
			// places_bookmark.
			if (bookmarked) {
				bookmarkToggle.setChecked(false);
				bookmarkToggle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bookmark_normal, 0, 0, 0);
				if (activity != null) {
					bookmarked = false;
					ContentValues values = new ContentValues();
					values.put("places_bookmark", 1);
					activity.getContentResolver().update(
						Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places"),
						values, "places._id = " + placeId, null);												
				}
			} else {				
				bookmarkToggle.setChecked(true);
				bookmarkToggle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bookmark_pressed, 0, 0, 0);			
				if (activity != null) {
					bookmarked = true;
					ContentValues values = new ContentValues();
					values.put("places_bookmark", 0);
					activity.getContentResolver().update(
						Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places"),
						values, "places._id = " + placeId, null);												
				}				
			}
			break;
		case R.id.place_i_am_staying_b:
			// Uses the same rule as bookmarks, where 0 means staying and 1 means not.
			if (staying) {
				if (activity != null) {
					staying = false;
					ContentValues values = new ContentValues();
					values.put("places_i_am_staying", 1);
					activity.getContentResolver().update(
						Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places"), values, "places._id = " + placeId, null);				
					
					stayingToggle.setChecked(false);
					stayingToggle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_staying_normal, 0, 0, 0);
				}
			} else {
				// At most one place is marked as stayed at. Turning this on first sets every row
				// that has 0 back to 1, then sets this row to 0.
				if (activity != null) {
					staying = true;
					String[] projection = {"places._id", "places_i_am_staying"};
					Cursor cursor = activity.getContentResolver().query(Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places"), projection, "places_i_am_staying = 0", null, null);

					ContentValues values = new ContentValues();
					values.put("places_i_am_staying", 1);
					// The loop walks the cursor by count and updates each matching row through its
					// id, read as text.
					if(cursor.moveToFirst()){
						for(int i=0;i<cursor.getCount();i++){
							activity.getContentResolver().update(
									Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places"),
									values, "places._id = "+cursor.getString(0) , null);	
							cursor.moveToNext();				
						}
					}
					cursor.close();
					// Written after the loop, so this row ends up as the only one with 0.
					values = new ContentValues();
					values.put("places_i_am_staying", 0);
					activity.getContentResolver().update(
							Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places"), values, "places._id = " + placeId, null);	
					
					stayingToggle.setChecked(true);
					stayingToggle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_staying_pressed, 0, 0, 0);
				}
			}
			break;
		case R.id.place_navigate_b:
			if (activity != null) {
				(new DirectionsTask(this)).execute();
			}
			break;
		// Builds the share chooser: two fixed header rows, then the other apps from
		// queryShareActivities. The headers must stay in the order Facebook, then Twitter, because
		// sharePlace switches on positions 0 and 1.
		case R.id.place_share_b:
			// share place
			Dialog dialog = new Dialog(activity);
	        dialog.setTitle(R.string.share);
	        
	        ListView shareListView = (ListView)activity.getLayoutInflater().inflate(R.layout.dialog_share, null, false);
	        
	        // add default services header
	        View facebookHeader = activity.getLayoutInflater().inflate(R.layout.li_share_dialog_facebook, null, false);
	        shareListView.addHeaderView(facebookHeader);
	        View twitterHeader = activity.getLayoutInflater().inflate(R.layout.li_share_dialog_twitter, null, false);
	        shareListView.addHeaderView(twitterHeader);
	        
	        // add other services
	        List shareServices = queryShareActivities();

	        shareAdapter = new ShareAdapter(this, activity, shareServices);
	        shareListView.setAdapter(shareAdapter);
	        
	        // The listener receives the dialog as well as this fragment.
	        shareListView.setOnItemClickListener(new ShareTargetClickListener(this, dialog));
	        
	        dialog.setContentView(shareListView);
	        dialog.show();
			break;
		// The web, phone and mail rows get this listener only when the place row has a non-empty
		// value, so the matching text view holds that value here.
		case R.id.place_web_b:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(web.getText().toString()));
			startActivity(intent);
			break;
		case R.id.place_number_b:
            intent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
            intent.setData(Uri.parse("tel:"+phone.getText()));
            startActivity(intent);
			break;
		case R.id.place_mail_b:
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { email.getText().toString() });
			startActivity(intent);
			break;
		case R.id.place_place_iv:
			// Start GalleryActivity
			if(activity!=null&&!manuallyAdded&&hasImages){
				Intent i = new Intent(activity,GalleryActivity.class);
				i.putExtra("extras.place.id", placeId);
				startActivity(i);
			}
			break;
		default:
			break;
	    }
	}
	
	/**
	 * Runs only when the host activity handles configuration changes itself. Turning to landscape
	 * then opens the gallery under the same conditions as tapping the image.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			if(!manuallyAdded&&hasImages){
				Intent i = new Intent(activity,GalleryActivity.class);
				i.putExtra("extras.place.id", placeId);
				startActivity(i);
			}
		}
	}
	
	/**
	 * Collects every activity that accepts a plain-text SEND intent, keyed by its label in a
	 * TreeMap so the list comes out in string order by label. Two apps with the same label keep
	 * only the one found last. Facebook and Twitter are removed because the dialog already offers
	 * them as fixed header rows.
	 */
	private List queryShareActivities() {
	    Intent main = new Intent(Intent.ACTION_SEND, null);
	    main.addCategory(Intent.CATEGORY_DEFAULT);
	    main.setType("text/plain");

	    PackageManager packageManager = activity.getPackageManager();
	    List<ResolveInfo> launchables = packageManager.queryIntentActivities(main, 0);

	    TreeMap sorted = new TreeMap();
	    for (ResolveInfo app : launchables) {
			sorted.put(app.loadLabel(activity.getPackageManager()).toString(), app);
	    }
	    
	    // remove Facebook and Twitter from list
	    if (sorted.containsKey("Facebook")) {
	    	sorted.remove("Facebook");
	    }
	    
	    if (sorted.containsKey("Twitter")) {
	    	sorted.remove("Twitter");
	    }

	    return new ArrayList(sorted.values());
	}
	
	/**
	 * Loads the stored token and expiry into the session that sharePlace just created, so facebook
	 * must be set before this runs. Then it shows the editable message dialog, whose button posts
	 * through FacebookShareListener.
	 */
	public void showShareDialog() {
		String accessToken = AccountUtils.getFacebookAccessToken(activity);
		long accessTokenExpire = AccountUtils.getFacebookAccessExpires(activity);
		
		facebook.setAccessExpires(accessTokenExpire);
		facebook.setAccessToken(accessToken);
		
		// Custom dialog
        final Dialog facebookDialog = new Dialog(activity);
        facebookDialog.setTitle(R.string.share_button);
        
        LinearLayout ll = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.dialog_share_edit_text, null, false);
        
        EditText et = (EditText)ll.findViewById(R.id.dialog_share_edit_et);
        et.setText(shareText);
        
        View fbShare = ll.findViewById(R.id.dialog_share_edit_share_b);
        fbShare.setOnClickListener(new FacebookShareListener(this, facebookDialog));

        facebookDialog.setContentView(ll);
        facebookDialog.show();
	}
	
	/**
	 * Every selection splices placeId directly into the SQL text. Id 1 reads the single place row,
	 * 2 its image URLs, and 3 its reviews with status 0. Any other id returns null.
	 */
	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		Loader loader = null;
		switch (id) {
		case 1:
			String[] projection = {
				"places._id",
				"places_title",
				"places_rating",
				"places_reviews_count",
				"places_distance",
				"places_description",
				"places_adress",
				"places_i_am_staying",
				"places_bookmark",
				"places_manually_added",
				"places_latitude",
				"places_longitude",
				"places_has_images",
				"places_stayble",
				"places_web_page",
			    "places_phone_number",
			    "places_email"
			};
			loader = new CursorLoader(
					activity,
					Uri.withAppendedPath(
							TbilisiContentProvider.contentUri,
							"places"),
					projection,
					"places._id = " + placeId, null, null);
			break;
		case 2:
			projection = new String[] {
					"places_images._id",
					"places_images_url",};
			loader = new CursorLoader(
					activity,
					Uri.withAppendedPath(
							TbilisiContentProvider.contentUri,
							"places_images"),
					projection,
					"places_images_place_id = " + placeId, null, null);
			break;
		case 3:
			projection = new String[] {
					"reviews._id",
					"reviews_title",
					"reviews_content",
					"reviews_create_date",
					"reviews_rating",
					"reviews_place_id",
					"reviews_status"
					};
			// LIMIT is appended to the sort string, so at most five reviews come back, newest
			// first. onItemClick relies on the footer to reach the rest.
			loader = new CursorLoader(
					activity,
					Uri.withAppendedPath(
							TbilisiContentProvider.contentUri,
							"reviews"),
					projection,
					"reviews_place_id = " + placeId + " AND reviews_status = 0", null, "reviews_create_date DESC LIMIT 5");
			break;
		default:
			break;
		}
		return loader;
	}

	/**
	 * The Object parameter is always cast to Cursor, and the loader id picks which views it fills.
	 */
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor)data;
		switch (loader.getId()) {
			case 1:
                // Only the first row is used; a null or empty result leaves the views as they
                // were.
                if (cursor != null && cursor.moveToFirst()) {
                    String title = cursor.getString(cursor.getColumnIndex("places_title"));
                    String address = cursor.getString(cursor.getColumnIndex("places_adress"));

                    // Titles over 21 characters are split into up to three lines. Words fill
                    // line1 (shown in title), then line2 (titleLine2), then line3
                    // (titleLine3), which takes every word left over. For example,
                    // "Hotel Tbilisi Grand Palace Resort" gives " Hotel Tbilisi Grand" and "
                    // Palace Resort", and titleLine3 is hidden.
                    if (title.length() > 21) {
                        String[] words = title.split(" ");
                        titleLine2.setVisibility(View.VISIBLE);
                        titleLine3.setVisibility(View.VISIBLE);
                        String line1 = "";
                        String line2 = "";
                        String line3 = "";

                        // Once a word has gone to a later line, these flags stop earlier lines
                        // from taking more words, which keeps the word order. The length test
                        // leaves out the joining space, so a line can reach 21 characters
                        // including its leading space.
                        boolean line1Full = false;
                        boolean line2Full = false;

                        for (int i=0; i < words.length; i++) {
                            if ((line1 + words[i]).length() < 21 && line1Full == false) {
                                line1 = line1 + " " + words[i];
                            } else if ((line2 + words[i]).length() < 21 && line2Full == false) {
                                line1Full = true;
                                line2 = line2 + " " + words[i];
                            } else {
                                line1Full = true;
                                line2Full = true;
                                line3 = line3 + " " + words[i];
                            }
                        }

                        if (!TextUtils.isEmpty(line1)) {
                            this.title.setText(line1);
                        } else {
                            this.title.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(line2)) {
                            titleLine2.setText(line2);
                        } else {
                            titleLine2.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(line3)) {
                            titleLine3.setText(line3);
                        } else {
                            titleLine3.setVisibility(View.GONE);
                        }

                    } else {
                        // The leading space matches the space that each split line starts with.
                        this.title.setText(" " + title);
                    }

                    this.address.setText(address);
                    // The details section shows the full title, not split.
                    detailsTitle.setText(title);
                    addressDetails.setText(address);

                    String phone = cursor.getString(cursor.getColumnIndex("places_phone_number"));
                    String email = cursor.getString(cursor.getColumnIndex("places_email"));
                    String web = cursor.getString(cursor.getColumnIndex("places_web_page"));

                    // An empty value makes the row unclickable and dims it to alpha 100 of 255.
                    // mutate() keeps the alpha change from reaching other views that share the
                    // same drawable.
                    if (!TextUtils.isEmpty(phone)) {
                        numberButton.setOnClickListener(this);
                        this.phone.setVisibility(View.VISIBLE);
                        this.phone.setText(phone);
                    } else {
                        numberButton.setClickable(false);
                        numberButton.getBackground().mutate().setAlpha(100);
                    }

                    if (!TextUtils.isEmpty(email)) {
                        mailButton.setOnClickListener(this);
                        this.email.setVisibility(View.VISIBLE);
                        this.email.setText(email);
                    } else {
                        mailButton.setClickable(false);
                        mailButton.getBackground().mutate().setAlpha(100);
                    }

                    if (!TextUtils.isEmpty(web)) {
                        webButton.setOnClickListener(this);
                        this.web.setVisibility(View.VISIBLE);
                        this.web.setText(web);
                    } else {
                        webButton.setClickable(false);
                        webButton.getBackground().mutate().setAlpha(100);
                    }

                    // Flag columns read 0 as true, so places_has_images 0 lets the image open the
                    // gallery.
                    if (cursor.getInt(cursor.getColumnIndex("places_has_images")) == 0) {
                        this.hasImages = true;
                    } else {
                        this.hasImages = false;
                    }

                    // places_stayble 0 dims the staying toggle to alpha 80 and disables it. The
                    // other branch restores full alpha in case an earlier load had dimmed it.
                    if (cursor.getInt(cursor.getColumnIndex("places_stayble")) == 0) {
                        stayingToggle.getBackground().mutate().setAlpha(80);
                        stayingToggle.setClickable(false);
                    } else {
                        stayingToggle.getBackground().mutate().setAlpha(255);
                        stayingToggle.setClickable(true);
                    }

                    // A manually added place hides the rating, address, description, review
                    // sections and add-review button. The other branch shows them again, because a
                    // previous load may have hidden them.
                    if (cursor.getInt(cursor.getColumnIndex("places_manually_added")) == 0) {
                        manuallyAdded = true;
                        detailsHeader.setVisibility(View.GONE);
                        rating.setVisibility(View.GONE);
                        ratingCount.setVisibility(View.GONE);
                        addReviewButton.setVisibility(View.GONE);
                        this.address.setVisibility(View.GONE);
                        descriptionLayout.setVisibility(View.GONE);
                        detailsSeparator.setVisibility(View.GONE);
                        reviewsHeader.setVisibility(View.GONE);
                        reviewsSeparator.setVisibility(View.GONE);

                        if (reviewsFooter != null) {
                            reviewsFooter.setVisibility(View.GONE);
                        }
                    } else {
                        /**
                         * Set description
                         */
                        manuallyAdded = false;
                        this.address.setVisibility(View.VISIBLE);
                        detailsHeader.setVisibility(View.VISIBLE);
                        rating.setVisibility(View.VISIBLE);
                        ratingCount.setVisibility(View.VISIBLE);
                        addReviewButton.setVisibility(View.VISIBLE);
                        descriptionLayout.setVisibility(View.VISIBLE);
                        detailsSeparator.setVisibility(View.VISIBLE);
                        reviewsHeader.setVisibility(View.VISIBLE);
                        reviewsSeparator.setVisibility(View.VISIBLE);

                        String prettyDescription = cursor.getString(cursor.getColumnIndex("places_description"));
                        if (prettyDescription == null) {
                            prettyDescription = "";
                        }

                        if (TextUtils.isEmpty(prettyDescription)) {
                            descriptionLayout.setVisibility(View.GONE);
                        } else {
                            descriptionLayout.setVisibility(View.VISIBLE);
                        }

                        int ratingNumber = cursor.getInt(cursor.getColumnIndex("places_rating"));
                        reviewsCount = cursor.getInt(cursor.getColumnIndex("places_reviews_count"));

                        // The footer is added at most once, since the list may keep one from an
                        // earlier load. With more than five reviews it becomes the last row, which
                        // onItemClick opens as the full list.
                        if (reviewsCount > 5 && list.getFooterViewsCount() == 0) {
                            reviewsFooter = activity.getLayoutInflater().inflate(R.layout.li_reviews_footer, null);
                            list.addFooterView(reviewsFooter);
                        }

                        description.setText(Html.fromHtml(prettyDescription));

                        // Descriptions over 120 characters show the show-more indicator and get a
                        // listener that receives the full text.
                        if (prettyDescription.length() > 120) {
                            descriptionShowMore.setVisibility(View.VISIBLE);
                            descriptionLayout.setOnClickListener(new DescriptionToggleListener(this, prettyDescription));
                        } else {
                            descriptionShowMore.setVisibility(View.GONE);
                        }

                        rating.setRating(ratingNumber);
                        ratingCount.setText(String.valueOf(reviewsCount) + " reviews");

                    }

                    // Staying and bookmark state follow the same 0-means-set rule that the click
                    // handlers write.
                    if (cursor.getInt(cursor.getColumnIndex("places_i_am_staying")) == 0) {
                        stayingToggle.setChecked(true);
                        stayingToggle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_staying_pressed, 0, 0, 0);
                        staying = true;
                    } else {
                        stayingToggle.setChecked(false);
                        stayingToggle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_staying_normal, 0, 0, 0);
                        staying = false;
                    }

                    if (cursor.getInt(cursor.getColumnIndex("places_bookmark")) == 0) {
                        bookmarked = true;
                        bookmarkToggle.setChecked(true);
                        bookmarkToggle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bookmark_pressed, 0, 0, 0);
                    } else {
                        bookmarked = false;
                        bookmarkToggle.setChecked(false);
                        bookmarkToggle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bookmark_normal, 0, 0, 0);
                    }

                    // Kept for the location line that sharePlace adds to the share text.
                    latitude = cursor.getDouble(cursor.getColumnIndex("places_latitude"));
                    longitude = cursor.getDouble(cursor.getColumnIndex("places_longitude"));
                }
			break;
		case 2:
			// Only the first image URL is shown in the header image.
			if(cursor!=null){
				if(cursor.moveToFirst()){
					String imageUrl = cursor.getString(cursor.getColumnIndex("places_images_url"));
					imageLoader.displayImage(placeImage, imageUrl, true);
				}
			}
			break;
		case 3:
			// fill fragment with data
			if (reviewsAdapter != null) {
				// The cursor is swapped in only when it has rows; an empty result leaves the
				// adapter's current cursor in place.
				if(cursor.moveToFirst()){
					reviewsAdapter.swapCursor(cursor);			
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		switch (loader.getId()) {
		case 3:
			reviewsAdapter.swapCursor(null);
			break;
		default:
			break;
		}
	}

    /**
     * The map item opens MapViewActivity with a PlaceMapFilter limited to this place. Every item
     * still falls through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_place_map:
			if (activity != null) {
				Intent mapIntent = new Intent(getActivity(), MapViewActivity.class);
				PlaceMapFilter filter = new PlaceMapFilter();
				filter.setPlaceId(placeId);
				mapIntent.putExtra("extra.places.filter", filter);
				activity.startActivity(mapIntent);
			}
			break;
		}

		return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.place_fragment, menu);
		super.onCreateOptionsMenu(menu, inflater);
    }
    
    /**
     * Inflates the place details as a header and adds it to the reviews ListView, which becomes
     * the fragment's root, so the details and reviews scroll together. Every view field used by
     * the loader and click code is looked up here, so none of them may be touched before this
     * runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// load headers
		RelativeLayout header = (RelativeLayout)inflater.inflate(R.layout.fragment_place_top, null);

		title = (TextView)header.findViewById(R.id.place_title_tv);
        titleLine2 = (TextView)header.findViewById(R.id.place_title2_tv);
        titleLine3 = (TextView)header.findViewById(R.id.place_title3_tv);
		address = (TextView)header.findViewById(R.id.place_adress_tv);
		addressDetails = (TextView)header.findViewById(R.id.place_adress_details_tv);
		detailsSeparator = header.findViewById(R.id.place_details_separator_V);
		reviewsHeader = (TextView)header.findViewById(R.id.place_reviews_header_tv);
		reviewsSeparator = header.findViewById(R.id.place_reviews_separator_V);
		description = (TextView)header.findViewById(R.id.place_description_tv);
		descriptionLayout = (LinearLayout)header.findViewById(R.id.place_description_ll);
		descriptionShowMore = (ImageView)header.findViewById(R.id.place_description_show_more_tv);
		rating = (RatingBar)header.findViewById(R.id.place_rating_rb);
		ratingCount = (TextView)header.findViewById(R.id.place_rating_count_tv);
		placeImage = (ImageView)header.findViewById(R.id.place_place_iv);
		addReviewButton = (Button)header.findViewById(R.id.place_add_review_b);
		detailsHeader = (TextView)header.findViewById(R.id.place_details_header_tv);
		stayingToggle = (ToggleButton)header.findViewById(R.id.place_i_am_staying_b);
		bookmarkToggle = (ToggleButton)header.findViewById(R.id.place_bookmark_b);
		navigateButton = (Button)header.findViewById(R.id.place_navigate_b);
		shareButton = (Button)header.findViewById(R.id.place_share_b);
        web = (TextView)header.findViewById(R.id.place_web_tv);
        email = (TextView)header.findViewById(R.id.place_email_tv);
        phone = (TextView)header.findViewById(R.id.place_number_tv);
        webButton = (RelativeLayout)header.findViewById(R.id.place_web_b);
        mailButton = (RelativeLayout)header.findViewById(R.id.place_mail_b);
        numberButton = (RelativeLayout)header.findViewById(R.id.place_number_b);
        detailsTitle = (TextView)header.findViewById(R.id.place_title_details_tv);
		
		// Inflated against the container without attaching, because the fragment manager adds the
		// returned view itself. The header is not selectable, so a tap on it is no review row.
		list = (ListView)inflater.inflate(R.layout.fragment_place, container, false);
		list.addHeaderView(header, null, false);
		
		return list;
    }

	/**
	 * With more than five reviews, the last row is the footer and opens the full review list. Any
	 * other row opens ReviewDetailFragment, using the row id as the review id.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (position == adapterView.getCount() -1 && reviewsCount > 5) {
			FragmentManager fm = getSherlockActivity().getSupportFragmentManager();
			ReviewsListFragment newReviewsListFragment = new ReviewsListFragment(placeId);
		    FragmentTransaction transaction = fm.beginTransaction();
		    transaction.replace(android.R.id.content, newReviewsListFragment);
		    transaction.addToBackStack(null);
		    transaction.commit();
		} else {
			FragmentManager fm = getSherlockActivity().getSupportFragmentManager();
			ReviewDetailFragment newReviewFragment = new ReviewDetailFragment(id);
		    FragmentTransaction transaction = fm.beginTransaction();
		    transaction.replace(android.R.id.content, newReviewFragment);
		    transaction.addToBackStack(null);
		    transaction.commit();		
		}

	}

}

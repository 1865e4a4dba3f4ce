/*
 * A form for adding a review to a place. onCreateView inflates the form and keeps its rating bar,
 * text fields and post button. onActivityCreated then wires the button to AddReviewClickListener
 * and registers an AddReviewReceiver for the local "receiver.add.review.service.finish" broadcast,
 * which onDestroyView unregisters.
 * The fields are package-visible so those helpers can read the input and placeId. The order
 * matters: postButton is set only in onCreateView, which runs before onActivityCreated.
 */
package com.raldarel.android.tbilisi.places;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.raldarel.android.tbilisi.AbstractActivity;
import com.raldarel.android.tbilisi.R;

/**
 * Allows to add a review for place.
 * 
 */
public final class AddReviewFragment extends Fragment {

    /**
     * A review form's button.
     */
    private Button postButton;

    /**
     * A title of a review.
     */
    EditText titleEditText;

    /**
     * A name of the reviewer.
     */
    EditText nameEditText;

    /**
     * A content of the review.
     */
    EditText contentEditText;

    /**
     * A rating value entered by user.
     */
    RatingBar ratingBar;

    /**
     * An identifier of the place to which the review is to be added.
     */
    long placeId;

    /**
     * An activity that contains this fragment. 
     */
    AbstractActivity activity;

    /**
     * Registered while the form's view exists.
     */
    private AddReviewReceiver receiver;


    /**
     * An empty constructor.
     */
    public AddReviewFragment() {  }

    /**
     * Constructor with an identifier of the place to which the review is to be added.
     * 
     * @param reviewPlaceId
     *          An identifier of the place to which the review is to be added.
     */
    public AddReviewFragment(final long reviewPlaceId) {
        // Only this constructor sets placeId; a recreated form reads it back from its saved state.
        placeId = reviewPlaceId;
    }


    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            placeId = savedInstanceState.getLong("state.place.id");
        }
        // The activity is cached so the helpers can show progress or errors without calling
        // getActivity.
        activity = (AbstractActivity) getActivity();
        postButton.setOnClickListener(new AddReviewClickListener(this));

        // Matches intents with this action and the default category. Because the broadcast is
        // local, only senders inside this app can reach the receiver.
        IntentFilter filter = new IntentFilter("receiver.add.review.service.finish");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The receiver is given this fragment, so it can reach the form and the cached activity
        // when the broadcast arrives.
        receiver = new AddReviewReceiver(this);
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        outState.putLong("state.place.id", placeId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onDestroyView() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, 
            final ViewGroup container, final Bundle savedInstanceState) { 
        // The view is inflated with a null parent, so the container's layout parameters are not
        // applied.
        View v = inflater.inflate(R.layout.fragment_post_review, null);

        ratingBar = (RatingBar) v.findViewById(R.id.post_review_rb);
        titleEditText = (EditText) v.findViewById(R.id.post_review_title_et);
        nameEditText = (EditText) v.findViewById(R.id.post_review_name_et);
        contentEditText = (EditText) v.findViewById(R.id.post_review_content_et);
        // These references feed the package-visible fields that AddReviewClickListener reads when
        // the button is pressed.
        postButton = (Button) v.findViewById(R.id.post_review_post_b);

        return v;
    }
}

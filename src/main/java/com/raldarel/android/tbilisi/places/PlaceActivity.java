/*
 * Shows a single place. It reads the place id from the launching intent and hosts a PlaceFragment
 * for that id in the activity's content area. The Up button goes back to MainActivity. The
 * fragment is added only when the content container is empty, so a fragment restored after a
 * configuration change is kept and not duplicated.
 */
package com.raldarel.android.tbilisi.places;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;
import com.raldarel.android.tbilisi.AbstractActivity;
import com.raldarel.android.tbilisi.MainActivity;
import com.raldarel.android.tbilisi.R;

/**
 * Displays an information about place.
 * 
 */
public class PlaceActivity extends AbstractActivity {

    /**
     * An information about the place.
     */
    private PlaceFragment detailsFragment;

    /**
     * An identifier of the place.
     */
    private long placeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // When the activity is recreated, the fragment manager has already restored the earlier
        // fragment, so a new one is built only on first start. In a recreated instance, placeId
        // and detailsFragment stay unset.
        if (fragmentManager.findFragmentById(android.R.id.content) == null) {

            // A missing extra yields -1, which is passed to the fragment unchanged.
            placeId = getIntent().getLongExtra("extras.place.id", -1L);
            detailsFragment = new PlaceFragment(placeId);

            FragmentTransaction ft = fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_in);

            ft.add(android.R.id.content, detailsFragment).commit();
        }
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: // Respond to the action bar's Up/Home button
                Intent upIntent = new Intent(this, MainActivity.class);
                // CLEAR_TOP finishes the activities above an existing MainActivity in the task
                // instead of stacking a new copy on top of them.
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(upIntent);
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}

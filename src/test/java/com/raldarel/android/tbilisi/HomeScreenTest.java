package com.raldarel.android.tbilisi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cityservice.CityCardService;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void syncFillsHomeList() throws Exception {
        CityCardService server = TestSupport.startServer();
        try {
            TestSupport.skipFirstRun();
            final MainActivity activity = TestSupport.startApp();
            activity.startSync();
            System.out.println(TestSupport.runStartedServices());
            final ListView list = (ListView) activity.findViewById(R.id.main_category_lv);
            TestSupport.idleUntil(() -> list.getAdapter().getCount() > 5);
            System.out.println("rows " + list.getAdapter().getCount() + " dialog " + ShadowDialog.getLatestDialog());
        } finally {
            server.stop();
        }
    }
}

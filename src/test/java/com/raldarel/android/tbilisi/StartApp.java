package com.raldarel.android.tbilisi;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cityservice.CityCardService;
import socialservice.SocialService;

/**
 * The README's start: the server stand-ins on 127.0.0.1, the app's settings pointed at them,
 * MainActivity started as the launcher does; prints the screen and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // startServer stores the server URL in the app's settings, so it has to run before
        // startApp.
        CityCardService server = TestSupport.startServer();
        SocialService social = SocialService.start();
        System.getProperties().putAll(social.settings());
        try {
            System.out.println("City-guide server stand-in: " + server.getBaseUrl());
            System.out.println("Facebook and Twitter stand-in: " + social.settings());
            MainActivity activity = TestSupport.startApp();
            System.out.println("Title: " + activity.getSupportActionBar().getTitle());
            ListView list = (ListView) activity.findViewById(R.id.main_category_lv);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println("Row " + i + ": " + texts(list.getAdapter().getView(i, null, list)));
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()));
            }

            // The activity's window is drawn to fill the whole 480x800 canvas.
            Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screen);
            draw(activity.getWindow().getDecorView(), canvas, 480, 800);
            if (dialog != null && dialog.isShowing()) {
                View decor = dialog.getWindow().getDecorView();
                // The dialog is measured at exactly 440 wide and at most 800 high. It is shifted
                // right by (480 - 440) / 2 = 20 and down by half the leftover height; a dialog
                // measured at 300 high lands at y = 250.
                decor.measure(View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
                canvas.translate(20, (800 - decor.getMeasuredHeight()) / 2);
                draw(decor, canvas, 440, decor.getMeasuredHeight());
            }
            File png = new File("target/screen.png");
            // The target directory must already exist, or FileOutputStream throws.
            FileOutputStream out = new FileOutputStream(png);
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Screen: " + png.getAbsolutePath());
        } finally {
            server.stop();
            social.stop();
        }
    }

    /**
     * Views drawn off screen need an exact measure and a layout at the origin before draw, or they
     * paint at zero size.
     */
    private static void draw(View view, Canvas canvas, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        view.draw(canvas);
    }

    /**
     * Collects texts depth first. A shown, non-empty TextView adds its text, with buttons wrapped
     * in brackets such as "[OK]". Button extends TextView, so it is handled in the first branch.
     * Other view groups are searched child by child in order.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add((view instanceof Button ? "[" : "") + ((TextView) view).getText() + (view instanceof Button ? "]" : ""));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}

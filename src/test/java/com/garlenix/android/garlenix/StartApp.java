/*
 * Shows what a user sees right after launch. It puts a fine-permission GPS fix in place before the
 * activity is built, then waits on the events adapter, because the list loads in the background.
 * Next it prints the title, each drawer item, and the four texts of each row. Finally it scrolls
 * back to the top and draws the decor view into a PNG. Native graphics mode is what gives the
 * screenshot real pixels.
 */
package com.garlenix.android.garlenix;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.garlenix.android.garlenix.activity.LateralBarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): runs the API server stand-in, gives the device a location fix,
 * launches LateralBarActivity, lets the first page of events load, prints what the screen shows
 * and saves it as target/start-screen.png. Run with: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // This must run before buildActivity, so that the location manager created during start-up
        // finds permission and a last known fix.
        AppTestSupport.setDeviceLocation(41.9283, 2.3928);

        final LateralBarActivity activity = Robolectric.buildActivity(LateralBarActivity.class).setup().get();
        final RecyclerView events = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // If no row ever arrives, waitUntil fails the test after ten seconds rather than printing
        // an empty list.
        AppTestSupport.waitUntil("the first page of events", () -> events.getAdapter().getItemCount() > 0);

        System.out.println("Screen: " + activity.getTitle());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // A checked item is the section the drawer marks as current, here printed as
            // "(shown)".
            System.out.println("Menu item: " + menu.getItem(i).getTitle() + (menu.getItem(i).isChecked() ? " (shown)" : ""));
        }
        for (int i = 0; i < events.getAdapter().getItemCount(); i++) {
            // A RecyclerView binds only rows near the visible area. Scrolling and idling make sure
            // findViewHolderForAdapterPosition returns a holder instead of null for rows further
            // down.
            events.scrollToPosition(i);
            shadowOf(activity.getMainLooper()).idle();
            View row = events.findViewHolderForAdapterPosition(i).itemView;
            System.out.println("Event: " + text(row, R.id.display_title) + " | " + text(row, R.id.display_subtitle)
                    + " | " + text(row, R.id.display_content) + " | " + text(row, R.id.display_distance_info));
        }
        // Scrolling back to the top makes the screenshot show the start of the list, not the last
        // row printed.
        events.scrollToPosition(0);
        shadowOf(activity.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the image matches the whole window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, which is the project folder
        // under Maven.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * This assumes id names a TextView inside row; any other view type throws ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

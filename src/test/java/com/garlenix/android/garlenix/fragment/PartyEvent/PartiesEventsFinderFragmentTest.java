/*
 * Robolectric tests that start LateralBarActivity and check its events list: distances from a set
 * device location, the default list and paging when the last row is reached, a refresh that fails
 * because the stub ApiServer is stopped, and the search box. startApp builds the activity and
 * waits until the adapter holds the expected count. rowText scrolls a row into view and idles the
 * main looper, so the row's view holder exists before its text is read.
 */
package com.garlenix.android.garlenix.fragment.PartyEvent;

import static com.garlenix.android.garlenix.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garlenix.android.garlenix.AppTestSupport;
import com.garlenix.android.garlenix.R;
import com.garlenix.android.garlenix.activity.LateralBarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PartiesEventsFinderFragmentTest {

    private LateralBarActivity activity;
    private RecyclerView events;

    private void startApp(int expectedEvents) {
        activity = Robolectric.buildActivity(LateralBarActivity.class).setup().get();
        events = (RecyclerView) activity.findViewById(R.id.recycler_view);
        waitUntil("the first page", () -> events.getAdapter().getItemCount() == expectedEvents);
    }

    private String rowText(int position, int viewId) {
        events.scrollToPosition(position);
        // Idling lets the RecyclerView lay out after scrollToPosition; without it
        // findViewHolderForAdapterPosition can give null for a row that is not yet bound.
        shadowOf(Looper.getMainLooper()).idle();
        View row = events.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    private SwipeRefreshLayout swipeRefresh() {
        return (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout);
    }

    private void search(String pattern) {
        ((EditText) activity.findViewById(R.id.search_text)).setText(pattern);
    }

    @Test
    public void showsTheEventsNearTheDeviceWithTheirDistances() {
        // The location is set before startApp so the first load already uses it; two events are
        // expected, both shown 1km away.
        AppTestSupport.setDeviceLocation(41.3850, 2.1850);
        startApp(2);

        assertEquals("Harbour Rave", rowText(0, R.id.display_title));
        assertEquals("Moll Club", rowText(0, R.id.display_content));
        assertEquals("1km", rowText(0, R.id.display_distance_info));
        assertEquals("Beach Club Opening", rowText(1, R.id.display_title));
        assertEquals("1km", rowText(1, R.id.display_distance_info));
        assertFalse(swipeRefresh().isRefreshing());
    }

    @Test
    public void withoutALocationLoadsNearTheDefaultOneAndScrollingToTheEndAppendsTheNextPage() {
        startApp(8);
        assertEquals("Neon Night", rowText(0, R.id.display_title));
        assertEquals("", rowText(0, R.id.display_distance_info));

        // Reaching row 7, the last of the first 8, is expected to load the next page: 8 plus 2
        // gives 10, and an unchanged row 0 shows the page was appended, not swapped in.
        rowText(7, R.id.display_title);
        waitUntil("the next page", () -> events.getAdapter().getItemCount() == 10);
        assertEquals("Neon Night", rowText(0, R.id.display_title));
        assertEquals("Deep House Rooftop", rowText(9, R.id.display_title));
    }

    @Test
    public void aFailedRefreshKeepsTheRowsAndShowsTheError() {
        startApp(8);
        // With the server stopped the refresh fails, and the 8 rows already shown must stay.
        ApiServer.stop();

        ((PartiesEventsFinderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
        String error = activity.getString(R.string.error_on_update);
        waitUntil("the error snackbar", () -> AppTestSupport.showsText(activity.findViewById(R.id.coordinator_layout), error));

        assertEquals(8, events.getAdapter().getItemCount());
        assertFalse(swipeRefresh().isRefreshing());
    }

    @Test
    public void aPatternShowsOnlyTheMatchingEvents() {
        startApp(8);

        search("jazz");
        // The spinner is on right after setText, so the text change alone starts the search.
        assertTrue(swipeRefresh().isRefreshing());
        waitUntil("the search", () -> events.getAdapter().getItemCount() == 1);
        assertEquals("Jazz and Tapas", rowText(0, R.id.display_title));
        assertFalse(swipeRefresh().isRefreshing());
    }

    @Test
    public void anEmptyOrTheLastFoundPatternLoadsNothing() throws Exception {
        startApp(8);
        search("kubik");
        waitUntil("the search", () -> events.getAdapter().getItemCount() == 1);

        // Neither an empty pattern nor a repeat of kubik may start a load: the spinner stays off,
        // and after a real one-second wait and a looper idle the single Techno Cave row is still
        // there.
        search("");
        assertFalse(swipeRefresh().isRefreshing());
        search("kubik");
        assertFalse(swipeRefresh().isRefreshing());
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.getAdapter().getItemCount());
        assertEquals("Techno Cave", rowText(0, R.id.display_title));
    }
}

/*
 * Robolectric tests for the event details screen, opened either by tapping a row in the events
 * list or by putting PartyEventDisplayInfoFragment.newInstance(id) into content_frame. Each test
 * starts LateralBarActivity in startApp, then waits until the organizer title reads "organizer -
 * name" for the expected event before it checks fields, the map text, the link and ticket intents,
 * and the ticket row for each ticket type. One test swaps in its own HttpServer, which answers
 * every call with a fixed event body.
 */
package com.garlenix.android.garlenix.fragment.PartyEvent;

import static com.garlenix.android.garlenix.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garlenix.android.garlenix.AppTestSupport;
import com.garlenix.android.garlenix.R;
import com.garlenix.android.garlenix.activity.EventPaymentsActivity;
import com.garlenix.android.garlenix.activity.LateralBarActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PartyEventDisplayInfoFragmentTest {

    private LateralBarActivity activity;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(LateralBarActivity.class).setup().get();
    }

    private String text(int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    private void waitForEvent(String organizerAndName) {
        // The null check is needed because findViewById gives null until the details layout is in
        // place; the text check then waits for this event, not just any event.
        waitUntil("the event", () -> activity.findViewById(R.id.event_organizer_title) != null
                && text(R.id.event_organizer_title).equals(organizerAndName));
    }

    @Test
    public void aTappedEventShowsItsDetailsMapLinkAndTicketButton() {
        RecyclerView events = (RecyclerView) activity.findViewById(R.id.recycler_view);
        waitUntil("the events", () -> events.getAdapter().getItemCount() > 0);
        events.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        waitForEvent("Nightlife Crew - Neon Night");
        assertEquals("Nightlife Crew", activity.getTitle().toString());
        assertEquals("Sala Nord, Carrer Nord 12", text(R.id.event_location));
        assertEquals("DJ Lumen, Volta", text(R.id.event_artist));
        assertEquals("15.0", text(R.id.event_price));
        // Without a device location the distance is expected to show the
        // default_distance_field_when_empty string.
        assertEquals(activity.getString(R.string.default_distance_field_when_empty), text(R.id.event_distance));
        PartyEventDisplayInfoFragment details = (PartyEventDisplayInfoFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The map view is read as a TextView listing markers in the GoogleMap stub's format, so
        // 41.93 and 2.395 appear with five decimals as "Marker 41.93000, 2.39500".
        View map = details.getChildFragmentManager().findFragmentById(R.id.map).getView();
        assertTrue(((TextView) map).getText().toString().contains("Marker 41.93000, 2.39500"));

        activity.findViewById(R.id.event_more_info).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.neon-night.example", link.getDataString());

        activity.findViewById(R.id.buy_tickets_button).performClick();
        Intent payment = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventPaymentsActivity.class.getName(), payment.getComponent().getClassName());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PartiesEventsFinderFragment);
    }

    private void show(int eventId) {
        // commitNow runs the replacement at once and adds nothing to the back stack, so the
        // fragment is in place before waitForEvent starts checking.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, PartyEventDisplayInfoFragment.newInstance(eventId))
                .commitNow();
    }

    @Test
    public void anEventWithoutAPlaceOrAPriceStillShows() throws Exception {
        // The server answers every request with this body, so event 7 has no place, no price and
        // ticket_type NO; the screen must still show it, with an empty price.
        HttpServer server = AppTestSupport.answerEveryCallWith("{\"stat\":\"ok\",\"event\":{\"id\":7,"
                + "\"event_name\":\"Secret Party\",\"organizer\":\"Crew\",\"ticket_type\":\"NO\"}}", new AtomicReference<>());
        try {
            show(7);
            waitForEvent("Crew - Secret Party");
            assertEquals("", text(R.id.event_price));
        } finally {
            // Stopping the server in finally frees it even when an assertion fails, so later tests
            // are not served this body.
            server.stop(0);
        }
    }

    @Test
    public void anEventThatArrivesAfterTheUserLeftIsNotShownThere() {
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Event 101 is opened and left with back before its answer can arrive; event 102's title
        // is then expected, so a late answer for the left screen must not take over.
        fragments.beginTransaction().replace(R.id.content_frame, PartyEventDisplayInfoFragment.newInstance(101))
                .addToBackStack(null).commit();
        fragments.executePendingTransactions();
        activity.onBackPressed();

        show(102);
        waitForEvent("Campus Events - Sunset Sessions");
    }

    @Test
    public void theTicketButtonFollowsTheTicketType() {
        // Each row holds the event id, the expected title, the ticket row's visibility, the button
        // text resource and whether the button is enabled; 104 hides the row, so its button is not
        // checked, and 105 shows a disabled sold-out button.
        Object[][] cases = {
                {104, "Nightlife Crew - Indie Friday", View.GONE, null, null},
                {101, "Nightlife Crew - Neon Night", View.VISIBLE, R.string.party_event_buy_tickets, true},
                {102, "Campus Events - Sunset Sessions", View.VISIBLE, R.string.party_event_book_tickets, true},
                {105, "Nightlife Crew - Latin Fever", View.VISIBLE, R.string.party_event_sold_out, false},
        };
        for (Object[] c : cases) {
            show((Integer) c[0]);
            waitForEvent((String) c[1]);

            // The event title is the assertion message, so a failure names its case.
            assertEquals(c[1].toString(), c[2], activity.findViewById(R.id.event_buy_tickets_row).getVisibility());
            if (c[3] != null) {
                Button button = (Button) activity.findViewById(R.id.buy_tickets_button);
                assertEquals(activity.getString((Integer) c[3]), button.getText().toString());
                assertEquals(c[4], button.isEnabled());
            }
        }
        assertFalse(activity.isFinishing());
    }
}

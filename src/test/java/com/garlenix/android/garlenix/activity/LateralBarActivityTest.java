/*
 * Checks the drawer of LateralBarActivity: the screen starts on the events list, and choosing
 * items swaps the fragment in content_frame. Items are chosen both through the menu's own action,
 * as a tap would, and through selectMenuItemById. The main looper is idled after each choice so
 * the fragment transaction has run before the assertions.
 */
package com.garlenix.android.garlenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;

import com.garlenix.android.garlenix.R;
import com.garlenix.android.garlenix.fragment.PartyEvent.PartiesEventsFinderFragment;
import com.garlenix.android.garlenix.fragment.Share.ContactUsFragment;
import com.garlenix.android.garlenix.fragment.Share.InviteFriendsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LateralBarActivityTest {

    private LateralBarActivity activity;
    private NavigationView navigationView;

    @Before
    public void startApp() {
        // setup() goes through resume; the idle after it lets the first fragment transaction
        // finish.
        activity = Robolectric.buildActivity(LateralBarActivity.class).setup().get();
        navigationView = (NavigationView) activity.findViewById(R.id.nav_view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shownFragment() {
        // content_frame is the container whose fragment each menu choice replaces.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void startsOnTheEventsListAndTheMenuSwitchesFragments() {
        assertTrue(shownFragment() instanceof PartiesEventsFinderFragment);
        assertTrue(navigationView.getMenu().findItem(R.id.parties).isChecked());
        assertEquals(activity.getString(R.string.title_fragment_parties), activity.getTitle().toString());

        // performIdentifierAction takes the same path as tapping the item in the drawer; 0 means
        // no extra flags.
        navigationView.getMenu().performIdentifierAction(R.id.invite_friends, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment() instanceof InviteFriendsFragment);

        // selectMenuItemById also marks the item checked and sets the title, as the asserts below
        // show.
        activity.selectMenuItemById(R.id.contact_us);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment() instanceof ContactUsFragment);
        assertTrue(navigationView.getMenu().findItem(R.id.contact_us).isChecked());
        assertEquals(activity.getString(R.string.title_fragment_contact_us), activity.getTitle().toString());

        // Going back to parties puts a PartiesEventsFinderFragment in place again.
        activity.selectMenuItemById(R.id.parties);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment() instanceof PartiesEventsFinderFragment);
    }
}

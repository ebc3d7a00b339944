/*
 * Hosts the app's main screens behind a navigation drawer. Every menu pick goes through
 * selectMenuItemById, which empties the back stack and swaps the chosen fragment into
 * content_frame. Fragments hand in their own Toolbar through setSupportActionBar, which is
 * overridden here to rebuild the drawer toggle on that toolbar. The finder grid reports its resume
 * through onResumeFragment, so the events entry is checked again. onCreate must run before any of
 * these, because it sets the drawer and navigation view fields they use.
 */
package com.garlenix.android.garlenix.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.garlenix.android.garlenix.R;
import com.garlenix.android.garlenix.custom.fragment.FinderGridPageFragment;
import com.garlenix.android.garlenix.custom.fragment.OnFragmentInteractionListener;
import com.garlenix.android.garlenix.fragment.PartyEvent.PartiesEventsFinderFragment;
import com.garlenix.android.garlenix.fragment.Share.ContactUsFragment;
import com.garlenix.android.garlenix.fragment.Share.InviteFriendsFragment;

/**
 * The launcher: a lateral (drawer) menu of the events list, invite friends and contact us, which
 * shows the chosen item's fragment. The fragments set their own Toolbar as the action bar, and
 * each one gets the drawer toggle.
 */
public class LateralBarActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        OnFragmentInteractionListener,
        FinderGridPageFragment.FinderActivityBehaviour {

    private DrawerLayout drawer;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lateral_bar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // On a first creation the events list is shown. On recreation the restored fragment is
        // left in place.
        if (savedInstanceState == null) {
            selectMenuItemById(R.id.parties);
        }
    }

    /**
     * Shows the fragment of the menu item with this id, in place of whatever was shown.
     */
    public void selectMenuItemById(int id) {
        Fragment fragment;
        switch (id) {
            case R.id.invite_friends:
                fragment = InviteFriendsFragment.newInstance(null, null);
                break;
            case R.id.contact_us:
                fragment = ContactUsFragment.newInstance();
                break;
            // Any id not matched above falls back to the events list, including the events list's
            // own id. The id is also rewritten, so the menu entry that gets checked matches the
            // fragment that is shown.
            default:
                id = R.id.parties;
                fragment = new PartiesEventsFinderFragment();
                break;
        }
        navigationView.setCheckedItem(id);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops every entry, including the first one. Without this, detail screens opened from the
        // previous fragment would come back on Back after switching menu entries.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
        drawer.closeDrawer(GravityCompat.START);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        selectMenuItemById(item.getItemId());
        return true;
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // Each new toolbar gets a new toggle. The previous toggle is removed first, so only the
        // current one listens to the drawer.
        if (drawerToggle != null) {
            drawer.removeDrawerListener(drawerToggle);
        }
        drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(drawerToggle);
        // Makes the toggle icon match the drawer's current open or closed state.
        drawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only then pops fragments or leaves the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void onResumeFragment(FinderGridPageFragment f) {
        // A finder grid page coming back into view, for example after Back from an event's
        // details, checks the events entry so the drawer stays in step.
        navigationView.setCheckedItem(R.id.parties);
    }
}

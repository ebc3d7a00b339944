/*
 * The event finder screen, built on FinderGridPageFragment. Its hooks wire a PartiesEventsList
 * downloader and a grid adapter whose rows are UpcomingEventPartyHolder views. Before each
 * download, the last known location is copied into the list request; on page 0, the search pattern
 * also decides which kind of list is asked for. Typing stores the pattern and passes it to
 * updateEntitiesListByString, and runAfterWaitAction later refreshes on the main thread. One
 * GarlenixLocationManager lives from onCreate to onDestroy. It is attached to each entity through
 * treatEntityBeforeAddingIt, and its position changes rebind the rows.
 */
package com.garlenix.android.garlenix.fragment.PartyEvent;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.garlenix.android.garlenix.R;
import com.garlenix.android.garlenix.custom.adapter.DefaultDisplayableGridAdapter;
import com.garlenix.android.garlenix.custom.adapter.DisplayViewHolder;
import com.garlenix.android.garlenix.custom.adapter.DisplayableEntity;
import com.garlenix.android.garlenix.custom.adapter.RecyclerViewClickListener;
import com.garlenix.android.garlenix.custom.adapter.holder.UpcomingEventPartyHolder;
import com.garlenix.android.garlenix.custom.fragment.FinderGridPageFragment;
import com.garlenix.android.garlenix.data.dao.PartiesEventsList;
import com.garlenix.android.garlenix.data.model.PartyEvent;
import com.garlenix.android.garlenix.manager.location.GarlenixLocationManager;
import com.google.android.gms.maps.model.LatLng;

/**
 * The events list: active events near the device's last known location (the list's default
 * location when there is none), or those that match the pattern typed in the search field.
 * Tapping an event opens its details.
 */
public class PartiesEventsFinderFragment extends FinderGridPageFragment
        implements GarlenixLocationManager.PositionChangeNotifier {

    /**
     * Passed to the parent's setWaitingTime in onCreate. runAfterWaitAction is what runs once that
     * wait ends.
     */
    private static final int SEARCH_WAITING_TIME = 700;

    private GarlenixLocationManager locationManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate rather than with the view, so it outlives view recreation on the
        // back stack. It must exist before onViewCreated, because the first download reads its
        // location.
        locationManager = new GarlenixLocationManager(getActivity(), this);
        setWaitingTime(SEARCH_WAITING_TIME);
    }

    @Override
    public void onDestroy() {
        locationManager.destroy();
        super.onDestroy();
    }

    @Override
    protected void defineRowViewLayout() {
        setRowViewLayout(R.layout.fragment_parties_events_finder);
    }

    @Override
    protected void doCustomConfigurationsWithView(View rootView) {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        getActivity().setTitle(R.string.title_fragment_parties);

        EditText searchText = (EditText) rootView.findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The raw text is stored as the pattern. Clearing the field gives an empty
                // pattern, which page 0 turns into the location-only list.
                setStrPattern(s.toString());
                updateEntitiesListByString(getStrPattern());
            }
        });
    }

    @Override
    protected void configureEntityAndAdapter() {
        setFindableListDownloadManager(new PartiesEventsList());
        setFoundItemsGridAdapter(new DefaultDisplayableGridAdapter(getActivity(), R.layout.row_upcoming_event_party, this) {
            @Override
            protected DisplayViewHolder createViewHolder(View itemView, RecyclerViewClickListener clickListener) {
                return new UpcomingEventPartyHolder(itemView, clickListener, context);
            }
        });
        setNumOfRows(1);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The spinner is turned on here by hand, because this first load is not started by a
        // swipe.
        swipeRefreshLayout.setRefreshing(true);
        downloadAndDisplayFoundItems(0);
    }

    /**
     * Page 0 starts a new list, of the pattern in the search field or of all active events, and
     * remembers that pattern as the last found one; the following pages continue it.
     */
    @Override
    protected void downloadAndDisplayFoundItems(int page) {
        PartiesEventsList eventsList = (PartiesEventsList) getFindableListDownloadManager();
        Location location = locationManager.getLastBestLocation();
        // Without a location fix, the list keeps whatever location it already had.
        if (location != null) {
            eventsList.setGpsLocation(new LatLng(location.getLatitude(), location.getLongitude()));
        }
        if (page == 0) {
            // A null pattern, as before anything has been typed, is treated as empty. For example,
            // "" selects ACTIVE_BY_GPS, while "rock" selects ACTIVE_BY_GPS_AND_PATTERN with the
            // pattern "rock".
            String pattern = getStrPattern() == null ? "" : getStrPattern();
            eventsList.setPattern(pattern);
            eventsList.setEventsListType(pattern.isEmpty()
                    ? PartiesEventsList.EventsListType.ACTIVE_BY_GPS
                    : PartiesEventsList.EventsListType.ACTIVE_BY_GPS_AND_PATTERN);
            // Set only on page 0. Later pages leave the list's pattern and type alone, so they
            // continue the search that started the list even if the field has changed since.
            setLastFoundPattern(pattern);
        }
        super.downloadAndDisplayFoundItems(page);
    }

    /**
     * Runs on the search timer's thread: the search is loaded on the main thread.
     */
    @Override
    protected void runAfterWaitAction() {
        // The wait can end after the fragment has been detached. In that case there is no activity
        // and nothing is refreshed.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // onRefresh is posted to the main thread because it works with the fragment's
                    // views.
                    onRefresh();
                }
            });
        }
    }

    @Override
    public DisplayableEntity treatEntityBeforeAddingIt(DisplayableEntity e) {
        // The cast assumes every entity coming from PartiesEventsList is a PartyEvent. The
        // returned object is the one that gets added.
        return ((PartyEvent) e).setGarlenixLocationManager(locationManager);
    }

    @Override
    public void onReciclerViewItemClickListener(View v, int position) {
        // The position comes from the clicked row's holder and indexes the adapter's own list.
        PartyEvent partyEvent = (PartyEvent) ((DefaultDisplayableGridAdapter) getFoundItemsGridAdapter()).getItem(position);
        // Replaces this fragment within its own container and adds the change to the back stack,
        // so Back returns to the list. A menu switch in LateralBarActivity pops this entry.
        getFragmentManager().beginTransaction()
                .replace(getId(), PartyEventDisplayInfoFragment.newInstance(partyEvent))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void positionHasChanged() {
        // Distances are worked out from the newest fix when rows are bound.
        if (getFoundItemsGridAdapter() != null) {
            // Rebinding every row redraws distances from the new location fix without downloading
            // the list again.
            getFoundItemsGridAdapter().notifyDataSetChanged();
        }
    }
}

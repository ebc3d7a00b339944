/*
 * Fetches pages of events near a location over GET and parses the reply's array into PartyEvent
 * models. load picks the URL and cache key from the list type and page, builds the parameters,
 * then hands off to Entity.load. Entity.load adds the page GET parameter and applies the cache
 * policy, and doSpecificLoading runs once a response is loaded.
 */
package com.garlenix.android.garlenix.data.dao;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.garlenix.android.garlenix.data.model.EntityModel;
import com.garlenix.android.garlenix.data.model.PartyEvent;
import com.garlenix.android.garlenix.manager.api.APICommunication;
import com.garlenix.android.garlenix.manager.api.APIStandardCallsParameters;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paginated event list. Each load rebuilds parameters, URL path and cache key from the current
 * list type, page, pattern, location and radio.
 */
public class PartiesEventsList extends EntitiesModelList {

    /**
     * Each type selects an endpoint and a cache-key prefix in load. Only ACTIVE_BY_GPS_AND_PATTERN
     * sends the pattern.
     */
    public enum EventsListType {PREVIOUS_BY_GPS, CURRENT_BY_GPS, ACTIVE_BY_GPS, ACTIVE_BY_GPS_AND_PATTERN, NEXT_BY_GPS}

    private EventsListType eventsListType;

    public static final String RELATIVE_CACHE_PATH = "files/events/";
    public static final String RELATIVE_CACHE_KEY = "events_";

    /**
     * Search radius sent as the "radio" parameter on every load; it is 5 unless setRadio is
     * called.
     */
    private int radio;
    /**
     * When this is null, the "gps" parameter is left out of the request.
     */
    private LatLng gpsLocation;
    private String pattern = "";

    public PartiesEventsList() {
        super();

        setJsonEntityName("events");
        setEntityCachePathLocation(RELATIVE_CACHE_PATH);

        eventsListType = EventsListType.CURRENT_BY_GPS;
        // Pages start at zero, and the page number is part of each cache key, for example
        // "current_events0".
        setPage(0);
        radio = 5;
        gpsLocation = new LatLng(41.928290, 2.392800);

        setEntityType(EntityType.PARTIES_EVT_LIST);
        // Makes Entity.load add the current page as a "page" GET parameter.
        setPaginable(true);
    }

    @Override
    public PartiesEventsList setHandler(EventLoadHandler handler) {
        super.setHandler(handler);

        return this;
    }

    @Override
    public PartiesEventsList load(Context activity, CacheManagement cacheManagement, Integer timeToExpiration) {
        // Set on every load, so an earlier setCommType call is overridden.
        setCommType(APICommunication.CommunicationType.GET);

        // A new list is built on every load, so parameters from a previous list type or pattern do
        // not carry over.
        List<AbstractMap.SimpleEntry<String, String>> params = new ArrayList<>();

        switch (eventsListType) {
            case PREVIOUS_BY_GPS:
                // Keys combine the prefix and the page; for example, PREVIOUS_BY_GPS on page 2
                // reads and writes "previous_events2" under RELATIVE_CACHE_PATH.
                setEntityIdCacheKey("previous_events" + getPage());
                setUrlPath("events/getlastbygps");
                break;
            case CURRENT_BY_GPS:
                setEntityIdCacheKey("current_events" + getPage());
                setUrlPath("events/getbygps");
                break;
            case ACTIVE_BY_GPS:
                setEntityIdCacheKey("active_events" + getPage());
                setUrlPath("events/getactivebygps");
                break;
            case ACTIVE_BY_GPS_AND_PATTERN:
                // The pattern, encoded to stay one file name, keeps each search apart.
                setEntityIdCacheKey("found_events" + getPage() + "_" + Uri.encode(getPattern()));
                setUrlPath("events/getbygpssandfind");
                params.add(new AbstractMap.SimpleEntry<>("string", getPattern()));
                break;
            case NEXT_BY_GPS:
                setEntityIdCacheKey("future_events" + getPage());
                setUrlPath("events/getnextbygpsv2");
                break;
        }

        if (gpsLocation != null) {
                params.add(new AbstractMap.SimpleEntry<>("gps", APIStandardCallsParameters.parseLocationAsGPSParameter(gpsLocation)));
        }

        params.add(new AbstractMap.SimpleEntry<>("radio", Integer.toString(radio)));

        setPostParameters(params);


        // Entity.load must run after the key and path are set, because it reads and writes the
        // cache with them.
        super.load(activity, cacheManagement, timeToExpiration);

        return this;
    }

    @Override
    protected void doSpecificLoading() {
        // An error response skips parsing, and setEntitiesModels is not called.
        if (!isEntityError()) {
            JSONObject jsonResponse = getResponse().getReceivedJSONResponse();

            try {
                // If any element fails to parse, setEntitiesModels is not called for this load,
                // and the handler is notified with isEntityError() true.
                JSONArray jArrayEvents = jsonResponse.getJSONArray(getJsonEntityName());
                List<EntityModel> pEvents = new ArrayList<>();

                for (int i = 0; i < jArrayEvents.length(); i++) {
                    JSONObject jEvent = jArrayEvents.getJSONObject(i);
                    // Each array element becomes one PartyEvent, in the order the server sent
                    // them.
                    pEvents.add(new PartyEvent(jEvent));
                }

                setEntitiesModels(pEvents);

            } catch (JSONException e) {
                e.printStackTrace();
                setEntityError(true);
            }
        }

        // Reached on every path, with or without an error, so the parent can finish the load.
        super.doSpecificLoading();
    }

    /**
     * Takes effect on the next load; returns this for chaining.
     */
    public PartiesEventsList setEventsListType(EventsListType eventsListType) {
        this.eventsListType = eventsListType;

        return this;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public PartiesEventsList setPage(int page) {
        super.setPage(page);

        return this;
    }

    public PartiesEventsList setGpsLocation(LatLng gpsLocation) {
        this.gpsLocation = gpsLocation;

        return this;
    }

    public PartiesEventsList setRadio(int radio) {
        this.radio = radio;

        return this;
    }
}

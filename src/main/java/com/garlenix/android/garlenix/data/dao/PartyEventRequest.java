/*
 * Fetches one event by id over GET and parses the reply's "event" object into a PartyEvent.
 * setEventId must be called before load, which rebuilds the single "id" parameter each time. The
 * cache location and key keep Entity's defaults.
 */
package com.garlenix.android.garlenix.data.dao;

import android.content.Context;

import com.garlenix.android.garlenix.data.model.PartyEvent;
import com.garlenix.android.garlenix.manager.api.APICommunication;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PartyEventRequest extends Entity {

    public final static String REQ_PARAM_EVENT_ID_TAG = "id";

    /**
     * Stays 0 until setEventId is called, and is sent as "0" if load runs first.
     */
    int eventId;

    PartyEvent partyEvent = null;

    public PartyEventRequest() {
        super();

        setEntityType(EntityType.EVENT);
        setUrlPath("events/getbyid");
        setPaginable(false);

        setCommType(APICommunication.CommunicationType.GET);
        setJsonEntityName("event");
    }

    @Override
    public PartyEventRequest load(Context activity, CacheManagement cacheManagement, Integer timeToExpiration) {

        List<AbstractMap.SimpleEntry<String, String>> params = new ArrayList<>();
        params.add(new AbstractMap.SimpleEntry<>(REQ_PARAM_EVENT_ID_TAG, Integer.toString(getEventId())));

        setPostParameters(params);

        super.load(activity, cacheManagement, timeToExpiration);

        return this;
    }

    public int getEventId() {
        return eventId;
    }

    public PartyEventRequest setEventId(int eventId) {
        this.eventId = eventId;

        return this;
    }

    @Override
    protected void doSpecificLoading() {
        // An error response skips parsing, and partyEvent is left unchanged.
        if (!isEntityError()) {
            JSONObject jsonResponse = getResponse().getReceivedJSONResponse();

            try {
                // On a parse failure partyEvent keeps its previous value, null on a first load,
                // and the handler is notified of an error.
                JSONObject jEvent = jsonResponse.getJSONObject(getJsonEntityName());

                setPartyEvent(new PartyEvent(jEvent));

            } catch (JSONException e) {
                e.printStackTrace();
                setEntityError(true);
            }
        }

        super.doSpecificLoading();
    }

    /**
     * Null until a load parses successfully.
     */
    public PartyEvent getPartyEvent() {
        return partyEvent;
    }

    private void setPartyEvent(PartyEvent partyEvent) {
        this.partyEvent = partyEvent;
    }
}

/*
 * Opens the payment screen for a single event. GetIntent turns the PartyEvent into its JSON text
 * and stores it as an intent extra. onCreate parses that text back into a PartyEvent and adds an
 * EventPaymentsActivityFragment over the whole content area. Because the event travels as text,
 * this works only if PartyEvent's JSONObject constructor reads what getJsonString writes.
 */
package com.garlenix.android.garlenix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garlenix.android.garlenix.data.model.PartyEvent;
import com.garlenix.android.garlenix.fragment.PartyEvent.EventPaymentsActivityFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Books or pays a ticket of the event that it is started with, in an
 * EventPaymentsActivityFragment.
 */
public class EventPaymentsActivity extends AppCompatActivity {

    private static final String PARTY_EVENT_JSON = "party_event_json";

    public static Intent GetIntent(Context context, PartyEvent partyEvent) {
        Intent intent = new Intent(context, EventPaymentsActivity.class);
        intent.putExtra(PARTY_EVENT_JSON, partyEvent.getJsonString());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only on a first creation. After a configuration change, the
        // fragment manager restores the fragment that was already added, and adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            PartyEvent partyEvent;
            try {
                // If the extra is not valid JSON, the activity finishes at once instead of showing
                // a payment screen with no event.
                partyEvent = new PartyEvent(new JSONObject(getIntent().getStringExtra(PARTY_EVENT_JSON)));
            } catch (JSONException e) {
                e.printStackTrace();
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, EventPaymentsActivityFragment.newInstance(partyEvent))
                    .commit();
        }
    }
}

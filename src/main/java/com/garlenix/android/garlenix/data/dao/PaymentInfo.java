/*
 * Fetches the public payment key over GET and keeps the reply's "stripe" string for
 * getStripePublishableKey.
 */
package com.garlenix.android.garlenix.data.dao;

import android.content.Context;

import com.garlenix.android.garlenix.manager.api.APICommunication;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentInfo extends Entity {

    private String stripePublishableKey;

    public PaymentInfo() {
        super();

        setEntityType(EntityType.PAYMENT_INFO);
        setUrlPath("app/getpublictoken");
        setPaginable(false);

        setJsonEntityName("stripe");
    }


    @Override
    public PaymentInfo setHandler(EventLoadHandler handler) {
        super.setHandler(handler);

        return this;
    }

    @Override
    public PaymentInfo load(Context activity, CacheManagement cacheManagement, Integer timeToExpiration) {
        // Set on every load, replacing Entity's POST default.
        setCommType(APICommunication.CommunicationType.GET);

        super.load(activity, cacheManagement, timeToExpiration);

        return this;
    }

    @Override
    protected void doSpecificLoading() {
        if (!isEntityError()) {
            JSONObject jsonResponse = getResponse().getReceivedJSONResponse();

            try {
                setStripePublishableKey(jsonResponse.getString(getJsonEntityName()));

            } catch (JSONException e) {
                // Unlike the other entities, a missing field does not set the error flag. The
                // handler sees a successful load while the key keeps its previous value, which is
                // null on a first load.
                e.printStackTrace();
            }
        }

        super.doSpecificLoading();
    }

    public String getStripePublishableKey() {
        return stripePublishableKey;
    }

    public void setStripePublishableKey(String stripePublishableKey) {
        this.stripePublishableKey = stripePublishableKey;
    }
}

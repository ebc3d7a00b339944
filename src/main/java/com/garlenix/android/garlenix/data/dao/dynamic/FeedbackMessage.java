package com.garlenix.android.garlenix.data.dao.dynamic;

import android.content.Context;

import com.garlenix.android.garlenix.data.dao.Entity;
import com.garlenix.android.garlenix.manager.api.APICommunication;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST entity that sends a contact message. Success is judged from the id the server returns.
 */
public class FeedbackMessage extends Entity {

    /* Constants */
    public static final String RELATIVE_CACHE_PATH = "files/feedback/";

    /**
     * Values for feedbackType, sent as feedback_type_id. The field's default is
     * USER_CONTACT_REQUEST.
     */
    public static final int USER_CONTACT_REQUEST = 1;
    public static final int ORGANIZER_CONTACT_REQUEST = 2;

    public static final String FEEDBACK_TYPE_ID_APICOM_TAG = "feedback_type_id";
    public static final String NAME_APICOM_TAG = "name";
    public static final String EMAIL_APICOM_TAG = "email";
    public static final String MESSAGE_APICOM_TAG = "message";

    /* Variables */
    private int feedbackType = USER_CONTACT_REQUEST;
    private String name = "";
    private String email = "";
    private String message = "";

    /**
     * Class constructor. Call entity constructor with all the configuration we wanna apply
     */
    public FeedbackMessage() {
        super();
        setJsonEntityName("feedback");
        setEntityCachePathLocation(RELATIVE_CACHE_PATH);
        setUrlPath("feedback/contact");
        setEntityType(EntityType.FEEDBACK_MESSAGE);
        setPaginable(false);
        setCommType(APICommunication.CommunicationType.POST);
    }

    /* Overriding */

    /**
     * Set variables and load the instance
     *
     * @param activity  current activity calling this method
     * @param cacheType CacheManagement type to apply
     * @param expiration time to expiration for this instance
     * @return This instance
     */
    @Override
    public FeedbackMessage load(Context activity,
                                            CacheManagement cacheType,
                                            Integer expiration) {


        // Set all the parameters that will be sent within the Post
        List<AbstractMap.SimpleEntry<String, String>> parameters = new ArrayList<AbstractMap.SimpleEntry<String, String>>();

        parameters.add(new AbstractMap.SimpleEntry<String, String>(
                NAME_APICOM_TAG, getName()));

        parameters.add(new AbstractMap.SimpleEntry<String, String>(
                EMAIL_APICOM_TAG, getEmail()));

        parameters.add(new AbstractMap.SimpleEntry<String, String>(
                MESSAGE_APICOM_TAG, getMessage()));

        // Sent as decimal text, e.g. ORGANIZER_CONTACT_REQUEST becomes "2".
        parameters.add(new AbstractMap.SimpleEntry<String, String>(
                FEEDBACK_TYPE_ID_APICOM_TAG, Integer.toString(getFeedbackType())));

        // The parameters must be set before super.load() so they go out with the request.
        setPostParameters(parameters);

        // Send the feedback message
        super.load(activity, cacheType, expiration);

        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doSpecificLoading() {

        JSONObject response;

        if (!isEntityError()) {
            response = getResponse().getReceivedJSONResponse();
            // A missing feedback object, a missing id or a non-positive id all set the error flag.
            // After this, isEntityError() is false only for a confirmed message.
            try {
                // A valid feedback gets a positive id from the server
                int id = response.getJSONObject(getJsonEntityName()).getInt("id");
                if (id <= 0) setEntityError(true);
            } catch (JSONException e) {
                e.printStackTrace();
                setEntityError(true);
            }
        }

        // Runs whether or not an error was flagged above.
        super.doSpecificLoading();
    }

    /* Getters and Setters */

    public int getFeedbackType() {
        return feedbackType;
    }

    public FeedbackMessage setFeedbackType(int feedbackType) {
        this.feedbackType = feedbackType;
        return this;
    }

    public String getName() {
        return name;
    }

    public FeedbackMessage setName(String name) {
        this.name = name;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public FeedbackMessage setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public FeedbackMessage setMessage(String message) {
        this.message = message;
        return this;
    }

}

/*
 * Posts a user's paid ticket or reservation for one event and keeps the ticket code and payment
 * status the server sends back. Callers fill the user fields and the ticket type through chained
 * setters, then call load. load picks the endpoint and JSON entity name from the ticket type,
 * builds the POST parameter list and passes control to Entity.load. doSpecificLoading then reads
 * the response object stored under whichever entity name load chose. The ticket type must
 * therefore be set before load, and getTicketUniqueCode and getStripeStatus only have values once
 * a response has been processed.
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

/**
 * Class representing the user info when posting a payment or a reservation for an event
 */
public class PerformPayment extends Entity{

    /* Constants */

    /* Tag names */
    public static final String USER_NAME_TAG = "name";
    public static final String USER_LASTNAME_TAG = "lastname";
    public static final String USER_UNIVERSITY_TAG = "university";
    public static final String USER_CAREER_TAG = "career";
    public static final String USER_COURSE_TAG = "course";
    public static final String USER_COMMENT_TAG = "comment";
    public static final String EVENT_ID_TAG = "event_id";
    public static final String ACCEPT_MARKETING_TAG = "accept_marketing";
    public static final String PAYMENT_AMMOUNT_TAG = "ammount";
    public static final String USER_EMAIL_TAG = "email";
    /**
     * Sent only for payments; the reservation branch of load leaves this key out.
     */
    public static final String STRIPE_TOKEN_TAG = "st_token";





    /* Content variables */
    String stripeStatus;
    /**
     * This field and stripeStatus are written only by doSpecificLoading from the server response.
     * They stay null until a response carrying these keys arrives, and they keep earlier values if
     * a later response lacks them.
     */
    String ticketUniqueCode;

    /**
     * User variables
     */
    private String name = "";
    /**
     * String fields default to empty strings, so a field the caller never set is posted as an
     * empty value rather than null.
     */
    private String lastname = "";
    private String university = "";
    private String career = "";
    private String course = "";
    private String email = "";
    private String comment = "";
    /**
     * An unset event id is posted as 0.
     */
    private int eventId = 0;
    private boolean acceptMarketing = false;
    private Integer ammount = 0;
    /**
     * Stays null unless set, and is posted only when the ticket type is not a reservation.
     */
    private String stripeTokenId = null;

    // Ticket type of the event: a reservation is posted instead of a payment
    private int ticketType = PartyEvent.TICKET_TYPE_COST;


    /* Constructors */

    /**
     * Default constructor call the super constructor with the proper configuration
     */
    public PerformPayment() {
        super();
        setEntityType(EntityType.POST_PAYMENT);
        // Starts in payment mode. load re-applies the path and entity name on every call, so these
        // values only last until the first load.
        setUrlPath("app/paymentv2");
        setPaginable(false);
        setJsonEntityName("payment");
        setCommType(APICommunication.CommunicationType.POST);

    }

    /* Overriding methods */

    /**
     * Set the entity handler and return it
     * @see Entity#setHandler(EventLoadHandler)
     * @param eventHandler The EventLoadHandler to set
     * @return  This
     */
    @Override
    public PerformPayment setHandler(final EventLoadHandler eventHandler) {
        // Overridden only to narrow the return type, so the call can sit inside a setter chain.
        super.setHandler(eventHandler);
        return this;
    }

    /**
     * Override the superclass to set the post parameters and then load ant return this object
     *
     * @see Entity#load(Context, CacheManagement, Integer)
     * @param activity current context calling this method
     * @param cacheType CacheManagement type to apply
     * @param expiration time to expiration for this instance
     * @return This instance
     */
    @Override
    public PerformPayment load(Context activity,
                               CacheManagement cacheType,
                               Integer expiration) {

        // Set the parameters
        List<AbstractMap.SimpleEntry<String, String>> parameters = new ArrayList<AbstractMap.SimpleEntry<String, String>>();

        // Only TICKET_TYPE_RESERVATION takes the reservation route. Every other value, including
        // TICKET_TYPE_NO and TICKET_TYPE_FULL, is posted as a payment with a token.
        if (this.ticketType == PartyEvent.TICKET_TYPE_RESERVATION){
            // Prepare stuff to solve a reservation

            setJsonEntityName("reservation");
            // Both branches reset the path and the entity name. Changing ticketType on a reused
            // instance therefore switches the endpoint on the next load.
            setUrlPath("app/reservation");
        }
        else {
            // Prepare stuff to solve a payment

            setJsonEntityName("payment");

            // For payments the token is the first entry in the list; reservations carry no token.
            parameters.add(new AbstractMap.SimpleEntry<String, String>(
                    STRIPE_TOKEN_TAG, getStripeTokenId()));

            setUrlPath("app/paymentv2");
        }

        parameters.add(new AbstractMap.SimpleEntry<String, String>(
                USER_NAME_TAG, getName()));

        parameters.add(new AbstractMap.SimpleEntry<String, String>(
                USER_LASTNAME_TAG, getLastname()));

        parameters.add(new AbstractMap.SimpleEntry<String, String>(
                USER_UNIVERSITY_TAG, getUniversity()));

        parameters.add(new AbstractMap.SimpleEntry<String, String>(
                USER_CAREER_TAG, getCareer()));

        parameters.add(new AbstractMap.SimpleEntry<String, String>(
                USER_COURSE_TAG, getCourse()));

        parameters.add(new AbstractMap.SimpleEntry<String, String>(
                USER_COMMENT_TAG, getComment()));

        // For example, eventId 42 is sent as the string 42.
        parameters.add(new AbstractMap.SimpleEntry<String, String>(
                EVENT_ID_TAG, Integer.toString(getEventId())));

        parameters.add(new AbstractMap.SimpleEntry<String, String>(
                USER_EMAIL_TAG, getEmail()));

        // Marketing consent is sent as 1 or 0 rather than true or false.
        parameters.add(new AbstractMap.SimpleEntry<String, String>(
                ACCEPT_MARKETING_TAG, getAcceptMarketingServerValue()));

        // String.valueOf on a null Integer yields the text null, so a null amount is posted as
        // that text.
        parameters.add(new AbstractMap.SimpleEntry<String, String>(
                PAYMENT_AMMOUNT_TAG, String.valueOf(getAmmount())));

        // The parameters must be stored before super.load, which performs the POST.
        setPostParameters(parameters);

        super.load(activity, cacheType, expiration);

        return this;

    }

    @Override
    protected void doSpecificLoading() {

        // Parsing is skipped when the request already failed, and the error flag passes unchanged
        // to the superclass.
        if (!isEntityError()) {

            JSONObject response = getResponse().getReceivedJSONResponse();
            JSONObject payment = null;

            // Get the payment or reservation object
            try {

                // Reads the object under the name load chose, so payment responses are read from
                // payment and reservation responses from reservation.
                payment = response.getJSONObject(getJsonEntityName());

            } catch (JSONException e) {
                // A missing payment or reservation object is the only case here that marks the
                // load as failed.
                e.printStackTrace();
                // No payment or reservation object: no ticket was made.
                setEntityError(true);
            }


            if (payment != null) {
                try {

                    // A missing ticket code or status is only logged. The field keeps its previous
                    // value, and the load still counts as successful.
                    setTicketUniqueCode(payment.getString("ticket_unique_code"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }



                try {

                    setStripeStatus(payment.getString("stripe_status"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }



        // Runs on every path, after the error flag has reached its final value.
        super.doSpecificLoading();
    }

    /* Getters and Setters */

    public String getStripeTokenId() {
        return stripeTokenId;
    }

    public PerformPayment setStripeTokenId(String stripeTokenId) {
        this.stripeTokenId = stripeTokenId;
        return this;
    }

    public String getName() {
        return name;
    }

    public PerformPayment setName(String name) {
        this.name = name;
        return this;
    }

    public String getLastname() {
        return lastname;
    }

    public PerformPayment setLastname(String lastname) {
        this.lastname = lastname;
        return this;
    }

    public String getUniversity() {
        return university;
    }

    public PerformPayment setUniversity(String university) {
        this.university = university;
        return this;
    }

    public String getCareer() {
        return career;
    }

    public PerformPayment setCareer(String career) {
        this.career = career;
        return this;
    }

    public String getComment() {
        return comment;
    }

    public PerformPayment setComment(String comment) {
        this.comment = comment;
        return this;
    }

    public int getEventId() {
        return eventId;
    }

    public PerformPayment setEventId(int eventId) {
        this.eventId = eventId;
        return this;
    }

    public boolean getAcceptMarketing() {
        return acceptMarketing;
    }

    public PerformPayment setAcceptMarketing(boolean acceptMarketing) {
        this.acceptMarketing = acceptMarketing;
        return this;
    }

    public Integer getAmmount() {
        return ammount;
    }

    public PerformPayment setAmmount(Integer ammount) {
        this.ammount = ammount;
        return this;
    }



    /**
     * Generates a String boolean value for being "0" if false, and "1" if true
     * @return "0" if getAcceptMarketing() returns false, "1" if returns true
     */
    private String getAcceptMarketingServerValue(){
        return getAcceptMarketing() ? "1" : "0";

    }

    public String getEmail() {
        return email;
    }

    public PerformPayment setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getCourse() {
        return course;
    }

    public PerformPayment setCourse(String course) {
        this.course = course;
        return this;
    }

    public String getTicketUniqueCode() {
        return ticketUniqueCode;
    }

    /**
     * Private because only the response parsing sets it.
     */
    private void setTicketUniqueCode(String ticketUniqueCode) {
        this.ticketUniqueCode = ticketUniqueCode;
    }

    public String getStripeStatus() {
        return stripeStatus;
    }

    private void setStripeStatus(String stripeStatus) {
        this.stripeStatus = stripeStatus;
    }

    public int getTicketType() {
        return ticketType;
    }

    /**
     * Takes one of the PartyEvent.TICKET_TYPE_* ints and must be called before load. For example,
     * an event whose ticket_type string is RESERVATION parses to TICKET_TYPE_RESERVATION, which
     * makes load post to app/reservation.
     */
    public PerformPayment setTicketType(int ticketType) {
        this.ticketType = ticketType;

        return this;
    }


}

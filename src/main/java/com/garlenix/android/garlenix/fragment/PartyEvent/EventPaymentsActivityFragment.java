/*
 * Shows one party event with a buyer form, and either buys a ticket by card or books a
 * reservation. onCreate rebuilds the event from the JSON argument and starts a PaymentInfo load,
 * and onCreateView binds the views and fills them from that event. When PaymentInfo arrives,
 * onEntityLoaded stores the publishable key, builds the Stripe client and enables the form, or
 * finishes the activity if the load failed. A buy click disables the form and validates it, then
 * either tokenizes the card (onSuccess then PerformPayment) or calls PerformPayment at once for a
 * reservation. The POST_PAYMENT result comes back through onEntityLoaded, which shows a
 * ticket-code dialog or an error and re-enables the form.
 */
package com.garlenix.android.garlenix.fragment.PartyEvent;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garlenix.android.garlenix.R;
import com.garlenix.android.garlenix.custom.DialogFragment.DialogMessage;
import com.garlenix.android.garlenix.custom.DialogFragment.ErrorDialogFragment;
import com.garlenix.android.garlenix.data.dao.Entity;
import com.garlenix.android.garlenix.data.dao.EventLoadHandler;
import com.garlenix.android.garlenix.data.dao.PaymentInfo;
import com.garlenix.android.garlenix.data.dao.PerformPayment;
import com.garlenix.android.garlenix.data.model.PartyEvent;
import com.garlenix.android.garlenix.manager.location.GarlenixLocationManager;
import com.garlenix.android.garlenix.util.Util;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.exception.AuthenticationException;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardInputWidget;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own location notifier, the buy-button click listener, the Stripe token callback and
 * the load handler for both PaymentInfo and PerformPayment, so every asynchronous result comes
 * back into this one object and its shared fields.
 */
public class EventPaymentsActivityFragment extends Fragment
        implements GarlenixLocationManager.PositionChangeNotifier, View.OnClickListener, TokenCallback, EventLoadHandler {

    /**
     * Bundle key under which newInstance stores the event's JSON string and onCreate reads it
     * back; both sides must use this same key or the event is never restored.
     */
    private static final String PARTY_EVENT_OBJ = "party_event";

    /**
     * Set in onCreate before any view exists; onClick, performReservation and onSuccess read its
     * ticket type, id and price, so a buy click on a fragment created without arguments would
     * dereference null.
     */
    private PartyEvent partyEvent;

    /**
     * Created in onCreate before the event is rebuilt, because the event is handed this manager,
     * and released in onDestroy.
     */
    GarlenixLocationManager locationManager;

    private ProgressBar loadingProgressBar;
    private ImageView partyBanner;
    private TextView eventOrganizerTitle;
    private TextView eventDescription;
    private TextView eventDate;
    private TextView eventTime;
    private TextView eventArtist;
    private TextView eventLocation;
    private TextView moreInfo;
    private TextView eventDistance;
    private TextView eventPrice;
    private Button buyButton;
    private CheckBox termsAndConditionsChkBox;
    private CheckBox receiveMarketingChkBox;

    private View tandcRow;

    private View topFormContainer;
    private View paymentRow;
    private EditText textUserName;
    private EditText textLastName;
    private EditText textEmail;
    private EditText textUniversity;
    private EditText textCareer;
    private EditText textCourse;
    private EditText textComments;

    /**
     * Mirrors the disabled state of the form: enableForm sets it to the opposite of its argument,
     * so it is true while a token or payment request is outstanding and also after a PaymentInfo
     * failure.
     */
    private boolean onPaymentProcess = false;
    /**
     * Becomes true only when a POST_PAYMENT result arrives without error; nothing shown here sets
     * it back to false.
     */
    private boolean paymentProcessFinished = false;

    private CardInputWidget creditCardWidget;
    /**
     * Assigned only in setStripePublishableKey, once the PaymentInfo load has supplied a key.
     */
    Stripe stripeCommInstance;

    private String stripePublishableKey = null;
    /**
     * Keeps a reference to the PaymentInfo request started in onCreate; its result is read from
     * the entity passed to onEntityLoaded, not through this field.
     */
    PaymentInfo paymentInfoGetter;

    public EventPaymentsActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_event_payments, container, false);

        loadingProgressBar      = (ProgressBar) rootView.findViewById(R.id.loading_progress_bar);
        partyBanner             = (ImageView) rootView.findViewById(R.id.party_banner);
        eventOrganizerTitle     = (TextView) rootView.findViewById(R.id.event_organizer_title);
        eventDescription        = (TextView) rootView.findViewById(R.id.event_description);
        eventDate               = (TextView) rootView.findViewById(R.id.event_date);
        eventTime               = (TextView) rootView.findViewById(R.id.event_time);
        eventArtist             = (TextView) rootView.findViewById(R.id.event_artist);
        eventLocation           = (TextView) rootView.findViewById(R.id.event_location);
        moreInfo                = (TextView) rootView.findViewById(R.id.event_more_info);
        eventDistance           = (TextView) rootView.findViewById(R.id.event_distance);
        eventPrice              = (TextView) rootView.findViewById(R.id.event_price);
        tandcRow                = rootView.findViewById(R.id.terms_and_conditions_link_row);
        topFormContainer        = rootView.findViewById(R.id.top_form_container);
        paymentRow              = rootView.findViewById(R.id.event_payment_card_row);
        textUserName            = (EditText)rootView.findViewById(R.id.et_user_name);
        textLastName            = (EditText)rootView.findViewById(R.id.et_user_surnames);
        textEmail               = (EditText)rootView.findViewById(R.id.et_user_email);
        textUniversity          = (EditText)rootView.findViewById(R.id.et_user_university);
        textCareer              = (EditText)rootView.findViewById(R.id.et_career_university);
        textCourse              = (EditText)rootView.findViewById(R.id.et_course_university);
        textComments            = (EditText)rootView.findViewById(R.id.et_user_comments);
        termsAndConditionsChkBox= (CheckBox)rootView.findViewById(R.id.checkbox_terms_and_conditions);
        receiveMarketingChkBox  = (CheckBox)rootView.findViewById(R.id.checkbox_accept_marketing);
        creditCardWidget        = (CardInputWidget)rootView.findViewById(R.id.card_input_widget);
        buyButton               = (Button)rootView.findViewById(R.id.buy_tickets_button);

        // The buy button is handled by this class's onClick, which switches on the view id.
        buyButton.setOnClickListener(this);
        textUserName.requestFocus();
        // Opens the terms-and-conditions link in an external viewer; when
        // Util.convertUrlToHttpIfRequired returns null the tap does nothing.
        tandcRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(R.string.terms_and_conditions_link);
                url = Util.convertUrlToHttpIfRequired(url);
                if (url != null) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }
        });

        // onCreate has already run, so partyEvent is set whenever arguments were supplied; without
        // them the views keep their layout defaults.
        if (partyEvent != null) {
            loadPartyEvent(partyEvent);
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Location manager instantiation:
        locationManager = new GarlenixLocationManager(getActivity(), this);

        // Check if we have some PartyEvent passed as extras:
        if (getArguments() != null) {
            // The event comes back as the JSON string written by newInstance. If parsing fails,
            // jsonEvent stays null and a PartyEvent is still built from null.
            String auxPEJson = getArguments().getString(PARTY_EVENT_OBJ, null);
            JSONObject jsonEvent = null;
            if (auxPEJson != null) {
                try {
                    jsonEvent = new JSONObject(auxPEJson);
                } catch (JSONException e) {
                    // parsing error
                }
            }
            // The location manager was created a few lines earlier, so it exists when it is
            // attached to the rebuilt event.
            PartyEvent pEvent = new PartyEvent(jsonEvent).setGarlenixLocationManager(locationManager);
            setPartyEvent(pEvent);
        }

        // Runs on every fragment creation, whatever the ticket type, with forced download and no
        // cache time; its outcome arrives in onEntityLoaded as PAYMENT_INFO, and a failure
        // finishes the host activity even for reservation events.
        paymentInfoGetter = new PaymentInfo().setHandler(this)
                .load(
                        getContext(),
                        Entity.CacheManagement.FORCE_DONWLOAD,
                        Entity.CACHE_TIME_NONE);


    }

    public PartyEvent getPartyEvent() {
        return partyEvent;
    }

    public void setPartyEvent(PartyEvent partyEvent) {
        this.partyEvent = partyEvent;
    }

    /**
     * Stores the event and fills the views from it in one step, so the field and the screen stay
     * in step.
     */
    private void loadPartyEvent(final PartyEvent pEvent) {
        setPartyEvent(pEvent);
        loadPartyEventIntoView(pEvent);
    }

    /**
     * @return A new instance of fragment EventPaymentsActivityFragment.
     */
    public static EventPaymentsActivityFragment newInstance(PartyEvent pEvent) {
        // The event travels as its JSON string inside the arguments Bundle and is parsed again in
        // onCreate; pEvent must be non-null because getJsonString is called on it.
        EventPaymentsActivityFragment fragment = new EventPaymentsActivityFragment();
        Bundle args = new Bundle();
        String peJsonFormat = pEvent.getJsonString();
        args.putString(PARTY_EVENT_OBJ, peJsonFormat);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs the checks in order: name, last name, email, university, career, comments, terms. Once
     * one fails, the && short-circuits every later check, so only the first failing field gets an
     * error mark. For example, an empty name with the terms box unchecked marks only the name
     * field. The if/else pairs add nothing beyond a chain of && calls.
     */
    private boolean formFieldsAreOkay() {
        boolean fieldsAreOkay = true;
        if (fieldsAreOkay && checkFormFieldName()) {
            fieldsAreOkay = true;
        } else {
            fieldsAreOkay = false;
        }
        if (fieldsAreOkay && checkFormFieldLastname()) {
            fieldsAreOkay = true;
        } else {
            fieldsAreOkay = false;
        }
        if (fieldsAreOkay && checkFormFieldEmail()) {
            fieldsAreOkay = true;
        } else {
            fieldsAreOkay = false;
        }
        if (fieldsAreOkay && checkFormFieldUniversity()) {
            fieldsAreOkay = true;
        } else {
            fieldsAreOkay = false;
        }
        if (fieldsAreOkay && checkFormFieldCareer()) {
            fieldsAreOkay = true;
        } else {
            fieldsAreOkay = false;
        }
        if (fieldsAreOkay && checkFormFieldComments()) {
            fieldsAreOkay = true;
        } else {
            fieldsAreOkay = false;
        }
        if (fieldsAreOkay && checkTandCCheckbox()) {
            fieldsAreOkay = true;
        } else {
            fieldsAreOkay = false;
        }

        return fieldsAreOkay;

    }

    /**
     * CheckBox inherits setError from TextView, so the error icon shows on the box itself; the
     * return value reads the checked state again rather than caching it.
     */
    private boolean checkTandCCheckbox() {
        if (!termsAndConditionsChkBox.isChecked()) {
            termsAndConditionsChkBox.setError(getString(R.string.error_accept_terms_and_conds));
        }

        return termsAndConditionsChkBox.isChecked();
    }
    
    

    /**
     * Empty text gets the empty-field error; otherwise text longer than the integer resource limit
     * gets a formatted message with the limit first and the current length second. With a limit of
     * 30 and 35 characters entered, the format receives (30, 35).
     */
    private boolean checkFormFieldName() {
        boolean fieldIsOkay = true;
        String name = textUserName.getText().toString();
        int maxCharsNum = getResources().getInteger(R.integer.form_field_name_max_chars);
        if( TextUtils.isEmpty(name) ) {
            textUserName.setError(getString(R.string.error_emtpy_field));
            fieldIsOkay = false;
        }
        else if (name.length() > maxCharsNum) {
            String maxLengthReachedError = String.format(getResources().getString(R.string.error_max_chars_num_and_current), maxCharsNum, name.length());
            textUserName.setError(maxLengthReachedError);
            fieldIsOkay = false;
        }
        
        return fieldIsOkay;
    }

    /**
     * Same rules as the first name and shares the same name-length resource, so changing that
     * limit affects both fields.
     */
    private boolean checkFormFieldLastname() {
        boolean fieldIsOkay = true;
        String name = textLastName.getText().toString();
        int maxCharsNum = getResources().getInteger(R.integer.form_field_name_max_chars);
        if( TextUtils.isEmpty(name) ) {
            textLastName.setError(getString(R.string.error_emtpy_field));
            fieldIsOkay = false;
        }
        else if (name.length() > maxCharsNum) {
            String maxLengthReachedError = String.format(getResources().getString(R.string.error_max_chars_num_and_current), maxCharsNum, name.length());
            textLastName.setError(maxLengthReachedError);
            fieldIsOkay = false;
        }

        return fieldIsOkay;
    }

    /**
     * Checks run in this order: empty, then the platform email pattern, then length. A text that
     * is both too long and malformed therefore reports the format error, not the length error.
     */
    private boolean checkFormFieldEmail() {
        boolean fieldIsOkay = true;
        String email = textEmail.getText().toString();
        int maxCharsNum = getResources().getInteger(R.integer.form_field_email_max_chars);
        if( TextUtils.isEmpty(email) ) {
            textEmail.setError(getString(R.string.error_emtpy_field));
            fieldIsOkay = false;
        }
        else if( !Patterns.EMAIL_ADDRESS.matcher(email).matches() ) {
            textEmail.setError(getString(R.string.error_mustbe_email));
            fieldIsOkay = false;
        }
        else if (email.length() > maxCharsNum) {
            String maxLengthReachedError = String.format(getResources().getString(R.string.error_max_chars_num_and_current), maxCharsNum, email.length());
            textEmail.setError(maxLengthReachedError);
            fieldIsOkay = false;
        }
        
        return fieldIsOkay;
    }

    /**
     * Comments are optional: empty text passes, and only the length limit is enforced.
     */
    private boolean checkFormFieldComments() {
        boolean fieldIsOkay = true;
        String message = textComments.getText().toString();
        int maxCharsNum = getResources().getInteger(R.integer.form_field_comment_max_chars);
        if (message.length() > maxCharsNum) {
            String maxLengthReachedError = String.format(getResources().getString(R.string.error_max_chars_num_and_current), maxCharsNum, message.length());
            textComments.setError(maxLengthReachedError);
            fieldIsOkay = false;
        }

        return fieldIsOkay;
    }

    /**
     * Required field, checked for emptiness first and then against its own university-name length
     * resource.
     */
    private boolean checkFormFieldUniversity() {
        boolean fieldIsOkay = true;
        String message = textUniversity.getText().toString();
        int maxCharsNum = getResources().getInteger(R.integer.form_field_universityname_max_chars);
        if( TextUtils.isEmpty(message) ) {
            textUniversity.setError(getString(R.string.error_emtpy_field));
            fieldIsOkay = false;
        }
        else if (message.length() > maxCharsNum) {
            String maxLengthReachedError = String.format(getResources().getString(R.string.error_max_chars_num_and_current), maxCharsNum, message.length());
            textUniversity.setError(maxLengthReachedError);
            fieldIsOkay = false;
        }

        return fieldIsOkay;
    }

    /**
     * Required field with the same empty-then-length rules, using the career-name length resource.
     */
    private boolean checkFormFieldCareer() {
        boolean fieldIsOkay = true;
        String message = textCareer.getText().toString();
        int maxCharsNum = getResources().getInteger(R.integer.form_field_careername_max_chars);
        if( TextUtils.isEmpty(message) ) {
            textCareer.setError(getString(R.string.error_emtpy_field));
            fieldIsOkay = false;
        }
        else if (message.length() > maxCharsNum) {
            String maxLengthReachedError = String.format(getResources().getString(R.string.error_max_chars_num_and_current), maxCharsNum, message.length());
            textCareer.setError(maxLengthReachedError);
            fieldIsOkay = false;
        }

        return fieldIsOkay;
    }

    /**
     * Same empty-then-length rules as the other required fields, with the course-name length
     * resource.
     */
    private boolean checkFormFieldCourse() {
        boolean fieldIsOkay = true;
        String message = textCourse.getText().toString();
        int maxCharsNum = getResources().getInteger(R.integer.form_field_coursename_max_chars);
        if( TextUtils.isEmpty(message) ) {
            textCourse.setError(getString(R.string.error_emtpy_field));
            fieldIsOkay = false;
        }
        else if (message.length() > maxCharsNum) {
            String maxLengthReachedError = String.format(getResources().getString(R.string.error_max_chars_num_and_current), maxCharsNum, message.length());
            textCourse.setError(maxLengthReachedError);
            fieldIsOkay = false;
        }

        return fieldIsOkay;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id) {
            case R.id.buy_tickets_button:
                // The form is disabled before validation so repeated taps are ignored while a
                // request runs; every branch that stops here early calls enableForm(true) again.
                enableForm(false);
                // Ensure to hide keyboard
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Validation runs with the keyboard already hidden, so the error marks set by the
                // checks are not covered.
                if (formFieldsAreOkay()) {
                    int ticketType = getPartyEvent().getTicketType();
                    // COST: pay ticket online, RESERVATION: book ticket
                    if (ticketType == PartyEvent.TICKET_TYPE_COST) {
                        // Validation of credit card fields
                        Card creditCard = creditCardWidget.getCard();
                        // CardInputWidget.getCard returns null when the entered card data is
                        // incomplete or invalid; the dialog is shown, the form is re-enabled and
                        // break leaves the switch without contacting Stripe.
                        if (creditCard == null) {
                            displayCreditCardError(R.string.error_bad_credit_card_fields, getString(R.string.error_bad_credit_card_fields_msg));
                            enableForm(true);
                            break;
                        }
                        // Comm with Stripe
                        creditCard.setName(textEmail.getText().toString());
                        // Tokenization is asynchronous; the form stays disabled until onSuccess
                        // sends the payment or onError re-enables it.
                        stripeCommInstance.createToken(creditCard, this);
                    } else if (ticketType == PartyEvent.TICKET_TYPE_RESERVATION) {
                        // Reservations skip the card entirely and go straight to the payment
                        // service.
                        performReservation();
                    }
                }
                else {
                    enableForm(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Collects the same form values as onSuccess but marks the request as TICKET_TYPE_RESERVATION
     * and sends no card token; the amount is still the event price, which can be a null Integer.
     * The service reply comes back to onEntityLoaded as POST_PAYMENT.
     */
    private void performReservation() {
        String name             = textUserName.getText().toString();
        String lastname         = textLastName.getText().toString();
        String university       = textUniversity.getText().toString();
        String email            = textEmail.getText().toString();
        String career           = textCareer.getText().toString();
        String course           = textCourse.getText().toString();
        String comment          = textComments.getText().toString();
        int eventId             = getPartyEvent().getId();
        boolean acceptMarketing = receiveMarketingChkBox.isChecked();
        Integer ammount         = getPartyEvent().getPrice();
        
        // External service call
        new PerformPayment()
            .setName(name)
            .setTicketType(PartyEvent.TICKET_TYPE_RESERVATION)
            .setLastname(lastname)
            .setUniversity(university)
            .setEmail(email)
            .setCareer(career)
            .setCourse(course)
            .setComment(comment)
            .setEventId(eventId)
            .setAcceptMarketing(acceptMarketing)
            .setAmmount(ammount)
            .setHandler(this)
            .load(
                getContext(), 
                Entity.CacheManagement.FORCE_DONWLOAD, 
                Entity.CACHE_TIME_NONE);
    }

    /**
     * Shared by card-widget errors, tokenization failures and payment-service errors. Any dialog
     * already tagged cc_error_dialog is removed in the same transaction, so only one is shown at a
     * time, and the transaction goes on the back stack so Back pops the dialog.
     */
    private void displayCreditCardError(int errorTitleId, String errorMessage) {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("cc_error_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment errorFragment = ErrorDialogFragment.
                newInstance(errorTitleId, errorMessage);
        errorFragment.show(ft, "cc_error_dialog");
    }

    // Location manager methods to implement

    @Override
    public void positionHasChanged() {
    }

    /**
     * Releases the location manager before super.onDestroy; the null check covers a destroy that
     * happens before onCreate finished assigning it.
     */
    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.destroy();
        }
        super.onDestroy();
    }

    /**
     * Each view is filled only if it is non-null, and a null event leaves the screen unchanged.
     * The title, payment row and button below are used without null checks, so the layout must
     * provide them and the event must have an organizer.
     */
    public void loadPartyEventIntoView(final PartyEvent partyEvent) {
        if (partyEvent != null) {

            if( partyBanner != null ) {
                // The focus point (0.5, 0.0) keeps the horizontal centre and the top edge of the
                // banner in view when the image is cropped; partyBanner must be a SimpleDraweeView
                // in the layout for the cast to work.
                PointF focusPoint = new PointF(0.5f, 0.0f);
                SimpleDraweeView banner = (SimpleDraweeView)partyBanner;
                Uri uri = Uri.parse(partyEvent.getHighResImageUrl());
                banner.setImageURI(uri);
                banner
                    .getHierarchy()
                    .setActualImageFocusPoint(focusPoint);
            }
            if( eventOrganizerTitle != null ) {
                // Shows the organizer name and event name joined by " - "; getOrganizer must not
                // return null here.
                eventOrganizerTitle.setText(partyEvent.getOrganizer().getName() + " - " + partyEvent.getEventName());
            }
            if( eventDescription != null ) {
                eventDescription.setText(partyEvent.getDescription());
            }

            Calendar cStart = partyEvent.getStartDate();
            Calendar cFinish = partyEvent.getFinishDate();
            if( eventDate !=null ) {
                String strDateByCal = "";
                if(cStart != null) {
                    strDateByCal = Util.getStrDateByCal(cStart, getString(R.string.events_display_date_pattern));
                }
                // Upper-cases only the first character of the formatted date, for example "friday
                // 3 march" becomes "Friday 3 march"; the empty case is kept as is because
                // substring(0, 1) would throw on an empty string.
                String dateStr = strDateByCal.isEmpty() ? strDateByCal
                        : strDateByCal.substring(0, 1).toUpperCase() + strDateByCal.substring(1, strDateByCal.length());
                eventDate.setText(dateStr);
            }
            // Builds "start - finish", adding the finish day in brackets only when it differs from
            // the start day and is known. With hours "23:00" and "05:00" and days "03/03" and
            // "04/03" the text is "23:00 - 05:00 (04/03)"; on the same day it is "23:00 - 05:00";
            // with no finish date it ends in "23:00 - ".
            if( eventTime != null ) {

                // Start and finish dates
                String dateDayStartStr = ""; // Start day for  buill sentence
                String dateDayFinishStr = ""; // Finish day for build sentence

                if(cStart != null) {
                    dateDayStartStr =
                            Util.getStrDateByCal(cStart, getString(R.string.events_display_simple_date_pattern));
                }
                if(cFinish != null) {
                    dateDayFinishStr =
                            Util.getStrDateByCal(cFinish, getString(R.string.events_display_simple_date_pattern));
                }

                // Start and finish hours
                String hourStart = "";
                String hourFinish = "";

                if(cStart != null) {
                    hourStart = Util.getStrDateByCal(cStart, getString(R.string.events_display_date_time_pattern));
                }
                if(cFinish != null) {
                    hourFinish = Util.getStrDateByCal(cFinish, getString(R.string.events_display_date_time_pattern));
                }

                String finishDayStr = ""; // To store the finish day in case it is need (different ).
                if( !dateDayStartStr.equals(dateDayFinishStr) ) {
                    if(!dateDayFinishStr.equals("")) {
                        finishDayStr = " (" + dateDayFinishStr + ")";
                    }
                }
                String finalPhrase = hourStart + " - " + hourFinish + finishDayStr;

                eventTime.setText(finalPhrase);
            }
            if( eventArtist != null ) {
                eventArtist.setText(partyEvent.getArtists());
            }
            if( eventPrice != null ) {
                // A null price shows an empty text; otherwise getPriceInEuros is shown through its
                // toString.
                eventPrice.setText(partyEvent.getPrice() == null ? "" : partyEvent.getPriceInEuros().toString());
            }
            if( eventLocation != null ) {
                eventLocation.setText(partyEvent.getDefaultDisplayLocation());
            }
            if( eventDistance != null ) {
                String defaultDistanceDisplay = getString(R.string.default_distance_field_when_empty);
                Integer distance = partyEvent.getDistanceToEvent();
                // A null distance shows the placeholder string; otherwise the whole number gets
                // "km" appended, for example 12 shows "12km".
                String distanceText = distance == null ? defaultDistanceDisplay : Integer.toString(distance) + "km";
                eventDistance.setText(distanceText);
            }

            // Set enabled / disabled form if some value is needed
            ((AppCompatActivity) getActivity()).setTitle(partyEvent.getOrganizer().getName());
            // The card row is shown only for online payment (TICKET_TYPE_COST). TICKET_TYPE_RESERVATION
            // books without a card.
            if (partyEvent.getTicketType() == PartyEvent.TICKET_TYPE_COST) {
                paymentRow.setVisibility(View.VISIBLE);
            } else {
                paymentRow.setVisibility(View.GONE);
            }
            
            // Buy / Book buttons
            if (partyEvent.getTicketType() == PartyEvent.TICKET_TYPE_COST) {
                buyButton.setText(getResources().getString(R.string.party_event_buy_tickets));
            }
            else if (partyEvent.getTicketType() == PartyEvent.TICKET_TYPE_RESERVATION) {
                buyButton.setText(getResources().getString(R.string.party_event_book_ticket));
            }

        }
    }

    /**
     * Inputs, checkboxes, button and card widget follow the flag, while the progress bar does the
     * opposite: visible while disabled, gone while enabled. onPaymentProcess is updated in the
     * same call so the flag always matches the form state.
     */
    private void enableForm(boolean enabled) {
        int loadingVisibility = View.VISIBLE;
        if (enabled) {
            loadingVisibility = View.GONE;
        }
        onPaymentProcess = !enabled;
        textUserName.setEnabled(enabled);
        textLastName.setEnabled(enabled);
        textEmail.setEnabled(enabled);
        textUniversity.setEnabled(enabled);
        textCareer.setEnabled(enabled);
        textCourse.setEnabled(enabled);
        textComments.setEnabled(enabled);
        loadingProgressBar.setVisibility(loadingVisibility);
        termsAndConditionsChkBox.setEnabled(enabled);
        receiveMarketingChkBox.setEnabled(enabled);
        buyButton.setEnabled(enabled);
        creditCardWidget.setEnabled(enabled);
    }
    
    /**
     * Lets code outside this fragment ask whether the form is currently locked for a request.
     */
    public boolean isOnPaymentProcess() {
        return onPaymentProcess;
    }
    
    /**
     * Lets code outside this fragment ask whether a payment or reservation has already succeeded.
     */
    public boolean isPaymentProcessFinished() {
        return paymentProcessFinished;
    }

    public void setPaymentProcessFinished(boolean paymentProcessFinished) {
        this.paymentProcessFinished = paymentProcessFinished;
    }
    
    /////////////////////////////////////////////////////
    //
    //       STRIPE CALLBACK METHODS
    //
    /////////////////////////////////////////////////////


    @Override
    public void onError(Exception error) {
        // Called by Stripe when tokenization fails; a generic card-support message is shown and
        // the form is re-enabled so the user can try again.
        displayCreditCardError(R.string.error_bad_credit_card_fields, getString(R.string.error_bad_credit_card_support_msg));
        enableForm(true);
    }

    @Override
    public void onSuccess(Token token) {
        // The form values are read again at callback time; the fields were disabled since the
        // click, so they still hold the validated values.
        String name             = textUserName.getText().toString();
        String lastname         = textLastName.getText().toString();
        String university       = textUniversity.getText().toString();
        String email            = textEmail.getText().toString();
        String career           = textCareer.getText().toString();
        String course           = textCourse.getText().toString();
        String comment          = textComments.getText().toString();
        int eventId             = getPartyEvent().getId();
        boolean acceptMarketing = receiveMarketingChkBox.isChecked();
        Integer ammount         = getPartyEvent().getPrice();
        
        // External service call
        new PerformPayment()
                .setStripeTokenId(token.getId())
                .setName(name)
                .setLastname(lastname)
                .setUniversity(university)
                .setEmail(email)
                .setCareer(career)
                .setCourse(course)
                .setComment(comment)
                .setEventId(eventId)
                .setAcceptMarketing(acceptMarketing)
                .setAmmount(ammount)
                .setHandler(this)
                .load(
                        getContext(),
                        Entity.CacheManagement.FORCE_DONWLOAD,
                        Entity.CACHE_TIME_NONE);
    }
    
    /////////////////////////////////////////////////////
    //
    //       LOADER CALLBACK IMPLEMENTATION
    //
    /////////////////////////////////////////////////////

    @Override
    public void onProgressUpdate(Integer[] percentageProgress) {

    }

    /**
     * Dispatches on the entity type; types other than PAYMENT_INFO and POST_PAYMENT fall through
     * the switch and are ignored.
     */
    @Override
    public void onEntityLoaded(Entity entity) {
        switch( entity.getEntityType() ) {
            case PAYMENT_INFO:
                if (!entity.isEntityError()) {
                    PaymentInfo paymentInfo = (PaymentInfo) entity;
                    // The Stripe client is built from the key before the form is enabled, so a
                    // card purchase cannot start before the client has been created.
                    setStripePublishableKey(paymentInfo.getStripePublishableKey());

                    // Set enabled / disabled form if some value is needed
                    enableForm(true);
                }
                else {
                    // Without the key, payments cannot go on, so the form is locked. The toast
                    // uses the application context because the activity finishes right after and
                    // the toast must outlive it.
                    enableForm(false);
                    // Oops, error retrieving, what to do now?
                    // We can't know if PM keys are right, so we must break the whole flow.
                    // Show user an error and exit activity.
                    Context context = getActivity().getApplicationContext();
                    CharSequence text = getString(R.string.error_payment_service_not_available);
                    int duration = Toast.LENGTH_LONG;

                    Toast toast = Toast.makeText(context, text, duration);
                    toast.show();
                    getActivity().finish();
                }
                break;
            case POST_PAYMENT:
                if (!entity.isEntityError()) {
                    PerformPayment performPayment = (PerformPayment) entity;
                    // The ticket code from the service is put into the success message through the
                    // resource format string.
                    String uniqueCode           = performPayment.getTicketUniqueCode();
                    Resources res               = getResources();
                    String message              =
                            String.format(
                                    res.getString(R.string.success_display_ticket_code),
                                    uniqueCode);
                    int successTitleId          = R.string.success_display_ticket_code_title;
                    // DialogFragment.show() will take care of adding the fragment
                    // in a transaction.  We also want to remove any currently showing
                    // dialog, so make our own transaction and take care of that here.
                    FragmentTransaction ft      = getFragmentManager().beginTransaction();
                    // Any error dialog still showing is removed in the same transaction that shows
                    // the success dialog, so the two never overlap.
                    Fragment prev               = getFragmentManager().findFragmentByTag("cc_error_dialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);
                    // Mark as reservation process finished
                    setPaymentProcessFinished(true);
                    // Create and show the dialog.
                    DialogFragment msgFragment = DialogMessage.
                            newInstance(successTitleId, message, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming the dialog closes the whole activity, not just
                                    // the dialog.
                                    getActivity().finish();
                                }
                            }).setDialogOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    // Back is passed to the activity and the dialog is dismissed;
                                    // because true is returned for every key, all other keys are
                                    // consumed and do nothing while the dialog is shown.
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        getActivity().onBackPressed();
                                        dialog.dismiss();
                                    }
                                    return true;
                                }
                            })
                            ;
                    msgFragment
                            .show(ft, "cc_success_dialog");
                }
                else {
                    // A failed payment or reservation shows the service-error title with the
                    // payment message, and the form is re-enabled so the user can correct it and
                    // retry.
                    String errorMessage = getString(R.string.error_bad_stripe_payment);
                    displayCreditCardError(R.string.error_title_garlenix_service_error, errorMessage);
                    enableForm(true);
                }
                break;
        }
    }

    /**
     * Returns the key last stored by setStripePublishableKey, or null before the PaymentInfo load
     * succeeds.
     */
    public String getStripePublishableKey() {
        return stripePublishableKey;
    }

    /**
     * This is the only place stripeCommInstance is assigned, so online payment (TICKET_TYPE_COST)
     * relies on the PaymentInfo load having delivered a key first. If the Stripe constructor
     * throws AuthenticationException, the previous instance is kept, which is null before the
     * first success.
     */
    public void setStripePublishableKey(String stripePublishableKey) {
        // The key is stored even when the Stripe client cannot be built from it.
        this.stripePublishableKey = stripePublishableKey;
        try {
            stripeCommInstance = new Stripe(getContext(),this.stripePublishableKey);
        } catch (AuthenticationException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Exercises the ticket form of EventPaymentsActivity against the local ApiServer. Each test gets
 * an event by forced download and opens the activity with it. It then waits until the buy button
 * is enabled, which the tests take as the payment info having arrived. The tests fill fields and
 * click, and they find result dialogs by fragment tag, waiting until a dialog is showing and its
 * message matches. The reservation event books with no card row. The cost event shows the card
 * widget and pays through Stripe, whose static test token is cleared after each test.
 */
package com.garlenix.android.garlenix.activity;

import static com.garlenix.android.garlenix.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garlenix.android.garlenix.AppTestSupport;
import com.garlenix.android.garlenix.R;
import com.garlenix.android.garlenix.data.dao.Entity;
import com.garlenix.android.garlenix.data.dao.PartyEventRequest;
import com.garlenix.android.garlenix.data.model.PartyEvent;
import com.stripe.android.Stripe;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import stubs.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class EventPaymentsActivityTest {

    /**
     * The tests assert that event 106 shows no card row and a "book ticket" button, and that event
     * 101 shows the card row.
     */
    private static final int RESERVATION_EVENT = 106;
    private static final int COST_EVENT = 101;

    private EventPaymentsActivity activity;

    /**
     * Stripe's test token is static, so a token set in aCardPaymentNeedsACompleteCardAndAToken
     * would otherwise stay set for later tests.
     */
    @After
    public void resetStripe() {
        Stripe.setTestToken(null);
    }

    private static PartyEvent downloadEvent(int id) {
        PartyEventRequest request = new PartyEventRequest().setEventId(id);
        // FORCE_DONWLOAD downloads and skips the cache, and EntityTest shows it stores nothing, so
        // no cache entry is left for other tests. If the server never answers, the wait below
        // fails after ten seconds.
        request.load(RuntimeEnvironment.getApplication(), Entity.CacheManagement.FORCE_DONWLOAD, -1);
        waitUntil("event " + id, () -> request.getPartyEvent() != null);
        return request.getPartyEvent();
    }

    private void open(PartyEvent event) {
        // setup() runs the activity through create, start and resume. The event reaches it only
        // inside the intent built by GetIntent.
        activity = Robolectric.buildActivity(EventPaymentsActivity.class,
                EventPaymentsActivity.GetIntent(RuntimeEnvironment.getApplication(), event)).setup().get();
    }

    private void openUnlocked(PartyEvent event) {
        open(event);
        // Sending before this point would hit a form that is still locked.
        waitUntil("the payment info", () -> activity.findViewById(R.id.buy_tickets_button).isEnabled());
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    private void fillForm() {
        // Every value passes the screen's checks, so a test can break one field after calling this
        // and know the error comes from that field.
        field(R.id.et_user_name).setText("Ana");
        field(R.id.et_user_surnames).setText("Puig");
        field(R.id.et_user_email).setText("ana@example.com");
        field(R.id.et_user_university).setText("UdG");
        field(R.id.et_career_university).setText("Biology");
        ((CheckBox) activity.findViewById(R.id.checkbox_terms_and_conditions)).setChecked(true);
    }

    private void fillCard(String number, String expiry, String cvc) {
        // The card number, expiry and CVC are taken to be the widget's first three children in
        // that order, so this helper depends on the widget's internal layout.
        ViewGroup card = (ViewGroup) activity.findViewById(R.id.card_input_widget);
        ((EditText) card.getChildAt(0)).setText(number);
        ((EditText) card.getChildAt(1)).setText(expiry);
        ((EditText) card.getChildAt(2)).setText(cvc);
    }

    private void send() {
        activity.findViewById(R.id.buy_tickets_button).performClick();
        // Idling runs the work the click posts to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog waitForDialog(String tag, String message) {
        // The message is a regular expression that must match the whole text (String.matches),
        // which is why success is checked with a pattern. A dismissed dialog with the same tag
        // does not count, because isShowing must be true.
        waitUntil(tag + ": " + message, () -> {
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()
                    && ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString().matches(message);
        });
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void aValidFormBooksATicketAndShowsItsCode() {
        openUnlocked(downloadEvent(RESERVATION_EVENT));
        assertEquals(View.GONE, activity.findViewById(R.id.event_payment_card_row).getVisibility());
        assertEquals(activity.getString(R.string.party_event_book_ticket),
                ((TextView) activity.findViewById(R.id.buy_tickets_button)).getText().toString());

        fillForm();
        send();
        // The pattern expects a code of eight characters from A–Z and 2–9, followed by ". " and
        // any further text.
        AlertDialog dialog = (AlertDialog) waitForDialog("cc_success_dialog", "Your ticket code is [A-Z2-9]{8}\\. .*");

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button closes the screen as well as the dialog.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void validationStopsAtTheFirstInvalidField() {
        openUnlocked(downloadEvent(RESERVATION_EVENT));

        // With every field empty, only the first field checked (the name) gets an error; surnames,
        // checked later, stays clear. The button stays enabled, so the user can resend.
        send();
        assertEquals(activity.getString(R.string.error_emtpy_field), field(R.id.et_user_name).getError().toString());
        assertNull(field(R.id.et_user_surnames).getError());
        assertTrue(activity.findViewById(R.id.buy_tickets_button).isEnabled());

        fillForm();
        // An address without "@" fails the email check, and the university field after it is left
        // unchecked.
        field(R.id.et_user_email).setText("ana.example.com");
        send();
        assertEquals(activity.getString(R.string.error_mustbe_email), field(R.id.et_user_email).getError().toString());
        assertNull(field(R.id.et_user_university).getError());

        fillForm();
        // new char[101] holds 101 '\0' characters; replacing them gives 101 'x', one over the 100
        // limit that the error text reports.
        field(R.id.et_career_university).setText(new String(new char[101]).replace('\0', 'x'));
        send();
        assertEquals("At most 100 characters (now 101)", field(R.id.et_career_university).getError().toString());

        fillForm();
        ((CheckBox) activity.findViewById(R.id.checkbox_terms_and_conditions)).setChecked(false);
        send();
        assertEquals(activity.getString(R.string.error_accept_terms_and_conds),
                ((CheckBox) activity.findViewById(R.id.checkbox_terms_and_conditions)).getError().toString());
        // After each failed validation, no booking was made, so no success dialog exists.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("cc_success_dialog"));
    }

    @Test
    public void aRefusalFromTheServerShowsTheErrorAndUnlocksTheForm() throws Exception {
        // The event is passed through toJSONObject and rebuilt with a price of 300, so only the
        // price differs from what the server knows.
        PartyEvent event = downloadEvent(RESERVATION_EVENT);
        // The event as the app saw it before its price changed: the server refuses the amount.
        openUnlocked(new PartyEvent(event.toJSONObject().put("price", 300)));

        fillForm();
        send();
        // Dismissing it lets the next wait with the same tag see only a newly shown dialog. After
        // the refusal, both the button and the fields are enabled again.
        waitForDialog("cc_error_dialog", activity.getString(R.string.error_bad_stripe_payment)).dismiss();
        assertTrue(activity.findViewById(R.id.buy_tickets_button).isEnabled());
        assertTrue(field(R.id.et_user_name).isEnabled());

        // An answer without the reservation holds no ticket: a refusal too.
        HttpServer server = AppTestSupport.answerEveryCallWith("{\"stat\":\"ok\"}", new AtomicReference<>());
        // The finally block stops the replacement server even if an assertion fails, freeing
        // ApiServer.PORT.
        try {
            send();
            waitForDialog("cc_error_dialog", activity.getString(R.string.error_bad_stripe_payment));
            assertTrue(activity.findViewById(R.id.buy_tickets_button).isEnabled());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void withoutPaymentInfoItToastsAndCloses() {
        PartyEvent event = downloadEvent(RESERVATION_EVENT);
        // The order matters: the event is downloaded while the server runs, and the server is
        // stopped before open, so only the payment-info request fails.
        ApiServer.stop();
        open(event);

        waitUntil("the screen to close", () -> activity.isFinishing());
        assertEquals(activity.getString(R.string.error_payment_service_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCardPaymentNeedsACompleteCardAndAToken() {
        openUnlocked(downloadEvent(COST_EVENT));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.event_payment_card_row).getVisibility());
        fillForm();

        // The first number differs from the second only in its last digit, and the screen rejects
        // it as invalid card fields before any payment is tried.
        fillCard("4242 4242 4242 4241", "12/40", "123");
        send();
        waitForDialog("cc_error_dialog", activity.getString(R.string.error_bad_credit_card_fields_msg));

        fillCard("4242 4242 4242 4242", "12/40", "123");
        send();
        // The card now passes the field check, but with no Stripe test token set, payment ends in
        // the support error instead.
        waitForDialog("cc_error_dialog", activity.getString(R.string.error_bad_credit_card_support_msg));
        // The form is unlocked again, so the same filled form can be sent a third time.
        assertTrue(activity.findViewById(R.id.buy_tickets_button).isEnabled());

        // Only the token changes, and the resend then succeeds; resetStripe clears it afterwards.
        Stripe.setTestToken("tok_test_card");
        send();
        waitForDialog("cc_success_dialog", "Your ticket code is [A-Z2-9]{8}\\. .*");
    }
}

/*
 * Robolectric tests for the contact form reached through the side menu. openContactUs starts
 * LateralBarActivity, selects contact_us and idles the looper so the form views exist before each
 * test, and fill sets the name, email and message fields. The tests press send and check the
 * success toast followed by the events list, the per-field errors, a failed send with the stub
 * ApiServer stopped, and leaving the form before the answer comes.
 */
package com.garlenix.android.garlenix.fragment.Share;

import static com.garlenix.android.garlenix.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.garlenix.android.garlenix.AppTestSupport;
import com.garlenix.android.garlenix.R;
import com.garlenix.android.garlenix.activity.LateralBarActivity;
import com.garlenix.android.garlenix.fragment.PartyEvent.PartiesEventsFinderFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ContactUsFragmentTest {

    private LateralBarActivity activity;

    @Before
    public void openContactUs() {
        activity = Robolectric.buildActivity(LateralBarActivity.class).setup().get();
        activity.selectMenuItemById(R.id.contact_us);
        // Idling runs the work queued by the menu selection, so the form views can be found by id.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    private void fill(String name, String email, String message) {
        field(R.id.text_contact_us_name).setText(name);
        field(R.id.text_contact_us_email).setText(email);
        field(R.id.text_contact_us_message).setText(message);
    }

    @Test
    public void aValidMessageIsSentAndTheEventsListShows() {
        fill("Ana", "ana@example.com", "Can you add more parties in Olot?");
        EditText message = field(R.id.text_contact_us_message);
        activity.findViewById(R.id.send_button).performClick();

        String success = activity.getString(R.string.contact_us_message_publish_success);
        waitUntil("the success toast", () -> success.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", message.getText().toString());
        // The extra idle lets the switch to PartiesEventsFinderFragment run after the toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PartiesEventsFinderFragment);
    }

    @Test
    public void fieldsAreCheckedWhenTheyLoseFocusAndTheFirstInvalidOneStopsTheSend() {
        field(R.id.text_contact_us_email).setText("ana.example.com");
        // Calling the focus listener with hasFocus false imitates the field losing focus, which is
        // when the email format is checked.
        field(R.id.text_contact_us_email).getOnFocusChangeListener().onFocusChange(field(R.id.text_contact_us_email), false);
        assertEquals(activity.getString(R.string.error_mustbe_email), field(R.id.text_contact_us_email).getError().toString());

        fill("", "ana.example.com", "");
        // The email error from the focus check is cleared first, so the null check below shows
        // that send stopped at the empty name and never checked the email.
        field(R.id.text_contact_us_email).setError(null);
        activity.findViewById(R.id.send_button).performClick();
        assertEquals(activity.getString(R.string.error_emtpy_field), field(R.id.text_contact_us_name).getError().toString());
        assertNull(field(R.id.text_contact_us_email).getError());
        assertTrue(activity.findViewById(R.id.send_button).isEnabled());

        // A 1001-character message, built from 1001 NUL chars replaced by x, one over the limit:
        // the error shows the limit and the current length, and no toast means nothing was sent.
        fill("Ana", "ana@example.com", new String(new char[1001]).replace('\0', 'x'));
        activity.findViewById(R.id.send_button).performClick();
        assertEquals("At most 1000 characters (now 1001)", field(R.id.text_contact_us_message).getError().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedSendShowsTheErrorAndKeepsTheText() {
        // With the server stopped the send fails; the form is expected to keep its text, its
        // enabled button and its place in content_frame.
        ApiServer.stop();
        fill("Ana", "ana@example.com", "Hello");
        activity.findViewById(R.id.send_button).performClick();

        String failure = activity.getString(R.string.contact_us_message_publish_fail);
        waitUntil("the error snackbar", () -> AppTestSupport.showsText(activity.findViewById(R.id.coordinator_layout), failure));
        assertEquals("Hello", field(R.id.text_contact_us_message).getText().toString());
        assertTrue(activity.findViewById(R.id.send_button).isEnabled());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ContactUsFragment);
    }

    @Test
    public void leavingBeforeTheAnswerArrivesLeavesTheEventsListRunning() {
        fill("Ana", "ana@example.com", "Hello");
        activity.findViewById(R.id.send_button).performClick();
        // Switching to the events list right after send, before the reply arrives, must not be
        // undone by the late answer: the list still loads and stays in content_frame.
        activity.selectMenuItemById(R.id.parties);

        waitUntil("the events", () -> activity.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PartiesEventsFinderFragment);
    }
}

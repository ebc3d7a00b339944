/*
 * Robolectric test for two CustomizedAlertDialog types: it builds each dialog on a plain Activity,
 * shows it and idles the looper so its layout is ready, then reads the title, message and button
 * texts and clicks a button to check its listener.
 */
package com.garlenix.android.garlenix.manager.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.garlenix.android.garlenix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomizedAlertDialogTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static String text(CustomizedAlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void eachTypeShowsItsTitleMessageAndButtons() {
        // A one-element array lets the lambdas record which button was clicked, since a lambda can
        // only capture effectively final locals.
        final String[] clicked = {null};
        CustomizedAlertDialog accept = new CustomizedAlertDialog(activity,
                CustomizedAlertDialog.AlertType.ACCEPT_DIALOG, "Saved", "Your ticket is saved");
        accept.setAcceptOnClickListener(v -> clicked[0] = "accept");
        accept.showDialog();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Saved", text(accept, R.id.title_text_view));
        assertEquals("Your ticket is saved", text(accept, R.id.dialog_message));
        assertEquals(activity.getString(R.string.dialog_ok_button), text(accept, R.id.dialog_accept_button));
        // ACCEPT_DIALOG is expected to have no decline button, so findViewById gives null.
        assertNull(accept.findViewById(R.id.dialog_decline_button));
        accept.findViewById(R.id.dialog_accept_button).performClick();
        assertEquals("accept", clicked[0]);

        CustomizedAlertDialog acceptDecline = new CustomizedAlertDialog(activity,
                CustomizedAlertDialog.AlertType.ACCEPT_DECLINE_WITH_ROUNDED_IMAGE, "Friend", "Add Ana?");
        // The custom texts replace the defaults; the accept dialog above, given none, shows
        // dialog_ok_button.
        acceptDecline.setAcceptButtonText("Add");
        acceptDecline.setDeclineButtonText("Not now");
        acceptDecline.setDeclineOnClickListener(v -> clicked[0] = "decline");
        acceptDecline.showDialog();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Friend", text(acceptDecline, R.id.title_text_view));
        assertEquals("Add Ana?", text(acceptDecline, R.id.dialog_message));
        assertEquals("Add", text(acceptDecline, R.id.dialog_accept_button));
        assertEquals("Not now", text(acceptDecline, R.id.dialog_decline_button));
        acceptDecline.findViewById(R.id.dialog_decline_button).performClick();
        assertEquals("decline", clicked[0]);
    }
}

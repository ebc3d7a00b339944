package com.garlenix.android.garlenix.manager.alert;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garlenix.android.garlenix.R;

/**
 * This class is an implementation of a customized alert dialog using a custom
 * xml layout with accept and decline buttons.
 * The xml files used by this class are: dialog_default.xml,
 * dialog_accept_decline_with_rounded_image.xml
 */
public class CustomizedAlertDialog extends AlertDialog
{
    /**
     * Inflated views are looked up in onCreate, so this field is never assigned here.
     */
    private View alertView;

    private int layoutId;

    // Strings that compose the alert dialog.
    private String dialogMessage;
    private String dialogTitle;
    private String acceptButtonText;
    private String cancelButtonText;
    private String declineButtonText;
    private Context currentActivityContext;

    View.OnClickListener acceptOnClickListener;
    View.OnClickListener declineOnClickListener;
    View.OnClickListener cancelOnClickListener;

    // Enumeration to determine the type of the alert dialog showed to the user.
    public enum AlertType
    {
        ACCEPT_DIALOG, ACCEPT_DECLINE_WITH_ROUNDED_IMAGE
    }

    /**
     * The constructor method for the CustomizedAlertDialog.java class.
     * 
     * @param currentActivityContext
     *            the current context of activity (this).
     * @param alertType
     *            the type of alert dialog, which selects its layout.
     * @param dialogTitle
     *            the title of the dialog.
     * @param dialogMessage
     *            the text included in the message of the dialog
     * 
     */
    public CustomizedAlertDialog(
            Context currentActivityContext,
            AlertType alertType,
            String dialogTitle,
            String dialogMessage)
    {
        super(currentActivityContext);

        //These values are set if they are not modified 
        acceptButtonText = currentActivityContext.getResources().getString(R.string.dialog_ok_button);
        cancelButtonText = currentActivityContext.getResources().getString(R.string.dialog_default_cancel_button);
        declineButtonText = currentActivityContext.getResources().getString(R.string.dialog_default_negative_button);

        this.dialogMessage = dialogMessage;
        this.dialogTitle = dialogTitle;
        // A window feature must be requested before any content is set, and setContentView only
        // runs later in onCreate, so calling it here is early enough.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.currentActivityContext = currentActivityContext;

        switch (alertType)
        {
        case ACCEPT_DIALOG:
            layoutId = R.layout.dialog_default;
            break;

        case ACCEPT_DECLINE_WITH_ROUNDED_IMAGE:
            layoutId = R.layout.dialog_accept_decline_with_rounded_image;
            break;
        // Any other AlertType falls back to the single-button layout.
        default:
            layoutId = R.layout.dialog_default;
            break;
        }
    }

    /**
     * This runs once, on the first show, so texts and listeners set after that do not reach the
     * buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Every selectable layout must contain dialog_message and title_text_view, since both are
        // used below without a null check.
        setContentView(layoutId);
        // Now that the dialog is shown, we fill it with the data
        TextView messageContainer = (TextView) findViewById(R.id.dialog_message);
        TextView alertTitle = (TextView) findViewById(R.id.title_text_view);

        messageContainer.setText(dialogMessage);
        alertTitle.setText(dialogTitle);

        Button acceptButton = (Button) findViewById(R.id.dialog_accept_button);
        // Button views are optional: a layout without one is simply skipped.
        if (acceptButton != null)
        {
            // A null listener leaves the button with no click handling of its own.
            acceptButton.setOnClickListener(acceptOnClickListener);
            acceptButton.setText(acceptButtonText);
        }

        Button declineButton = (Button) findViewById(R.id.dialog_decline_button);
        if (declineButton != null)
        {
            declineButton.setOnClickListener(declineOnClickListener);
            declineButton.setText(declineButtonText);
        }
    }

    /**
     * Sets the text of accept button.
     * 
     * @param acceptButtonText
     *            String containing the text of the accept button
     */
    public void setAcceptButtonText(String acceptButtonText)
    {
        this.acceptButtonText = acceptButtonText;
    }

    /**
     * Sets the text of decline button.
     * 
     * @param declineButtonText
     *            String containing the text of the decline button
     */
    public void setDeclineButtonText(String declineButtonText)
    {
        this.declineButtonText = declineButtonText;
    }

    /**
     * Sets the text of cancel button.
     * 
     * @param cancelButtonText
     *            String containing the text of the cancel button
     */
    public void setCancelButtonText(String cancelButtonText)
    {
        this.cancelButtonText = cancelButtonText;
    }

    /**
     * The first call also triggers onCreate, which binds the stored texts and listeners.
     */
    public void showDialog()
    {
        this.show();
    }

    public void setAcceptOnClickListener(View.OnClickListener acceptOnClickListener)
    {
        this.acceptOnClickListener = acceptOnClickListener;
    }

    public void setCancelOnClickListener(View.OnClickListener cancelOnClickListener)
    {
        this.cancelOnClickListener = cancelOnClickListener;
    }

    public void setDeclineOnClickListener(View.OnClickListener declineOnClickListener)
    {
        this.declineOnClickListener = declineOnClickListener;
    }

}

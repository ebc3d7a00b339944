/*
 * Builds an AlertDialog from a title resource id and a message. The title and message are stored
 * in the arguments Bundle, so they survive recreation. The OK and key listeners are stored only in
 * fields. arguments is package-visible so subclasses store the same keys.
 */
package com.garlenix.android.garlenix.custom.DialogFragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.garlenix.android.garlenix.R;

/**
 * Message dialog with an OK button. The OK and key listeners are kept in the instance, so a
 * dialog recreated by the system has none.
 */
public class DialogMessage extends DialogFragment {

    private static final String TITLE_ID = "title_id";
    private static final String MESSAGE = "message";

    private DialogInterface.OnClickListener okListener;
    private DialogInterface.OnKeyListener keyListener;

    /**
     * setArguments runs first, and the listener is stored on the instance after it. With a null
     * listener, the OK button just closes the dialog.
     */
    public static DialogMessage newInstance(int titleId, String message, DialogInterface.OnClickListener okListener) {
        DialogMessage dialog = new DialogMessage();
        dialog.setArguments(arguments(titleId, message));
        dialog.okListener = okListener;
        return dialog;
    }

    static Bundle arguments(int titleId, String message) {
        Bundle args = new Bundle();
        args.putInt(TITLE_ID, titleId);
        args.putString(MESSAGE, message);
        return args;
    }

    /**
     * Returns this so the call can be chained after newInstance. It takes effect only if called
     * before onCreateDialog runs.
     */
    public DialogMessage setDialogOnKeyListener(DialogInterface.OnKeyListener keyListener) {
        this.keyListener = keyListener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads the title and message back from the arguments. Listeners that are null at this
        // point leave the dialog without OK or key handling.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(TITLE_ID))
                .setMessage(getArguments().getString(MESSAGE))
                .setPositiveButton(R.string.dialog_ok_button, okListener)
                .setOnKeyListener(keyListener)
                .create();
    }
}

package com.garlenix.android.garlenix.custom.DialogFragment;

/**
 * Error dialog: a title, a message and an OK button that closes it.
 */
public class ErrorDialogFragment extends DialogMessage {

    public static ErrorDialogFragment newInstance(int titleId, String message) {
        ErrorDialogFragment dialog = new ErrorDialogFragment();
        dialog.setArguments(arguments(titleId, message));
        return dialog;
    }
}

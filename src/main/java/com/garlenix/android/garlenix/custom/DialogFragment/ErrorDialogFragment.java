package com.garlenix.android.garlenix.custom.DialogFragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.garlenix.android.garlenix.R;

/**
 * Error dialog: a title, a message and an OK button that closes it.
 */
public class ErrorDialogFragment extends DialogFragment {

    private static final String TITLE_ID = "title_id";
    private static final String MESSAGE = "message";

    public static ErrorDialogFragment newInstance(int titleId, String message) {
        ErrorDialogFragment dialog = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt(TITLE_ID, titleId);
        args.putString(MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(TITLE_ID))
                .setMessage(getArguments().getString(MESSAGE))
                .setPositiveButton(R.string.dialog_ok_button, null)
                .create();
    }
}

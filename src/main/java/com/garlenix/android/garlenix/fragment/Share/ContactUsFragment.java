/*
 * Shows a contact form whose three text fields are checked on losing focus and again when the send
 * button is tapped. A valid form is sent as a FeedbackMessage, which calls back into
 * onEntityLoaded with this fragment as its handler. The form stays disabled from the tap until
 * validation fails or the result arrives, so only one send runs at a time. On success the fields
 * are cleared, a toast is shown and the host activity moves its menu selection; on failure a
 * snackbar is shown. The host must implement OnFragmentInteractionListener, which onAttach
 * enforces.
 */
package com.garlenix.android.garlenix.fragment.Share;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garlenix.android.garlenix.R;
import com.garlenix.android.garlenix.activity.LateralBarActivity;
import com.garlenix.android.garlenix.custom.fragment.OnFragmentInteractionListener;
import com.garlenix.android.garlenix.data.dao.Entity;
import com.garlenix.android.garlenix.data.dao.EventLoadHandler;
import com.garlenix.android.garlenix.data.dao.dynamic.FeedbackMessage;

public class ContactUsFragment extends Fragment
        implements View.OnClickListener, EventLoadHandler, View.OnFocusChangeListener {

    private String mParam1;
    /**
     * Host callback, set in onAttach and cleared in onDetach, so users such as onButtonPressed
     * must check for null.
     */
    private OnFragmentInteractionListener mListener;
    private EditText textContactUsName;
    private EditText textContactUsEmail;
    private EditText textContactUsMessage;
    private Button sendButton;
    /**
     * Anchor view for failure snackbars; displayCommSnackMsg checks it for null before use.
     */
    private CoordinatorLayout coordinatorLayout;

    public ContactUsFragment() {
        // Required empty public constructor
    }

    /**
     * Stores an empty arguments bundle; the fragment takes no parameters.
     */
    public static ContactUsFragment newInstance() {
        ContactUsFragment fragment = new ContactUsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_contact_us, container, false);
        // The host is cast to AppCompatActivity on the next line, so any other host type fails
        // with a ClassCastException.
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator_layout);

        getActivity().setTitle(this.getResources().getString(R.string.title_fragment_contact_us));

        textContactUsName = (EditText) rootView.findViewById(R.id.text_contact_us_name);
        textContactUsEmail = (EditText) rootView.findViewById(R.id.text_contact_us_email);
        textContactUsMessage = (EditText) rootView.findViewById(R.id.text_contact_us_message);
        sendButton = (Button) rootView.findViewById(R.id.send_button);

        // Focus moves name, then email, then message, then the send button; because each field
        // also has this focus listener, moving forward validates the field just left.
        textContactUsName.setNextFocusDownId(R.id.text_contact_us_email);
        textContactUsName.setOnFocusChangeListener(this);
        textContactUsEmail.setNextFocusDownId(R.id.text_contact_us_message);
        textContactUsEmail.setOnFocusChangeListener(this);
        textContactUsMessage.setNextFocusDownId(R.id.send_button);
        textContactUsMessage.setOnFocusChangeListener(this);

        sendButton.setOnClickListener(this);

        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The checks are joined with short-circuit &&, so they stop at the first failing field and
     * only that field gets an error. For example, with an empty name and a malformed email, only
     * the name shows an error until it is fixed.
     */
    public boolean formFieldsAreOkay() {
        boolean isFormFieldsAreOkay = true;

        isFormFieldsAreOkay = isFormFieldsAreOkay && checkFormFieldName();
        isFormFieldsAreOkay = isFormFieldsAreOkay && checkFormFieldEmail();
        isFormFieldsAreOkay = isFormFieldsAreOkay && checkFormFieldMessage();

        return isFormFieldsAreOkay;
    }

    private boolean checkFormFieldName() {
        boolean fieldIsOkay = true;
        String name = textContactUsName.getText().toString();
        // The length limit comes from an integer resource, so it can differ by configuration
        // without code changes.
        int maxCharsNum = getResources().getInteger(R.integer.form_field_name_max_chars);

        if (TextUtils.isEmpty(name)) {
            String error = getString(R.string.error_emtpy_field);
            textContactUsName.setError(error);
            fieldIsOkay = false;
        } else if (name.length() > maxCharsNum) {
            String maxLengthReachedError = String.format(
                    getResources().getString(R.string.error_max_chars_num_and_current),
                    maxCharsNum, name.length()
            );
            textContactUsName.setError(maxLengthReachedError);
            fieldIsOkay = false;
        }
        return fieldIsOkay;
    }

    private boolean checkFormFieldEmail() {
        boolean fieldIsOkay = true;
        String email = textContactUsEmail.getText().toString();
        int maxCharsNum = getResources().getInteger(R.integer.form_field_email_max_chars);

        if (TextUtils.isEmpty(email)) {
            String error = getString(R.string.error_emtpy_field);
            textContactUsEmail.setError(error);
            fieldIsOkay = false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            String error = getString(R.string.error_mustbe_email);
            textContactUsEmail.setError(error);
            fieldIsOkay = false;
        } else if (email.length() > maxCharsNum) {
            String maxLengthReachedError = String.format(
                    getResources().getString(R.string.error_max_chars_num_and_current),
                    maxCharsNum, email.length()
            );
            textContactUsEmail.setError(maxLengthReachedError);
            fieldIsOkay = false;
        }
        return fieldIsOkay;
    }

    private boolean checkFormFieldMessage() {
        boolean fieldIsOkay = true;
        String message = textContactUsMessage.getText().toString();
        int maxCharsNum = getResources().getInteger(R.integer.form_field_message_max_chars);

        if (TextUtils.isEmpty(message)) {
            String error = getString(R.string.error_emtpy_field);
            textContactUsMessage.setError(error);
            fieldIsOkay = false;
        } else if (message.length() > maxCharsNum) {
            String maxLengthReachedError = String.format(
                    getResources().getString(R.string.error_max_chars_num_and_current),
                    maxCharsNum, message.length()
            );
            textContactUsMessage.setError(maxLengthReachedError);
            fieldIsOkay = false;
        }
        return fieldIsOkay;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Attaching to a host that does not implement the listener fails at once instead of
            // failing later on a null callback.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference keeps the fragment from holding a detached activity.
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.send_button) {
            // The form is disabled before validation so repeated taps cannot start a second send;
            // it is re-enabled in the else branch or in onEntityLoaded.
            enableFormElements(false);
            String name = textContactUsName.getText().toString();
            String email = textContactUsEmail.getText().toString();
            String message = textContactUsMessage.getText().toString();

            if(formFieldsAreOkay()) {
                // The handler set here makes onEntityLoaded the completion callback; the cache
                // constants FORCE_DONWLOAD and CACHE_TIME_NONE are passed as they stand.
                new FeedbackMessage()
                        .setName(name)
                        .setEmail(email)
                        .setMessage(message)
                        .setFeedbackType(FeedbackMessage.USER_CONTACT_REQUEST)
                        .setHandler(this)
                        .load(this.getContext(), Entity.CacheManagement.FORCE_DONWLOAD, Entity.CACHE_TIME_NONE);
            } else {
                enableFormElements(true);
            }
        }
    }

    /**
     * Progress updates are ignored; the disabled form is the only sign that a send is running.
     */
    @Override
    public void onProgressUpdate(Integer[] percentageProgress) {

    }

    @Override
    public void onEntityLoaded(Entity entity) {
        // The user may have left the form before the result arrived: nothing is left to show it.
        if (!isAdded()) {
            return;
        }
        // The form is re-enabled on both outcomes so the user can retry after a failure.
        enableFormElements(true);
        // On success the host is cast to LateralBarActivity, so this fragment can only report
        // success inside that activity.
        if(!entity.isEntityError()) {
            resetFormElements();
            displayCommSnackMsg(true, getString(R.string.contact_us_message_publish_success));
            ((LateralBarActivity)getActivity()).selectMenuItemById(R.id.parties);
        } else {
            displayCommSnackMsg(false, getString(R.string.contact_us_message_publish_fail));
        }
    }

    private void displayCommSnackMsg(boolean success, String msg) {
        // Success uses a toast, failure a long snackbar; if the coordinator layout was not found,
        // a failure shows nothing.
        if(success) {
            Toast toast = Toast.makeText(this.getActivity(),msg, Toast.LENGTH_SHORT);
            toast.show();
        }
        else if(coordinatorLayout!= null){
            Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Toggles the three fields and the send button together, so the whole form is either editable
     * or locked.
     */
    private void enableFormElements(boolean enabled) {
        textContactUsName.setEnabled(enabled);
        textContactUsEmail.setEnabled(enabled);
        textContactUsMessage.setEnabled(enabled);
        sendButton.setEnabled(enabled);
    }

    /**
     * Only the text is cleared; the enabled state is set separately by enableFormElements.
     */
    private void resetFormElements() {
        textContactUsName.setText("");
        textContactUsEmail.setText("");
        textContactUsMessage.setText("");
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Validation runs only when a field loses focus, and its result is dropped here because
        // the check already sets the field's error; views with other ids fall through the switch
        // unchanged.
        if(!hasFocus) {
            switch(view.getId()) {
                case R.id.text_contact_us_name: {
                    checkFormFieldName();
                    break;
                }
                case R.id.text_contact_us_email: {
                    checkFormFieldEmail();
                    break;
                }
                case R.id.text_contact_us_message: {
                    checkFormFieldMessage();
                    break;
                }
            }
        }
    }
}

package com.garlenix.android.garlenix.manager.api;

import android.content.Context;

import com.garlenix.android.garlenix.manager.session.SessionManager;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session sign out response
 *
 */
public class APISessionSignOut extends APIResponse {

    public static final String RESPONSE_MESSAGE_SIGNOUT_VALUE = "true";
    public static final String RESPONSE_CODE_VALUE = "revoked_token";


    public APISessionSignOut(JSONObject receivedJSONResponse, Calendar communicationDate) {
        super(receivedJSONResponse, communicationDate);
        // Replaces the SUCCESS type set by the superclass.
        this.type = ResponseType.SESSION_FINISH;
    }

    public APISessionSignOut (JSONObject receivedJSONResponse) {
        super(receivedJSONResponse);
        this.type = ResponseType.SESSION_FINISH;
    }

    /**
     * Remove current local session to avoid future queries to avoid using removed sessions tokens
     * @param currentActivityContext application context (usually a view's)
     */
    public void removeLocalSession (Context currentActivityContext) {
        // Acts only on local state; the content of this response is not used.
        SessionManager.removeLocalSession(currentActivityContext);
    }

    /**
     * Check if response received could be a sign out response
     * @param jsonNode received response from API
     * @return true if is possible, false otherwise
     */
    public static boolean canBeParsedAs (JSONObject jsonNode) {
        boolean canBeParsed = false;

        String codeValue;
        String messageValue;
        // If either key is missing, this is not a sign-out response.
        try {
            codeValue = jsonNode.getString(APIResponse.RESPONSE_CODE_TAG);
            messageValue = jsonNode.getString(APIResponse.RESPONSE_MESSAGE_TAG);
        } catch (JSONException e) {
            return canBeParsed;
        }

        // Both must match exactly, compared as strings: code "revoked_token" and message "true".
        // This is checked only for "ok" responses that did not qualify as session responses.
        if (codeValue.equals(RESPONSE_CODE_VALUE)) {
            if (messageValue.equals(RESPONSE_MESSAGE_SIGNOUT_VALUE)) {
                canBeParsed = true;
            }
        }

        return canBeParsed;
    }


}

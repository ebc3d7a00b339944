package com.garlenix.android.garlenix.manager.api;

import android.content.Context;

import com.garlenix.android.garlenix.manager.data.DataManager;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session response
 *
 */
public class APISessionResponse extends APIResponse {

    //Response tags
    public static final String RESPONSE_TOKEN_TAG = "access_token";
    public static final String RESPONSE_TIME_TO_EXPIRATION_TAG = "expires_in";
    public static final String RESPONSE_SCOPE_TAG = "scope";
    public static final String RESPONSE_REFRESH_TOKEN_TAG = "refresh_token";
    public static final String RESPONSE_TOKEN_TYPE_TAG = "token_type";

    private String token;
    private Calendar expirationDate;
    private String refreshToken;

    public APISessionResponse(JSONObject receivedJSONResponse, Calendar communicationDate) {
        super(receivedJSONResponse, communicationDate);
        initAsSession();
    }

    public APISessionResponse (JSONObject receivedJSONResponse) {
        super(receivedJSONResponse);
        initAsSession();
    }

    private void initAsSession(){

        // Cloned so that adding the lifetime below does not move communicationDate itself. If
        // parsing fails, the expiration stays equal to the communication date.
        expirationDate = (Calendar) communicationDate.clone();

        // Fields are read in order, and the first missing or non-integer value stops the rest. For
        // example, without expires_in the token and refresh token are set but the expiration is
        // not advanced.
        try {
            token = receivedJSONResponse.getString(RESPONSE_TOKEN_TAG);
            refreshToken = receivedJSONResponse.getString(RESPONSE_REFRESH_TOKEN_TAG);
            int timeToExpiraion = receivedJSONResponse.getInt(RESPONSE_TIME_TO_EXPIRATION_TAG);

            // With expires_in 3600 and a communication time of 10:00:00, the expiration is
            // 11:00:00.
            expirationDate.add(Calendar.SECOND, timeToExpiraion);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Typed SESSION even when some fields failed to parse.
        this.type = ResponseType.SESSION;
    }

    /**
     * Get token from response
     * @return session token string
     */
    public String getToken() {
        return token;
    }

    /**
     * Get refresh token from response
     * @return refresh token string
     */
    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * Get calculated expiration date
     * @return calculated session expiration date
     */
    public Calendar getExpirationDate() {
        return expirationDate;
    }

    /**
     * Check if current session requires refresh based on expiration date
     * @return true if is required, false otherwise
     */
    public boolean requiresRefresh () {
        return expirationDate.compareTo(Calendar.getInstance()) <= 0;
    }


    /**
     * Check if loaded response could be a session response
     * @param jsonNode response received from API
     * @return true if is possible, false otherwise
     */
    public static boolean canBeParsedAs (JSONObject jsonNode) {
        boolean canBeParsed = false;

        // Only presence is checked, not value types. A non-numeric expires_in passes here, and the
        // expiration is then left unadvanced in initAsSession.
        String[] auxRequiredTags = new String[]{
                RESPONSE_TOKEN_TAG,
                RESPONSE_SCOPE_TAG,
                RESPONSE_TIME_TO_EXPIRATION_TAG,
                RESPONSE_REFRESH_TOKEN_TAG,
                RESPONSE_TOKEN_TYPE_TAG
        };

        for (int i = 0; i < auxRequiredTags.length; i++) {
            if (!jsonNode.has(auxRequiredTags[i])) {
                return canBeParsed;
            }
        }

        canBeParsed = true;

        return canBeParsed;
    }

    /**
     * Save current session on Data Manager for future queries to application services
     * @param currentActivityContext application context (usually a view's)
     * @return true if operation was successful, false otherwise
     */
    @Override
    public boolean saveInFileSystem(Context currentActivityContext) {
        DataManager dataManager = new DataManager(currentActivityContext);
        return dataManager.keepSession(this);
    }

    /**
     * Recover a previously saved session from Data Manager
     * @param currentActivityContext application context (usually a view's)
     * @return recovered session response or null if there was any previously saved is not possible to parse it
     */
    public static APISessionResponse recoverPreviousSession (Context currentActivityContext) {
        APISessionResponse response = null;

        DataManager dm = new DataManager(currentActivityContext);

        String sessJson = dm.recoverSession();

        // Returns null when nothing is stored, the text is not a JSON object, or a required tag is
        // missing.
        if (sessJson != null) {
            JSONObject jsonNode = null;

            try {
                jsonNode = new JSONObject(sessJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (jsonNode != null) {
                if (canBeParsedAs(jsonNode)) {
                    // The one-argument constructor restores the communication date from
                    // local_sent_date when present. The expiration is then measured from the
                    // original response time rather than from now.
                    response = new APISessionResponse(jsonNode);
                }
            }
        }

        return response;
    }

}

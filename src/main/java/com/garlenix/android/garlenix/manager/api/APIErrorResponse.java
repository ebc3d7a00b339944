package com.garlenix.android.garlenix.manager.api;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API error response
 *
 */
public class APIErrorResponse extends APIResponse {
    /**
     * Keys read from the body of a "fail" response. They have the same values as
     * APIResponse.RESPONSE_CODE_TAG and RESPONSE_MESSAGE_TAG.
     */
    private static final String ERROR_CODE_TAG = "code";
    private static final String ERROR_MESSAGE_TAG = "message";

    private static final String ERROR_CODE_EXPIRED_TOKEN = "expired_token";
    private static final String ERROR_CODE_INVALID_TOKEN = "invalid_token";
    private static final String ERROR_MESSAGE_INVALID_REFRESH_TOKEN = "Invalid refresh token";
    private static final String ERROR_CODE_INVALID_GRANT = "invalid_grant";

    public enum ErrorType {
        API_ERROR,
        EXPIRED_TOKEN, INVALID_TOKEN, EXPIRED_REFRESH_TOKEN,
        CONNECTION_ERROR,
        INVALID_GRANT,
        UNKNOWN_ERROR}

    private ErrorType errorType;

    protected String messageTextTag;
    protected String messageTitleTag;
    protected String messageSubtitleTag;

    /**
     * Build an error response from API
     * @param receivedJSONResponse received JSON response
     * @param communicationDate communication date of response
     */
    public APIErrorResponse (JSONObject receivedJSONResponse, Calendar communicationDate) {
        // Errors built without an explicit type default to API_ERROR.
        this(receivedJSONResponse, communicationDate, ErrorType.API_ERROR);
    }

    /**
     * Build an error response from API
     * @param receivedJSONResponse received JSON response
     * @param communicationDate communication date of response
     * @param errorType specific type of error
     */
    public APIErrorResponse (JSONObject receivedJSONResponse, Calendar communicationDate, ErrorType errorType) {
        super(receivedJSONResponse, communicationDate);

        // Replaces the SUCCESS type that the superclass initialization assigns.
        this.type = ResponseType.ERROR;

        this.errorType = errorType;

        String sufix;

        // Only API_ERROR and CONNECTION_ERROR get their own suffix. Every token, grant and unknown
        // error shares "unknown". For example, API_ERROR gives the text tag
        // "error_message_text_api".
        switch (this.errorType) {
            case API_ERROR:
                sufix = "api";
                break;
            case CONNECTION_ERROR:
                sufix = "connection";
                break;
            default:
                sufix = "unknown";
                break;
        }

        this.messageTextTag = "error_message_text_"+sufix;
        this.messageTitleTag = "error_title_text_"+sufix;
        this.messageSubtitleTag = "error_subtitle_text_"+sufix;
    }

    /**
     * Get error type from this response
     * @return error type
     */
    public ErrorType getErrorType() {
        return errorType;
    }

    /**
     * Get tag for main error message text
     * @return tag for main error message text
     */
    public String getMessageTextTag() {
        return messageTextTag;
    }

    /**
     * Get tag for error title text
     * @return title text tag
     */
    public String getMessageTitleTag() {
        return messageTitleTag;
    }

    /**
     * Parse an API error response from API and build the corresponding response object
     * @param jsonNode JSON content of the response
     * @param communicationDate communication date of the response
     * @return an error response built based on the returned data
     */
    public static APIErrorResponse parseAPIErrorResponseFromApi (JSONObject jsonNode, Calendar communicationDate) {

        ErrorType errorType;

        String errorCode = "";
        String errorMsg = "";

        // A missing key leaves its value as the empty string. With no code the error falls through
        // to API_ERROR. With no message under invalid_grant it becomes INVALID_GRANT. If the code
        // key is missing, the message is never read.
        try {
            errorCode = jsonNode.getString(ERROR_CODE_TAG);
            errorMsg = jsonNode.getString(ERROR_MESSAGE_TAG);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        switch (errorCode) {
            case ERROR_CODE_EXPIRED_TOKEN:
                errorType = ErrorType.EXPIRED_TOKEN;
                break;
            case ERROR_CODE_INVALID_TOKEN:
                errorType = ErrorType.INVALID_TOKEN;
                break;
            case ERROR_CODE_INVALID_GRANT:
                // Only the exact, case-sensitive message "Invalid refresh token" marks an expired
                // refresh token. Any other message keeps INVALID_GRANT.
                switch (errorMsg) {
                    case ERROR_MESSAGE_INVALID_REFRESH_TOKEN:
                        errorType = ErrorType.EXPIRED_REFRESH_TOKEN;
                        break;
                    default:
                        errorType = ErrorType.INVALID_GRANT;
                        break;
                }
                break;
            default:
                errorType = ErrorType.API_ERROR;
                break;
        }

        return new APIErrorResponse(jsonNode, communicationDate, errorType);

    }

    /**
     * Check if loaded error response can be used to determine an expired session response
     * @param response response from api
     * @return true if session can be expired, false otherwise
     */
    public static boolean canBeSessionExpiredError (APIErrorResponse response) {
        // EXPIRED_REFRESH_TOKEN and INVALID_GRANT are not counted as session expiry here. The
        // response must not be null.
        return response.getErrorType().equals(ErrorType.EXPIRED_TOKEN) || response.getErrorType().equals(ErrorType.INVALID_TOKEN);
    }

}

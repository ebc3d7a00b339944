package com.garlenix.android.garlenix.manager.api;

import android.content.Context;
import android.util.Log;

import com.garlenix.android.garlenix.manager.data.DataManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for parsing an API Response and defining its type and actions
 */
public class APIResponse {

    //Parameters and constants for status parsing management
    public static final String RESPONSE_STATUS_TAG = "stat";
    /**
     * Key added to every response JSON built with a communication date. The one-argument
     * constructor and parseNewResponse(String) read it back to restore that date.
     */
    public static final String LOCAL_EMISSION_DATE = "local_sent_date";

    /**
     * Second precision in the device's default time zone, so milliseconds are lost on a round
     * trip: 12:30:05.870 is stored as 12:30:05.
     */
    private static final String DATE_PARSE_RULE = "yyyy-MM-dd HH:mm:ss";


    public static final String RESPONSE_STATUS_RESPONSE_SUCCESS = "ok";
    public static final String RESPONSE_STATUS_RESPONSE_FAIL = "fail";

    public enum ResponseType {SUCCESS,ERROR,SESSION, SESSION_FINISH}

    public static final String RESPONSE_CODE_TAG = "code";
    public static final String RESPONSE_MESSAGE_TAG = "message";

    protected ResponseType type;

    protected JSONObject receivedJSONResponse;

    protected Calendar communicationDate;

    public APIResponse (JSONObject receivedJSONResponse, Calendar communicationDate) {
        initializeAsDefault(receivedJSONResponse, communicationDate);

        // communicationDate must not be null because it is formatted before the try block. A null
        // JSON object is tolerated, since the put then throws a NullPointerException that is
        // caught. A non-null JSONObject passed in is modified in place.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PARSE_RULE);
        String formatedDate = sdf.format(communicationDate.getTime());

        try {
            this.receivedJSONResponse.put(LOCAL_EMISSION_DATE, formatedDate);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public APIResponse (JSONObject receivedJSONResponse) {
        Calendar communicationDate = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PARSE_RULE);
        // If the date key is missing or unparseable, the current time is kept as the communication
        // date. The JSON object must not be null.
        try {
            communicationDate.setTime(sdf.parse(receivedJSONResponse.getString(LOCAL_EMISSION_DATE)));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        initializeAsDefault(receivedJSONResponse, communicationDate);

    }

    private void initializeAsDefault(JSONObject receivedJSONResponse, Calendar communicationDate) {
        this.receivedJSONResponse = receivedJSONResponse;

        this.communicationDate = communicationDate;

        this.type = ResponseType.SUCCESS;
    }

    public static APIResponse parseNewResponse (String response) {
        APIResponse parsedResponse = null;

        Calendar communicationDate = Calendar.getInstance();

        // Unlike the two-argument overload, a null string here yields UNKNOWN_ERROR, not
        // CONNECTION_ERROR.
        if (response == null) {
            parsedResponse = new APIErrorResponse(null, communicationDate, APIErrorResponse.ErrorType.UNKNOWN_ERROR);
        } else {
            // Only strings carrying local_sent_date are accepted. A string without it, or with a
            // malformed date, becomes UNKNOWN_ERROR with null JSON.
            try {
                JSONObject jsonNode = new JSONObject(response);

                jsonNode.getString(APIResponse.LOCAL_EMISSION_DATE);
                SimpleDateFormat sdf = new SimpleDateFormat(DATE_PARSE_RULE);
                communicationDate.setTime(sdf.parse(jsonNode.getString(APIResponse.LOCAL_EMISSION_DATE)));

            } catch (JSONException e) {
                e.printStackTrace();
                return new APIErrorResponse(null, communicationDate, APIErrorResponse.ErrorType.UNKNOWN_ERROR);
            } catch (ParseException e) {
                e.printStackTrace();
                return new APIErrorResponse(null, communicationDate, APIErrorResponse.ErrorType.UNKNOWN_ERROR);
            }

            parsedResponse = parseNewResponse(response, communicationDate);
        }

        return parsedResponse;
    }

    /**
     * Parse response received from API
     * @param response response string from API
     * @param communicationDate date of communication received from API
     * @return parsed response object
     */
    public static APIResponse parseNewResponse (String response, Calendar communicationDate) {
        APIResponse parsedResponse = null;

        // A null body is treated as a connection failure.
        if (response == null) {
            parsedResponse = new APIErrorResponse(null, communicationDate, APIErrorResponse.ErrorType.CONNECTION_ERROR);
        } else {
            JSONObject jsonNode;

            try {
                jsonNode = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
                return new APIErrorResponse(null, communicationDate, APIErrorResponse.ErrorType.UNKNOWN_ERROR);
            }

            String responseStatus;

            try {
                responseStatus = jsonNode.getString(RESPONSE_STATUS_TAG);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("APIResponse","Response doesn't follow standard JSON structure...");
                return new APIErrorResponse(null, communicationDate, APIErrorResponse.ErrorType.UNKNOWN_ERROR);
            }

            // "ok" goes to success parsing and "fail" to the API error mapping. Any other status
            // keeps the JSON but is typed UNKNOWN_ERROR.
            switch (responseStatus) {
                case RESPONSE_STATUS_RESPONSE_SUCCESS:
                    parsedResponse = parseSuccessResponse(jsonNode, communicationDate);
                    break;
                case RESPONSE_STATUS_RESPONSE_FAIL:
                    parsedResponse = APIErrorResponse.parseAPIErrorResponseFromApi(jsonNode, communicationDate);
                    break;
                default:
                    parsedResponse = new APIErrorResponse(jsonNode, communicationDate, APIErrorResponse.ErrorType.UNKNOWN_ERROR);
                    break;
            }
        }

        return parsedResponse;
    }

    /**
     * Parse an API success response and create the corresponding response object
     * @param jsonNode JSON node that contains the success response data
     * @param communicationDate date of communication of received response
     * @return parsed response object
     */
    private static APIResponse parseSuccessResponse (JSONObject jsonNode, Calendar communicationDate) {

        //not null, parse loaded information and create the corresponding response

        return APISessionResponse.canBeParsedAs(jsonNode) ?
                new APISessionResponse(jsonNode, communicationDate) :
                APISessionSignOut.canBeParsedAs(jsonNode) ?
                    new APISessionSignOut(jsonNode, communicationDate) :
                    new APIResponse(jsonNode, communicationDate);

    }

    /**
     * Get type of response parsed
     * @return response type
     */
    public ResponseType getType() {
        return type;
    }

    /**
     * Get received JSONObject response
     * @return received JSONObject response
     */
    public JSONObject getReceivedJSONResponse() {
        return receivedJSONResponse;
    }

    /**
     * Save response outside of session scope in local storage or other local resource
     * @param currentActivityContext application context (usually a view's)
     * @return true if operation was successful, false otherwise
     */
    public boolean saveInFileSystem(Context currentActivityContext) {
        // The base type persists nothing and reports false.
        return false;
    }

    /**
     * Save response in local cache for later reuse
     * @param entityIdCacheKey key of the cached entity, used to name the cache file
     */
    public boolean saveInFileSystemAsCache (Context ctx, String cacheFilePath, String entityIdCacheKey) {
        // The file is named entityIdCacheKey + ".cache". The JSON is written in compact org.json
        // form without line breaks, so loadAPIResponseFromCache can read it back as one line,
        // local_sent_date included.
        if (this.getReceivedJSONResponse() != null) {
            return DataManager.writeTextFile(ctx, cacheFilePath, entityIdCacheKey+".cache", this.getReceivedJSONResponse().toString(), "cache");
        }else {
            return false;
        }
    }

    /**
     * Recover an APIResponse from cache
     * @param relativePathForSub relative path of the cache file
     * @param entityIdCacheKey key of the cached entity
     * @return response parsed from the cached line
     */
    public static APIResponse loadAPIResponseFromCache (Context ctx, String relativePathForSub, String entityIdCacheKey) {
        // Goes through the one-argument parser, so the cached local_sent_date becomes the
        // communication date. A null read yields UNKNOWN_ERROR.
        String recoveredStrFromCache = DataManager.readLineFromFile(ctx, relativePathForSub, entityIdCacheKey+".cache", "cache");
        return parseNewResponse(recoveredStrFromCache);
    }

    public Calendar getCommunicationDate() {
        return communicationDate;
    }
}

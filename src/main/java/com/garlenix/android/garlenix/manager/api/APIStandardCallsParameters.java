/*
 * Holds the fixed key strings used to build API requests and read API JSON, plus helpers that
 * convert map positions to and from the API's text formats. The constants carry no state or logic,
 * so any member can be used without setup. Many keys share a value, such as "id", "site_name",
 * "path" and "date". Each constant is still separate, so changing one value never changes another
 * with the same text. The formatting helpers write latitude first. The parser reads a coordinate
 * array with longitude first.
 */
package com.garlenix.android.garlenix.manager.api;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores standard API calls parameters to be easily reused
 *
 */
public final class APIStandardCallsParameters {

    public static final String RADIUS_TAG = "radio";

    /**
     * USER_ID_TAG, CHAT_ENTRY_ID_TAG, EVT_ORG_ID_TAG, EVENT_ID_TAG and the media id keys all hold
     * "id". Which entity an "id" refers to depends on the request or response where it is used,
     * not on the key text.
     */
    public static final String USER_ID_TAG = "id";

    /**
     * "string" is the search pattern key shared by the contacts, party-event and university
     * finders, and by the party creation name.
     */
    public static final String CONTACTS_FIND_PATTERN_TAG = "string";

    public static final String CHAT_LIST_TAG = "chats";
    public static final String CHAT_ENTRY_ID_TAG = "id";
    public static final String CHAT_ENTRY_NAME_TAG = "title";
    public static final String CHAT_ENTRY_PREVIEW_TAG = "preview";
    public static final String CHAT_ENTRY_LAST_MSG_TIME_TAG = "last_msg_time";
    public static final String CHAT_ENTRY_IMG_URL_TAG = "img";
    public static final String CHAT_ENTRY_USER_ID_TAG = "user_id";
    public static final String CHAT_SEND_MESSAGE_TAG = "message";

    public static final String UPDATE_TOKEN_UDID_STATUS_TAG = "udid";
    public static final String UPDATE_TOKEN_NOTIFICATIONS_TOKEN_RESULT_STATUS_TAG = "ntoken";

    //PAGINATION
    public static final String PAGINATION_PAGE_TAG = "page";

    //USER TAGS
    public static final String USER_EMAIL_TAG = "email";
    public static final String USER_USERNAME_TAG = "username";
    public static final String USER_PASSWORD_TAG = "password";
    public static final String USER_SURNAMES_TAG = "surnames";
    public static final String USER_BIRTHDATE_TAG = "birthday";
    public static final String USER_ADDRESS_TAG = "postal_address";
    public static final String USER_CITY_TAG = "city";
    public static final String USER_OLD_PASSWORD_TAG = "old_password";
    public static final String USER_SEX_TAG = "sex";
    public static final String USER_DESCRIPTION_TAG = "description";
    public static final String USER_UNIVERSITY_ID_TAG = "university_id";
    public static final String USER_TOQUES_NUM_TAG = "toques";
    /**
     * This pattern has only year, month and day, with no time fields. Profile dates formatted with
     * it cannot be parsed with DATE_FORMAT, which also expects hours, minutes and seconds.
     */
    public static final String USER_STD_PROFILE_DATE_FORMAT = "yyyy-MM-dd";

    //LOCATION
    public static final String LOCATION_NAME_TAG = "site_name";

    //EVENTS - PARTIES
    public static final String EVENT_NAME_TAG = "event_name";
    public static final String DATE_START_TAG = "date_start";
    public static final String DATE_FINISH_TAG = "date_finish";

    public static final String EVENT_SITE_NAME_TAG = "site_name";
    public static final String EVENT_SITE_CITY_TAG = "city";
    public static final String EVENT_SITE_ID_TAG = "site_id";

    public static final String DATE_TAG = "date";
    /**
     * This is the same pattern as the date rule APIResponse uses for its stored local date. A
     * value written with one can be parsed with the other.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final String PARTY_ID_TAG = "party_id";

    //EVENT ORGANIZER
    public static final String EVT_ORG_PWD_TAG = "password";
    public static final String EVT_ORG_ID_REQUEST_TAG = "id";
    public static final String EVT_ORG_NAME_TAG = "name";
    public static final String EVT_ORG_NIF_TAG = "nif";
    public static final String EVT_ORG_CITY_TAG = "city";
    public static final String EVT_ORG_ID_TAG = "id";
    public static final String EVT_ORG_POSTAL_CODE_TAG = "postal_code";
    public static final String EVT_ORG_POSTAL_ADDRESS_TAG = "postal_address";
    public static final String EVT_ORG_DATE_TAG = "date";
    public static final String EVT_ORG_EMAIL_TAG = "email";
    public static final String EVT_ORG_THUMB_NAME_TAG = "organizer";
    public static final String EVT_DESCRIPTION_TAG = "description";
    public static final String EVT_ORG_PATH_TAG = "path";
    public static final String EVT_ORG_IMG_COUNT_TAG = "count";

    //EVENTS
    public static final String EVENT_ID_TAG = "id";
    public static final String EVENT_DATE_TAG = "date";
    public static final String EVENT_TICKET_TYPE = "ticket_type";
    public static final String EVENT_POSTAL_ADDRESS_TAG = "postal_address";
    public static final String EVENT_PRICE_TAG = "price";
    public static final String EVENT_ORGANIZER_ID_TAG = "organizer_id";
    public static final String EVENT_ORGANIZER_NAME_TAG = "organizer";
    public static final String EVENT_ORGANIZER_PATH_TAG = "organizer_path";
    public static final String EVENT_INFO_LINK_TAG = "link";
    public static final String DESCRIPTION_TAG = "description";
    public static final String EVENT_ORGANIZER_FILENAME_TAG = "organizer_filename";
    /**
     * MEDIA_PATH_TAG, EVENT_BANNER_PATH_TAG and EVT_ORG_PATH_TAG all read the same "path" key. The
     * file name comes separately under a "filename" key.
     */
    public static final String MEDIA_PATH_TAG = "path";
    public static final String EVENT_BANNER_PATH_TAG = "path";
    public static final String EVENT_BANNER_FILENAME_TAG = "filename";
    public static final String EVENT_DISTANCE_TAG = "distance";

    //MEDIA
    public static final String MEDIA_FILENAME_TAG = "filename";
    public static final String LIKES_NUMBER_TAG = "likes_number";

    /**
     * These keys hold the position of a tag inside a photo. The values are sent as given, and no
     * scale or unit is set here.
     */
    public static final String MEDIA_TAG_POS_X = "x";
    public static final String MEDIA_TAG_POS_Y = "y";
    public static final String MEDIA_TAG_TAGGER_ID_TAG = "tagger_id";
    public static final String MEDIA_TAG_USERNAME_TAG = "username";
    public static final String MEDIA_TAG_SURNAME_TAG = "surnames";
    public static final String MEDIA_TAG_REMOVE_TAGGED_ID_TAG = "tagged_id";
    public static final String MEDIA_VALIDATED_TAG = "validated";
    public static final String MEDIA_TAG_REMOVE_PHOTO_ID_TAG = "photo_id";

    public static final String MEDIA_ID_PARAM_TAG = "id";
    public static final String MEDIA_IMAGE_ID_TAG = "id";
    public static final String MEDIA_IMAGE_PHOTOGRAPHER_TAG = "photographer_id";

    public static final String MEDIA_PUBLISH_TAG_IMAGE_ID_TAG = "id";
    public static final String MEDIA_PUBLISH_TAG_USER_ID_TAG = "tagged";
    public static final String MEDIA_PUBLISH_TAG_COORDINATES_TAG = "coordinate";
    public static final String MEDIA_PUBLISH_TAG_RESULT_STATUS_TAG = "tag";

    public static final String UPLOAD_IMG_IMAGE_TAG = "file";
    public static final String UPLOAD_IMG_EVENT_ID_TAG = "event_id";
    public static final String UPLOAD_IMG_EVENT_NAME_TAG = "event_name";
    public static final String UPLOAD_IMG_SITE_ID_TAG = "site_id";
    public static final String UPLOAD_IMG_SITE_NAME_TAG = "site_name";
    public static final String UPLOAD_IMG_EXIF_INFO_TAG = "exif_info";

    /**
     * This key has the same value as UPLOAD_IMG_EXIF_INFO_TAG, so uploads and later reads use one
     * key for EXIF data.
     */
    public static final String EXIF_INFO_TAG = "exif_info";

    public static final String TOKEN_TAG = "token";

    public static final String GPS_LOCATION_TAG = "gps";
    /**
     * parseLatLngFromPointString reads this key, so renaming it changes what that method expects
     * in every point string.
     */
    public static final String GPS_LOCATION_COORDINATES_TAG = "coordinates";

    //PARTYEVENTS
    public static final String RELATION_EVENT_NAME_TAG = "site_name";
    public static final String RELATION_EVENT_ID_TAG = "event_id";
    public static final String RELATION_SITE_NAME_TAG = "site_name";
    public static final String RELATION_SITE_ID_TAG = "site_id";
    public static final String PARTYEVENT_FINDER_PATTERN_TAG = "string";


    //ARTISTS
    public static final String ARTISTS_TAG = "artists";

    //wizard party
    public static final String PARTY_CREATE_NAME_TAG = "string";

    //wizard universities
    public static final String UNIVERSITIES_ID_PARAM_TAG = "id";
    public static final String UNIVERSITIES_FIND_PATTERN_TAG = "string";
    public static final String UNIVERSITIES_CREATE_NAME_TAG = "name";
    public static final String UNIVERSITIES_NAME_PARAM_TAG = "name";

    /**
     * Parse location as a string to be sent as a parameter with GPS format
     * @param position current gps position
     * @return position formated as string
     */
    public static String parseLocationAsGPSParameter (LatLng position) {
        // Double.toString keeps full precision and joins the values with a plain comma. For
        // example, latitude 40.4 and longitude -3.7 give "40.4,-3.7".
        return Double.toString(position.latitude)+","+Double.toString(position.longitude);
    }

    /**
     * Parse location as a GPS parameter with a URL-encoded comma separator
     * @param position current gps position
     * @return position formated as string
     */
    public static String parseLocationAsMediaGPSParameter (LatLng position) {
        // "%2C" is the percent-encoded form of a comma, so the same position gives "40.4%2C-3.7".
        // This string is already encoded and must not be encoded again, or the "%" would turn into
        // "%25".
        return Double.toString(position.latitude)+"%2C"+Double.toString(position.longitude);
    }

    /**
     * Parse gps point string as a LatLng GoogleMaps Object
     * @param gpsPoint Point as received form API
     * @return latitude and longitude point
     * @throws JSONException if there is any format error it will raise an exception
     */
    public static LatLng parseLatLngFromPointString (String gpsPoint) throws JSONException {

        // If gpsPoint is not a JSON object, the JSONException is thrown to the caller and nothing
        // is caught here.
        JSONObject jsonNode = new JSONObject(gpsPoint);

        // A missing "coordinates" key, or a value that is not an array, throws JSONException.
        JSONArray coordinates = jsonNode.getJSONArray(GPS_LOCATION_COORDINATES_TAG);

        // The array is read as [longitude, latitude], the reverse of the helpers above. For
        // example, {"coordinates":[-3.7,40.4]} gives LatLng(40.4, -3.7). An array with fewer than
        // two numbers throws JSONException.
        return new LatLng(coordinates.getDouble(1), coordinates.getDouble(0));
    }
}

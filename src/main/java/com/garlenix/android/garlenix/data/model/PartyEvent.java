package com.garlenix.android.garlenix.data.model;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.garlenix.android.garlenix.custom.adapter.DisplayableEntity;
import com.garlenix.android.garlenix.custom.adapter.ImageRepresentative;
import com.garlenix.android.garlenix.manager.configuration.ApplicationConfiguration;
import com.garlenix.android.garlenix.manager.location.GarlenixLocationManager;
import com.garlenix.android.garlenix.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Party event built from one server JSON object. The raw JSON text is kept so that toJSONObject()
 * can rebuild the object.
 */
public class PartyEvent extends EntityModel  implements DisplayableEntity {

	public static final String STRING_TICKET_TYPE_NO_VAL 				= "NO";
	public static final String STRING_TICKET_TYPE_COST_VAL 				= "COST";
	public static final String STRING_TICKET_TYPE_RESERVATION_VAL  		= "RESERVATION";
	public static final String STRING_TICKET_TYPE_FULL_VAL 				= "FULL";

	/**
	 * Numeric ticket types used across the app, for example by PerformPayment.
	 * setTicketType(String) maps the server strings above to these values.
	 */
	public static final int TICKET_TYPE_NO          					= 1;
	public static final int TICKET_TYPE_COST       						= 2;
	public static final int TICKET_TYPE_RESERVATION        				= 3;
	public static final int TICKET_TYPE_FULL        					= 4;

	private String infoLink;

	private int defaultImage;
	private String eventName;
	Calendar eventCreationDate;

	private String eventBannerPath;
	private String eventBannerFilename;

	private String city;

	LatLng eventLocation;
	private String locationName;
	private String locationAddress;
	private String eventDistance;
	private String description;

	/** Unique ID */
	private int id;

	/** Event id */
	private int partyId;

	/** Site id */
	private int siteId;


	/** Party artists that are playing this night */
	String artists;

	/** Party starting date */
	Calendar startDate;

	/** Party finishing date */
	Calendar finishDate;

	/** Party site's name */
	String siteName;

	/** Party event's price */
	private Integer price = null;

	/** Event distance as received from the server */
	private double distance;

	/** JSON string source of this event */
	String jsonString;

	/** Location Manager in order to calculate distances from here to the event */
	GarlenixLocationManager garlenixLocationManager;

	/** Event's organizer */
	private Organizer organizer;

	/** Ticket type. In order to decide if we provide the use with an interface that let's him/her buy a ticket or provide other type of service */
	private int ticketType = TICKET_TYPE_NO;



	public PartyEvent(JSONObject jsonObject){
		initByJSONObject(jsonObject);
	}

	public PartyEvent initByJSONObject(JSONObject jsonEvent){
		// The source text is kept so that toJSONObject() returns the same data that was received.
		if (jsonEvent != null)
			setJsonString(jsonEvent.toString());

		// Every key is read in its own try, so one missing or mistyped key only skips that field.
		// Unset fields keep their defaults: null, 0, or TICKET_TYPE_NO.
		try {
			setEventName(jsonEvent.getString("event_name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			setEventBannerPath(jsonEvent.getString("path"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			setEventBannerFilename(jsonEvent.getString("filename"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// Any value other than the four known strings becomes TICKET_TYPE_NO.
			setTicketType(jsonEvent.getString("ticket_type"));
		} catch (JSONException e) {
			e.printStackTrace();
		}


		// site_name fills both locationName here and siteName further down.
		try {
			setLocationName(jsonEvent.getString("site_name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			setId(jsonEvent.getInt("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			setLocationAddress(jsonEvent.getString("postal_address"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			setDescription(jsonEvent.getString("description"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			setDistance(jsonEvent.getDouble("distance"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			setDescription(jsonEvent.getString("description"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			setSiteId(jsonEvent.getInt("site_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			setPartyId(jsonEvent.getInt("party_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			setArtists(jsonEvent.getString("artists"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			setStartDateByString(jsonEvent.getString("date_start"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			setFinishDateByString(jsonEvent.getString("date_finish"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			setEventCreationDateByString(jsonEvent.getString("date"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The organizer is fed from the same object. After construction the organizer is never
		// null, even when the organizer_* keys are missing.
		Organizer organizer = new Organizer().feedByPartyEventJson(jsonEvent);
		this.setOrganizer(organizer);


		try {
			setSiteName(jsonEvent.getString("site_name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The price is in cents. It stays null when the key is absent.
		try {
			setPrice(jsonEvent.getInt("price"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			setCity(jsonEvent.getString("city"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// gps arrives as a string that holds JSON, so it is parsed a second time. On failure
			// eventLocation stays null, and the distance methods then return null.
			String strCoordinates = jsonEvent.getString("gps");
			setEventLocationByJSONObject(new JSONObject(strCoordinates));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			this.setInfoLink(jsonEvent.getString("link"));
		} catch (JSONException e) {
			e.printStackTrace();
		}


		return this;
	}

	public String getInfoLink() {
		return infoLink;
	}

	public void setInfoLink(String infoLink) {
		this.infoLink = infoLink;
	}

	public int getDefaultImage() {
		return defaultImage;
	}

	public String getEventName() {
		return eventName;
	}

	public Calendar getEventCreationDate() {
		return eventCreationDate;
	}

	public String getEventBannerPath() {
		return eventBannerPath;
	}

	public String getEventBannerURL() {
		return null;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public LatLng getEventLocation() {
		return eventLocation;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getDefaultDisplayLocation(){
		return getLocationName() + ", " + getLocationAddress();
	}

	public String getLocationAddress() {
		return locationAddress;
	}

	public void setLocationAddress(String locationAddress) {
		this.locationAddress = locationAddress;
	}

	public String getEventBannerFilename() {
		return eventBannerFilename;
	}

	public void setEventBannerFilename(String eventBannerFilename) {
		this.eventBannerFilename = eventBannerFilename;
	}

	/**
	 * A string that fails to parse is logged, and the previous date is kept.
	 */
	public void setEventCreationDateByString(String eventDateStr) {

		try {
			setEventCreationDate(getCalendarFromString(eventDateStr));
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	public void setFinishDateByString(String eventDateStr) {

		try {
			setFinishDate(getCalendarFromString(eventDateStr));
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	public void setStartDateByString(String eventDateStr) {

		try {
			setStartDate(getCalendarFromString(eventDateStr));
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Expects "yyyy-MM-dd HH:mm:ss" and reads it in the device's default time zone. Any other
	 * layout throws ParseException.
	 */
	private Calendar getCalendarFromString(String dateStr) throws ParseException {
		Calendar cal = Calendar.getInstance();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		cal.setTime(sdf.parse(dateStr));

		return cal;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public Integer getPrice() {
		return price;
	}

	/**
	 * For example, 1500 cents gives 15.0. Null when the event has no price.
	 */
	public Double getPriceInEuros(){
		// Price is stored in cents
		return this.price == null ? null : this.price / 100.0;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	public void setPartyId(int partyId) {
		this.partyId = partyId;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

	public void setArtists(String artists) {
		this.artists = artists;
	}

	public void setEventLocationByJSONObject(JSONObject jsonCoordinates) throws JSONException {

		JSONArray coordinates = jsonCoordinates.getJSONArray("coordinates");

		// A GeoJSON point lists longitude first and latitude second.
		this.eventLocation = new LatLng(coordinates.getDouble(1), coordinates.getDouble(0));
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setStartDate(Calendar startDate) {
		this.startDate = startDate;
	}

	public Calendar getStartDate() {
		return this.startDate;
	}

	public Calendar getFinishDate() {
		return finishDate;
	}

	public void setFinishDate(Calendar finishDate) {
		this.finishDate = finishDate;
	}

	public void setEventLocation(LatLng eventLocation) {
		this.eventLocation = eventLocation;
	}

	public void setDefaultImage(int defaultImage) {
		this.defaultImage = defaultImage;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public void setEventCreationDate(Calendar eventDate) {
		this.eventCreationDate = eventDate;
	}

	public void setEventBannerPath(String eventBannerPath) {
		this.eventBannerPath = eventBannerPath;
	}

	public int getSiteId() {
		return this.siteId;
	}

	public int getPartyId() {
		return partyId;
	}

	public int getId() {
		return id;
	}

	public String getJsonString() {
		return jsonString;
	}

	private void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}

	/**
	 * The organizer is always set by initByJSONObject, so this relies on the event having been
	 * built from JSON.
	 */
	public String getEventTitleAndOrganizerNameAsDefaultExposition(){
		return getEventName() + " - " + this.organizer.getName();
	}

	public String getArtists() {
		return (this.artists != null && !this.artists.equals(null)) ?  artists : "" ;
	}

	public String getDescription() {
		return description;
	}

	public GarlenixLocationManager getGarlenixLocationManager() {
		return garlenixLocationManager;
	}

	public PartyEvent setGarlenixLocationManager(GarlenixLocationManager garlenixLocationManager) {
		this.garlenixLocationManager = garlenixLocationManager;
		return this;
	}


	/**
	 * Get the distance in kilometers between the current event and where the user is.
	 * This method calculates user's lastknown GPS position
	 * @return Distance in kilometers, or null if it can't be calculated
	 */
	public Integer getDistanceToEvent(){

		// Requires setGarlenixLocationManager to have been called first.
		Location myLocation = garlenixLocationManager.getLastBestLocation();

		return getDistanceToEvent(myLocation);

	}

	/**
	 * Get the distance in KM between the event and a given location
	 * @param location Location to calculate the distance from
	 * @return Distance in kilometers, or null if it can't be calculated
	 */
	public Integer getDistanceToEvent(final Location location){

		Float metersDistance = getDistanceToEventInMeters(location);

		// Meters are divided as a float and then rounded to the nearest km, e.g. 1499 m gives 1
		// and 1500 m gives 2.
		return (metersDistance == null) ? null : Math.round(metersDistance / 1000);
	}

	/**
	 * Get the distance in METERS from the event and a given location
	 * @param location Location to calculate the distance from
	 * @return Distance in meters, or null if it can't be calculated
	 */
	public Float getDistanceToEventInMeters(final Location location){
		LatLng eventLatLng = getEventLocation();
		Float result = null;

		// Returns null when either end is unknown, so callers must handle null.
		if (eventLatLng != null && location != null){
			result = Util.distanceBetweenCoordinatesInMeters(
					location.getLatitude(), location.getLongitude(), eventLatLng.latitude, eventLatLng.longitude);
		}

		return result;
	}


	/**
	 * Get PartyEvent date formated in a standard format
	 * @return The formatted start date, or an empty string if there is none
	 */
	public String getStdFormatedDate(){

		String result = "";

		// Event date information
		Calendar cal = getStartDate();

		if (cal != null) {

			// Show the date as is configured in the application configuration
			SimpleDateFormat formatter = new SimpleDateFormat(
					ApplicationConfiguration.GET_CONFIGURATION().getEventsStdDateFormat());

			result = formatter.format(cal.getTime());
			// Upper-cases only the first character of the formatted date. The rest keeps the case
			// the formatter produced.
			result = result.substring(0, 1).toUpperCase() + result.substring(1, result.length());

		}

		return result;
	}

	public Organizer getOrganizer() {
		return organizer;
	}

	public void setOrganizer(Organizer organizer) {
		this.organizer = organizer;
	}


	/* DisplayableEntity methods */
	@Override
	public String getDisplayTitle() {
		return getEventName();
	}

	@Override
	public String getDisplayContent() {
		return getSiteName();
	}

	@Override
	public String getDisplaySubtitle() {
		return getStdFormatedDate();
	}

	@Override
	public int getDisplayLayoutRow() {
		return 0;
	}

	@Override
	public int getDisplayIcon() {
		return 0;
	}

	@Override
	public int getDisplayButtonBackground() {
		return 0;
	}

	@Override
	public String getDisplayButtonText() {
		return "";
	}

	@Override
	public ImageRepresentative.ImageResolution getDisplayImageResolution() {
		// Lists show the mid-size banner.
		return ImageRepresentative.ImageResolution.MID;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject result = null;

		try {
			// Parses the stored source text again. Changes made through setters are not reflected,
			// and the result is null if parsing fails.
			result = new JSONObject(this.getJsonString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}


	/* ImageRepresentative methods */
	@Override
	public String getHighResImageUrl() {
		// Banner path and filename are joined without a separator, so the path must end with one.
		return "https://s3-eu-west-1.amazonaws.com/" + getEventBannerPath() + getEventBannerFilename();
	}

	@Override
	public String getMidResImageUrl() {
		return "https://s3-eu-west-1.amazonaws.com/" + getEventBannerPath() + "resized/med/" + getEventBannerFilename();
	}

	@Override
	public String getLowResImageUrl() {
		return "https://s3-eu-west-1.amazonaws.com/" + getEventBannerPath() + "resized/med/" + getEventBannerFilename();
	}

	public int getTicketType() {
		return ticketType;
	}

	/**
	 * Matching is case sensitive, so e.g. "cost" falls to the default and becomes TICKET_TYPE_NO.
	 */
	public PartyEvent setTicketType(final String ticketTypeStr) {

		// Match string representations provided by the server and assign to Party Event
		switch (ticketTypeStr){
			case STRING_TICKET_TYPE_NO_VAL:
				this.ticketType = TICKET_TYPE_NO;
				break;

			case STRING_TICKET_TYPE_COST_VAL:
				this.ticketType = TICKET_TYPE_COST;
				break;

			case STRING_TICKET_TYPE_RESERVATION_VAL:
				this.ticketType = TICKET_TYPE_RESERVATION;
				break;

			case STRING_TICKET_TYPE_FULL_VAL:
				this.ticketType = TICKET_TYPE_FULL;
				break;

			default:
				this.ticketType = TICKET_TYPE_NO;
				break;
		}

		return this;
	}

	/**
	 * No range check: any int is stored as given, including values outside TICKET_TYPE_*.
	 */
	public PartyEvent setTicketType(final int ticketType) {

		// Assign to Party Event
		this.ticketType = ticketType;

		return this;
	}



}

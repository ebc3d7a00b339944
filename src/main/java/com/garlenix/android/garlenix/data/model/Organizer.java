/*
 * Holds the organizer of a party event, filled from the organizer_* keys and the organizer key of
 * that event's flat JSON, and builds the organizer's image URLs. Each key is read in its own try,
 * so a missing or mistyped key is only logged and leaves its field at the default, 0 or null. Each
 * URL joins a fixed host prefix, the path, an optional resized/med/ folder and the filename with
 * no separator added. For example, path a/ and filename b.jpg give the prefix followed by
 * a/resized/med/b.jpg.
 */
package com.garlenix.android.garlenix.data.model;

import com.garlenix.android.garlenix.custom.adapter.ImageRepresentative;

import org.json.JSONException;
import org.json.JSONObject;

public class Organizer extends EntityModel implements ImageRepresentative{
	private int id;
	private String filename;
	private String path;
	private String name;

	/**
	 * Feed this organizer with a complete JSON Representation of a party event.
	 *
	 * @param jsonPartyEvent JSON representation of the party event
	 * @return This
	 */
	public Organizer feedByPartyEventJson(JSONObject jsonPartyEvent) {

		// Returns this, so the result can be passed straight to PartyEvent.setOrganizer.
		try {
			setId(jsonPartyEvent.getInt("organizer_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			setPath(jsonPartyEvent.getString("organizer_path"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			setFilename(jsonPartyEvent.getString("organizer_filename"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			setName(jsonPartyEvent.getString("organizer"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return this;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public String getHighResImageUrl() {
		// The path must end in a separator, since it is joined directly to the filename; a null
		// path or filename appears as the text null.
		return "https://s3-eu-west-1.amazonaws.com/" + getPath() + getFilename();
	}

	@Override
	public String getMidResImageUrl() {
		return "https://s3-eu-west-1.amazonaws.com/" + getPath() + "resized/med/" + getFilename();
	}

	@Override
	public String getLowResImageUrl() {
		// Builds the same resized/med/ URL as getMidResImageUrl.
		return "https://s3-eu-west-1.amazonaws.com/" + getPath() + "resized/med/" + getFilename();
	}
}

package com.garlenix.android.garlenix.custom.adapter;

import org.json.JSONObject;

/**
 * An entity that a DisplayViewHolder can show as one row of a grid.
 */
public interface DisplayableEntity extends ImageRepresentative {

    String getDisplayTitle();

    String getDisplayContent();

    String getDisplaySubtitle();

    int getDisplayLayoutRow();

    int getDisplayIcon();

    int getDisplayButtonBackground();

    String getDisplayButtonText();

    ImageResolution getDisplayImageResolution();

    JSONObject toJSONObject();
}

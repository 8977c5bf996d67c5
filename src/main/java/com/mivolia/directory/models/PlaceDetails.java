/*
 * Place summary with icon, name and vicinity strings and a map coordinate that starts null.
 */
package com.mivolia.directory.models;

import com.google.android.gms.maps.model.LatLng;

public class PlaceDetails {

	public String icon = "";
	public String name = "";
	public String vicinity = "";
	public LatLng latLng;
}

// Stand-in for Google Maps' LatLng (the Maps library is not served here): PlaceDetails only holds one, so it
// needs no members.
package com.google.android.gms.maps.model;

public class LatLng {
}

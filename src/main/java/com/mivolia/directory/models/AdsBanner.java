/*
 * Serializable ads banner record linking a package and user to an image, its thumbnail, a link,
 * text and the selected countries.
 */
package com.mivolia.directory.models;

import java.io.Serializable;

public class AdsBanner  implements Serializable {

	private static final long serialVersionUID = 4778517904775623523L;

	public String _ID = "";
	public String packageID = "";
	public String userID = "";
	public String bannerImage = "";
	public String bannerImageThumb = "";
	public String bannerLink = "";
	public String title = "";
	public String description = "";
	public String selectedCountries = "";
	/**
	 * Has no initializer, so a new banner starts with a refresh rate of 0, while every string
	 * field starts empty.
	 */
	public int refreshRate;
}

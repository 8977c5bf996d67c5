package com.mivolia.directory.models;

import java.io.Serializable;

/**
 * Serializable directory link record with its details, owner flag, pay link, subscription package
 * and user.
 */
public class Directories  implements Serializable {

	private static final long serialVersionUID = 4295614722811387193L;

	public String ID = "";
	/**
	 * Fields from here to ip have no initializer, so they start as null, unlike ID and payLink,
	 * which start empty.
	 */
	public String url;
	public String name;
	public String title;
	public String description;
	public String images;
	public String imagesThumb;
	public String location;
	public String email;
	public String link_category;
	public String date;
	public String status;
	public String featured;
	public String code;
	public String dofollow;
	public String ip;
	public boolean isUser = false;
	public String payLink = "";
	/**
	 * Both nested objects are created with each instance, so they are never null on a new record;
	 * both classes are Serializable, which lets this record serialize with them.
	 */
	public DirectorySubscriptPackage subPack = new DirectorySubscriptPackage();
	public Users user = new Users();
}

/*
 * Serializable directory subscription package with ID defaulting to "0" and its active, featured
 * and follow settings kept as strings.
 */
package com.mivolia.directory.models;

import java.io.Serializable;

public class DirectorySubscriptPackage implements Serializable {

	private static final long serialVersionUID = 2223589312134043922L;

	public String ID = "0";
	public String name = "";
	public String description = "";
	public String price = "";
	public String active = "";
	public String featured = "";
	public String follow = "";
}

/*
 * Serializable top-level category with an ID defaulting to "0", a title and a sub-category flag.
 */
package com.mivolia.directory.models;

import java.io.Serializable;

public class MainCategory implements Serializable {

	private static final long serialVersionUID = -5452394742035258893L;

	public String ID = "0";
	public String title = "";
	public boolean hasSubCategory = false;
}

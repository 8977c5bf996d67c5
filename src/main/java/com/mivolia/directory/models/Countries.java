/*
 * Serializable country record with ID and code both defaulting to "0", plus location and selection
 * flags.
 */
package com.mivolia.directory.models;

import java.io.Serializable;

public class Countries  implements Serializable {

	private static final long serialVersionUID = 6296281006355541173L;

	public String ID = "0";
	public String countryName = "";
	public String countryCode = "0";
	public boolean hasLocation = false;
	public boolean isSelected;
}

/*
 * Serializable state record with an ID defaulting to "0" and a name.
 */
package com.mivolia.directory.models;

import java.io.Serializable;

public class States  implements Serializable {

	private static final long serialVersionUID = -2261352666390680711L;

	public String ID = "0";
	public String stateName = "";
}

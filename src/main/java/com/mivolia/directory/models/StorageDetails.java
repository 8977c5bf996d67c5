/*
 * Serializable storage plan record with price text, a numeric megabyte limit and three display
 * strings for capacity, available and used space. Each display string defaults to "0 MB"; the
 * purchased and recurring flags default to false.
 */
package com.mivolia.directory.models;

import java.io.Serializable;

public class StorageDetails  implements Serializable {

	private static final long serialVersionUID = -2229651292594725228L;

	public String _ID = "0";
	public String title = "";
	public String description = "";
	public String price = "";
	public long max_allowed_storage_mb = 0;
	public String storageCapacity = "0 MB";
	public String storageAvailable = "0 MB";
	public String storageUsed = "0 MB";
	public boolean isPurchased = false;
	public boolean isRecuring = false;
}

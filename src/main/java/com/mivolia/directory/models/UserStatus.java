/*
 * Plain pair of a user id and a status string, both starting empty.
 */
package com.mivolia.directory.models;

public class UserStatus {

	public String _ID = "";
	public String status = "";
}

package com.mivolia.directory;

/**
 * The chat session's state: STATUS holds the text of the last chat sign-in error, empty when none.
 */
public class QBService {
	public static String STATUS = "";
}

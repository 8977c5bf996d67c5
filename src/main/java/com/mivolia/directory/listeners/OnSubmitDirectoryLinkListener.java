/*
 * Callback returning the submitted directory link record, or an error message on failure.
 */
package com.mivolia.directory.listeners;

import com.mivolia.directory.models.Directories;

public interface OnSubmitDirectoryLinkListener {

	public void onSubmittedLink(Directories directories);
	
	public void onFailed(String msg);

}

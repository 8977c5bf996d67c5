/*
 * Callback returning the submitted ads banner, or an error message on failure.
 */
package com.mivolia.directory.listeners;

import com.mivolia.directory.models.AdsBanner;

public interface OnSubmitAdsBannerListener {

	public void onSubmittedLink(AdsBanner adsBanner);

	public void onFailed(String msg);
}

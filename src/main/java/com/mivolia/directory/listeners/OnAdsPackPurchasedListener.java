/*
 * Callback pair for an ads package purchase outcome, each receiving the package and a message.
 */
package com.mivolia.directory.listeners;

import com.mivolia.directory.models.AdsPackage;

public interface OnAdsPackPurchasedListener {

	public void onSuccess(AdsPackage adsPack, String message);

	public void onFailure(AdsPackage adsPack, String message);
}

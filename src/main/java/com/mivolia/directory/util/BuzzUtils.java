/*
 * Turns single JSON objects from the directory API into model objects, with one static reader each
 * for subscription packages, categories, locations, users, ad banners and ad packages. Each reader
 * reads its key field with getString or getInt. Packages, categories and locations also read their
 * name or title that way, so a missing one throws JSONException. Every other field goes through an
 * opt call, which yields "", 0 or false when the key is absent. The readers keep no state and may
 * run in any order.
 */
package com.mivolia.directory.util;

import com.mivolia.directory.models.AdsBanner;
import com.mivolia.directory.models.AdsPackage;
import com.mivolia.directory.models.Countries;
import com.mivolia.directory.models.DirectorySubscriptPackage;
import com.mivolia.directory.models.MainCategory;
import com.mivolia.directory.models.Users;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Readers for the JSON objects of the directory API.
 */
public class BuzzUtils {

	public static DirectorySubscriptPackage jsonToSubscriptPackage(JSONObject json) throws JSONException {
		DirectorySubscriptPackage sp = new DirectorySubscriptPackage();
		// Only id and name are required; the rest stay text, so active, featured and follow are
		// strings, not booleans, and each is "" when missing.
		sp.ID = json.getString("id");
		sp.name = json.getString("name");
		sp.description = json.optString("description");
		sp.price = json.optString("price");
		sp.active = json.optString("active");
		sp.featured = json.optString("featured");
		sp.follow = json.optString("follow");
		return sp;
	}

	/**
	 * A category with children comes with a dot and its child count in its id, as "12.3"; the id is
	 * kept as sent and marked as having sub-categories.
	 */
	public static MainCategory jsonToDirectoryCategory(JSONObject json) throws JSONException {
		MainCategory category = new MainCategory();
		category.ID = json.getString("id");
		category.title = json.getString("title");
		// A plain id such as "12" gives false.
		category.hasSubCategory = category.ID.contains(".");
		return category;
	}

	/**
	 * The same dot rule as jsonToDirectoryCategory marks a location with sub-locations.
	 */
	public static Countries jsonToDirectoryCountry(JSONObject json) throws JSONException {
		Countries country = new Countries();
		country.ID = json.getString("id");
		country.countryName = json.getString("name");
		// A missing code becomes "0", not the "" that the other optional fields get.
		country.countryCode = json.optString("code", "0");
		country.hasLocation = country.ID.contains(".");
		return country;
	}

	public static Users jsonToUser(JSONObject json) throws JSONException {
		Users user = new Users();
		// User_ID is the one required key here; a missing QB_User_ID reads as 0.
		user._ID = json.getInt("User_ID");
		user._QBID = json.optInt("QB_User_ID");
		user.username = json.optString("User_Name");
		user.email = json.optString("User_Email");
		user.fullName = json.optString("Name");
		user.phone = json.optString("MobileNo");
		user.imagePath = json.optString("Profile_Picture");
		user.imageThumbPath = json.optString("Profile_Picture_Thumb");
		user.status = json.optString("Status");
		return user;
	}

	/**
	 * Refresh_Rate comes in seconds and is kept in milliseconds.
	 */
	public static AdsBanner jsonToAdsBanner(JSONObject json) throws JSONException {
		AdsBanner banner = new AdsBanner();
		banner._ID = json.getString("Banner_ID");
		banner.packageID = json.optString("Package_ID");
		banner.userID = json.optString("User_ID");
		banner.bannerImage = json.optString("Banner_Image");
		banner.bannerImageThumb = json.optString("Banner_Image_Thumb");
		banner.bannerLink = json.optString("Banner_Link");
		banner.title = json.optString("Title");
		banner.description = json.optString("Description");
		banner.selectedCountries = json.optString("Countries");
		// The multiplication comes after optInt, so a missing rate gives 0 and a rate of 10 gives
		// 10000.
		banner.refreshRate = json.optInt("Refresh_Rate") * 1000;
		return banner;
	}

	public static AdsPackage getAdsfromJson(JSONObject json) throws JSONException {
		AdsPackage pack = new AdsPackage();
		pack.Package_ID = json.getString("Package_ID");
		// Defaults to "0" when absent, unlike the other text fields here, which default to "".
		pack.Package_Order_ID = json.optString("Package_Order_ID", "0");
		pack.title = json.optString("title");
		pack.description = json.optString("description");
		pack.price = json.optString("price");
		pack.Purchased_Date_Time = json.optString("Purchased_Date_Time");
		pack.expired_date = json.optString("expired_date");
		// The four counts read as 0 when absent, and isUsed below reads as false.
		pack.max_allowed_banners = json.optInt("max_allowed_banners");
		pack.available_banners = json.optInt("available_banners");
		pack.duration_value = json.optInt("duration_value");
		pack.package_type = json.optInt("package_type");
		pack.package_value = json.optString("package_value");
		pack.package_term = json.optString("package_term");
		pack.payLink = json.optString("payLink");
		pack.isUsed = json.optBoolean("isUsed");
		return pack;
	}
}

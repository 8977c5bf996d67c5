package com.mivolia.directory.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brimerix.customgallery.CustomGalleryActivity;
import com.mivolia.directory.AdsBannerListActivity;
import com.mivolia.directory.AdsPackageListActivity;
import com.mivolia.directory.DirectoriesActivity;
import com.mivolia.directory.ExitActivity;
import com.mivolia.directory.QBSessionService;
import com.mivolia.directory.models.Users;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utility {

	/** The request codes DirectorySubmitLinkActivity answers: CAPTURE_IMAGE and BROWSE_IMAGE. */
	private static final int CAPTURE_IMAGE = 1001;
	private static final int BROWSE_IMAGE = 1002;
	/** The emoticon code that emotifySpannable draws as its icon. */
	private static final char EMOTICON = '\ue00e';
	private static final String[] LOGIN_KEYS = { "user_id", "qb_id", "username", "password", "email",
			"name", "phone", "status", "imagepath", "imagethumbpath" };

	public static void storeLoginDetails(Users user, SharedPreferences pref) {
		pref.edit()
				.putInt("user_id", user._ID)
				.putInt("qb_id", user._QBID)
				.putString("username", user.username)
				.putString("password", user.password)
				.putString("email", user.email)
				.putString("name", user.fullName)
				.putString("phone", user.phone)
				.putString("status", user.status)
				.putString("imagepath", user.imagePath)
				.putString("imagethumbpath", user.imageThumbPath)
				.commit();
	}

	/**
	 * Forgets the login, ends the chat session and returns to the directory, which then shows the
	 * login button.
	 */
	public static void onLogout(Activity activity) {
		SharedPreferences.Editor editor = android.preference.PreferenceManager
				.getDefaultSharedPreferences(activity).edit();
		for (String key : LOGIN_KEYS)
			editor.remove(key);
		editor.commit();
		activity.stopService(new Intent(activity, QBSessionService.class));
		Intent intent = new Intent(activity, DirectoriesActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * Opens the screen of a SLIDE_MENU_OPTION_VALUES value: 0 the directory, 1 my banners, 2 the ad
	 * packages.
	 */
	public static void openScreen(Context context, int index) {
		Class<?> screen;
		switch (index) {
		case 1:
			screen = AdsBannerListActivity.class;
			break;
		case 2:
			screen = AdsPackageListActivity.class;
			break;
		default:
			screen = DirectoriesActivity.class;
			break;
		}
		Intent intent = new Intent(context, screen);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	/**
	 * A dialog that cannot be dismissed; its OK closes every screen of the app.
	 */
	public static void showErrorExit(final Context context, String message) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context, ExitActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						context.startActivity(intent);
					}
				}).create().show();
	}

	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static boolean isValidEmail(CharSequence email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Starts the camera app for CAPTURE_IMAGE, writing to a new file, whose Uri is returned.
	 */
	public static Uri openCamera(Activity activity) {
		String name = "IMG-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".jpg";
		Uri uri = Uri.fromFile(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, CAPTURE_IMAGE);
		return uri;
	}

	/**
	 * Starts the gallery screen for BROWSE_IMAGE; it returns the chosen file as extra "path".
	 */
	public static void openGallery(Activity activity) {
		activity.startActivityForResult(new Intent(activity, CustomGalleryActivity.class), BROWSE_IMAGE);
	}

	/**
	 * The date a message carries to the server: yyyy-MM-dd HH:mm:ss in UTC.
	 */
	public static String getUniversalDate(long millis) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date(millis));
	}

	/**
	 * Draws the icon in place of each occurrence of the emoticon code in the text.
	 */
	public static void emotifySpannable(Spannable spannable, Drawable drawable) {
		String text = spannable.toString();
		for (int i = text.indexOf(EMOTICON); i >= 0; i = text.indexOf(EMOTICON, i + 1))
			spannable.setSpan(new ImageSpan(drawable), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * How many bitmaps a cache may keep: an eighth of the app's memory, in 500x500 RGB_565 bitmaps
	 * (500 KB each), at least one.
	 */
	public static int cacheSize() {
		return (int) Math.max(1, Runtime.getRuntime().maxMemory() / 8 / (500 * 500 * 2));
	}

	/**
	 * The largest power of two that keeps both sides at least the asked size.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight)
			inSampleSize *= 2;
		return inSampleSize;
	}
}

package com.oblazo.android.commons.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import java.util.List;

/**
 * Static builders for the intents the SDK fires. None of these methods starts an activity itself.
 */
public class IntentUtils {

	//-----------------------------------
	// Static Functions
	//-----------------------------------

	/**
	 * Gets the launch activity of the project.
	 * @param context Interface to global information about an application environment.
	 * @param className Name of the activity that will be opened.
	 * @return Intent that opens the activity.
	 */
	public static Intent getAppIntent(final Context context, final String className) {
		// A null, empty or unloadable class name falls through to the generic launcher intent
		// below.
		Class<?> anActivity = loadClass(className);
		if (anActivity != null) {
			Intent intent = new Intent(context, anActivity);
			// CLEAR_TASK only takes effect together with NEW_TASK. The pair starts the activity as
			// the root of a fresh task. NEW_TASK is also required when the context is not an
			// activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			return intent;
		}
		// No component is set, so this matches this app's launcher activity.
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(context.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	private static Class<?> loadClass(String className) {
		Class<?> aClass;
		if (className != null && !className.equals("")) {
			try {
				aClass = Class.forName(className);
				return aClass;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Gets the url open intent.
	 * @param aUrl url
	 * @return Intent that opens a url.
	 */
	public static Intent getOpenURLIntent(String aUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(aUrl));
		return intent;
	}

	/**
	 * Gets the url call intent.
	 * @param phoneNumber number of the phone.
	 * @return Intent that opens the dialer app with the number to call.
	 */
	public static Intent getCallIntent(String phoneNumber) {
		// phoneNumber must be non-null. Surrounding spaces are trimmed, so " 600 " becomes
		// "tel:600". ACTION_DIAL only fills in the dialer and needs no call permission.
		String telephone = "tel:" + phoneNumber.trim();
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse(telephone));
		return intent;
	}

	/**
	 * Gets the url of Google Play or market from the package name of the app.
	 * @param context Interface to global information about an application environment.
	 * @param packageName Package name in device.
	 * @return Intent that redirects to specific url of Google Play or market.
	 */
	public static Intent getMarketIntent(Context context, String packageName) {
		String url = null;
		try {
			// Throws when the Play Store package is absent, and that selects the web URL instead.
			context.getPackageManager().getPackageInfo("com.android.vending", 0);
			url = "market://details?id=" + packageName;
		} catch (Exception e) {
			url = "https://play.google.com/store/apps/details?id=" + packageName;
		}

		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		// NEW_DOCUMENT opens the store page as its own entry in recents.
		browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_NEW_TASK);
		browserIntent.setData(Uri.parse(url));
		return browserIntent;
	}

	/**
	 * Gets the intent to share the string .
	 * @param context Interface to global information about an application environment.
	 * @param text String to share.
	 * @return Intent that opens the different options to share.
	 */
	public static Intent getShareIntent(Context context, String text) {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		shareIntent.setType("text/plain");
		return shareIntent;
	}

	
	/**
	 * Gets the wallet intent from the url of the card.
	 * @param context Interface to global information about an application environment.
	 * @param url Url of the card.
	 * @return Intent that opens the card; without the pass type if no activity can handle it.
	 */
	public static Intent getWalletIntent(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse(url), "application/vnd.apple.pkpass");
		// Looks up which activities accept the pass MIME type for this URL.
		List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
		// setData clears the type set above. With no pass handler, the intent becomes a plain view
		// of the URL.
		if (activities.size() == 0)
			intent.setData(Uri.parse(url));
		return intent;
	}

	/**
	 * Flags for a PendingIntent: the given ones, made immutable where the platform knows the flag.
	 * @param flags PendingIntent flags.
	 * @return The flags to pass to PendingIntent.
	 */
	public static int getPendingIntentFlags(int flags) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return flags | PendingIntent.FLAG_IMMUTABLE;
		}
		return flags;
	}
}

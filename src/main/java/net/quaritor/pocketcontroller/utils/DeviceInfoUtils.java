/*
 * Static helpers that read facts about the device: the owner's display name from the contacts
 * profile, a model string with fallbacks, and whether the screen size class is large or bigger.
 */
package net.quaritor.pocketcontroller.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;

import net.quaritor.mobicontrol.util.OsVersion;

public class DeviceInfoUtils {
	public static String getUserName(Context context) {
		String result = "";
		
		// The profile query runs only on API level 14 and above; on older levels, or when any
		// exception occurs, the result is an empty string.
		if (Build.VERSION.SDK_INT >= 14) {
			try {
				final String[] SELF_PROJECTION = new String[] {
				ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };
	
				Cursor cursor = context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI, SELF_PROJECTION, null, null, null);
	
				if (cursor.getCount() > 0){
					cursor.moveToFirst();
					// Index 1 is DISPLAY_NAME in SELF_PROJECTION.
					result = cursor.getString(1);
				}	
				cursor.close();
			} catch (Exception e) {
				AdbLogger.warning("[DeviceInfoUtils.getUserName]: failed to get owner name");
			}
		} 

		return result;
	}	

	public static String getDeviceModel() {
		String model = OsVersion.getModel();
		if (model == null) {
			// Each fallback is tried only when the previous lookup returned null, so the result
			// can still be null.
			model = System.getProperty("ro.product.model");
		}
		if (model == null) {
			model = System.getProperty("ro.product.name");
		}
		
		return model;
	}

	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}

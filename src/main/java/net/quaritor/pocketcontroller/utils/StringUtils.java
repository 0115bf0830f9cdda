/*
 * String checks and resource lookups: validateString is true only for non-null, non-empty text,
 * getSafeUiString substitutes "n/a" for anything else, and the list methods return the industries
 * and country_names string arrays.
 */
package net.quaritor.pocketcontroller.utils;

import android.content.Context;

import net.quaritor.pocketcontroller.R;

public class StringUtils {
	public static boolean validateString(final String string) {
		return (string != null && !string.isEmpty());
	}

	public static String getSafeUiString(final String string) {
		return validateString(string) ? string : "n/a";
	}

	public static String[] getIndustryList(Context context) {
		return context.getResources().getStringArray(R.array.industries);
	}

	public static String[] getCountryList(Context context) {
		return context.getResources().getStringArray(R.array.country_names);
	}
}

/*
 * Reads facts about the device and its owner for use in licensing: email-shaped account names,
 * whether a network is active, the country, the phone number and the owner's profile name. Each
 * method is static and queries an Android system service or content provider through the given
 * Context. The country lookup falls back from network ISO code to SIM ISO code to the configured
 * locale, and turns a code into a name through two parallel string-array resources. First and last
 * names are both taken from one profile display-name lookup.
 */
package net.quaritor.pocketcontroller.licensing.service.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import net.quaritor.pocketcontroller.R;
import net.quaritor.pocketcontroller.utils.StringUtils;

public class UserInfo {

    private static final String EMPTY_STRING = "";

    /**
     * A single column, so the profile query result is read with getString(0).
     */
    private static final String[] SELF_PROJECTION = new String[] {"display_name"};

    /**
     * Keeps only account names that match the platform email pattern; other accounts are dropped,
     * and the list is empty when none match.
     */
    public static ArrayList<String> getAllEmailAccounts(Context arrLicenseContext, AccountManager accountManager) {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = accountManager.getAccounts();
        ArrayList<String> accountIds = new ArrayList<String>();

        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                accountIds.add(account.name);
            }
        }
        return accountIds;
    }

    /**
     * Only checks that an active network entry exists; its connection state is not examined.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null) {
            return true;
        }
        return false;
    }

    public static String[] getGoogleAccountIds(Context getGoogleAccountOwnerIdInfoContext) {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager accountManager = AccountManager.get(getGoogleAccountOwnerIdInfoContext);
        // Only accounts of type "com.google" are listed, then filtered by the same email pattern;
        // the array is empty when none match.
        Account[] accounts = accountManager.getAccountsByType("com.google");
        ArrayList<String> accountIds = new ArrayList<String>();

        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                accountIds.add(account.name);
            }
        }
        return accountIds.toArray(new String[accountIds.size()]);
    }

    public static String getCountryFromCountryCode(Context context, String countryCode) {
        String country = "";
        String[] countryCodes = context.getResources().getStringArray(R.array.country_names);
        // The codes come from R.array.country_codes and the returned name from
        // R.array.country_names at the same index, so the two arrays must stay parallel and equal
        // in length.
        List<String> countryNames = Arrays.asList(context.getResources().getStringArray(R.array.country_codes));
        int index;

        // The match is exact and case-sensitive, which is why callers upper-case the code; an
        // unknown code returns "".
        if ((index = countryNames.indexOf(countryCode)) != -1) {
            country = countryCodes[index];
        }
        return country;
    }

    public static String getCountry(Context context) {
        String countryCode, country;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int type = manager.getPhoneType();

        // CDMA phones take only the SIM ISO code; other phones try the network ISO code first,
        // e.g. "us" becomes "US" and is looked up immediately.
        if (type == TelephonyManager.PHONE_TYPE_CDMA) {
            countryCode = manager.getSimCountryIso();
        } else {
            countryCode = manager.getNetworkCountryIso();

            if (StringUtils.validateString(countryCode)) {
                country = getCountryFromCountryCode(context, countryCode.toUpperCase());
                return country;
            }
            // Reached only when the network code fails validation.
            countryCode = manager.getSimCountryIso();
        }

        // A valid code that is missing from the table yields "" here; the locale fallback is used
        // only when no valid code was found.
        if (StringUtils.validateString(countryCode)) {
            country = getCountryFromCountryCode(context, countryCode.toUpperCase());
        } else {
            Locale locale = context.getResources().getConfiguration().locale;
            country = locale.getDisplayCountry();
        }
        return country;
    }

    public static String getPhoneNumber(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String num = EMPTY_STRING;
        // If the telephony service is unavailable the empty string is returned.
        if (manager != null) {
            num = manager.getLine1Number();
        }
        return num;
    }

    /**
     * Reads the display name of the device owner's profile
     */
    private static String getDisplayName(Context context) {

        String name = EMPTY_STRING;

        // Every failure, such as a null cursor or a missing permission, is caught, leaving the
        // name as "".
        try {
            Cursor c = context.getContentResolver().query(
                ContactsContract.Profile.CONTENT_URI, SELF_PROJECTION, null, null, null);

            if (c.getCount() > 0) {
                c.moveToFirst();
                name = c.getString(0);
            }
            c.close();
        } catch (Throwable e) {
            // ignored, the name read so far is returned
        }

        return name;
    }

    public static String getFirstName(Context context) {
        // Splitting "" gives [""], so an unknown name yields a first name of ""; for "Ann Marie
        // Lee" this returns "Ann".
        String[] names = getDisplayName(context).split(" ");
        String firstName = EMPTY_STRING;
        if (names.length > 0) {
            firstName = names[0];
        }
        return firstName;
    }

    public static String getLastName(Context context) {
        String[] names = getDisplayName(context).split(" ");
        String lastName = EMPTY_STRING;
        // A single-word name has no last name; for "Ann Marie Lee" the last part "Lee" is used and
        // middle parts are skipped.
        if (names.length > 1) {
            lastName = names[names.length - 1];
        }
        return lastName;
    }
}

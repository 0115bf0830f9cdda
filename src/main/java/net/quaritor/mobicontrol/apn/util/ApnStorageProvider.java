/*
 * Reads and writes APN rows directly through the Android telephony carriers content provider.
 * addApnRecord maps ApnSettings to column values, inserts a row and returns the id taken from the
 * resulting URI. deleteApnRecord and isApnAlreadyAdded match rows by _id, and setDefaultApnRecord
 * replaces the preferred-APN entry. All access goes through one ContentResolver obtained from the
 * injected Context, and database errors are wrapped in GenericMdmApnSettingsDbUtilsException.
 */
package net.quaritor.mobicontrol.apn.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import javax.inject.Inject;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.apn.ApnSettings;
import net.quaritor.mobicontrol.storage.StorageUtils;
import net.quaritor.mobicontrol.util.Assert;

public class ApnStorageProvider {

	static final Uri APN_TABLE_URI = Uri.parse("content://telephony/carriers");
	static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	/**
	 * Column names of the carriers table: ID is the row key, and ID_DEF is the column written to
	 * the preferred-APN URI.
	 */
	static final String NAME = "name";
	static final String APN = "apn";
	static final String PROXY = "proxy";
	static final String PORT = "port";
	static final String USER = "user";
	static final String PASSWORD = "password";
	static final String SERVER = "server";
	static final String MMSPROXY = "mmsproxy";
	static final String MMSPORT = "mmsport";
	static final String MMSC = "mmsc";
	static final String MCC = "mcc";
	static final String MNC = "mnc";
	static final String TYPE = "type";
	static final String AUTHTYPE = "authtype";
	static final String NUMERIC = "numeric";
	static final String ID_DEF = "apn_id";
	static final String ID = "_id";

	private final ContentResolver resolver;

	@Inject
	public ApnStorageProvider(final Context context) {
		Assert.notNull(context, "context parameter can't be null.");
		this.resolver = context.getContentResolver();
		Assert.notNull(resolver, "resolver parameter can't be null.");
	}

	@VisibleForTesting
	static ContentValues toContentValues(final ApnSettings apnSettings) {
		ContentValues values = new ContentValues();
		values.put(APN, apnSettings.getApnName());
		values.put(NAME, apnSettings.getDisplayName());
		String strMNC = apnSettings.getMnc();
		String strMCC = apnSettings.getMcc();
		values.put(MCC, apnSettings.getMcc());
		values.put(MNC, apnSettings.getMnc());
		// numeric is the MCC followed by the MNC, so MCC "310" and MNC "260" give "310260"; a null
		// part appears as the text "null".
		values.put(NUMERIC, strMCC + strMNC);
		values.put(TYPE, apnSettings.getApnType());
		// Auth type and port are stored as strings with negatives clamped to 0, and the MMS port
		// below is empty when null or not positive, the same way as
		// MdmV2ApnSettingsManager.convertToMdm.
		String strAuthType = Integer.toString((apnSettings.getAuthType() > 0 ? apnSettings.getAuthType() : 0));
		values.put(AUTHTYPE, strAuthType);
		values.put(SERVER, apnSettings.getServer());
		values.put(USER, apnSettings.getUser());
		values.put(PASSWORD, apnSettings.getPassword());
		values.put(PROXY, apnSettings.getProxy());
		String strPort = Integer.toString((apnSettings.getPort() > 0 ? apnSettings.getPort() : 0));
		values.put(PORT, strPort);
		String strMMSPort = ((apnSettings.getMmsPort() != null && apnSettings.getMmsPort() > 0) ? String.valueOf(apnSettings.getMmsPort()) : "");
		values.put(MMSPORT, strMMSPort);
		values.put(MMSC, apnSettings.getMmscServer());
		values.put(MMSPROXY, apnSettings.getMmsProxy());
		return values;
	}

	public long addApnRecord(ApnSettings apnSettings) {

		//object to hold field/value pair
		ContentValues values = null;

		try {
			values = toContentValues(apnSettings);
			// The last path segment of the returned URI is parsed as the new row id, so
			// ".../carriers/42" returns 42. A null URI or a non-numeric segment lands in the
			// generic catch and is wrapped.
			Uri uri = resolver.insert(APN_TABLE_URI, values);
			// This is the newly created ID.
			return Integer.valueOf(uri.getLastPathSegment());
		} catch (SQLException e) {
			throw new GenericMdmApnSettingsDbUtilsException("failure performing the database operation", e);
		} catch (Exception e) {
			throw new GenericMdmApnSettingsDbUtilsException("generic error performing the database operation", e);
		}
	}
	
	public void deleteApnRecord(long apnId) {
		String[] parameter = { Long.toString(apnId) };
		try {
			// Only SQLException is wrapped here; the count of deleted rows is ignored, so an id
			// that matches no row passes silently.
			resolver.delete(APN_TABLE_URI, (ID + "= ?"), parameter);
		} catch (SQLException e) {
			throw new GenericMdmApnSettingsDbUtilsException("failed to delete record", e);
		}
	}

	public boolean setDefaultApnRecord(long apnId) {

		final ContentValues values = new ContentValues();
		values.put(ID_DEF, apnId);

		try {
			// Clears the existing preferred entry before writing the new one; the method returns
			// true only if the update touched at least one row.
			resolver.delete(PREFERRED_APN_URI, null, null);

			return resolver.update(PREFERRED_APN_URI, values, null, null) > 0;
		} catch (SQLException e) {
			throw new GenericMdmApnSettingsDbUtilsException("setPreferredApn: Exception thrown:", e);
		}
	}

	public boolean isApnAlreadyAdded(long apnId) {
		String[] parameter = { Long.toString(apnId) };
		Cursor cursor = null;
		try {
			cursor = resolver.query(APN_TABLE_URI, null, (ID + "= ?"), parameter, null);
			// moveToFirst reports whether any row matched; the cursor is closed in the finally
			// block even when the query throws.
			return cursor.moveToFirst();
		} finally {
			StorageUtils.closeCursor(cursor);
		}
	}
}

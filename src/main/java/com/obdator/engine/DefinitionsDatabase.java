/*
 * Stores scan definitions in one SQLite table and answers lookups against it. An update runs as
 * beginUpdate, any number of insertDefinition calls, then endUpdate, all in one transaction
 * through an InsertHelper; cleanupOldDefs then removes rows of every version but the one given.
 * Lookups filter by signature, definition id, or type plus version, and read columns by fixed
 * index, which relies on the column order of the CREATE TABLE statement in the nested helper. The
 * helper sets the shared m_db itself during table creation, because creation runs before open has
 * stored the handle.
 */
package com.obdator.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.HashMap;

class DefinitionsDatabase
{
	/**
	 * Cursor indexes for queries with a null projection, which return all columns in CREATE TABLE
	 * order: _ID at 0 through CHECKSUM_TYPE at 7, so adding or reordering columns there shifts
	 * every index.
	 */
	private static final int DEF_VERSION_COL 		= 1;
	private static final int DEF_ID_COL				= 2;
	private static final int DEF_TYPE_COL			= 3;
	private static final int CAT_ID_COL				= 4;
	private static final int SPY_COL				= 5;
	private static final int SIGNATURE_COL			= 6;
	private static final int CHECKSUM_TYPE_COL		= 7;
	
	private static final int ID_COL 				= 0;

	private static final String _ID = "_ID";
	private static final String DEF_VERSION_NAME = "DEF_VERSION";
	private static final String DEF_ID_NAME = "DEF_ID";
	private static final String DEF_TYPE_NAME = "DEF_TYPE";
	private static final String CAT_ID_NAME = "CAT_ID";
	private static final String SPY_NAME = "SPY";
	private static final String SIGNATURE_NAME = "SIGNATURE";
	private static final String CHECKSUM_TYPE_NAME = "CHECKSUM_TYPE";

	private static final String SIGNATURE_INDEX_NAME = "SIGNATURE_INDEX";

	private static final String DEFINITIONS_TABLE_NAME = "definitions";

	private static final String DATABASE_NAME = "definitions.db";
	/**
	 * Passed to SQLiteOpenHelper; onUpgrade has an empty body, so raising this number leaves the
	 * existing table unchanged.
	 */
	private static int DATABASE_VERSION = 1;

	private final DefinitionsDbHelper m_dbHelper;
	private DatabaseUtils.InsertHelper m_insertHelper;

	/**
	 * Returns null for null input, otherwise the stored string run through Extracto.defunkify.
	 */
	protected static String processString(Context context, String rawData)
	{
		String data = null;
		if (rawData != null)
			data = Extracto.defunkify(rawData);
		return data;
	}

	protected DefinitionsDatabase (Context context)
	{
		// The helper only records name and version here; the database file is opened, or created
		// on first use, by open, which the constructor calls at once.
		m_dbHelper = new DefinitionsDbHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
		open();
	}

	protected synchronized void beginUpdate()
	{
		// The insert helper is bound to the current m_db and must exist before insertDefinition
		// runs, so beginUpdate is required before any insert.
		m_insertHelper = new DatabaseUtils.InsertHelper(m_db, DEFINITIONS_TABLE_NAME);
		m_db.setLockingEnabled(false);
		// Every insert until endUpdate belongs to this one transaction, so the batch is written
		// together.
		m_db.beginTransaction();
	}
	
	protected void cleanupOldDefs(Integer defsVersion)
	{
		Logging.v("Signatures before cleanup: " + getCount().toString());	
		// Deletes each row whose DEF_VERSION differs from the given one; with defsVersion 5, rows
		// of versions 4 and 6 go and only version 5 remains.
		int numDeleted = m_db.delete(DEFINITIONS_TABLE_NAME, DEF_VERSION_NAME + "!=?", new String[] { defsVersion.toString() });
		if(numDeleted == -1)
			Logging.e("Error processing record delete");
		else
			Logging.d(String.format("Deleted %d definition records", numDeleted));
		Logging.v("Signatures after cleanup: " + getCount().toString());
	}

	protected void close()
	{
		m_db.close();
	}

	protected synchronized void endUpdate()
	{
		// Marking success before endTransaction commits the batch; without it endTransaction would
		// roll back every insert since beginUpdate.
		m_db.setTransactionSuccessful();
		m_db.endTransaction();
		m_db.setLockingEnabled(false);
		m_insertHelper.close();
		// Asks SQLite to free what memory it can once the batch is done.
		SQLiteDatabase.releaseMemory();
	}

	protected Long getCount()
	{
		String sql = "SELECT COUNT(*) FROM " + DEFINITIONS_TABLE_NAME;
		// COUNT(*) yields a single value, so simpleQueryForLong reads it directly and the
		// statement is closed right after.
		SQLiteStatement statement = m_db.compileStatement(sql);
		Long count = statement.simpleQueryForLong();
		statement.close();
		return count;
	}

	protected synchronized void insertDefinition(int versionNum, long defId, int defType, int categoryId, String spyName, String signature, int checksumType)
	{
		// prepareForInsert followed by insert stores one row; insert returns the new row id or -1.
		m_insertHelper.prepareForInsert();
		ContentValues cv = new ContentValues();
		cv.put(DEF_VERSION_NAME, versionNum);
		cv.put(DEF_ID_NAME, defId);
		cv.put(DEF_TYPE_NAME, defType);
		cv.put(CAT_ID_NAME, categoryId);
		cv.put(SPY_NAME,spyName);
		cv.put(SIGNATURE_NAME,signature);
		cv.put(CHECKSUM_TYPE_NAME, checksumType);
		long value = m_insertHelper.insert(cv);
		if(value == -1)
			Logging.e("Error inserting definition record");
	}

	/**
	 * Builds a map from processed signature to DEF_ID for rows of one type and version; with no
	 * matching rows it returns an empty map, and when two rows share a signature the one read
	 * later replaces the earlier.
	 */
	protected HashMap<String, Long> loadDefIndexArray(Context context, Integer defType, Integer currentgen)
	{
		HashMap<String, Long> fileHashes = new HashMap<String, Long>();

		final String WHERE_CLAUSE = DEF_TYPE_NAME + "=? AND " + DEF_VERSION_NAME + "=?";
		final String whereParams[] = new String[2];
		whereParams[0] = defType.toString();
		whereParams[1] = currentgen.toString();
		final Cursor cursor = m_db.query(DEFINITIONS_TABLE_NAME, null, WHERE_CLAUSE, whereParams, null, null, null);

		try
		{
			if (cursor != null && cursor.getCount() > 0)
			{
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
				{
					String fileHash = cursor.getString(SIGNATURE_COL);
					fileHash = processString(context, fileHash);
					long fileType = cursor.getLong(DEF_ID_COL);
					fileHashes.put(fileHash, fileType);
				}
			}
		}
		finally
		{
			// close the cursor
			cursor.close();
		}
		return fileHashes;
	}

	protected synchronized DefinitionMetadata lookForMatch(Integer defType, String fileHash)
	{
		DefinitionMetadata metadata = null;

		// The given string is hashed with HashUtils.hashString2MD5 before matching, so SIGNATURE
		// values found here must already be stored in that hashed form.
		fileHash = HashUtils.hashString2MD5(fileHash);
		final String WHERE_CLAUSE = SIGNATURE_NAME + "=? AND " + DEF_TYPE_NAME + "=?";
		final String whereParams[] = new String[2];
		whereParams[0] = fileHash;
		whereParams[1] = defType.toString();
		final Cursor cursor = m_db.query(DEFINITIONS_TABLE_NAME, null, WHERE_CLAUSE, whereParams, null, null, null);
		try
		{
			if (cursor != null && cursor.getCount() > 0)
			{
				// Only the first matching row is used; further rows with the same signature and
				// type are ignored.
				cursor.moveToFirst();
				int defId = cursor.getInt(DEF_ID_COL);

				int categoryId = cursor.getInt(CAT_ID_COL);
				String spyName = cursor.getString(SPY_COL);
				DefinitionCategoryEnum category = DefinitionCategoryEnum.fromValue(categoryId);
				// When nothing matches, metadata stays null and null is returned.
				metadata = new DefinitionMetadata(spyName, category, defId);
			}
		}
		finally
		{
			cursor.close();
		}

		return metadata;
	}
	
	/**
	 * Same read as lookForMatch but keyed by DEF_ID and type; the id passed in is reused instead
	 * of being read back, and null is returned when no row matches.
	 */
	protected synchronized DefinitionMetadata lookupMetadata(Integer defId, Integer defType)
	{
		DefinitionMetadata metadata = null;
		final String WHERE_CLAUSE = DEF_ID_NAME + "=? AND " + DEF_TYPE_NAME + "=?";
		final String whereParams[] = new String[2];
		whereParams[0] = defId.toString();
		whereParams[1] = defType.toString();
		final Cursor cursor = m_db.query(DEFINITIONS_TABLE_NAME, null,WHERE_CLAUSE, whereParams, null, null, null);
		try
		{
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				int categoryId = cursor.getInt(CAT_ID_COL);
				String spyName = cursor.getString(SPY_COL);
				DefinitionCategoryEnum category = DefinitionCategoryEnum.fromValue(categoryId);
				metadata = new DefinitionMetadata(spyName, category, defId);
			}
		}
		finally
		{			
			cursor.close();
		}

		return metadata;
	}

	private class DefinitionsDbHelper extends SQLiteOpenHelper
	{
		public DefinitionsDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
		{
			super(context, name, factory, version);
		}

		/**
		 * Writes through the outer m_db, so it depends on onCreate having assigned that field
		 * first.
		 */
		private void createTables()
		{
			m_db.execSQL("CREATE TABLE " + DEFINITIONS_TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ DEF_VERSION_NAME + " INTEGER, "
					+ DEF_ID_NAME + " LONG, "
					+ DEF_TYPE_NAME + " INTEGER, "
					+ CAT_ID_NAME + " INTEGER, "
					+ SPY_NAME + " TEXT, "
					+ SIGNATURE_NAME + " TEXT, "
					+ CHECKSUM_TYPE_NAME + " INTEGER);");
			// Create index on signature
			m_db.execSQL("CREATE INDEX " + SIGNATURE_INDEX_NAME + " ON " + DEFINITIONS_TABLE_NAME + "(" + SIGNATURE_NAME + ");");
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// SQLiteOpenHelper calls onCreate from inside getWritableDatabase, before open has
			// stored the returned handle, so m_db is set here for createTables to use.
			m_db = db;
			createTables();
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}

	/**
	 * Shared handle used by every method; assigned in open and, on first creation, in the helper's
	 * onCreate.
	 */
	private SQLiteDatabase m_db;

	protected void open()
	{
		// Initialize a database for writing
		try
		{
			// If opening for writing throws, the readable handle is used instead so lookups can
			// still run.
			m_db = m_dbHelper.getWritableDatabase();
		}
		catch (SQLiteException exception)
		{
			Logging.w("open database exception caught:" + exception.getMessage(), exception);
			m_db = m_dbHelper.getReadableDatabase();
		}
		try
		{
			m_db = m_dbHelper.getWritableDatabase();
		}
		catch (SQLiteException exception)
		{
			Logging.w("open database exception caught:" + exception.getMessage(), exception);
			m_db = m_dbHelper.getReadableDatabase();
		}
	}
}

/*
 * Keeps the device's content library in the SQLite table content_management, with one row per file
 * version plus folder rows linked into a tree by parent_id, and keeps label, sort and filter
 * settings in SettingsStorage. store() derives a file's real and visible paths, creates or touches
 * its ancestor folder rows, and then inserts or updates the file row. Every row written this way
 * gets local_version 1, and removeUnmatchedContent deletes the rows still at 0 together with their
 * files, then resets every row to 0 for the next sync. File queries group rows by file_id and keep
 * only date-valid groups, and getChildren and searchItems pass their results through the label and
 * flag filter. Each such pass also overwrites numberOfFiltered.
 */
package net.quaritor.mobicontrol.contentmanagement;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.storage.StorageUtils;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.ui.NewItemCounter;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.FileUtils;
import net.quaritor.mobicontrol.util.func.collections.Iter;
import net.quaritor.mobicontrol.util.func.collections.Joiner;
import net.quaritor.mobicontrol.util.func.functions.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Reports new items as the count of unread, currently valid files that became available within the
 * last three days.
 */
public class ContentLibraryStorage implements NewItemCounter {

    /**
     * Settings section shared by the sort, filter and label keys below.
     */
    public static final String SECTION_CONTENT_MANAGEMENT = "ContentMgt";
    /**
     * Holds an index into ContentInfoComparator.values(); getSortFlag maps a bad index back to
     * name order.
     */
    public static final StorageKey SORT_FLAG_KEY = StorageKey.forSectionAndKey(SECTION_CONTENT_MANAGEMENT, "SortFlag");
    /**
     * Holds an integer that getFilterFlag reads back as 7 when nothing is stored.
     */
    public static final StorageKey FILTER_FLAG_KEY = StorageKey.forSectionAndKey(SECTION_CONTENT_MANAGEMENT, "FilterFlag");
    /**
     * Labels currently switched on, stored as one string joined with the delimiter.
     */
    public static final StorageKey ACTIVE_LABELS_KEY = StorageKey.forSectionAndKey(SECTION_CONTENT_MANAGEMENT, "ActiveFilters");
    /**
     * Every label seen so far on stored items, stored the same way as the active labels.
     */
    public static final StorageKey LABELS_KEY = StorageKey.forSectionAndKey(SECTION_CONTENT_MANAGEMENT, "Labels");
    /**
     * Parent id of top-level folder rows; createOrUpdateFolders starts each walk from it and
     * returns it for items with no folder.
     */
    public static final long ROOT_ID = 0L;
    /**
     * 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, compared in getNewFileCount with the time since an
     * item arrived or became valid.
     */
    private static final long THREE_DAYS_IN_MILS = 3 * 24 * 60 * 60 * 1000L;
    /**
     * Lets getItem build "file_id=? AND file_version=? " from two column names.
     */
    private static final String VALUE_AND_AND = "=? AND ";
    private static final String LABELS_DELIMITER = "|";
    /**
     * Escaped because String.split takes a regex, and a bare "|" would match the empty string
     * between every character.
     */
    private static final String LABELS_DELIMITER_REGEX = "\\|";
    /**
     * Returned by findItem when no row has the requested virtual path.
     */
    private static final long INVALID_INDEX = -1L;
    /**
     * Projection for every query whose rows go through fromCursor, which looks up columns by name,
     * so each column it reads must be listed here.
     */
    @VisibleForTesting
    static final String[] ALL_FIELDS = new String[]{
            Table.ID, Table.FILE_ID, Table.PARENT_ID, Table.IS_FOLDER, Table.VIRTUAL_PATH,
            Table.SYSTEM_PATH, Table.LOCAL_VERSION,
            Table.FILE_VERSION, Table.IS_LATEST_VERSION, Table.FRIENDLY_NAME, Table.READ_STATE, Table.DOWNLOAD_STATE,
            Table.FILE_ATTR, Table.SOURCE_FILE, Table.VERSION_NO,
            Table.CONTENT_ATTR, Table.NOT_AFTER, Table.NOT_BEFORE, Table.FILE_MODIFICATION_DATE, Table.FILE_CREATE_DATE,
            Table.DESCRIPTION, Table.FILE_SIZE, Table.NOTES, Table.LABELS, Table.NETWORK_TYPE, Table.ON_DEMAND, Table.ARRIVE_TIME};
    /**
     * In this class only setFileSyncStatus writes this key; nothing here reads it.
     */
    private static final StorageKey FULL_SYNC_FILES_STATUS =
            StorageKey.forSectionAndKey("sync", "fileSyncStatus");
    private final SettingsStorage settingsStorage;
    private final DatabaseHelper databaseHelper;
    private final Environment environment;
    private final Logger logger;
    /**
     * Number of items the last getFilteredList call dropped; it reflects only the most recent
     * getChildren or searchItems call.
     */
    private int numberOfFiltered;

    @Inject
    public ContentLibraryStorage(SettingsStorage settingsStorage, DatabaseHelper databaseHelper,
                                 Environment fileSystem, Logger logger) {
        this.settingsStorage = settingsStorage;
        this.databaseHelper = databaseHelper;
        this.environment = fileSystem;
        this.logger = logger;
        // Only databaseHelper is checked, and only after the fields are assigned; the other
        // arguments are stored as given.
        Assert.notNull(databaseHelper, "databaseHelper parameter can't be null.");
    }

    /**
     * Builds an item from the cursor's current row by column name, so the cursor must be
     * positioned on a row that contains every column read here. The labels column must be non-null
     * because it is trimmed. For example, "a|b" becomes [a, b], and an empty string becomes an
     * empty list. The list built by Arrays.asList is fixed-size.
     */
    private static ContentInfoItem fromCursor(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex(Table.ID));
        int parentId = cursor.getInt(cursor.getColumnIndex(Table.PARENT_ID));
        int fileId = cursor.getInt(cursor.getColumnIndex(Table.FILE_ID));
        int fileVersion = cursor.getInt(cursor.getColumnIndex(Table.FILE_VERSION));
        String vPath = cursor.getString(cursor.getColumnIndex(Table.VIRTUAL_PATH));
        String sysPath = cursor.getString(cursor.getColumnIndex(Table.SYSTEM_PATH));
        String sourceFile = cursor.getString(cursor.getColumnIndex(Table.SOURCE_FILE));
        boolean isFolder = cursor.getInt(cursor.getColumnIndex(Table.IS_FOLDER)) == 1;
        String friendlyName = cursor.getString(cursor.getColumnIndex(Table.FRIENDLY_NAME));
        String versionNo = cursor.getString(cursor.getColumnIndex(Table.VERSION_NO));
        int fileAttr = cursor.getInt(cursor.getColumnIndex(Table.FILE_ATTR));
        int contentAttr = cursor.getInt(cursor.getColumnIndex(Table.CONTENT_ATTR));
        long fileModDate = cursor.getLong(cursor.getColumnIndex(Table.FILE_MODIFICATION_DATE));
        long fileCreateDate = cursor.getLong(cursor.getColumnIndex(Table.FILE_CREATE_DATE));
        long notAfter = cursor.getLong(cursor.getColumnIndex(Table.NOT_AFTER));
        long notBefore = cursor.getLong(cursor.getColumnIndex(Table.NOT_BEFORE));
        String description = cursor.getString(cursor.getColumnIndex(Table.DESCRIPTION));
        long fileSize = cursor.getLong(cursor.getColumnIndex(Table.FILE_SIZE));
        String userNotes = cursor.getString(cursor.getColumnIndex(Table.NOTES));
        String categories = cursor.getString(cursor.getColumnIndex(Table.LABELS)).trim();
        List<String> labels = TextUtils.isEmpty(categories) ? new ArrayList<String>() : Arrays.asList(categories.split(LABELS_DELIMITER_REGEX));
        int networkType = cursor.getInt(cursor.getColumnIndex(Table.NETWORK_TYPE));
        boolean read = cursor.getInt(cursor.getColumnIndex(Table.READ_STATE)) == 1;
        boolean downloaded = cursor.getInt(cursor.getColumnIndex(Table.DOWNLOAD_STATE)) == 1;
        boolean onDemand = cursor.getInt(cursor.getColumnIndex(Table.ON_DEMAND)) == 1;
        long arriveTime = cursor.getLong(cursor.getColumnIndex(Table.ARRIVE_TIME));

        // Parent id and folder flag are set afterwards because createInstance takes neither.
        ContentInfoItem cii = ContentInfoItem.createInstance(id, fileId, fileVersion, fileModDate, fileCreateDate, vPath, friendlyName, description, versionNo, notBefore, notAfter,
                contentAttr, labels, networkType, sourceFile, fileAttr, fileSize, userNotes, read, downloaded, onDemand, sysPath, arriveTime);
        cii.setParentId(parentId);
        cii.setFolder(isFolder);
        return cii;
    }

    /**
     * Leaves out _id, so an insert gets a new row id and an update keeps the existing one.
     * LOCAL_VERSION is always 1, which marks the row as seen in the current sync so
     * removeUnmatchedContent keeps it. A label that contains "|" is read back as two labels.
     */
    private static ContentValues getContentValues(ContentInfoItem item) {
        final ContentValues cv = new ContentValues();
        cv.put(Table.PARENT_ID, item.getParentId());
        cv.put(Table.IS_FOLDER, item.isFolder() ? 1 : 0);
        cv.put(Table.FILE_ID, item.getFileId());
        cv.put(Table.FILE_VERSION, item.getFileVersion());
        cv.put(Table.FILE_ATTR, item.getFileAttr());
        cv.put(Table.FILE_MODIFICATION_DATE, item.getFileModDate());
        cv.put(Table.FILE_CREATE_DATE, item.getFileCreateDate());
        cv.put(Table.VIRTUAL_PATH, item.getvPathToFile());
        cv.put(Table.FRIENDLY_NAME, item.getFriendlyName());
        cv.put(Table.DESCRIPTION, item.getDescription());
        cv.put(Table.VERSION_NO, item.getVersionNo());
        cv.put(Table.NOT_BEFORE, item.getNotBefore());
        cv.put(Table.NOT_AFTER, item.getNotAfter());
        cv.put(Table.CONTENT_ATTR, item.getContentAttr());
        cv.put(Table.FILE_SIZE, item.getFileSize());
        cv.put(Table.NOTES, item.getUserNotes());
        cv.put(Table.LABELS, Joiner.on(LABELS_DELIMITER).join(item.getLabels()));
        cv.put(Table.NETWORK_TYPE, item.getNetworkType());
        cv.put(Table.SOURCE_FILE, item.getSourceFile());
        cv.put(Table.READ_STATE, item.isRead() ? 1 : 0);
        cv.put(Table.DOWNLOAD_STATE, item.isDownloaded() ? 1 : 0);
        cv.put(Table.SYSTEM_PATH, item.getSystemPath());
        cv.put(Table.ON_DEMAND, item.isOnDemand() ? 1 : 0);
        cv.put(Table.ARRIVE_TIME, item.getArriveTime());
        cv.put(Table.LOCAL_VERSION, 1);

        return cv;
    }

    private static String getVisiblePath(ContentInfoItem item) {
        // The name is appended with no separator, so the normalized path must end in "/". For
        // example, "%contentmgmt%/Docs/" with "a.pdf" gives "/Docs/a.pdf", and the leading slash
        // is removed below to give "Docs/a.pdf".
        String vPath = FileUtils.makeProperUnixPath(item.getvPathToFile()).replace("%contentmgmt%", "") + item.getFriendlyName();
        int pos = vPath.indexOf('/');
        if (pos == 0) {
            vPath = vPath.substring(1);
        }
        return vPath;
    }

    /**
     * The virtual path is File.getPath(), which is exactly the string findItem matches when the
     * same folder is met again.
     */
    private static ContentInfoItem createFolderContentRecord(File file, long parentId, String sysPath) {
        String path = file.getPath();
        return ContentInfoItem.createNewFolder(parentId, path, sysPath, file.getName());
    }

    /**
     * Real folder that holds the item's file at the given depth: 1 is the folder directly holding
     * the file, 2 its parent, and so on.
     */
    private static String getFolderSystemPath(String sysPath, int depth) {
        // For example, with sysPath "/data/cm/docs/a.pdf", depth 1 gives "/data/cm/docs" and depth
        // 2 gives "/data/cm". If sysPath is null or the walk runs out of parents, the file path
        // itself is returned.
        File folder = sysPath == null ? null : new File(sysPath).getParentFile();
        for (int j = 1; j < depth && folder != null; j++) {
            folder = folder.getParentFile();
        }
        return folder == null ? sysPath : folder.getPath();
    }

    private static File[] getSubFolders(File parentFolder, Set<File> ignoredFolders) {
        // Lists only directories that are not in the ignored set; FolderFilter applies both tests.
        return parentFolder.listFiles(new FolderFilter(ignoredFolders));
    }

    /**
     * Splits on the delimiter into a TreeSet, so the result is sorted and has no duplicates. For
     * example, "b|a|b" gives {a, b}. Null or empty input gives an empty set, and each call returns
     * a new set that the caller may change.
     */
    private static Set<String> toSetOfLabels(String str) {
        Set<String> result = new TreeSet<>();
        if (str != null && str.length() > 0) {
            String[] subs = str.split(LABELS_DELIMITER_REGEX);
            result.addAll(Arrays.asList(subs));
        }
        return result;
    }

    @Override
    public int getNewItemCount() {
        return getNewFileCount();
    }

    /**
     * Looks for an exact virtual_path match and returns the _id of the first matching row, or
     * INVALID_INDEX when there is none.
     */
    private long findItem(String fileName) {
        long itemId = INVALID_INDEX;
        SQLiteDatabase database = databaseHelper.getDatabase();
        Cursor cursor = null;
        try {
            cursor = database.query(Table.NAME, new String[]{Table.ID}, Table.VIRTUAL_PATH + "=?", new String[]{fileName}, null, null, null);
            if (cursor.moveToFirst()) {
                itemId = cursor.getInt(cursor.getColumnIndex(Table.ID));
            }
        } finally {
            closeCursor(cursor);
        }
        return itemId;
    }

    public void cleanTable() {
        // Deletes every row, files and folders alike; nothing on disk is touched.
        databaseHelper.getDatabase().delete(Table.NAME, null, null);
    }

    /**
     * this method create folder record(s), and all its parent folder records if they don't exist
     */
    private long createOrUpdateFolders(String vPath, String sysPath) {
        // The list runs from the item's own path up to its topmost folder. Index 0 is the file
        // itself and is skipped by the i > 0 bound. For "Docs/Sub/a.pdf" the list is
        // [Docs/Sub/a.pdf, Docs/Sub, Docs]. Docs (i = 2) takes the real folder two levels above
        // the file, and Docs/Sub (i = 1) takes the folder directly above it. The method returns
        // the id of Docs/Sub.
        File file = new File(vPath);
        final List<File> list = new ArrayList<>();
        while (file != null) {
            list.add(file);
            file = file.getParentFile();
        }
        long parentId = ROOT_ID;
        for (int i = list.size() - 1; i > 0; i--) {
            File current = list.get(i);
            long id = findItem(current.getPath());
            if (id == INVALID_INDEX) {
                // A folder created here gets its real path from the item's system path at depth i,
                // which is why store() computes the system path first. If the insert fails, the -1
                // it returns becomes the parent id for the next level.
                id = createContentItem(createFolderContentRecord(current, parentId, getFolderSystemPath(sysPath, i)));
            } else {
                // An existing folder is only re-marked, so the next removeUnmatchedContent keeps
                // it.
                updateFolderLocalVersion(id);
            }
            parentId = id;
        }
        // return parent folder id
        return parentId;
    }

    /**
     * Sets only local_version on the folder row; a zero update count means no row had that id.
     */
    private void updateFolderLocalVersion(long id) {
        final SQLiteDatabase database = databaseHelper.getDatabase();
        final ContentValues cv = new ContentValues();
        cv.put(Table.LOCAL_VERSION, 1);

        final int updateResult = database.update(Table.NAME, cv, Table.ID + "=?", new String[]{String.valueOf(id)});
        logger.error("[cm] [updateFolderLocalVersion] update LocalVersion to 1. record id [%d]", id);

        if (updateResult == 0) {
            logger.error("[cm] [updateFolderLocalVersion] Unable to update folder id[%d]", id);
        }
    }

    /**
     * Runs two queries. The first gets files directly under parentId that pass the date checks,
     * grouped per file_id. The second gets folders directly under parentId, with no date
     * filtering. Both lists are merged, sorted by name, and then passed through the label and flag
     * filter, which also updates numberOfFiltered.
     */
    public List<ContentInfoItem> getChildren(long parentId) {
        List<ContentInfoItem> list = new LinkedList<>();
        SQLiteDatabase database = databaseHelper.getDatabase();
        logger.info("current time is: ", new Date(DateTimeUtils.getCMTime()).toString());
        Cursor cursor = null;
        try {
            // Folders are excluded here because they are fetched separately without the validity
            // rules.
            String condition = "(" + Table.PARENT_ID + " = ?) AND (" + Table.IS_FOLDER + "=0 ) AND " + dateValidationQuery();
            cursor = database.query(Table.NAME, ALL_FIELDS, condition, new String[]{String.valueOf(parentId)}, Table.FILE_ID,
                    getLatestCondition(), null);
            while (cursor.moveToNext()) {
                ContentInfoItem contentInfoItem = fromCursor(cursor);

                list.add(contentInfoItem);
            }
        } finally {
            closeCursor(cursor);
        }

        try {
            // Reuses the cursor variable after the first cursor has been closed in the finally
            // block above.
            cursor = database.query(Table.NAME, ALL_FIELDS, "(" + Table.PARENT_ID + " = ?) AND (" + Table.IS_FOLDER + "= 1)",
                    new String[]{String.valueOf(parentId)}, null, null, null, null);
            while (cursor.moveToNext()) {
                ContentInfoItem contentInfoItem = fromCursor(cursor);
                list.add(contentInfoItem);
            }
        } finally {
            closeCursor(cursor);
        }

        // Sorting by name first lets getFilteredList skip a second sort when name order is
        // selected.
        Collections.sort(list, ContentInfoComparator.SORT_BY_NAME);
        return getFilteredList(list);
    }

    /**
     * Used as the HAVING clause, so it is tested per file_id group. It keeps groups whose highest
     * file_version is above 0 and whose not_after is negative (no expiry) or later than now. Now
     * is read once, when this string is built.
     */
    private String getLatestCondition() {
        long currentTime = DateTimeUtils.getCMTime();
        return "(max(" + Table.FILE_VERSION + ")>0) AND ((" + Table.NOT_AFTER + "<0)OR(" + Table.NOT_AFTER + ">" + currentTime + "))";
    }

    /**
     * Returns every currently valid file regardless of folder, without the label or flag filter,
     * and leaves numberOfFiltered unchanged.
     */
    public List<ContentInfoItem> getAllFiles() {
        List<ContentInfoItem> list = new LinkedList<>();
        SQLiteDatabase database = databaseHelper.getDatabase();
        String condition = "(" + Table.IS_FOLDER + "=0 ) AND " + dateValidationQuery();
        Cursor cursor = database.query(Table.NAME, ALL_FIELDS, condition, null, Table.FILE_ID, getLatestCondition(), null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ContentInfoItem contentInfoItem = fromCursor(cursor);
                    list.add(contentInfoItem);
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        Collections.sort(list, ContentInfoComparator.SORT_BY_NAME);
        return list;
    }

    /**
     * Looks up by row _id and returns null when no row matches.
     */
    public ContentInfoItem getItem(long id) {
        return selectContentItem(Table.ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Looks up one exact version of a file and returns null when that version has no row.
     */
    public ContentInfoItem getItem(int fileId, int fileVersion) {
        String condition = Table.FILE_ID + VALUE_AND_AND + Table.FILE_VERSION + "=? ";
        return selectContentItem(condition, new String[]{String.valueOf(fileId), String.valueOf(fileVersion)});
    }

    /**
     * Returns only the first matching row, or null if there is none. The finally block closes the
     * cursor on both return paths.
     */
    private ContentInfoItem selectContentItem(String condition, String[] strings) {
        SQLiteDatabase database = databaseHelper.getDatabase();
        Cursor cursor = null;
        try {
            cursor = database.query(Table.NAME, ALL_FIELDS, condition, strings, null, null, null);
            if (!cursor.moveToFirst()) {
                return null;
            }
            return fromCursor(cursor);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Matches friendly names that contain the search text. Because the text is wrapped in "%", any
     * "%" or "_" typed by the user also acts as a wildcard. Null or empty text skips the query,
     * but the empty list still goes through getFilteredList, which sets numberOfFiltered to 0.
     */
    public List<ContentInfoItem> searchItems(final String searchText) {
        List<ContentInfoItem> results = new ArrayList<>();
        if (!TextUtils.isEmpty(searchText)) {
            SQLiteDatabase database = databaseHelper.getDatabase();
            Cursor cursor = null;
            try {
                // Runs a distinct query grouped per file_id under the same validity rules as
                // getChildren and ordered by name, and the result is then re-sorted with the app's
                // comparator.
                cursor = database.query(true, Table.NAME, ALL_FIELDS,
                        Table.FRIENDLY_NAME + " like ? and " + dateValidationQuery(),
                        new String[]{"%" + searchText + "%"},
                        Table.FILE_ID, getLatestCondition(), Table.FRIENDLY_NAME, null);
                while (cursor.moveToNext()) {
                    results.add(fromCursor(cursor));
                }
            } finally {
                closeCursor(cursor);
            }
        }
        Collections.sort(results, ContentInfoComparator.SORT_BY_NAME);
        return getFilteredList(results);
    }

    public void setFileSyncStatus(Boolean status) {
        // Persists the flag in settings rather than in the content table.
        settingsStorage.setValue(FULL_SYNC_FILES_STATUS, StorageValue.fromBoolean(status));
    }

    /**
     * The system path must be resolved before the folders, because createOrUpdateFolders derives
     * each folder's real path from it. The parent id must be set before the write, which stores
     * it. An id below 0 marks an item that has no row yet.
     */
    public void store(ContentInfoItem item) {
        String sysPath = getSystemPath(item);
        String vPath = getVisiblePath(item);

        long folderId = createOrUpdateFolders(vPath, sysPath);
        item.setSystemPath(sysPath);
        item.setParentId(folderId);

        if (item.getId() < 0) {
            createContentItem(item);
        } else {
            updateContentItem(item);
        }
    }

    /**
     * Creates an empty file only when none exists; failures are logged, not thrown.
     */
    public void createNewFile(ContentInfoItem item) {
        File file = item.getFile();
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    logger.error("file creating failed");
                }
            } catch (IOException e) {
                logger.error("Exception", e);
            }
        }
    }

    /**
     * Overwrites every column except _id from the item, which also sets local_version back to 1.
     * Label sets are merged after the row is written.
     */
    private void updateContentItem(final ContentInfoItem item) {
        logger.debug("[ContentLibraryStorage] updateContentItem local version to 1 for [%s]", item);
        final ContentValues cv = getContentValues(item);
        final SQLiteDatabase database = databaseHelper.getDatabase();
        database.update(Table.NAME, cv, Table.ID + " = ?", new String[]{String.valueOf(item.getId())});
        updateLabels(item);
    }

    /**
     * Only adds labels. Each label not yet known goes into both the known set and the active set,
     * so a new label starts switched on. Settings are written only when at least one label was
     * new. Labels no longer used by any item are not removed here.
     */
    private void updateLabels(ContentInfoItem ci) {
        Set<String> actFilters = getActiveLabels();
        Set<String> labels = getLabels();
        boolean dirt = false;
        for (String label : ci.getLabels()) {
            if (!labels.contains(label)) {
                labels.add(label);
                actFilters.add(label);
                dirt = true;
            }
        }
        if (dirt) {
            setActiveLabels(actFilters);
            setLabels(labels);
        }
    }

    private String getSystemPath(ContentInfoItem item) {
        // New items (id below 0) get a freshly built path; stored items keep the path already
        // recorded.
        return item.getId() < 0 ? buildSystemPath(item) : item.getSystemPath();
    }

    /**
     * Merges labels before inserting. Returns the new row id, or -1 when the insert fails, as
     * SQLiteDatabase.insert does.
     */
    private long createContentItem(final ContentInfoItem item) {
        logger.debug("[ContentLibraryStorage] createContentItems local version to 1 for [%s]", item);
        final ContentValues cv = getContentValues(item);
        final SQLiteDatabase database = databaseHelper.getDatabase();
        updateLabels(item);
        return database.insert(Table.NAME, null, cv);
    }

    /**
     * Combines the real folder path with "f<fileId>_<version>_<name>" and lowercases the whole
     * string, directory part included. For example, "/sdcard/cm/docs/" with file 12, version 3 and
     * name "Report.PDF" gives "/sdcard/cm/docs/f12_3_report.pdf". The real path must end with a
     * separator because nothing is inserted between the two parts.
     */
    private String buildSystemPath(ContentInfoItem item) {
        final String fullPathWithFileName = environment.getRealPath(item.getvPathToFile()) + "f" + item.getFileId() + "_" +
                item.getFileVersion() + "_" + item.getFriendlyName();
        return fullPathWithFileName.toLowerCase();
    }

    /**
     * The first argument is matched against the row _id, not file_id.
     */
    public void updateRead(long fileId/*item content id*/, boolean read) {
        SQLiteDatabase database = databaseHelper.getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(Table.READ_STATE, read);
        database.update(Table.NAME, cv, Table.ID + " = ?", new String[]{String.valueOf(fileId)});
    }

    /**
     * Takes a raw WHERE clause. Rows are ordered by is_folder, so files (0) come before folders
     * (1) and are deleted from disk first.
     */
    private List<ContentInfoItem> getOutdatedContentFiles(String condition) {
        final List<ContentInfoItem> list = new LinkedList<>();
        final SQLiteDatabase database = databaseHelper.getDatabase();
        Cursor cursor = null;
        try {
            cursor = database.query(Table.NAME, ALL_FIELDS, condition, null, null, null, Table.IS_FOLDER);
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Uses the readable database and returns every version of the file whose not_before is earlier
     * than now, newest first. Rows with not_before 0 or below also match because they are below
     * the current time. not_after is not checked.
     */
    public List<ContentInfoItem> getAllVersions(int fileId) {
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        List<ContentInfoItem> result = new LinkedList<>();
        Cursor cursor = null;
        try {
            cursor = database.query(Table.NAME, ALL_FIELDS,
                    "( " + Table.FILE_ID + " = ?) AND (" + Table.NOT_BEFORE + "< ?)",
                    new String[]{String.valueOf(fileId), String.valueOf(DateTimeUtils.getCMTime())}, null, null, Table.FILE_VERSION + " DESC");
            while (cursor.moveToNext()) {
                result.add(fromCursor(cursor));
            }
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * DISCLAIMER. System path field is ignored!
     */
    public void storeDownloaded(ContentInfoItem item) {
        // Updates only download state, create date and size on every row with this file id and
        // version.
        final ContentValues cv = new ContentValues();
        cv.put(Table.DOWNLOAD_STATE, item.isDownloaded());
        cv.put(Table.FILE_CREATE_DATE, item.getFileCreateDate());
        cv.put(Table.FILE_SIZE, item.getFileSize());
        final SQLiteDatabase database = databaseHelper.getDatabase();
        database.update(Table.NAME, cv, Table.FILE_ID + " = ? AND " + Table.FILE_VERSION + "=?",
                new String[]{String.valueOf(item.getFileId()), String.valueOf(item.getFileVersion())});
    }

    /**
     * Resets the seen-marker on every row, folders included, so the next sync must store or
     * re-touch each item it wants to keep.
     */
    public void unmarkContent() {

        final SQLiteDatabase database = databaseHelper.getDatabase();
        final ContentValues cv = new ContentValues();
        cv.put(Table.LOCAL_VERSION, 0);

        final int updateResult = database.update(Table.NAME, cv, null, null);
        logger.debug("[ContentLibraryStorage][removeUnmatched] updated LocalVersioin from 1 to 0. Total [%d] records", updateResult);
    }

    /**
     * Collects the paths first, because they live in the rows that the delete below removes. Files
     * on disk are removed before the rows; a folder row's directory is only removed if it is
     * already empty. The closing unmarkContent starts the next sync cycle with every row at 0.
     */
    public void removeUnmatchedContent() {
        logger.debug("[ContentLibraryStorage][ContentManagementStorage][removeUnmatchedContent] Removing old content");
        final SQLiteDatabase database = databaseHelper.getDatabase();

        final String condition = Table.LOCAL_VERSION + "=0";
        // Results come in is_folder order, so files are removed from disk before folders.
        List<ContentInfoItem> records = getOutdatedContentFiles(condition);

        for (ContentInfoItem rec : records) {

            logger.debug("[ContentLibraryStorage][ContentManagementStorage][removeUnmatchedContent] removing [%s]", rec);
            final File file = new File(rec.getSystemPath());
            if (file.exists()) {
                file.delete();
            }
        }

        // Returns the number of deleted rows, which is logged.
        int deleteResult = database.delete(Table.NAME, condition, null);
        logger.debug("[ContentLibraryStorage][removeUnmatched] LocalVersioin=0 was removed. Total [%d] records", deleteResult);

        unmarkContent();
    }

    /**
     * Deletes files before folders so the folders can be empty when removed. Returns whatever
     * could not be deleted. The table is cleared even when some deletes fail.
     */
    public List<File> deleteAllFilesAndFoldersAndData() {
        List<File> returnFileList = deleteAllContentFiles();
        returnFileList.addAll(deleteAllContentFolders());
        cleanTable();
        return returnFileList;
    }

    /**
     * Only top-level folder rows (parent ROOT_ID) are read, because deleteSubFolders walks each
     * subtree on disk. Nested folder rows are not needed to reach their directories.
     */
    private List<File> deleteAllContentFolders() {
        List<File> returnList = new ArrayList<>();
        List<ContentInfoItem> rootFolders = new ArrayList<>();
        SQLiteDatabase database = databaseHelper.getDatabase();
        Cursor cursor = null;
        try {
            cursor = database.query(Table.NAME, ALL_FIELDS, Table.IS_FOLDER + "=1 and " + Table.PARENT_ID + "=?",
                    new String[]{String.valueOf(ROOT_ID)}, null, null, null);
            while (cursor.moveToNext()) {
                rootFolders.add(fromCursor(cursor));
            }
        } finally {
            closeCursor(cursor);
        }

        for (ContentInfoItem folderRecord : rootFolders) {
            returnList.addAll(deleteSubFolders(folderRecord.getSystemPath()));
        }
        return returnList;
    }

    private void closeCursor(Cursor cursor) {
        StorageUtils.closeCursor(cursor);
    }

    /**
     * Deletes a folder tree on disk depth-first without recursion. The top folder is deleted once
     * none of its remaining subfolders can be listed; otherwise its subfolders are pushed and
     * handled first. A folder that fails to delete goes into undeletableFolders, which
     * FolderFilter then skips, so its parent is not pushed again. The parent's own delete then
     * fails too and is recorded. Returns the folders left behind, or an empty list if the root is
     * missing.
     */
    private List<File> deleteSubFolders(String folderPath) {
        List<File> returnList = new ArrayList<>();
        Set<File> undeletableFolders = new HashSet<>();
        Stack<File> folderStack = new Stack<>();
        final File rootFolder = new File(folderPath);

        if (!rootFolder.exists()) {
            logger.debug("[deleteSubFolders] could not delete (because it does not exist): " + rootFolder.getAbsolutePath());
        } else {
            folderStack.push(rootFolder);
            while (!folderStack.empty()) {
                File topOfStack = folderStack.peek();
                File[] subFolders = getSubFolders(topOfStack, undeletableFolders);
                //if it has no subdirectories
                if (subFolders.length == 0) {
                    File removed = folderStack.pop();
                    if (!removed.delete()) {
                        returnList.add(removed);
                        undeletableFolders.add(removed);
                        logger.debug("[deleteSubFolders] could not delete: " + removed.getAbsolutePath());
                    }
                } else {
                    for (File aSubFolder : subFolders) {
                        folderStack.push(aSubFolder);
                    }
                }
            }
        }
        return returnList;
    }

    /**
     * Removes the local copies of on-demand files and counts only successful deletions. The rows
     * stay in the table. resetDownloadCount then marks every on-demand file row as not downloaded,
     * including rows whose file was missing or could not be deleted.
     */
    public int deleteOnDemandFilesContent() {
        int deleted = 0;
        final String allFileIdsQuery = String.format("select * from %s where %s = 0 and %s = 1",
                Table.NAME, Table.IS_FOLDER, Table.ON_DEMAND);
        final SQLiteDatabase database = databaseHelper.getDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(allFileIdsQuery, null);

            while (cursor.moveToNext()) {
                ContentInfoItem item = fromCursor(cursor);
                final File tempFile = new File(item.getSystemPath());
                if (tempFile.exists()) {
                    if (tempFile.delete()) {
                        deleted++;
                    } else {
                        logger.debug("[ContentManagementStorage][deleteAllContentFiles] could not delete:" + item.getSystemPath());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        resetDownloadCount();
        return deleted;
    }

    /**
     * Lists only files that existed but could not be deleted; files already missing are skipped
     * silently.
     */
    private List<File> deleteAllContentFiles() {
        List<File> returnList = new ArrayList<>();
        SQLiteDatabase database = databaseHelper.getDatabase();
        Cursor cursor = null;
        try {
            cursor = database.query(Table.NAME, ALL_FIELDS, Table.IS_FOLDER + " = 0", null, null, null, null);
            while (cursor.moveToNext()) {
                final ContentInfoItem item = fromCursor(cursor);
                final File tempFile = new File(item.getSystemPath());
                if (tempFile.exists()) {
                    if (!tempFile.delete()) {
                        returnList.add(tempFile);
                        logger.debug("[ContentManagementStorage][deleteAllContentFiles] could not delete:" + item.getSystemPath());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return returnList;
    }

    /**
     * Counts distinct file ids that pass the date and version rules, because each group is one row
     * of the cursor.
     */
    public int getTotalCount() {
        SQLiteDatabase db = databaseHelper.getDatabase();
        final Cursor cursor = db.query(Table.NAME, new String[]{Table.FILE_ID},
                Table.IS_FOLDER + "=0 AND " +
                        dateValidationQuery(), null,
                Table.FILE_ID, getLatestCondition(), null);
        try {
            return cursor.getCount();
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * The download filter is in WHERE, so it applies to rows before they are grouped, and the
     * HAVING rules then see only downloaded rows.
     */
    public int getDownloadedCount() {
        SQLiteDatabase db = databaseHelper.getDatabase();
        final Cursor cursor = db.query(Table.NAME, new String[]{Table.FILE_ID}, Table.IS_FOLDER + "=0 AND " + Table.DOWNLOAD_STATE + "=1 AND "
                + dateValidationQuery(), null,
                Table.FILE_ID, getLatestCondition(), null);
        try {
            return cursor.getCount();
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Clears the downloaded flag only on an on-demand row of this exact version that is currently
     * marked downloaded. The literal column names match Table.DOWNLOAD_STATE and Table.ON_DEMAND.
     */
    public void rollbackDownloadedDocument(ContentInfoItem item) {
        SQLiteDatabase db = databaseHelper.getDatabase();
        final ContentValues newValues = new ContentValues();
        newValues.put(Table.DOWNLOAD_STATE, 0);
        String[] whereArgs = new String[]{String.valueOf(item.getFileId()),
                String.valueOf(item.getFileVersion())};
        db.update(Table.NAME, newValues, Table.FILE_ID + "=? AND " + Table.FILE_VERSION + "=? AND download_status=1 AND on_demand=1", whereArgs);
    }

    /**
     * The arguments "0" and "1" select non-folder rows with on_demand set.
     */
    private void resetDownloadCount() {
        SQLiteDatabase db = databaseHelper.getDatabase();
        final ContentValues newValues = new ContentValues();
        newValues.put(Table.DOWNLOAD_STATE, 0);
        String[] whereArgs = new String[]{"0", "1"};
        db.update(Table.NAME, newValues, Table.IS_FOLDER + "=? and " + Table.ON_DEMAND + "=?", whereArgs);
    }

    /**
     * Counts distinct valid file ids directly inside the folder; files in subfolders are not
     * counted.
     */
    public int getNumberOfAllDocumentsInFolder(long folderId) {
        SQLiteDatabase database = databaseHelper.getDatabase();
        Cursor cursor = null;
        try {
            String condition = "(" + Table.PARENT_ID + " = ?) AND (" + Table.IS_FOLDER +
                    "=0 ) AND " + dateValidationQuery();
            cursor = database.query(Table.NAME, ALL_FIELDS, condition,
                    new String[]{String.valueOf(folderId)}, Table.FILE_ID, getLatestCondition(), null);
            return cursor.getCount();
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * The same as getNumberOfAllDocumentsInFolder, except unread rows are filtered in WHERE before
     * grouping.
     */
    public int getNumberOfNewDocumentsInFolder(long folderId) {
        SQLiteDatabase database = databaseHelper.getDatabase();
        Cursor cursor = null;
        try {
            String condition = "(" + Table.PARENT_ID + " = ?) AND (" + Table.IS_FOLDER +
                    "=0 ) AND " + dateValidationQuery() + " AND ( " + Table.READ_STATE + " = 0 )";
            cursor = database.query(Table.NAME, ALL_FIELDS, condition,
                    new String[]{String.valueOf(folderId)}, Table.FILE_ID, getLatestCondition(), null);
            return cursor.getCount();
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Counts unread, valid files whose later of arrive_time and not_before lies less than three
     * days before now. For example, an item that arrived two days ago with not_before 0 is
     * counted, and one that arrived four days ago is not. The unread check is added to the HAVING
     * clause.
     */
    public int getNewFileCount() {
        SQLiteDatabase db = databaseHelper.getDatabase();
        final long currentTime = DateTimeUtils.getCMTime();
        final Cursor cursor = db.query(Table.NAME, new String[]{Table.FILE_ID}, "(" + Table.IS_FOLDER +
                        "=0) AND " + dateValidationQuery() + "AND (" + currentTime +
                        " - max( arrive_time , not_before ) < " + THREE_DAYS_IN_MILS + ")", null,
                Table.FILE_ID, getLatestCondition() + " AND (" + Table.READ_STATE + "=0)", null);
        try {
            return cursor.getCount();
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Removes both the stored file and its receive temp file, leaving the row untouched.
     */
    public void deleteItemFile(@NotNull final ContentInfoItem item) {
        FileUtils.deleteFileByName(item.getSystemPath());
        FileUtils.deleteFileByName(FileUtils.getReceiveTempFile(item.getSystemPath()));
    }

    /**
     * A row passes if not_before is earlier than now, or if it is 0 or below, which counts as
     * unset. For example, a row with not_before one hour ahead is hidden until then. Now is
     * embedded as a literal when the string is built.
     */
    private String dateValidationQuery() {
        final long currentTime = DateTimeUtils.getCMTime();
        return String.format(" ((%s > %s) OR (%s <= 0))",
                currentTime, Table.NOT_BEFORE, Table.NOT_BEFORE);
    }

    /**
     * Applies the stored filter flag and active labels, and records how many items were dropped in
     * numberOfFiltered. Input is already in name order, so the list is re-sorted only when another
     * comparator is selected.
     */
    private List<ContentInfoItem> getFilteredList(List<ContentInfoItem> items) {

        final ContentInfoFilters cc = new ContentInfoFilters(getFilterFlag(), getActiveLabels());

        List<ContentInfoItem> list = Iter.of(items).filter(new Predicate<ContentInfoItem>() {
            @Override
            public Boolean f(ContentInfoItem contentInfoItem) {
                return cc.apply(contentInfoItem);
            }
        }).toList();

        numberOfFiltered = items.size() - list.size();
        if (!getSortFlag().equals(ContentInfoComparator.SORT_BY_NAME)) {
            Collections.sort(list, getSortFlag());
        }

        return list;
    }

    public ContentInfoComparator getSortFlag() {
        // With nothing stored, index 0 is used. An index outside the enum, such as -1, falls back
        // to SORT_BY_NAME.
        int flag = settingsStorage.getValue(SORT_FLAG_KEY).getInteger().or(0);
        return flag < ContentInfoComparator.values().length && flag >= 0 ? ContentInfoComparator.values()[flag] : ContentInfoComparator.SORT_BY_NAME;
    }

    public void setSortFlag(final int flag) {
        // No range check here, because getSortFlag handles any stored value.
        settingsStorage.setValue(SORT_FLAG_KEY, StorageValue.fromInt(flag));
    }

    public Set<String> getLabels() {
        // A missing setting reads as "", which gives an empty set.
        return toSetOfLabels(settingsStorage.getValue(LABELS_KEY).getString().or(""));
    }

    public void setLabels(Set<String> labels) {
        // Joined in the set's iteration order; with a TreeSet from getLabels that is sorted order.
        settingsStorage.setValue(LABELS_KEY, StorageValue.fromString(Joiner.on(LABELS_DELIMITER).join(labels)));
    }

    public Set<String> getActiveLabels() {
        return toSetOfLabels(settingsStorage.getValue(ACTIVE_LABELS_KEY).getString().or(""));
    }

    public void setActiveLabels(Set<String> filters) {
        settingsStorage.setValue(ACTIVE_LABELS_KEY, StorageValue.fromString(Joiner.on(LABELS_DELIMITER).join(filters)));
    }

    public int getFilterFlag() {
        // Returns 7 when no flag is stored.
        return settingsStorage.getValue(FILTER_FLAG_KEY).getInteger().or(7);
    }

    public void setFilterFlag(int flag) {
        settingsStorage.setValue(FILTER_FLAG_KEY, StorageValue.fromInt(flag));
    }

    public int getNumberOfFiltered() {
        // Returns the value left by the most recent getChildren or searchItems call, or 0 before
        // either has run.
        return numberOfFiltered;
    }

    /**
     * Table and column names for content_management, used by every query in this class.
     */
    static class Table {
        @VisibleForTesting
        static final String NAME = "content_management";

        @VisibleForTesting
        static final String ID = "_id"; 										//  Primary record ID
        @VisibleForTesting
        static final String FILE_ID = "file_id"; 								//  File ID
        @VisibleForTesting
        static final String PARENT_ID = "parent_id"; 							//  Parent ID
        @VisibleForTesting
        static final String IS_FOLDER = "is_folder"; 							//  is folder
        @VisibleForTesting
        static final String VIRTUAL_PATH = "virtual_path"; 						//  Virtual path
        @VisibleForTesting
        static final String LOCAL_VERSION = "local_version"; 					//  Local version marker
        @VisibleForTesting
        static final String FILE_VERSION = "file_version"; 						//  File version
        @VisibleForTesting
        static final String IS_LATEST_VERSION = "is_latest"; 					//  Latest file version flag
        @VisibleForTesting
        static final String FRIENDLY_NAME = "friendly_name"; 					//  File friendly name
        @VisibleForTesting
        static final String READ_STATE = "read_status";  						//  File read status
        @VisibleForTesting
        static final String DOWNLOAD_STATE = "download_status"; 				//  File download status
        static final String FILE_ATTR = "file_attr"; 							//  File attribute
        static final String SOURCE_FILE = "source_file"; 						//  Source file name
        static final String VERSION_NO = "version_no"; 							//  File version number
        static final String CONTENT_ATTR = "content_attr"; 						//  Content attributes
        static final String NOT_AFTER = "not_after"; 							//    "Valid not after" date
        static final String NOT_BEFORE = "not_before"; 							//    "Valid not before" date
        static final String FILE_MODIFICATION_DATE = "file_modification_date"; 	//    File modification date
        static final String FILE_CREATE_DATE = "file_download_date"; 			//    File download date
        static final String DESCRIPTION = "description"; 						//  File description
        static final String FILE_SIZE = "file_size"; 							//  File size
        @VisibleForTesting
        static final String SYSTEM_PATH = "system_path"; 						//  Real file path
        static final String NOTES = "notes";
        static final String LABELS = "labels";
        static final String NETWORK_TYPE = "network_type";
        static final String ON_DEMAND = "on_demand";
        /**
         * Used by getNewFileCount together with not_before to decide whether an item is still new.
         */
        static final String ARRIVE_TIME = "arrive_time";

    }

    /**
     * Accepts directories that are not in the ignored set. The set is held by reference, so
     * folders that deleteSubFolders adds later are skipped on its next listing.
     */
    private static class FolderFilter implements FileFilter {
        private final Set<File> ignoredFolders;

        FolderFilter(Set<File> ignoredFolders) {
            this.ignoredFolders = ignoredFolders;
        }

        @Override
        public boolean accept(File file) {
            return file.isDirectory() && !ignoredFolders.contains(file);
        }
    }
}

package net.quaritor.mobicontrol.debug.item;

/**
 * <code>ReportItem</code> represent a set of files for save them to the ZIP archive. It contains
 * <ul>
 *  <li>Method for <B>create</B> and save all files.</li>
 *  <li>Method to <B>get</B> all files names in order to put them into the ZIP archive.</li>
 *  <li>Method to <B>cleanup</B> all related files.</li>
 * </ul>
 */
public interface ReportItem {

    /**
     * Creates and saves item files.
     */
    void create();

    /**
     * Delete all files related to this report item.
     */
    void cleanup();

    /**
     * Provides the names of the item files.
     */
    String[] getFileNames();

}

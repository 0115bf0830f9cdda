/*
 * Thrown by AppCatalogStorage when no catalog URL is stored, and declared by its URL-building and
 * fetching methods.
 */
package net.quaritor.mobicontrol.appcatalog;

import net.quaritor.mobicontrol.MobiControlException;

public class AppCatalogStorageException extends MobiControlException {
}

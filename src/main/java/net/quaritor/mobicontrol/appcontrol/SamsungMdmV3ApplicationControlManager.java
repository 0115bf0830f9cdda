/*
 * Adds application data backup and restore to the Samsung MDM v2 control manager through
 * ApplicationPolicy and file descriptors. A backup is written to a temporary file named after the
 * output, then moved over the final name only when the policy reports code 0. The temporary file
 * is deleted afterwards whatever happens. Restore checks that the input is an existing regular
 * file, opens it read-only and hands the descriptor to the policy. Both methods close their
 * descriptor before looking at the result. Any nonzero result code, open failure or
 * SecurityException is turned into an ApplicationControlManagerException.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.RestrictionPolicy;
import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.FileUtils;

import org.jetbrains.annotations.NotNull;

public class SamsungMdmV3ApplicationControlManager extends SamsungMdmV2ApplicationControlManager {
	
	/**
	 * Read-write with create and truncate, so a leftover temporary file from an earlier run is
	 * emptied rather than appended to.
	 */
	private static final int BACKUP_MODE = (ParcelFileDescriptor.MODE_READ_WRITE
											| ParcelFileDescriptor.MODE_CREATE
											| ParcelFileDescriptor.MODE_TRUNCATE);

	/**
	 * MODE_CREATE would create an empty file, but restoreApplicationData rejects a missing file
	 * before opening it.
	 */
	private static final int RESTORE_MODE = (ParcelFileDescriptor.MODE_READ_ONLY
											| ParcelFileDescriptor.MODE_CREATE);

	private final ApplicationPolicy appPolicy;
	
	/**
	 * Kept here for the backup and restore messages and for closeDescriptor.
	 */
	@NotNull private final Logger logger;


	@Inject
	public SamsungMdmV3ApplicationControlManager(@NotNull Context context,
                                                 @NotNull ApplicationPolicy appPolicy,
                                                 @NotNull RestrictionPolicy restrictionPolicy,
                                                 @NotNull Logger logger) {
		super(context, appPolicy, restrictionPolicy, logger);

		this.appPolicy = appPolicy;
		this.logger = logger;
	}
	
	
	/**
	 * Backs up the package's data to outputFileName. It returns 0 on success and throws on any
	 * failure, so the returned value is always 0.
	 */
	public int backupApplicationData(String packageName, String outputFileName) throws ApplicationControlManagerException {
        int result = 0;
        // Example: for output "/data/app.bak" the policy writes to "/data/app.bak.temp", which is
        // renamed to "/data/app.bak" only after a 0 result.
        final File targetFile = new File(outputFileName + ".temp");

        try {
            final ParcelFileDescriptor backupDestFd = ParcelFileDescriptor.open(targetFile, BACKUP_MODE);
            try {
                result = appPolicy.backupApplicationData(packageName, backupDestFd);
            } finally {
                // The descriptor is closed even when the policy call throws, and before the result
                // is checked.
                closeDescriptor(backupDestFd);
            }
            // Any nonzero code is a failure and is carried in the exception message; the final
            // file is left untouched in that case.
            if (0 != result) {
                throw new ApplicationControlManagerException(String.format("backupApplicationData failed Error[%s]", result));
            } else {
                final File targetFileNormal = new File(outputFileName);
                // check and remove existing file to allow rename() to be successful
                FileUtils.deleteFileByName(targetFileNormal.getPath());
                // If the rename fails, the old file has already been deleted and the temporary
                // file is removed by the finally block, so no backup remains at either name.
                if (!targetFile.renameTo(targetFileNormal)) {
                    this.logger.warn("Backup entry [%s] unable to rename backup file [%s]",
                            targetFile, targetFileNormal);
                    throw new ApplicationControlManagerException(String.format("backupApplicationData failed to rename [%s]", targetFile));
                }
            }
        } catch (FileNotFoundException fileNotFoundException) {
            // An open failure is logged and rethrown with the original exception as cause.
            this.logger.warn( "\"Backup entry [%s] not found or permission denied", outputFileName);
            throw new ApplicationControlManagerException(fileNotFoundException.getMessage(),fileNotFoundException);
        } catch (SecurityException securityException) {
            this.logger.warn("SecurityException",securityException);
            throw new ApplicationControlManagerException(securityException.getMessage(), securityException);
        } finally {
            // cleanup any temp file
            targetFile.delete();
        }
        // Only reached when the result was 0.
        return result;
    }
	
	
	/**
	 * Restores the package's data from inputFileName; like backup, it returns 0 or throws.
	 */
	protected int restoreApplicationData(String packageName, String inputFileName) throws ApplicationControlManagerException {
		int result = 0;
        // A missing path and a path that is not a regular file, such as a directory, are rejected
        // before any descriptor is opened.
        final File targetFile = new File(inputFileName);
        // check if file exists or not
        if (!targetFile.exists()) {
            throw new ApplicationControlManagerException(String.format("Backup file [%s] doesn't exists", inputFileName));
        } else if (!targetFile.isFile()) {
            throw new ApplicationControlManagerException(String.format("Backup entry [%s] is not a file or permission denied", inputFileName));
        }

        try {

            // The input file is only read; it is neither renamed nor deleted by this method.
            final ParcelFileDescriptor restoreSrcFd = ParcelFileDescriptor.open(targetFile, RESTORE_MODE);
            try {
                result = appPolicy.restoreApplicationData(packageName, restoreSrcFd);
            } finally {
                closeDescriptor(restoreSrcFd);
            }
            // A nonzero policy code becomes an exception carrying that code.
            if (0 != result) {
                throw new ApplicationControlManagerException(String.format("restoreApplicationData failed Error[%s]", result));
            }
        } catch (FileNotFoundException fileNotFoundException) {
            this.logger.warn( "\"Backup entry [%s] not found or permission denied", inputFileName);
            throw new ApplicationControlManagerException(fileNotFoundException.getMessage(),fileNotFoundException);
        } catch (SecurityException securityException) {
            this.logger.warn("SecurityException",securityException);
            throw new ApplicationControlManagerException(securityException.getMessage(), securityException);
        }

        return result;
	
	}

	/**
	 * Close failures are logged rather than thrown, so they cannot replace the policy result or an
	 * exception already on its way out.
	 */
	private void closeDescriptor(ParcelFileDescriptor fd) {
		try {
			fd.close();
		} catch (IOException e) {
			this.logger.warn("Unable to close file descriptor [%s]", e.getMessage());
		}
	}
	
}

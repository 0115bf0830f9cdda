/*
 * Groups integer result codes for file sync, file activation and scripts, where 0 means success
 * and negative values mean failure.
 */
package net.quaritor.comm;

public final class ResultCodes {
    public static final int SYNC_RESULT_OK = 0;
    public static final int SYNC_RESULT_ERROR_FILE_NOT_FOUND = 3;
    public static final int SYNC_RESULT_STATUS_FILEBLOCK_LAST = 200;
    public static final int SYNC_RESULT_STATUS_NO_MORE_FILES = 201;
    public static final int SYNC_RESULT_STATUS_UPLOAD = 202;
    public static final int SYNC_RESULT_FAILED = -1;
    /**
     * 1024 * 128 = 131072, which is 2^17, a single bit that can be ORed into a flag word.
     */
    public static final int SYNC_FLAGS_USE_TEMP_FILE = 1024 * 128;
    // Values of the file activate result.
    public static final int ACTIVATE_SUCCESS = 0;
    public static final int ACTIVATE_FAILED = -1;
    public static final int ACTIVATE_ABORTED = -2;
    public static final int ACTIVATE_ALREADY_IN_USE = 1;
    public static final int SCRIPT_OK = 0;
    public static final int SCRIPT_FAILED = -1;

    /**
     * The private constructor prevents instances.
     */
    private ResultCodes() {
    }
}

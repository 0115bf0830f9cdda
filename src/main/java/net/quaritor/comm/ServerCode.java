/*
 * Each server result code carries four things: its numeric value, a short text for logs, a string
 * resource for the user-facing message, and whether the connection should be dropped.
 * getErrorFromCode looks a constant up by its number. toBundle and fromBundle pass a code through
 * an Android Bundle by storing only the number and resolving it again on read.
 */
package net.quaritor.comm;

import android.content.Context;
import android.os.Bundle;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.util.Assert;

public enum ServerCode {
    UNKNOWN(-1, "<unknown>", R.string.str_server_err_dummy, true),
    SYNC_RESULT_OK(0, "ok", R.string.str_server_err_ok, false),
    UNSUPPORTED(1, "unsupported", R.string.str_server_err_dummy, true),
    SYNC_RESULT_ERROR_BAD_RESPONSE(100, "bad response", R.string.str_server_err_dummy, true),
    SYNC_RESULT_ERROR_DUPLICATE_ID(101, "duplicate id", R.string.str_server_err_dublicate_id, true),
    SYNC_RESULT_ERROR_UNKNOWN_CLASS(102, "unknown class", R.string.str_server_err_dummy, true),
    SYNC_RESULT_ERROR_INVALID_VERSION(103, "invalid version", R.string.str_server_err_invalid_version, true),
    SYNC_RESULT_ERROR_INVALID_MESSAGE(104, "invalid message", R.string.str_server_err_dummy, true),
    SYNC_RESULT_ERROR_DB(105, "server database error", R.string.str_server_err_dummy, true),
    SYNC_RESULT_ERROR_NONACTIVE(106, "device disabled", R.string.str_server_err_device_disabled, true),
    SYNC_RESULT_ERROR_LICENCE(107, "license required", R.string.str_server_err_license_error, true),
    SYNC_RESULT_ERROR_WRONG_SITE(108, "wrong site", R.string.str_server_err_wrong_site, true),
    SYNC_RESULT_BAD_SNAPSHOT(109, "bad snapshot", R.string.str_server_err_dummy, false),
    SYNC_RESULT_ERROR_INVALID_ANDROID_PLATFORM_SIGNATURE(114, null, R.string.str_server_err_upgrade_agent_not_found, true),
    SYNC_RESULT_ERROR_INVALID_OS_VERSION(115, null, R.string.str_server_err_wrong_os_version, true),
    SYNC_RESULT_AUTH_FAIL(300, "auth failed", R.string.str_server_err_auth_failed, true),
    SYNC_RESULT_AUTH_PASSWORD_EXPIRED(301, "pass expired", R.string.str_server_err_dummy, true),
    SYNC_RESULT_AUTH_CANT_CHANGE_PASSWORD(302, "can't change password", R.string.str_server_err_dummy, true),
    SYNC_RESULT_AUTH_BAD_PASSWORD(303, "bad password", R.string.str_server_err_dummy, true),
    SYNC_RESULT_AUTH_REFUSED(304, "auth refused", R.string.str_server_err_dummy, true),
    SYNC_RESULT_AUTH_DEFERRED(305, "auth deferred", R.string.str_server_err_dummy, true),
    SYNC_RESULT_AUTH_SIMPLE_FAIL(306, "simple auth failed", R.string.str_server_err_auth_simple_failed, true),
    SYNC_RESULT_AUTH_SIMPLE_REQUIRED(307, "simple auth required", R.string.str_server_err_auth_required, true),
    SYNC_RESULT_AUTH_REQUIRED(308, null, R.string.str_server_err_auth_required, true),
    SYNC_ENROLLMENT_ID_NOT_FOUND(400, "enrollment failed", R.string.enrollment_id_not_found, true),
    SYNC_ENROLLMENT_OK(401, "enrollment passed", R.string.str_server_err_enrollment_passed, false),
    SYNC_ENROLLMENT_SNAPSHOT_ERROR(402, null, R.string.enrollment_id_not_found, false),
    SYNC_ENROLLMENT_VERSION_ERROR(403, null, R.string.enrollment_id_not_found, true),
    SYNC_ENROLLMENT_METHOD_MISMATCH(404, null, R.string.enrollment_method_mismatch, true);

    /**
     * The key is the enum's simple class name, "ServerCode", and both toBundle and fromBundle use
     * it.
     */
    private final static String CODE_BUNDLE_KEY = ServerCode.class.getSimpleName();

    private final int error;
    private final String meaning;
    private final int messageResourceId;
    private final boolean disconnect;

    ServerCode(int error, String meaning, int messageResourceId, boolean disconnect) {
        this.error = error;
        this.meaning = meaning;
        this.messageResourceId = messageResourceId;
        this.disconnect = disconnect;
    }

    /**
     * Only SYNC_RESULT_OK, SYNC_RESULT_BAD_SNAPSHOT, SYNC_ENROLLMENT_OK and
     * SYNC_ENROLLMENT_SNAPSHOT_ERROR return false here.
     */
    public boolean shouldDisconnect() {
        return disconnect;
    }

    public int getError() {
        return error;
    }

    public String getMeaning() {
        // Entries built with a null meaning fall back to the constant name, e.g.
        // "SYNC_RESULT_AUTH_REQUIRED".
        return meaning == null ? this.toString() : meaning;
    }

    /**
     * The resource is resolved through the given context at call time, so the text follows that
     * context's locale.
     */
    public String getMessage(Context context) {
        return context.getString(messageResourceId);
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(CODE_BUNDLE_KEY, error);
        return bundle;
    }

    public static ServerCode fromBundle(Bundle bundle) {
        Assert.notNull(bundle, "bundle parameter can't be null.");
        // Bundle.getInt yields 0 when the key is absent, so a bundle without it decodes to
        // SYNC_RESULT_OK.
        int serverCodeRaw = bundle.getInt(CODE_BUNDLE_KEY);
        return getErrorFromCode(serverCodeRaw);
    }

    /**
     * This is a linear search over all values. For example, 108 gives
     * SYNC_RESULT_ERROR_WRONG_SITE, -1 gives UNKNOWN and 999 gives UNSUPPORTED.
     */
    public static ServerCode getErrorFromCode(int serverCodeRaw) {
        for (ServerCode error : ServerCode.values()) {
            if (error.getError() == serverCodeRaw) {
                return error;
            }
        }

        // An unmatched number maps to UNSUPPORTED (code 1), not UNKNOWN, and that entry asks for a
        // disconnect.
        return UNSUPPORTED;
    }
}

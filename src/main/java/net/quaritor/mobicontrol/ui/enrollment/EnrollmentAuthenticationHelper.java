/*
 * Classifies server result codes: isAuthenticationCode returns true for the two auth-required
 * codes and the two auth-failure codes, and false for every other code.
 */
package net.quaritor.mobicontrol.ui.enrollment;

import net.quaritor.comm.ServerCode;

public final class EnrollmentAuthenticationHelper {

    private EnrollmentAuthenticationHelper(){
    }

    public static boolean isAuthenticationCode(ServerCode serverCode){
        return serverCode == ServerCode.SYNC_RESULT_AUTH_REQUIRED
                || serverCode == ServerCode.SYNC_RESULT_AUTH_FAIL
                || serverCode == ServerCode.SYNC_RESULT_AUTH_SIMPLE_REQUIRED
                || serverCode == ServerCode.SYNC_RESULT_AUTH_SIMPLE_FAIL;
    }
}

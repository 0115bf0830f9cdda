/*
 * Immutable carrier for the single email address used by an installation instructions request.
 */
package net.quaritor.pocketcontroller.licensing.service.contracts;

public class InstallationInstructionsInfo {
    private final String email;

    public InstallationInstructionsInfo(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}

package net.quaritor.mobicontrol.shield.activation;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Thrown when a licence can't be deactivated.
 */
public class LicenseDeactivationException extends MobiControlException {
}

package net.quaritor.mobicontrol.locale;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Thrown by EnterpriseLocaleService when the requested code is empty or is not an available
 * language.
 */
public final class LocaleServiceException extends MobiControlException {

}

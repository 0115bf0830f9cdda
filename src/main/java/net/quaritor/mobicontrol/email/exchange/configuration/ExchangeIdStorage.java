package net.quaritor.mobicontrol.email.exchange.configuration;

/**
 * Stores and retrieves Exchange IDs
 */

public interface ExchangeIdStorage {
	/**
	 * Return Touchdown exchangeIds for email
	 */
	String getTouchdownExchangeId();

	/**
	 * Set Touchdown exchangeIds for email
	 * 
	 * @param newId Touchdown exchangeIds
	 */
	void setTouchdownExchangeId(String newId);

	/**
	 * Return EAS exchangeIds
	 */
	String getSystemExchangeId();

	/**
	 * Set EAS exchangeIds
	 * 
	 * @param newId EAS exchangeIds
	 */
	void setSystemExchangeId(String newId);

	/**
	 * Return Touchdown and EAS exchangeIds, comma separated
	 */
	String getExchangeId();

	/**
	 * Check whether there is some notion of EAS exchangeIds in settingsFile
	 * 
	 * @return true if exist
	 */
	boolean hasSystemExchangeId();

	/**
	 * Check whether there is some notion of Touchdown exchangeIds in
	 * settingsFile
	 * 
	 * @return true if exist
	 */
	boolean hasTouchdownExchangeId();
}

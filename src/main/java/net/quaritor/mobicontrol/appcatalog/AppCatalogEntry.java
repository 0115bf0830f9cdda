/*
 * Holds one catalog application as parsed from the JSON, plus two mutable pieces of state used by
 * the UI: the install state and the "new" flag. Other values are derived from fields: a market app
 * is one of consumer type, a free app has a price of zero or below, and the cached icon and
 * screenshot file names start with the app id followed by the version.
 */
package net.quaritor.mobicontrol.appcatalog;

import java.io.File;
import java.util.List;

import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.util.func.collections.Joiner;

public class AppCatalogEntry {
	private final Environment environment;
	private final String description;
	private final AppCatalogType type;
	private final String appId; 
	private final List<String> screenshotUrls;
	private final String iconUrls;
	private final String vendor;
	private final boolean mandatory;
	private final double price;
	private final String installUrl;
	private final String version;
	private final String name;
	private final boolean hasConfigureUriFlag;
	/**
	 * False until setNew is called; the constructor does not set it.
	 */
	private boolean isNewFlag;
	/**
	 * Starts as the state given to the constructor and is replaced only by setState.
	 */
	private AppCatalogEntryState state;

	public static final java.lang.String SCREENSHOT_EXTENSION = "ss";

	public AppCatalogEntry(final Environment environment, final String description, final AppCatalogType type, final String appId, final List<String> screenshotUrls,
						   final String iconUrls, final String vendor, final boolean mandatory, final double price, final String installUrl, final String version,
						   final String name, final boolean hasConfigureUriFlag, final AppCatalogEntryState state) {
		this.environment = environment;
		this.description = description;
		this.type = type;
		this.appId = appId;
		this.screenshotUrls = screenshotUrls;
		this.iconUrls = iconUrls;
		this.vendor = vendor;
		this.mandatory = mandatory;
		this.price = price;
		this.installUrl = installUrl;
		this.version = version;
		this.name = name;
		this.hasConfigureUriFlag = hasConfigureUriFlag;
		this.state = state;
	}

	public String getDescription() {
		return description;
	}

	public AppCatalogType getType() {
		return type;
	}

	public String getAppId() {
		return appId;
	}

	public List<String> getScreenShotUrls() {
		return screenshotUrls;
	}

	public String getIconUrls() {
		return iconUrls;
	}

	public String getVendor() {
		return vendor;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public String getInstallUrl() {
		return installUrl;
	}

	public String getVersion() {
		return version;
	}

	public boolean isMarketApp() {
		return type == AppCatalogType.APP_TYPE_CONSUMER;
	}

	/**
	 * Plain concatenation: appId "com.a" with version "1.2" gives "com.a1.2", and a null version
	 * gives "com.anull".
	 */
	public String getUniqueFilename() {
		return getAppId() + getVersion();
	}

	public boolean isAppInstalled() {
		return state == AppCatalogEntryState.INSTALLED;
	}

	public AppCatalogEntryState getState() {
		return state;
	}

	/**
	 * Case-insensitive substring match on name, app id and description, using the default locale
	 * for lowercasing; text "AIL" matches a name "Mail".
	 */
	public boolean contains(final String text) {
		final String lowerCaseText = text.toLowerCase();
		return getName().toLowerCase().contains(lowerCaseText)
				|| getAppId().toLowerCase().contains(lowerCaseText)
				|| getDescription().toLowerCase().contains(lowerCaseText);
	}

	public String getName() {
		return name;
	}

	public boolean isNew() {
		return isNewFlag;
	}

	/**
	 * Negative prices also count as free.
	 */
	public boolean isFree() {
		return price <= 0d;
	}

	public void setNew(final boolean aNew) {
		isNewFlag = aNew;
	}

	public boolean hasConfigureUri() {
		return hasConfigureUriFlag;
	}

	/**
	 * Joins the cache folder from the environment and the unique filename with the platform file
	 * separator.
	 */
	public String getFullIconPath() {
		return Joiner.on(File.separator).noDuplicateDelimiters().join(environment.getAppCatalogCacheFolder(), getUniqueFilename());
	}

	public void setState(AppCatalogEntryState state) {
		this.state = state;
	}

	public double getPrice() {
		return price;
	}

	/**
	 * With unique filename "com.a1.2" and index 0 the result is "com.a1.2ss0".
	 */
	public String getScreenShotFileName(final int i) {
		return getUniqueFilename() + SCREENSHOT_EXTENSION + i;
	}
}

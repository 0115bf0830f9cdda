/*
 * Immutable value holding the six browser policy choices that pass from storage to the policy
 * managers. The package-private no-argument constructor builds DEFAULT: autofill, cookies,
 * JavaScript and pop-ups on, fraud warning off, proxy empty. equals, hashCode and toString cover
 * all six fields, so two instances built from the same stored values compare equal.
 */
package net.quaritor.mobicontrol.browser;

public class BrowserSettings {

	/**
	 * Serves both as the fallback for missing stored keys and as the settings a wipe applies.
	 */
	public static final BrowserSettings DEFAULT = new BrowserSettings();

	private final boolean autoFillEnabled;
	private final boolean cookiesEnabled;
	private final boolean javascriptEnabled;
	private final boolean popupsEnabled;
    private final boolean forceFraudWarningEnabled;
    /**
     * May be null when passed to the public constructor; equals and hashCode treat null as a value
     * of its own.
     */
    private final String httpProxy;

	BrowserSettings() {
		this.autoFillEnabled = true;
		this.cookiesEnabled = true;
		this.javascriptEnabled = true;
		this.popupsEnabled = true;
		this.forceFraudWarningEnabled = false;
        this.httpProxy = "";
	}

	public BrowserSettings(boolean autoFillEnabled, boolean cookiesEnabled,
			boolean javascriptEnabled, boolean popupsEnabled, boolean forceFraudWarningEnabled,
			String httpProxy) {
		this.autoFillEnabled = autoFillEnabled;
		this.cookiesEnabled = cookiesEnabled;
		this.javascriptEnabled = javascriptEnabled;
		this.popupsEnabled = popupsEnabled;
		this.forceFraudWarningEnabled = forceFraudWarningEnabled;
        this.httpProxy = httpProxy;
	}

	public boolean isAutoFillEnabled() {
		return autoFillEnabled;
	}

	public boolean areCookiesEnabled() {
		return cookiesEnabled;
	}

	public boolean isJavascriptEnabled() {
		return javascriptEnabled;
	}

	public boolean arePopupsEnabled() {
		return popupsEnabled;
	}

    public boolean isForceFraudWarningEnabled() {
        return forceFraudWarningEnabled;
    }

	@SuppressWarnings("SimplifiableIfStatement")
	@Override
	public boolean equals(Object o) {
		if (this == o){
			return true;
		}
		if (o == null || getClass() != o.getClass()){
			return false;
		}

		BrowserSettings that = (BrowserSettings) o;

		if (autoFillEnabled != that.autoFillEnabled){
			return false;
		}
		if (cookiesEnabled != that.cookiesEnabled){
			return false;
		}
		if (forceFraudWarningEnabled != that.forceFraudWarningEnabled){
			return false;
		}
		if (javascriptEnabled != that.javascriptEnabled){
			return false;
		}
		if (popupsEnabled != that.popupsEnabled){
			return false;
		}
		// Null-safe proxy comparison: two nulls match, but a null and "" don't.
		return !(httpProxy != null ? !httpProxy.equals(that.httpProxy) : that.httpProxy != null);

	}

	@Override
	public int hashCode() {
		// Each flag adds 1 or 0 and the running result is multiplied by 31 at each step. For
		// DEFAULT, whose empty proxy hashes to 0, this gives 1, 32, 993, 30784, 954304 and finally
		// 29583424.
		int result = (autoFillEnabled ? 1 : 0);
		result = 31 * result + (cookiesEnabled ? 1 : 0);
		result = 31 * result + (javascriptEnabled ? 1 : 0);
		result = 31 * result + (popupsEnabled ? 1 : 0);
		result = 31 * result + (forceFraudWarningEnabled ? 1 : 0);
        result = 31 * result + (httpProxy != null ? httpProxy.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "BrowserSettings{" +
				"autoFillEnabled=" + autoFillEnabled +
				", cookiesEnabled=" + cookiesEnabled +
				", javascriptEnabled=" + javascriptEnabled +
				", popupsEnabled=" + popupsEnabled +
				", forceFraudWarningEnabled=" + forceFraudWarningEnabled +
		        ", httpProxy='" + httpProxy + '\'' +
				'}';
	}

    public String getHttpProxy() {
        return httpProxy;
    }
}

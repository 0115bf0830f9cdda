package android.app.enterprise;

/** Stand-in for the maker's browser policy (android.app.enterprise.BrowserPolicy), its settings kept in {@link EnterpriseState}. */
public class BrowserPolicy {
    private final EnterpriseState state;

    BrowserPolicy(final EnterpriseState state) {
        this.state = state;
    }

    public boolean setAutoFillSetting(final boolean value) {
        return state.put("browser.autoFill", value);
    }

    public boolean setCookiesSetting(final boolean value) {
        return state.put("browser.cookies", value);
    }

    public boolean setForceFraudWarningSetting(final boolean value) {
        return state.put("browser.forceFraudWarning", value);
    }

    public boolean setJavaScriptSetting(final boolean value) {
        return state.put("browser.javaScript", value);
    }

    public boolean setPopupsSetting(final boolean value) {
        return state.put("browser.popups", value);
    }

    public boolean setHttpProxy(final String proxy) {
        return state.put("browser.httpProxy", proxy);
    }
    public boolean clearHttpProxy() {
        state.remove("browser.httpProxy");
        return true;
    }
}

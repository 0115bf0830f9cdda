package android.app.enterprise;

/** Stand-in for the maker's e-mail policy (android.app.enterprise.EmailPolicy), its settings kept in {@link EnterpriseState} per address. */
public class EmailPolicy {
    private final EnterpriseState state;

    EmailPolicy(final EnterpriseState state) {
        this.state = state;
    }

    public boolean allowAccountAddition(final boolean value) {
        return state.put("email.accountAddition", value);
    }

    public boolean isAccountAdditionAllowed() {
        return state.flag("email.accountAddition", true);
    }

    public boolean setAllowEmailForwarding(final String emailAddress, final boolean allow) {
        return state.put("email.forwarding." + emailAddress, allow);
    }
    public boolean setAllowHtmlEmail(final String emailAddress, final boolean allow) {
        return state.put("email.html." + emailAddress, allow);
    }
}

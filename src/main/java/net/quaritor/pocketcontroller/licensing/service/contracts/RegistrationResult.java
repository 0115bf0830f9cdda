/*
 * Pairs account info with an error. The simulator configurations leave one of them null: a success
 * has no error, and the empty-email case has no account.
 */
package net.quaritor.pocketcontroller.licensing.service.contracts;

public class RegistrationResult {
    private final AccountInfo accountInfo;
    private final Error error;

    public RegistrationResult(AccountInfo accountInfo, Error error) {
        this.accountInfo = accountInfo;
        this.error = error;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public Error getError() {
        return error;
    }

}

/*
 * Snapshot item that carries the user's credentials in encrypted form under the AuthData key. The
 * server-supported authentication type from DsAuthenticationStorage selects which of the agent's
 * user name and password AuthenticationEncoder encrypts. The result is serialized as the type
 * code, then the salt, then the ciphertext. Any failure yields an empty string, and then the key
 * is not written at all.
 */
package net.quaritor.mobicontrol.snapshot;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.ds.auth.DsAuthenticationStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.ArrayUtils;
import net.quaritor.mobicontrol.util.KeyValueString;

public class AuthenticationInfo implements SnapshotItem {

    public static final int AUTHENTICATE = 0;

    public static final int AUTHENTICATE_SIMPLE = 2;

    public static final int NO_AUTHENTICATION = 3;

    private final AgentManager agentManager;

    private final Logger logger;

    private final DsAuthenticationStorage dsAuthenticationStorage;

    private final AuthenticationEncoder authenticationEncoder;

    @Inject
    public AuthenticationInfo(final AgentManager agentManager, final AuthenticationEncoder authenticationEncoder, final Logger logger,
            final DsAuthenticationStorage dsAuthenticationStorage) {
        this.agentManager = agentManager;
        this.logger = logger;
        this.authenticationEncoder = authenticationEncoder;
        this.dsAuthenticationStorage = dsAuthenticationStorage;
    }

    @Override
    public void add(final KeyValueString items) {

        final String authData = getAuthInfo();
        if (!TextUtils.isEmpty(authData)) {
            items.addString(AUTH_DATA, authData);
        }
    }

    private String getAuthInfo() {
        String encodedData = "";
        try {
            final int serverSupportedAuthCode = dsAuthenticationStorage.getAuthType();
            byte[] encrypted = null;
            // Type 2 encrypts just the password, and type 0 encrypts the name followed by the
            // password. Each is skipped when a required value is empty, which leaves encrypted
            // null.
            switch (serverSupportedAuthCode) {
            case AUTHENTICATE_SIMPLE:
                final String password = agentManager.getUserPassword();
                if (!TextUtils.isEmpty(password)) {
                    encrypted = authenticationEncoder.encrypt(new String[]{password});
                }
                break;
            case AUTHENTICATE:
                final String userName = agentManager.getUserName();
                final String userPassword = agentManager.getUserPassword();
                if (!TextUtils.isEmpty(userPassword) && !TextUtils.isEmpty(userName)) {
                    encrypted = authenticationEncoder.encrypt(new String[]{userName, userPassword});
                }
                break;
            case NO_AUTHENTICATION:
                encrypted = null;
                break;
            // Any other code, such as 1, only logs a warning; encrypted stays null, so nothing is
            // sent.
            default:
                logger.warn("Unknown authentication type - unsupported auth type {%d}", serverSupportedAuthCode);
                break;
            }

            if (encrypted != null) {
                encodedData = serialize(serverSupportedAuthCode, encrypted);
            }
        } catch (Exception e) {
            logger.error("getAuthInfo failed", e);
        }

        return encodedData;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }

    private String serialize(final int supportedServerAuth, final byte[] encryptedData) {
        final StringBuilder buffer = new StringBuilder(encryptedData.length * 2);

        // The code is cast to one byte; the values 0, 2 and 3 fit unchanged.
        final byte[] supportedServerAuthCode = new byte[]{(byte) supportedServerAuth};
        buffer.append(ArrayUtils.bytes2String(supportedServerAuthCode));
        // This must be the salt the encoder used. Both come from the same injected encoder
        // instance, whose salt is final and set only in its constructor.
        buffer.append(ArrayUtils.bytes2String(authenticationEncoder.getSalt()));
        buffer.append(ArrayUtils.bytes2String(encryptedData));

        return buffer.toString();
    }

    public static final String AUTH_DATA = "AuthData";

    public static final String NAME = AUTH_DATA;
}

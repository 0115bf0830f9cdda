package net.quaritor.mobicontrol.ftp;

import java.io.IOException;
import java.net.URI;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Opens a logged-in, passive, binary FTP session for an URL like ftp://user:password@host:port/path;
 * without user the login is anonymous.
 */
final class FtpConnection {

    private static final String ANONYMOUS = "anonymous";

    private FtpConnection() {
    }

    static FTPClient open(final URI uri) throws IOException {
        final FTPClient client = new FTPClient();
        client.connect(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : FTP.DEFAULT_PORT);
        String user = ANONYMOUS;
        String password = "";
        final String userInfo = uri.getUserInfo();
        if (userInfo != null) {
            final int colon = userInfo.indexOf(':');
            user = colon < 0 ? userInfo : userInfo.substring(0, colon);
            password = colon < 0 ? "" : userInfo.substring(colon + 1);
        }
        if (!FTPReply.isPositiveCompletion(client.getReplyCode()) || !client.login(user, password)) {
            close(client);
            throw new IOException("FTP login refused: " + client.getReplyString());
        }
        client.enterLocalPassiveMode();
        client.setFileType(FTP.BINARY_FILE_TYPE);
        return client;
    }

    static void close(final FTPClient client) {
        try {
            if (client.isConnected()) {
                client.logout();
                client.disconnect();
            }
        } catch (IOException ignored) {
            // the session is over either way
        }
    }
}

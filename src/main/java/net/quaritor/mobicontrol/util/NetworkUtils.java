package net.quaritor.mobicontrol.util;

public final class NetworkUtils {

    public static final int HOST_NAME_MAX_LENGTH = 255;
    
    public static final int HOST_NAME_MIN_LENGTH = 3;
    
    public static final int HOST_NAME_MIN_LABEL_LENGTH = 1;
    
    public static final int HOST_NAM_MIN_LABELS = 2;
    
    /**
     * Private constructor. Forbidden.
     */
    private NetworkUtils() {
    }

    /**
     * Formats an IPv4 address held in an int (lowest byte first) as a dotted string.
     */
    public static String getIpv4AddressByString(int inetAddress) {
        StringBuilder ipBuf = new StringBuilder();

        ipBuf.append(inetAddress & 0xff).append('.');
        ipBuf.append((inetAddress >>>= 8) & 0xff).append('.');
        ipBuf.append((inetAddress >>>= 8) & 0xff).append('.');
        ipBuf.append((inetAddress >>>= 8) & 0xff);

        return ipBuf.toString();
    }
    
    /**
     * Check if host name is valid. Here we do a simple host name check on length and dot-separated labels.
     * 
     * @param hostName
     *            host name to be checked
     * @return true if host name is valid
     */
    public static boolean isServerAddress(String hostName) {

        // Only lengths and labels are checked, not characters, so "1.2" passes. The minimum is
        // checked on the trimmed length and the maximum on the raw length.
        boolean valid = false;

        if (hostName != null) {
            int length = hostName.trim().length();

            if (length >= HOST_NAME_MIN_LENGTH && hostName.length() <= HOST_NAME_MAX_LENGTH) {

                // String.split drops trailing empty strings, so "host.com." passes, while "a..b"
                // and ".ab" fail on an empty label.
                String[] labels = hostName.trim().split("\\.");

                if (labels!=null && labels.length>=HOST_NAM_MIN_LABELS) {
                    valid = true;
                    for (String label : labels) {
                        if (label == null || label.trim().length()<HOST_NAME_MIN_LABEL_LENGTH) {
                            valid = false;
                            break;
                        }
                    }
                }
            }

        }
        return valid;
    }

    public static final class Hex {
        private static final int HEX_FF = 0xFF;

        private static final int HEX_10 = 0x10;

        private Hex() {
        }

        public static String hexEncode(byte[] bytes) {
            final StringBuilder builder = new StringBuilder();

            for (byte b : bytes) {
                // The mask turns the signed byte into 0 to 255, so -1 gives "FF". The high digit
                // is written first, in upper case.
                final int ib = b & HEX_FF;
                builder.append(makeHex(ib / HEX_10));
                builder.append(makeHex(ib % HEX_10));
            }

            return builder.toString();
        }

        private static char makeHex(int i) {
            return Integer.toHexString(i).toUpperCase().charAt(0);
        }
    }
}

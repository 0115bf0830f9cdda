/*
 * Lists the states a catalog entry moves through around download and install, each pairing a
 * string resource id for its label with a fixed order number. The numbers run from 1 to 7 in
 * declaration order, so getOrder gives a rank that can be compared across states.
 */
package net.quaritor.mobicontrol.appcatalog;

import net.quaritor.mobicontrol.common.R;

public enum AppCatalogEntryState {
    DOWNLOAD_FAILED(R.string.str_cap_download_failed, 1),
    DOWNLOADED(R.string.str_cap_downloaded, 2),
    DOWNLOADING(R.string.str_cap_downloading, 3),
    INSTALL(R.string.str_cap_install, 4),
    INSTALL_FAILED(R.string.str_cap_install_failed, 5),
    INSTALLED(R.string.str_cap_installed, 6),
    INSTALLING(R.string.str_cap_installing, 7);

    private int msgId;
    private int order;

    private AppCatalogEntryState(int msgId, int order) {
        this.msgId = msgId;
        this.order = order;
    }

    public int getMsgId() {
        return msgId;
    }

    public int getOrder() {
        return order;
    }
}

package net.quaritor.mobicontrol.appcontrol.application;

/**
 * Install flags of the platform package manager.
 */
public enum InstallFlags {
    INSTALL_REPLACE_EXISTING(0x2),
    INSTALL_EXTERNAL(0x8),
    INSTALL_INTERNAL(0x10);

    private final int flag;

    InstallFlags(final int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }
}

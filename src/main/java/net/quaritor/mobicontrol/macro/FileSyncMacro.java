package net.quaritor.mobicontrol.macro;

/**
 * Keeps the %filesync% marker, in upper case, through expansion: the log command reads
 * "%FILESYNC%" as the end of a file sync.
 */
public class FileSyncMacro extends MacroItem {

    private static final String MARKER = "%FILESYNC%";

    public FileSyncMacro() {
        super("filesync");
    }

    @Override
    public String getValue() {
        return MARKER;
    }
}

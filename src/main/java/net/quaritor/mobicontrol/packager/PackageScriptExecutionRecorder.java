/*
 * Persists, per package file, which script is running and the last recorded line, so script
 * execution can read its position across runs. The record is one settings value, 'name:line',
 * stored under the PcgFile section and keyed by the package file name. It is loaded in the
 * constructor and rewritten on every position change, reset or script check-in.
 */
package net.quaritor.mobicontrol.packager;

import com.google.common.base.Strings;

import net.quaritor.mobicontrol.script.ExecutionRecorder;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Records {@link net.quaritor.mobicontrol.script.ScriptEngine} execution process.
 */
public class PackageScriptExecutionRecorder implements ExecutionRecorder {

    public static final String SECTION_PACKAGE_FILE = "PcgFile";

    public static final String SCRIPT_RECORD_DELIMITER_REGEX = ":";
    /**
     * With no stored record, this default gives an empty script name and line -1.
     */
    public static final String SCRIPT_RECORD_DEFAULT = ":-1";

    private final SettingsStorage storage;
    private final StorageKey pckSectionItem;
    private int currentLine;
    private String currentScriptFileName;

    /**
     * @param packageFileName name of the package to be tracked.
     * @param storage instance of the {@link SettingsStorage}.
     */
    public PackageScriptExecutionRecorder(String packageFileName, SettingsStorage storage) {
        Assert.notNull(packageFileName);
        Assert.notNull(storage);
        this.storage = storage;
        pckSectionItem = StorageKey.forSectionAndKey(SECTION_PACKAGE_FILE, packageFileName);
        loadRecord();
    }

    @Override
    public int getPosition() {
        return currentLine;
    }

    private void loadRecord() {
        // Reads the stored record or the default; the script name is the text before the ':' and
        // the line is parsed from the text after it.
        final String record = storage.getValue(pckSectionItem).getString().or(SCRIPT_RECORD_DEFAULT);
        String[] token = record.split(SCRIPT_RECORD_DELIMITER_REGEX);
        //name
        currentScriptFileName = token[0];
        currentLine = Integer.parseInt(token[1]);
    }

    private void updateRecord() {
        StringBuilder sb = new StringBuilder();
        sb.append(currentScriptFileName);
        sb.append(SCRIPT_RECORD_DELIMITER_REGEX);
        sb.append(currentLine);
        storage.setValue(pckSectionItem, StorageValue.fromString(sb.toString()));
    }

    @Override
    public void writePosition(int counter) {
        currentLine = counter;
        updateRecord();
    }

    @Override
    public void resetRecord() {
        currentScriptFileName = "";
        currentLine = -1;
        updateRecord();
    }

    @Override
    public void discard() {
        storage.deleteKey(pckSectionItem);
    }

    @Override
    public boolean checkInScript(final String script) {
        boolean result = true;
        if (Strings.isNullOrEmpty(currentScriptFileName)) {
            currentScriptFileName = script;
            currentLine = -1;
            updateRecord();
        } else {
            if (!script.equalsIgnoreCase(currentScriptFileName)) {
                result = false;
            }
        }
        return result;
    }
}

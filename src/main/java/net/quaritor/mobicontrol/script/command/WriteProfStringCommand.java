/*
 * Writes to or deletes from SettingsStorage depending on how many arguments arrive. One argument
 * deletes a section, two delete a key, and three or more set a key to a value, with quotes
 * stripped from each part first. toString gives a log form that can mask a secret-looking value,
 * using the same isHidden prefix test.
 */
package net.quaritor.mobicontrol.script.command;

import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.Arrays;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Command for writing into profile.
 *
 */
@SuppressWarnings({"UnusedDeclaration", "SameReturnValue"})
public class WriteProfStringCommand implements ScriptCommand {
    public static final String NAME = "writeprivateprofstring";
    public static final int MAX_PARAM_LEN = 3;

    private final SettingsStorage storage;
    private final Logger logger;

    @Inject
    WriteProfStringCommand(final SettingsStorage storage, final Logger logger) {
        this.storage = storage;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(String[] args) {
        // The storage outcome is not checked, so every argument count, including none, reports OK.
        privateProcessWriteProfileString(args);
        return CommandResult.ok();
    }

    public String toString(final String[] data) {
        final StringBuilder buf = new StringBuilder();

        final String s;
        final int len = data.length;
        // Only an exact three-argument call is reformatted; any other count is printed whole by
        // Arrays.toString. For ["auth","PW1","x"] the loop writes "auth PW1 ", then the second
        // argument tests as hidden, giving "auth PW1 <hidden>".
        if (len == MAX_PARAM_LEN) /*
         * last argument can be a profile password, so we
         * should hide it
         */ {
            for (int i = 0; i < len - 1; i++) {
                buf.append(data[i]);
                buf.append(' ');
            }
            final String value = data[len - 2];
            if (isHidden(value)) {
                buf.append("<hidden>");
            } else {
                buf.append(data[2]);
            }
            s = buf.toString();
        } else {
            s = Arrays.toString(data);
        }
        return s;
    }

    private void privateProcessWriteProfileString(final String[] tokens) {
        final int tokLength = tokens == null ? 0 : tokens.length;
        switch (tokLength) {
			case 0:
				this.logger.error("privateProcessWriteProfileString failed. params=" + Arrays.toString(tokens));
				break;
			case 1: 			/* ProfileName */
				this.logger.debug("Deleting section %s", tokens[0]);
				this.storage.deleteSection(StringUtils.removeQuotes(tokens[0]));
				break;
			case 2: {
				final String sectionName = StringUtils.removeQuotes(tokens[0]);
				final String keyName = StringUtils.removeQuotes(tokens[1]);
				storage.deleteKey(StorageKey.forSectionAndKey(sectionName, keyName));
				break;
			}
			// Tokens beyond the third are ignored for storage: for ["Sec","Key","v","x"], Sec/Key
			// is set to v and "x" is not stored.
			default: {
				String sectionName = StringUtils.removeQuotes(tokens[0]);
				String keyName = StringUtils.removeQuotes(tokens[1]);
				String value = StringUtils.removeQuotes(tokens[2]);
                storage.setValue(StorageKey.forSectionAndKey(sectionName, keyName), StorageValue.fromString(value));
                // When the key name looks secret, the last slot of the caller's own array is
                // overwritten, so anything that prints those arguments afterwards sees the marker
                // instead of the value.
                if (isHidden(keyName)) {
                    tokens[tokens.length - 1] = "<hidden>";
                }
				break;
			}
		}
	}

	protected Logger getLogger() {
		return this.logger;
	}

    private static boolean isHidden(final String value) {
        boolean result;
        // An empty or null value counts as hidden, as does any value starting with "Passwd", "PW"
        // or "password". The match is case-sensitive, so "Password" is not hidden.
        if (TextUtils.isEmpty(value)) {
            result = true;
        } else {
            result = value.startsWith("Passwd");
            result |= value.startsWith("PW");
            result |= value.startsWith("password");
        }
        return result;
    }
}

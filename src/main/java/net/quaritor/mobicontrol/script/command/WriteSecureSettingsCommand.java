/*
 * Writes an Android secure, system or generic setting through SecureSettingsManager from three
 * positional script arguments: a type flag or generic type, the setting name and the value.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.CommandResultType;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

/**
 * writesecuresetting [-sec | -sys] SETTING_NAME VALUE -
 * sets a secure or a system setting.
 * If the "-sec" or "-sys" parameters are omitted the first argument is passed on
 * as the setting type of a generic setting.
 *
 */
public class WriteSecureSettingsCommand implements ScriptCommand {
	
	public static final String WRITE_SECURE = "-sec";
	public static final String WRITE_SYSTEM = "-sys";
    public static final String NAME = "writesecuresetting";
    /**
     * Argument positions: index 0 holds the flag or generic setting type, index 1 the setting
     * name, and index 2 the value.
     */
    public static final int COMMAND = 1;
    public static final int SETTINGS_TYPE_OR_URI = 0;
    public static final int VALUE = 2;
    
    private final SecureSettingsManager settingsManager;
    private final Logger logger;
    
    @Inject
    public WriteSecureSettingsCommand(final SecureSettingsManager settingsManager, final Logger logger) {
        this.settingsManager = settingsManager;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        CommandResult result;
        // A null array or fewer than three arguments reports NOT_EXECUTABLE rather than FAILED,
        // and nothing is written; arguments past the third are ignored.
        if(arguments == null || arguments.length < 3) {
            logger.debug("[WriteSecureSettingsCommand][execute] please provide setting key for setting that you want to modify");   
            result = CommandResult.fromResultType(CommandResultType.NOT_EXECUTABLE);
        } else {
    		
    		boolean written;
    		String settingType = arguments[SETTINGS_TYPE_OR_URI];
    		// Flags compare case-insensitively: ["-SYS","screen_off_timeout","60000"] calls
    		// writeSystemSetting("screen_off_timeout","60000"), while ["foo","bar","1"] calls
    		// writeSetting("foo","bar","1").
    		if (settingType.equalsIgnoreCase(WRITE_SECURE)) {
    			written = settingsManager.writeSecureSetting(arguments[COMMAND], arguments[VALUE]);
    		} else if (settingType.equalsIgnoreCase(WRITE_SYSTEM)) {
    			written = settingsManager.writeSystemSetting(arguments[COMMAND], arguments[VALUE]);
    		} else {
    			written = settingsManager.writeSetting(arguments[SETTINGS_TYPE_OR_URI], arguments[COMMAND],arguments[VALUE]);
    		}
            
            // The manager's boolean alone decides between OK and FAILED.
            result = written ? CommandResult.OK : CommandResult.FAILED;
        }
        return result;
    }
}

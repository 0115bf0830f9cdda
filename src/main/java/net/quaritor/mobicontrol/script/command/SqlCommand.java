/*
 * Runs an arbitrary SQL string against the injected SQLite database and writes every result row to
 * the debug log. The arguments are joined back into one statement and run through rawQuery on the
 * writable database. printCursor then walks the cursor before it is closed, and any exception
 * along the way turns into a failed result.
 */
package net.quaritor.mobicontrol.script.command;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.util.func.collections.Joiner;

/**
 * Simple command to execute sql query
 *
 */
@SuppressWarnings("UnusedDeclaration")
public class SqlCommand implements ScriptCommand {
	public static final String NAME = "__sql";

    private final SQLiteOpenHelper databaseHelper;
    private final Logger logger;

    @Inject
    public SqlCommand(final SQLiteOpenHelper databaseHelper, final Logger logger) {
        this.databaseHelper = databaseHelper;
        this.logger = logger;
    }


    @Override
    public CommandResult execute(final String[] arguments) {
        CommandResult result;
        // Script tokens are rejoined with single spaces, so ["SELECT","*","FROM","t"] becomes
        // "SELECT * FROM t".
        String sql = Joiner.on(" ").join(arguments);
        try {
            logger.debug("[SqlCommand][execute] SQL: %s", sql);
            Cursor c = databaseHelper.getWritableDatabase().rawQuery(sql, null);
            printCursor(c);
            c.close();
            result = CommandResult.ok();
        } catch (Exception ex) {
            logger.error("[SqlCommand][execute] Failed", ex);
            result = CommandResult.failed();
        }
        return result;
    }

    private void printCursor(Cursor c) {
        StringBuilder sb = new StringBuilder();
        // Each row reuses one builder, cleared at its start, and logs its columns as strings
        // separated by two spaces.
        while (c.moveToNext()) {
            sb.setLength(0);
            for (int i = 0; i < c.getColumnCount(); i++) {
                sb.append(c.getString(i)).append("  ");
            }
            logger.debug("[SqlCommand][printCursor] %s", sb.toString());
        }
    }

}

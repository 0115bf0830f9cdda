/*
 * Keeps a list of strings in a private SharedPreferences file, named by the subclass, as a count
 * key plus one key per index. Each mutator reads the whole list, changes it in memory and rewrites
 * the whole file. Methods are synchronized on the instance, which makes each read-modify-write
 * atomic only among callers sharing this object.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseListedItemsPreference {

    protected static final String LIST_COUNT = "List_Count";
    protected static final String LIST_ITEM = "List_Item"; 	

    private final Context context;
	private final String preference;

	protected BaseListedItemsPreference(@NotNull final Context context,@NotNull final String preference) {
		this.context = context;
		this.preference = preference;
	}
	
	protected SharedPreferences getSharedPreferences() {
		return context.getSharedPreferences(preference, Context.MODE_PRIVATE);
	}

    /**
     * Skips duplicates, so add never stores the same item twice. write itself does not
     * deduplicate.
     */
    public synchronized void add(@NotNull final String item) {
        final List<String> items = read();
        if(!items.contains(item)) {
            items.add(item);
            write(items);
        }
    }

    public synchronized void remove(@NotNull final String item) {
    	final List<String> items = read();
        if (items.remove(item)) {
            write(items);
        }
    }

    public synchronized void removeAll() {
        write(new ArrayList<String>());
    }

    public synchronized boolean hasItem(@NotNull final String item) {
        return read().contains(item);
    }

    @NotNull
    public synchronized List<String> read() {
        final SharedPreferences preferences = getSharedPreferences();
        // A missing count means an empty or never-written list. A missing item key reads back as
        // an empty string, so the result always has exactly count entries.
        final int count = preferences.getInt(LIST_COUNT, 0);
        final List<String> result = new ArrayList<String>(count);
        for (int i = 0; i < count; i++) {
            String packageName = preferences.getString(LIST_ITEM + i, "");
            result.add(packageName);
        }
        return result;
    }

    public synchronized void write(@Nullable final List<String> list) {
        final SharedPreferences preferences = getSharedPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        // clear() wipes every key in this preference file, so the file must hold only this list. A
        // null or empty list leaves no count key, and read then returns an empty list.
        editor.clear();
        if (null != list && !list.isEmpty()) {
            final int count = list.size();
            editor.putInt(LIST_COUNT, count);
            int index = 0;
            for (final String managedApp : list) {
                editor.putString(LIST_ITEM + index, managedApp);
                index++;
            }
        }
        // commit() writes synchronously, so the list is on disk when write returns.
        editor.commit();
    }
}

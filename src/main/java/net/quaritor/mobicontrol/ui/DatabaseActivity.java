/*
 * Debug screen listing every settings entry as "section.key = value" lines, sorted as text, in the
 * log layout's list view. Tapping an item opens EditSettingsDialog with that line and the settings
 * storage, and dismissing the dialog notifies the adapter. The list contents come from a single
 * read of storage in onCreate.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;

public class DatabaseActivity extends Activity {

    private ArrayAdapter<String> arrayAdapter;
    @Inject
    private SettingsStorage storage;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInjector().injectMembers(this);
        setContentView(R.layout.log);
        setListViewOnLongClick();
    }

    private void setListViewOnLongClick() {
        final ListView listView = (ListView) findViewById(R.id.listviewLog);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
                showEditField(pos);
            }
        });

        listView.setBackgroundColor(getResources().getColor(R.color.translucentblue));
        listView.setCacheColorHint(Color.argb(0, 0, 0, 0));

        final List<String> listItems = new ArrayList<String>();
        final List<SettingsStorageSection> allSections = storage.getAllSections();

        for (final SettingsStorageSection section: allSections)
        {
            for (final String key: section.keySet())
            {
                // A key with no string value is shown with an empty value, giving a line such as
                // "Sec.key = ".
                listItems.add(section.getName() + "." + key + " = " + section.get(key).getString().or(""));
            }
        }

        final String[] values = new String[listItems.size()];
        // Sorts whole lines as text, so order follows the full "section.key = value" string rather
        // than storage order.
        Collections.sort(listItems);
        // Copied after sorting, so the array given to the adapter holds the lines in sorted order.
        listItems.toArray(values);

        arrayAdapter = new ArrayAdapter<String>(this, R.layout.debug_database_list_item, values);
        listView.setAdapter(arrayAdapter);
    }

    private void showEditField(int pos) {
        // The position indexes the sorted array, so the dialog receives the displayed line text
        // rather than a separate key.
        String item = arrayAdapter.getItem(pos);
        EditSettingsDialog dialog = new EditSettingsDialog(this, item, storage);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                arrayAdapter.notifyDataSetChanged();
            }
        });
        dialog.show();
    }

}

/*
 * Shows the content library settings screen with three lists: one-tap actions that download or
 * clear documents, a single-choice sort order, and a multiple-choice filter list made of fixed
 * entries followed by the storage's labels. onCreateView builds the lists, and loadFilters must
 * run before populateSettings because populateSettings reads filterList's adapter.
 * populateSettings copies the stored sort flag, filter bits and active labels into the fields and
 * into the lists' checked states. Clicks then change only these fields, and onStop writes
 * sortFlag, filterFlag and activeFilters back to ContentLibraryStorage.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.contentmanagement.ContentFileHandler;
import net.quaritor.mobicontrol.contentmanagement.ContentInfoItem;
import net.quaritor.mobicontrol.contentmanagement.ContentLibraryStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.ui.UiHelper;
import net.quaritor.mobicontrol.ui.views.Utilities;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.F;

/**
 * Fragment displaying the Settings list and allowing the user to modify through UI
 */
public class ContentLibrarySettingFragment extends Fragment {

    /**
     * Bit masks for the fixed filter entries, indexed by list position: position 0 toggles value
     * 1, position 1 value 2 and position 2 value 4. Any position at or past the array length is
     * handled as a label row instead.
     */
    private static final int[] FILTER_BIT = {1, 2, 4};

    private ListView sortList;
    private ListView filterList;
    /**
     * Position of the checked sort entry; populateSettings loads it from the stored sort flag's ID
     * and onStop saves it back.
     */
    private int sortFlag;
    /**
     * Bits of the fixed filter entries that are currently checked, combined from FILTER_BIT
     * values.
     */
    private int filterFlag;

    /**
     * Label strings checked in the filter list; populateSettings replaces it with
     * storage.getActiveLabels(), and clicks on label rows toggle its entries.
     */
    private Set<String> activeFilters = Collections.emptySet();

    @Inject
    private Logger logger;

    @Inject
    private Provider<ContentFileHandler> contentFileHandlerProvider;

    @Inject
    private ContentLibraryStorage storage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @Inject fields here, so logger and storage are set before onCreateView uses
        // them.
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_content_management_setting, container, false);

        ListView actionList = (ListView) fragmentView.findViewById(R.id.cm_action_list);
        actionList.setAdapter(new ArrayAdapter<String>(getActivity(),
                R.layout.list_item_simple_1, getResources().getStringArray(R.array.cm_options)));
        actionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of the cm_options string array: 0 starts downloads, 1
                // clears content, and other positions do nothing.
                if (position == 0) {
                    downloadAllDocuments();
                } else if (position == 1) {
                    deleteAllDocuments();
                }
            }
        });
        actionList.setClickable(true);
        Utilities.setListViewHeightBasedOnChildren(actionList);

        sortList = (ListView) fragmentView.findViewById(R.id.cm_sort_list);
        sortList.setAdapter(new ArrayAdapter<String>(getActivity(),
                R.layout.list_item_single_choice, android.R.id.text1,
                getResources().getStringArray(R.array.cm_sort_list_entries)));
        sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long l) {
                // The clicked position becomes the sort flag, so the order of cm_sort_list_entries
                // must match the IDs that populateSettings reads from storage.getSortFlag().
                sortFlag = position;
                logger.debug("[%s] sortFlag = %x ", ContentLibrarySettingFragment.this.getClass(), sortFlag);
            }
        });
        sortList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        Utilities.setListViewHeightBasedOnChildren(sortList);

        // Must run before populateSettings, which walks filterList's adapter.
        loadFilters(fragmentView);

        UiHelper.getTitleBarManager(getActivity()).setTitle(R.string.content_management_settings_title);

        // Restores the saved choices only after all lists have adapters.
        populateSettings();

        return fragmentView;
    }

    /**
     * Builds the filter list with the fixed cm_filter_list_entries first, so their positions line
     * up with FILTER_BIT, followed by every label from storage. Clicking a fixed entry flips its
     * bit with XOR: filterFlag 5 with position 1 clicked becomes 7, and a second click returns it
     * to 5. Clicking a label row adds its text to activeFilters or removes it if already present.
     */
    private void loadFilters(View parent) {
        Set<String> labels = storage.getLabels();
        List<String> filterEntries = new ArrayList<>();
        filterEntries.addAll(Arrays.asList(getResources().getStringArray(R.array.cm_filter_list_entries)));
        filterEntries.addAll(labels);

        filterList = (ListView) parent.findViewById(R.id.cm_filter_list);
        filterList.setAdapter(new ArrayAdapter<String>(getActivity(),
                R.layout.list_item_multiple_choice, android.R.id.text1,
                filterEntries));
        filterList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long l) {
                if (position < FILTER_BIT.length) {
                    filterFlag ^= FILTER_BIT[position];
                    logger.debug("[%s] filterFlag = %x ", ContentLibrarySettingFragment.this.getClass(), filterFlag);
                } else {
                    // Label rows are tracked by their text, not by their position.
                    final String item = (String) adapterView.getAdapter().getItem(position);
                    if (activeFilters.contains(item)) {
                        activeFilters.remove(item);
                    } else {
                        activeFilters.add(item);
                    }
                    logger.debug("[%s] clicked on filter = (%s) ", ContentLibrarySettingFragment.this.getClass(), item);
                }
            }
        });

        Utilities.setListViewHeightBasedOnChildren(filterList);
    }

    /**
     * Copies the stored settings into the fields, then marks the matching rows as checked.
     */
    private void populateSettings() {
        sortFlag = storage.getSortFlag().getID();
        // The stored sort ID is used directly as the list position.
        sortList.setItemChecked(sortFlag, true);

        filterFlag = storage.getFilterFlag();
        activeFilters = storage.getActiveLabels();

        // A fixed row is checked when all bits of its mask are set in filterFlag: filterFlag 5
        // checks positions 0 and 2 but not 1. A label row is checked when its text is in
        // activeFilters.
        for (int i = 0; i < filterList.getAdapter().getCount(); ++i) {
            if (i < FILTER_BIT.length) {
                filterList.setItemChecked(i, (filterFlag & FILTER_BIT[i]) == FILTER_BIT[i]);
            } else {
                final String s = (String) filterList.getAdapter().getItem(i);
                filterList.setItemChecked(i, activeFilters.contains(s));
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // save filter-sort options before we leave
        storage.setFilterFlag(filterFlag);
        storage.setSortFlag(sortFlag);
        storage.setActiveLabels(activeFilters);
    }

    /**
     * Asks storage to delete on-demand file content and shows the returned count. The count is
     * passed twice to getQuantityString: once to pick the plural form and once as the format
     * argument.
     */
    private void deleteAllDocuments() {
        int count = storage.deleteOnDemandFilesContent();
        Toast.makeText(getActivity(),
                getResources().getQuantityString(R.plurals.cm_cleared_cache, count, count),
                0).show();
    }

    /**
     * Starts downloading every stored file whose recorded size differs from its size on storage,
     * so files already fully present are skipped; a 2048-byte file with 0 bytes on storage is
     * included. A false result from initiateMultipleDownload shows a not-enough-space message, and
     * an IOException is only logged.
     */
    private void downloadAllDocuments() {
        List<ContentInfoItem> items = storage.getAllFiles();
        ContentFileHandler fileHandler = contentFileHandlerProvider.get();

        try {
            List<ContentInfoItem> list = FIterable.of(items).filter(new F<Boolean, ContentInfoItem>() {
                @Override
                public Boolean f(ContentInfoItem contentInfoItem) {
                    return hasDifferentSize(contentInfoItem);
                }

                private boolean hasDifferentSize(ContentInfoItem contentInfoItem) {
                    long fileSize = contentInfoItem.getFileSize();
                    long sizeOnStorage = contentInfoItem.getFileSizeOnStorage();
                    return fileSize != sizeOnStorage;
                }
            }).toList();
            boolean result = fileHandler.initiateMultipleDownload(list, false);
            if (!result) {
                Toast.makeText(getActivity(), R.string.error_not_enough_space, Toast.LENGTH_LONG).show();
            }
        } catch (IOException e) {
            logger.error("[ContentManagementFragment][downloadAllDocuments] Failed to start download", e);
        }
    }
}

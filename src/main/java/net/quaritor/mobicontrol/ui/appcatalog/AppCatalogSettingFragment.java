/*
 * Edits the catalog's sort and filter settings and saves them to AppCatalogStorage in onStop.
 * onResume loads both values from storage and checks the matching rows. While the screen is shown,
 * clicks only change the local fields. The sort value is the index of the chosen row. The filter
 * value is a bitmask holding one bit per row, which each click toggles.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.appcatalog.AppCatalogStorage;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.ui.UiHelper;
import net.quaritor.mobicontrol.ui.views.Utilities;

public class AppCatalogSettingFragment extends Fragment {

    @Inject private Logger logger;
    @Inject private AppCatalogStorage appCatalogStorage;

    private ListView sortList;
    private ListView filterList;

    private int sortFlag;
    private int filterFlag;

    /**
     * Row i of the filter list is linked to FILTER_BIT[i], so the filter list can have at most
     * four rows.
     */
    private static final int[] FILTER_BIT= new int[] {1, 2, 4, 8};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs in onCreate, before onCreateView and onResume use the logger and storage.
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_application_catalog_setting, container, false);

        sortList = (ListView) view.findViewById(R.id.ac_sort_list);
        sortList.setAdapter(new ArrayAdapter<String>(
                getActivity(),
                R.layout.list_item_single_choice,
                android.R.id.text1,
                getResources().getStringArray(R.array.ac_sort_list_entries))
        );
        sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The sort flag is the row index itself; populateSettings checks the same index
                // back.
                sortFlag = position;
                logger.debug("[%s] sortFlag = %x ", AppCatalogSettingFragment.this.getClass(), sortFlag);
            }
        });
        sortList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        Utilities.setListViewHeightBasedOnChildren(sortList);

        filterList = (ListView) view.findViewById(R.id.ac_filter_list);
        filterList.setAdapter(new ArrayAdapter<String>(
                getActivity(),
                R.layout.list_item_multiple_choice,
                android.R.id.text1,
                getResources().getStringArray(R.array.ac_filter_list_entries))
        );
        filterList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // XOR toggles only the clicked row's bit; for example, flag 5 (rows 0 and 2)
                // becomes 1 after row 2 is clicked.
                filterFlag = filterFlag ^ FILTER_BIT[position];
                logger.debug("[%s] filterFlag = %x ", AppCatalogSettingFragment.this.getClass(), filterFlag);
            }
        });
        Utilities.setListViewHeightBasedOnChildren(filterList);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        UiHelper.getTitleBarManager(getActivity()).setTitle(R.string.app_catalog_settings_title);
        // Runs on every resume, so the checked rows always match the values last saved to storage.
        populateSettings();
    }

    private void populateSettings() {
        sortFlag = appCatalogStorage.getSortFlag();
        filterFlag = appCatalogStorage.getFilterFlag();

        sortList.setItemChecked(sortFlag, true);
        for (int i=0;i<FILTER_BIT.length; ++i) {
            // A row is checked exactly when its bit is set; flag 6, for example, checks rows 1 and
            // 2.
            filterList.setItemChecked(i, (filterFlag & FILTER_BIT[i]) == FILTER_BIT[i]);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saving in onStop means AppCatalogFragment applies the new flags the next time it
        // rebuilds its adapter.
        appCatalogStorage.setFilterFlag(filterFlag);
        appCatalogStorage.setSortFlag(sortFlag);
    }
}

/*
 * Lists every stored version of one file, chosen by the fileId and fileVersion arguments, and
 * marks the version currently shown in the details screen. onStart rebuilds the title, header and
 * adapter each time the fragment starts. Tapping the marked version pops back, and tapping any
 * other version replaces the screen with a details fragment for that version.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import javax.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.contentmanagement.ContentInfoItem;
import net.quaritor.mobicontrol.contentmanagement.ContentLibraryStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.ui.TitleBarManager;
import net.quaritor.mobicontrol.ui.UiHelper;

/**
 * Fragment displaying the Versions list of a file
 */
public class ContentLibraryVersionsFragment extends ListFragment {

    /**
     * Version read from the arguments; clicked rows are compared with it to choose between going
     * back and opening another version.
     */
    private int selectedFileVersion;
    /**
     * Header row inflated in onCreateView and attached to the list in onStart.
     */
    private View header;

    @Inject
    private Logger logger;

    @Inject
    private ContentLibraryStorage storage;

    public ContentLibraryVersionsFragment() {
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BaseApplication.getInjector().injectMembers(this);

        // Themes both the header and the layout inflater with the content management style, on top
        // of the application context.
        ContextThemeWrapper context = new ContextThemeWrapper(getActivity().getApplicationContext(), R.style.MobiControl_ContentManagement);
        LayoutInflater themedInflater = inflater.cloneInContext(context);

        header = View.inflate(context, R.layout.content_library_row_header, null);

        return themedInflater.inflate(R.layout.fragment_content_management_versions, null);
    }

    @Override
    public void onStart() {
        super.onStart();

        TitleBarManager titleBarManager = UiHelper.getTitleBarManager(getActivity());
        titleBarManager.resetButtons();
        titleBarManager.setTitle(R.string.cm_versions);

        // The header is changed while no adapter is set. Removing it before adding it keeps a
        // repeated onStart from attaching it twice.
        setListAdapter(null);
        getListView().removeHeaderView(header);
        // The false argument makes the header row non-selectable.
        getListView().addHeaderView(header, null, false);
        getListView().setHeaderDividersEnabled(true);

        int fileId = getArguments().getInt("fileId");
        selectedFileVersion = getArguments().getInt("fileVersion");
        List<ContentInfoItem> items = storage.getAllVersions(fileId);
        setListAdapter(new ContentVersionsAdapter(getActivity().getApplicationContext(), items, selectedFileVersion));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Positions count the header row, so the item is read through the ListView rather than by
        // adapter index.
        ContentInfoItem item = (ContentInfoItem) l.getItemAtPosition(position);
        if (item != null) {
            if (item.getFileVersion() == selectedFileVersion) {
                // selected item is equals with the current item shown in the details
                getFragmentManager().popBackStack();
            } else {
                switchToDetailsFragment(item);
            }
        }
    }

    /**
     * Select a different file version for the fragment
     */
    private void switchToDetailsFragment(ContentInfoItem item) {
        // Pops the current back stack entry before replacing, so the new details fragment takes
        // the place of the old one instead of stacking on it.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        getFragmentManager().popBackStack();
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);

        UiHelper.replaceFragment(ft, createDetailsFragment(item), logger);
    }

    /**
     * Builds the details fragment with the same fileId and fileVersion keys that onStart reads
     * here.
     */
    private static Fragment createDetailsFragment(ContentInfoItem item) {
        ContentLibraryDetailsFragment detailsFragment = new ContentLibraryDetailsFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("fileId", item.getFileId());
        arguments.putInt("fileVersion", item.getFileVersion());
        detailsFragment.setArguments(arguments);
        return detailsFragment;
    }

}

/*
 * Shows the app catalog as a two-tab list (market and enterprise) backed by the cache held in
 * AppCatalogStorage. It reaches the cache through the worker fragment found under the tag
 * "worker". Entries are loaded once from storage through that worker; pull-to-refresh runs a
 * catalog download there, and its callback then refreshes installation status and the view. Tab
 * switches, search text and each resume rebuild the list adapter from the cache's filtered list.
 * Between onStart and onStop, state-change messages from the bus update single entries and only
 * notify the adapter. onAttach must bind the worker before onCreateView runs setupTabs, because
 * setupTabs submits the initial load to it.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.appcatalog.AppCatalogEntry;
import net.quaritor.mobicontrol.appcatalog.AppCatalogEntryState;
import net.quaritor.mobicontrol.appcatalog.AppCatalogStorage;
import net.quaritor.mobicontrol.appcatalog.AppCatalogType;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.notification.NotificationMessageManager;
import net.quaritor.mobicontrol.ui.OnSearchUpdate;
import net.quaritor.mobicontrol.ui.SashText;
import net.quaritor.mobicontrol.ui.TitleBarManager;
import net.quaritor.mobicontrol.ui.UiHelper;
import net.quaritor.mobicontrol.ui.background.BaseWorkerCallbacks;
import net.quaritor.mobicontrol.ui.background.WorkerException;
import net.quaritor.mobicontrol.ui.background.WorkerFragment;
import net.quaritor.mobicontrol.ui.background.WorkerTask;
import net.quaritor.mobicontrol.ui.widget.PullToRefreshListener;
import net.quaritor.mobicontrol.ui.widget.RefreshableListView;

import org.jetbrains.annotations.NotNull;

/**
 * Fragment is responsible for displaying content from {@link AppCatalogCache}
 * It is also will be in charge of processing incoming messages
 * and change states of entries in {@link AppCatalogCache} accordingly.
 */
public class AppCatalogFragment extends ListFragment implements TabHost.OnTabChangeListener,
        PullToRefreshListener.OnRefresh {

    /**
     * These ids are passed straight to setCurrentTab, so they select the right tab only if they
     * match the positions at which setupTabs adds the tabs (market first, enterprise second).
     */
    public final static int MARKET_TAB = AppCatalogType.APP_TYPE_CONSUMER.id;
    public final static int ENTERPRISE_TAB = AppCatalogType.APP_TYPE_ENTERPRISE.id;

    /**
     * The refresh task is submitted under this key, and its completion callback is bound and
     * unbound under it, in onAttach and onDetach.
     */
    public static final String TAG_REFRESH = "refresh";

    private final OnSearchUpdate searchListener = new AppCatOnSearchUpdate();

    @Inject private NotificationMessageManager notificationMessageManager;
    @Inject private MessageBus messageBus;
    @Inject private Logger logger;
    @Inject private AppCatalogStorage appCatalogStorage;
    @Inject private CatalogProcessor catalogProcessor;

    private Context context;
    private AppCatalogStateChangeListener appCatalogStateChangeListener;
    private RefreshableListView pullToRefreshListView;
    private TabHost tabHost;
    private ApplicationCatalogAdapter applicationCatalogAdapter;
    private SashText sashText;
    private Bundle savedInstanceState;
    private WorkerFragment workerFragment;
    /**
     * Resolved in onAttach and applied to both tab labels on every highlight update.
     */
    private int textColor;

    public AppCatalogFragment() {
        // Injecting in the constructor means every injected field is set before any lifecycle
        // callback runs.
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Forwards each entry state change to changeEntryStateAndRefresh. It is built here, and
        // onStart registers it afterwards, so it exists before it is put on the message bus.
        appCatalogStateChangeListener = new AppCatalogStateChangeListener(getActivity(), logger, notificationMessageManager,
                catalogProcessor, appCatalogStorage,
                new AppCatalogStateChangeListener.UiUpdater() {
                    @Override
                    public void onEntryStateChanged(String packageName, AppCatalogEntryState appCatalogEntryState) {
                        AppCatalogFragment.this.changeEntryStateAndRefresh(packageName, appCatalogEntryState);
                    }
                });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        textColor = getActivity().getResources().getColor(R.color.appcatalog_tab_text_color);

        // The worker must already be registered in the fragment manager under "worker"; a null
        // result would fail on the next line.
        workerFragment = (WorkerFragment)getFragmentManager().findFragmentByTag("worker");

        // Called after the download task submitted by startRefresh finishes.
        workerFragment.bindListener(TAG_REFRESH, new BaseWorkerCallbacks() {
            @Override
            public void onAfterExecution(String method, @NotNull Bundle state) {
                refreshComplete();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the refresh callback so a task that finishes later does not call back into this
        // detached fragment.
        workerFragment.unbindListener(TAG_REFRESH);
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleBarManager titleBarManager = UiHelper.getTitleBarManager(getActivity());
        titleBarManager.setTitle(R.string.app_catalog_title);
        titleBarManager.setSettingsButton(R.drawable.ic_settings, settingsListener);
        titleBarManager.setSearchButton(R.drawable.ic_search, searchListener, R.string.app_catalog_search_hint);
        // Rebuilding on every resume picks up the sort and filter flags the settings fragment
        // writes to storage.
        updateAppCatalogView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the most recent non-null bundle. If none was ever given, an empty one is created,
        // so the field is never null after this.
        if (savedInstanceState != null) {
            this.savedInstanceState = savedInstanceState;
        }

        if (this.savedInstanceState == null) {
            this.savedInstanceState = new Bundle();
        }

        Activity activity = getActivity();
        // setupTabs and newTab read this context, so it must be set before setupTabs is called.
        context = activity.getApplicationContext();
        View view = inflater.inflate(net.quaritor.mobicontrol.common.R.layout.fragment_application_catalog, container, false);
        tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        setupTabs();

        pullToRefreshListView = (RefreshableListView) view.findViewById(android.R.id.list);
        TextView pull_text = (TextView) pullToRefreshListView.getPullContentView().findViewById(R.id.pull_text);
        ImageView pull_arrow = (ImageView) pullToRefreshListView.getPullContentView().findViewById(R.id.pull_arrow);
        // The listener calls back this fragment's startRefresh when the user pulls the list.
        pullToRefreshListView.setListRefreshListener(new PullToRefreshListener(context, pullToRefreshListView, pull_text, pull_arrow, R.anim.flip, R.anim.flip_back,this));

        TitleBarManager titleBarManager = UiHelper.getTitleBarManager(activity);
        titleBarManager.resetButtons();

        sashText = AppCatalogUiHelper.createSash(getActivity());
        // The tab listener is attached only after setupTabs has called setCurrentTab, so that
        // initial selection does not reach onTabChanged and toggle the cache's tab.
        tabHost.setOnTabChangedListener(this);

        return view;
    }

    @Override
    public void startRefresh() {
        // Only the download runs in the worker. The UI is updated later by the TAG_REFRESH
        // callback bound in onAttach.
        workerFragment.submitTask(TAG_REFRESH, new WorkerTask() {
            @Override
            public void execute(@NotNull Bundle state) throws WorkerException {
                catalogProcessor.downloadApplicationCatalog();
            }
        });
    }

    private void setupTabs() {
        tabHost.setup();
        // Labels are first formatted with a count of 0; updateTabHighlights replaces them with the
        // cache's real counts.
        TabHost.TabSpec gpSpec = newTab(context.getString(R.string.GooglePlay, 0), R.id.tab_1);
        TabHost.TabSpec smSpec = newTab(context.getString(R.string.Enterprise, 0), R.id.tab_2);
        tabHost.addTab(gpSpec);
        tabHost.addTab(smSpec);

        // The load finishes later; its callback rebuilds the view, so the list may briefly show
        // the cache's previous contents.
        initData();

        int selectedTabIndex = getSelectedTab();
        if(appCatalogStorage.getAppCatalogCache().isMarketTab() && selectedTabIndex != MARKET_TAB){
            appCatalogStorage.getAppCatalogCache().switchTab();
        }
        tabHost.setCurrentTab(selectedTabIndex);
    }

    private void initData() {
        workerFragment.submitOneshot(new WorkerTask() {
                                         @Override
                                         public void execute(@NotNull Bundle state) throws WorkerException {
                                             // Replaces the cache's complete list with the entries
                                             // read from storage.
                                             appCatalogStorage.getAppCatalogCache()
                                                     .setCompleteList(
                                                             appCatalogStorage.getAppCatalogEntriesFromStorage()
                                                     );
                                         }
                                     }, new BaseWorkerCallbacks(){
                @Override
                public void onAfterExecution(String method, @NotNull Bundle state) {
                    // Refreshes the tab counts and the list once the entries are in the cache.
                    updateAppCatalogView();
                }
            }
        );
    }

    private int getSelectedTab() {
        // Maps the cache's tab flag to a tab index: market gives MARKET_TAB, anything else gives
        // ENTERPRISE_TAB.
        return (appCatalogStorage.getAppCatalogCache().isMarketTab()) ? MARKET_TAB : ENTERPRISE_TAB;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Entry state messages are handled only while the fragment is started; onStop removes this
        // listener.
        messageBus.registerListener(AppCatalogStateChangeListener.DESTINATIONS, appCatalogStateChangeListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        TitleBarManager titleBarManager = UiHelper.getTitleBarManager(getActivity());
        titleBarManager.disableSearchButton();
        titleBarManager.disableSettingsButton();
        messageBus.unregisterListener(AppCatalogStateChangeListener.DESTINATIONS, appCatalogStateChangeListener);
    }

    private TabHost.TabSpec newTab(String tag, int id) {
        Log.d("soti", "buildTab(): tag=" + tag);

        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        // The id must be a view inside the tab host's layout, which the tab shows as its content.
        tabSpec.setContent(id);
        View tabIndicator = View.inflate(context, R.layout.app_catalog_tabs_indicator, null);
        TextView textView = (TextView) tabIndicator.findViewById(R.id.tabName);
        textView.setText(tag);
        tabSpec.setIndicator(tabIndicator);

        return tabSpec;
    }

    @Override
    public void onTabChanged(String tabId) {
        // This method will be invoked when a new tab is selected.
        Log.d("soti", "[AppCatalog] Tab changed to: " + tabId);
        // The flag is toggled instead of being derived from tabId. It stays in step only because
        // there are exactly two tabs and this runs once for each real change.
        appCatalogStorage.getAppCatalogCache().switchTab();
        updateAppCatalogView();
    }

    private void updateAppCatalogView() {
        // Tab titles and highlights are refreshed first, then the list adapter is replaced.
        updateTabHighlights(tabHost.getCurrentTab());
        updateListAdapter();
    }

    /**
     * Updates titles and selection highlights of tabs.
     *
     * @param currentTab numerical tabId.
     */
    private void updateTabHighlights(int currentTab) {
        // Index 0 is the market tab, so true means market is active.
        final boolean isActive = (currentTab == 0);
        final TabWidget tabWidget = tabHost.getTabWidget();
        // Each title is formatted with its tab's current entry count from the cache.
        final String playTitle = context.getString(R.string.GooglePlay, appCatalogStorage.getAppCatalogCache().getNumberOfMarketApp());
        final String enterpriseTitle = context.getString(R.string.Enterprise, appCatalogStorage.getAppCatalogCache().getNumberOfEnterpriseApp());

        TextView textPlayTab = (TextView) tabWidget.getChildAt(0).findViewById(R.id.tabName);
        TextView textEnterpriseTab = (TextView) tabWidget.getChildAt(1).findViewById(R.id.tabName);

        textPlayTab.setTextColor(textColor);
        textEnterpriseTab.setTextColor(textColor);

        textPlayTab.setText(playTitle);
        textEnterpriseTab.setText(enterpriseTitle);

        // The active tab gets the selected indicator, and the other tab gets the plain background.
        tabWidget.getChildAt(0).findViewById(R.id.selectionIndicator)
                .setBackgroundResource(isActive ? R.drawable.SelectedTabIndicator : R.drawable.AppCatalogTabBackground);
        tabWidget.getChildAt(1).findViewById(R.id.selectionIndicator)
                .setBackgroundResource(isActive ? R.drawable.AppCatalogTabBackground : R.drawable.SelectedTabIndicator);
    }

    /**
     * Retrieves entry by id and changes it's state
     *
     * @param id       id of entry.
     * @param newState state to switch to
     */
    private void changeEntryState(@NotNull String id, AppCatalogEntryState newState) {
        // Ids the cache does not know are ignored, with no state change.
        Optional<AppCatalogEntry> entryOptional = appCatalogStorage.getAppCatalogCache().getAppCatalogEntry(id);
        if (entryOptional.isPresent()) {
            AppCatalogEntry entry = entryOptional.get();
            entry.setState(newState);
        }
    }

    void changeEntryStateAndRefresh(@NotNull String id, AppCatalogEntryState newState) {
        changeEntryState(id, newState);
        // Notifies the adapter rather than rebuilding it, so tab counts and filtering are not
        // recomputed here.
        refreshEntries();
    }

    /**
     * Method refreshes just entries by notifying the adapter
     */
    private void refreshEntries() {
        // When the fragment is not visible, nothing is notified; the change shows up at the next
        // adapter rebuild, for example on resume.
        if (isVisible()) {
            applicationCatalogAdapter.notifyDataSetChanged();
        }
    }

    private void updateListAdapter() {
        if (isDetached()) {
            //Nothing to do, activity is detached
            logger.debug("[AppCatalogFragment][updateListAdapter] Activity is detached, cannot update adapter");
        } else {
            logger.debug("[AppCatalogFragment][updateListAdapter] Updating view");
            // A new adapter is built on each call from the cache's list, filtered with the sort
            // and filter flags currently in storage.
            applicationCatalogAdapter = new ApplicationCatalogAdapter(
                    context,
                    appCatalogStorage.getAppCatalogCache().getFilteredList(
                            appCatalogStorage.getSortFlag(),
                            appCatalogStorage.getFilterFlag()
                    ),
                    messageBus,
                    sashText
            );
            setListAdapter(applicationCatalogAdapter);


            // Sent after every rebuild so that listeners of this destination can update their
            // unread count.
            messageBus.sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED"));
        }
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        // Row 0 is not backed by an adapter item. Adapter indices are list positions minus one, so
        // position 3 opens adapter item 2.
        if (position != 0) {
            FragmentActivity activity = getActivity();
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();

            AppCatalogDetailsFragment newInfo = createDetailsFragment(position);
            UiHelper.replaceFragment(fragmentTransaction, newInfo, logger);
        }
    }

    private AppCatalogDetailsFragment createDetailsFragment(int position) {
        AppCatalogEntry entry = applicationCatalogAdapter.getItem(position - 1);
        if (entry == null) {
            throw new IllegalStateException("[AppCatalogFragment][createDetailsFragment]Received entry is null");
        }

        AppCatalogDetailsFragment newInfo = new AppCatalogDetailsFragment();
        Bundle args = new Bundle();
        args.putString("id", entry.getAppId());
        newInfo.setArguments(args);
        // Opening an entry's details clears its new status in storage before the details fragment
        // is shown.
        appCatalogStorage.removeNewStatus(entry);
        return newInfo;
    }

    public void refreshComplete() {
        if (!isDetached()) {
            // Installation status is updated after the download and before the view is rebuilt.
            catalogProcessor.updateInstallationStatus();

        UiHelper.runOnUiThread(getActivity(), new Runnable() {
            @Override
            public void run() {
                // Checked again because the fragment can be detached between posting this runnable
                // and running it.
                if (!isDetached()) {
                    updateAppCatalogView();
                    // Ends the pull-to-refresh indicator started by the user's pull.
                    pullToRefreshListView.refreshComplete();
                }
            }
        });
        }
    }

    private class AppCatOnSearchUpdate implements OnSearchUpdate{
        @Override
        public void searchStarted() {
            // Pull-to-refresh is disabled while searching and enabled again when the search
            // closes.
            pullToRefreshListView.setPullEnabled(false);
        }

        @Override
        public void searchClosed() {
            pullToRefreshListView.setPullEnabled(true);
        }

        @Override
        public void searchTextUpdated(String searchText) {
            // The search text becomes a filter in the cache, and the list is then rebuilt from the
            // filtered result.
            appCatalogStorage.getAppCatalogCache().setSearchFilter(searchText);
            updateAppCatalogView();
        }
    }

    /**
     * Replaces this fragment with the sort and filter settings screen.
     */
    private final View.OnClickListener settingsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FragmentActivity activity = AppCatalogFragment.this.getActivity();
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();

            AppCatalogSettingFragment settingFragment = new AppCatalogSettingFragment();

            UiHelper.replaceFragment(fragmentTransaction, settingFragment, logger);
        }
    };
}

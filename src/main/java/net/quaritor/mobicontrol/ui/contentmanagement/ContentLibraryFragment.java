/*
 * Shows one folder of the content library in a pull-to-refresh list, lets the user step into
 * folders and back out, opens or downloads files, and keeps the list and counters in step with
 * sync and download progress. Storage supplies the children of currentFolderId, and updateListView
 * posts MSG_UPDATE_LIST_VIEW to the handler, which rebuilds listItems and the adapter.
 * Block-progress callbacks only queue a delayed MSG_INVALIDATE_ADAPTER, so redraws are batched.
 * The fragment becomes the status listener in onStart and stops being it in onStop, which also
 * drops every pending handler message. Scroll position is recorded by ListScrollListener and
 * restored after each reload.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.contentmanagement.ContentDownloadInfo;
import net.quaritor.mobicontrol.contentmanagement.ContentDownloadManager;
import net.quaritor.mobicontrol.contentmanagement.ContentDownloadState;
import net.quaritor.mobicontrol.contentmanagement.ContentInfoItem;
import net.quaritor.mobicontrol.contentmanagement.ContentLibraryStatusListener;
import net.quaritor.mobicontrol.contentmanagement.ContentLibraryStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.ui.OnSearchUpdate;
import net.quaritor.mobicontrol.ui.SashText;
import net.quaritor.mobicontrol.ui.TitleBarManager;
import net.quaritor.mobicontrol.ui.UiHelper;
import net.quaritor.mobicontrol.ui.widget.PullToRefreshListener;
import net.quaritor.mobicontrol.ui.widget.RefreshableListView;

import org.jetbrains.annotations.NotNull;

@edu.umd.cs.findbugs.annotations.SuppressWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
public class ContentLibraryFragment extends ListFragment implements BackKeyOverrideHandler, ContentLibraryCallback, DocumentClickListener, PullToRefreshListener.OnRefresh {
    /**
     * Full-reload message; arg1 == 1 asks reloadDocumentList for a brand-new adapter, which
     * postUpdateMessage always sets.
     */
    private static final int MSG_UPDATE_LIST_VIEW = 1;
    public static final String CURRENT_FOLDER = "currentFolder";
    private static final int MENU_FONT_SIZE = 16;
    /**
     * Milliseconds to wait before redrawing the adapter, so download progress that arrives in
     * bursts causes at most one redraw per window.
     */
    private static final int UPDATE_DELAY = 330;
    private static final long MB_100_SEC_BUFFER = 100 * 1024 * 1024;
    /**
     * Adapter-redraw message; updateItemsInListView keeps at most one of these pending.
     */
    private static final int MSG_INVALIDATE_ADAPTER = 2;
    @Inject
    private MessageBus messageBus;
    @Inject
    private ContentLibraryStorage storage;
    @Inject
    private ContentDownloadManager downloadManager;
    @Inject
    private Logger logger;
    private RefreshableListView fileList;
    private ContentInfoItem currentItem;
    /**
     * Id of the folder being shown, with 0 as the root, where handleBackKey stops consuming the
     * key; it is saved in onSaveInstanceState and read back in onCreateView.
     */
    private long currentFolderId = 0;
    /**
     * Every list reload, redraw and counter update goes through this handler, so onStop can cancel
     * them all with one call.
     */
    private final Handler handler = new Handler(new MessageCallback());
    private SashText sashText;
    private TextView downloadedCount;
    private TextView queuedCount;
    private TextView filteredCount;
    @Inject
    private Context context;
    @Inject
    private ContentLibraryStatusListener contentLibraryStatusListener;
    private ContentLibraryAdapter adapter;
    /**
     * Rows now bound to the adapter: either the children of the current folder or search results;
     * onListItemClick indexes into it with a one-row offset.
     */
    private List<ContentInfoItem> listItems;
    @Inject
    private ContentLibraryHelper contentLibraryHelper;
    /**
     * First visible row and its pixel offset, captured when scrolling stops and reapplied by
     * returnToLastPosition.
     */
    private int listViewPosition;
    private int topPosition;

    /**
     * Members are injected here and again in onAttach, so injected fields are set before any
     * lifecycle callback runs.
     */
    public ContentLibraryFragment() {
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(CURRENT_FOLDER, currentFolderId);
    }

    /**
     * The root folder has no currentItem, so the title falls back to the generic
     * content-management string; otherwise it shows the folder's friendly name.
     */
    private void updateTitleBar(final TitleBarManager titleBarManager) {
        if (titleBarManager != null && getActivity() != null) {
            titleBarManager.setTitle(currentItem == null ? getActivity().getString(R.string.content_management_title) : currentItem.getFriendlyName());
        }
    }

    @Override
    public void syncStart(final int totalFiles, final long totalSize) {
        storage.setFileSyncStatus(false);
        updateLastSynStatus();
    }

    @Override
    public void syncEnd() {
        storage.setFileSyncStatus(true);
        // finish the pull-to-refresh and reload the current folder
        fileList.refreshComplete();
        updateLastSynStatus();
        updateListView(currentFolderId);
        // update unread number
        messageBus.sendMessageSilently("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED");
    }

    @Override
    public void onDisconnect() {
        logger.debug("[ContentManagementFragment][onDisconnect]!!! Disconnected, cleaning downloads");
        updateItemsInListView();
    }

    @Override
    public void onConnect() {
        // no-op
    }


    @Override
    public void blockReceived(final int fileId, final int fileVersion, final long currentBlock, final long totalBlock, final long payload) {
        final Optional<ContentDownloadInfo> item = downloadManager.getDownloadingItem(fileId, fileVersion);
        if (item.isPresent()) {
            updateDownloadInfo(item.get(), currentBlock, totalBlock, payload, fileId, fileVersion);
            updateItemsInListView();
        }
    }

    /**
     * Records progress on the tracker and detects the last block. Total is stored as totalBlock -
     * 1, the index of the final block, and completion fires once currentBlock reaches it. For
     * example, with totalBlock 5 the download completes at currentBlock 4; if getBlockSize()
     * returned 1024 and payload were 300, the size would be 4 * 1024 + 300 = 4396, so payload
     * counts the bytes of the final block only.
     */
    private void updateDownloadInfo(
            @NotNull final ContentDownloadInfo item,
            final long currentBlock,
            final long totalBlock,
            final long payload,
            final int fileId,
            final int fileVersion) {
        item.setDownloadedSize(currentBlock);
        item.setTotalSize(totalBlock - 1);

        if (currentBlock >= totalBlock - 1) {
            final long fileSize = ContentDownloadInfo.getBlockSize() * currentBlock + payload;
            downloadComplete(fileId, fileVersion, fileSize, item.isUserInitiated());
        }
    }

    /**
     * Does nothing if storage no longer holds the file/version. Otherwise it marks the file
     * downloaded and persists that, refreshes the counters, and opens the file only when the user
     * started the download and the item is on-demand.
     */
    private void downloadComplete(final int fileId, final int fileVersion, final long fileSize, final boolean userInitiated) {
        final ContentInfoItem contentItem = storage.getItem(fileId, fileVersion);
        logger.debug("[ContentLibraryFragment][downloadComplete] %s", contentItem);
        if (contentItem != null) {
            updateDownloadState(contentItem, fileSize, ContentDownloadState.Downloaded);
            updateLastSynStatus();
            // open file if it was user initiated
            if (userInitiated && contentItem.isOnDemand()) {
                contentLibraryHelper.openFile(contentItem);
            }
        }
    }

    /**
     * If a redraw is already queued, the new request merges into it. Ten block callbacks within
     * 330 ms therefore cause one adapter.invalidate().
     */
    private void updateItemsInListView() {
        // update list view every 330 MS
        if (!handler.hasMessages(MSG_INVALIDATE_ADAPTER)) {
            handler.sendEmptyMessageDelayed(MSG_INVALIDATE_ADAPTER, UPDATE_DELAY);
        }
    }

    @Override
    public void onDocumentDetailsClick(final ContentInfoItem item, final int position) {
        final FragmentActivity activity = getActivity();
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        final FragmentTransaction ft = fragmentManager.beginTransaction();

        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

        UiHelper.replaceFragment(ft, createDetailsFragment(item), logger);
    }

    /**
     * The details fragment gets only the item's id, under the "id" key, and looks the item up
     * itself.
     */
    private static ContentLibraryDetailsFragment createDetailsFragment(final ContentInfoItem item) {
        final ContentLibraryDetailsFragment detailsFragment = new ContentLibraryDetailsFragment();
        final Bundle arguments = new Bundle();
        arguments.putLong("id", item.getId());
        detailsFragment.setArguments(arguments);
        return detailsFragment;
    }

    @Override
    public boolean handleBackKey() {
        if (currentFolderId == 0) {
            return false;
        } else {
            final ContentInfoItem rec = storage.getItem(currentFolderId);
            updateListView(rec != null ? rec.getParentId() : 0);
            return true;
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentFolderId = savedInstanceState.getLong(CURRENT_FOLDER);
        }
        // Wraps the application context in the content-management theme so the inflated layout
        // uses that style, whatever the host activity's theme is.
        final Context themedContext = new ContextThemeWrapper(getActivity().getApplicationContext(), R.style.MobiControl_ContentManagement);
        final LayoutInflater themedInflater = inflater.cloneInContext(themedContext);
        final View view = themedInflater.inflate(R.layout.fragment_content_management, null);
        downloadedCount = (TextView) view.findViewById(R.id.downloaded_count);
        queuedCount = (TextView) view.findViewById(R.id.queued_count);
        filteredCount = (TextView) view.findViewById(R.id.filtered_count);

        listItems = createListOfDocuments(currentFolderId);
        setListAdapter(createListAdapter(listItems));
        final ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnScrollListener(new ListScrollListener());

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // add sash text
        sashText = new SashText();
        sashText.addText(getString(R.string.cm_new), getResources().getDimension(R.dimen.list_icon_size),
                Typeface.SANS_SERIF, getResources().getDimension(R.dimen.sash_text_size),
                getResources().getColor(R.color.sash_text_color), getResources().getDimension(R.dimen.sash_offset));
        sashText.addText(getString(R.string.cm_expiring), getResources().getDimension(R.dimen.list_icon_size),
                Typeface.SANS_SERIF, getResources().getDimension(R.dimen.sash_text_size),
                getResources().getColor(R.color.sash_text_color), getResources().getDimension(R.dimen.sash_offset));
    }

    @Override
    public void onStart() {
        super.onStart();
        fileList = (RefreshableListView) getListView();
        // A zero (transparent) cache colour hint stops the list painting a solid colour behind
        // rows while scrolling.
        fileList.setCacheColorHint(0);
        final TextView refreshCaption = (TextView) fileList.getPullContentView().findViewById(R.id.pull_text);
        final ImageView refreshImage = (ImageView) fileList.getPullContentView().findViewById(R.id.pull_arrow);
        registerListeners();
        // Passing this as the refresh callback routes a completed pull gesture to startRefresh.
        fileList.setListRefreshListener(new PullToRefreshListener(context, fileList, refreshCaption, refreshImage, R.anim.flip, R.anim.flip_back, this));
        listItems = createListOfDocuments(currentFolderId);
        setListAdapter(createListAdapter(listItems));
        updateLastSynStatus();
    }

    /**
     * Keeps the adapter in a field so batched redraws and in-place updates can reach it.
     */
    private ListAdapter createListAdapter(final List<ContentInfoItem> items) {
        this.adapter = new ContentLibraryAdapter(context, items, downloadManager, storage, sashText, this);
        return this.adapter;
    }

    /**
     * Wraps the storage result read-only, so the adapter and the click handler can't change it.
     */
    private List<ContentInfoItem> createListOfDocuments(final long id) {
        return Collections.unmodifiableList(storage.getChildren(id));
    }

    /**
     * The download tracker is updated only while it still holds the file. The item's size,
     * downloaded flag and date are persisted only for the Downloaded state.
     */
    private void updateDownloadState(final ContentInfoItem item, final long fileSize, final ContentDownloadState state) {
        final Optional<ContentDownloadInfo> cdi = downloadManager.getDownloadingItem(item.getFileId(), item.getFileVersion());
        if (cdi.isPresent()) {
            cdi.get().setDownloadState(state);
            updateItemsInListView();
        }
        if (state == ContentDownloadState.Downloaded) {
            item.setFileSize(fileSize);
            item.setDownloaded(true);
            item.setDownloadedDate(new Date());
            storage.storeDownloaded(item);
        }
    }

    private void registerListeners() {
        contentLibraryStatusListener.setListener(this);
    }

    private void unregisterListeners() {
        contentLibraryStatusListener.setListener(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
        //noinspection ConstantConditions
        UiHelper.getTitleBarManager(getActivity()).disableSearchButton();
        UiHelper.getTitleBarManager(getActivity()).disableSettingsButton();
        unregisterListeners();
    }

    /**
     * Counts are read now, on the calling thread, and the labels are set later from the handler.
     * The activity check skips the update if the fragment is detached by the time it runs.
     */
    private void updateLastSynStatus() {
        final int downloaded = storage.getDownloadedCount();
        final int totalCount = storage.getTotalCount();
        final int queued = downloadManager.getNumberOfQueued();
        final int filtered = storage.getNumberOfFiltered();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    downloadedCount.setText(getString(R.string.cm_downloaded_numbers, downloaded, totalCount) + " ");
                    queuedCount.setText(String.valueOf(queued) + " ");
                    filteredCount.setText(String.valueOf(filtered) + " ");
                }
            }
        });
    }

    @Override
    public void onListItemClick(final ListView listView, final View listItemView, final int position, final long id) {
        if (position == 0) {
            return;
        }
        final ContentInfoItem item = listItems.get(position - 1);
        final TitleBarManager titleBarManager = UiHelper.getTitleBarManager(getActivity());
        //noinspection ConstantConditions
        if (titleBarManager.isInSearchMode()) {
            titleBarManager.cancelSearchMode();
        }
        if (item.isFolder()) {
            currentItem = item;
            updateListView(item.getId());
        } else {
            // A spinner replaces the row's description only when a download actually started;
            // opening a local file shows nothing.
            if (openOrDownloadFile(item, this)) {
                showProgressBar(listItemView);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final TitleBarManager titleBarManager = UiHelper.getTitleBarManager(getActivity());
        //noinspection ConstantConditions
        titleBarManager.setSearchButton(R.drawable.ic_search, searchListener, R.string.cm_search_hint);
        //noinspection ConstantConditions
        titleBarManager.setSettingsButton(R.drawable.ic_settings, settingsListener);
        updateListView(currentFolderId);
        returnToLastPosition();
    }

    private void returnToLastPosition() {
        getListView().setSelectionFromTop(listViewPosition, topPosition);
    }

    @Override
    public void updateListView(final long id) {
        logger.debug("[ContentLibraryFragment][updateListView][handle] start for id:%s", id);
        currentFolderId = id;
        currentItem = storage.getItem(id);
        logger.debug("[ContentLibraryFragment][updateListView][handle] current Item:%s", currentItem);
        updateLastSynStatus();
        postUpdateMessage();
        logger.debug("[ContentLibraryFragment][updateListView][handle] end");
    }

    @Override
    public void updateListView() {
        currentItem = storage.getItem(currentFolderId);
        if (currentItem == null) {
            currentItem = storage.getItem(0);
            logger.debug("[ContentLibraryFragment][updateListView] update %s", currentItem);
        }
        postUpdateMessage();
    }

    /**
     * The message goes to the back of the queue, so any work already posted to the handler runs
     * before the reload.
     */
    private void postUpdateMessage() {
        final Message msg = handler.obtainMessage(MSG_UPDATE_LIST_VIEW, 1, 0);
        handler.sendMessage(msg);
    }

    private void openFile(final ContentInfoItem item) {
        contentLibraryHelper.openFile(item);
    }


    /**
     * Opens the item if its file is present locally, otherwise asks the helper to start a
     * download. Returns true only when a download was started.
     */
    public boolean openOrDownloadFile(final ContentInfoItem item, final Fragment fragment) {
        boolean inProgress = false;
        if (item.hasPayload()) {
            openFile(item);
        } else {
            inProgress = contentLibraryHelper.startDownload(item);
        }
        return inProgress;
    }

    @Override
    public void startRefresh() {
        Toast.makeText(context, R.string.cm_synchronizing, Toast.LENGTH_SHORT).show();
        messageBus.sendMessageSilently(net.quaritor.mobicontrol.messagebus.Message.forDestination("net.quaritor.mobicontrol.SEND_DEVICE_INFO"));
    }

    /**
     * Rebuilds the rows for currentFolderId. Passing true replaces the adapter, and false hands
     * the new rows to the existing one, which must already exist.
     */
    private void reloadDocumentList(final boolean createNewAdapter) {
        //noinspection ConstantConditions
        updateTitleBar(UiHelper.getTitleBarManager(getActivity()));
        listItems = createListOfDocuments(currentFolderId);
        logger.debug("[ContentLibraryFragment][reloadDocumentList] items:%s", listItems);
        if (createNewAdapter) {
            setListAdapter(createListAdapter(listItems));
        } else {
            adapter.updateAdapter(listItems);
        }
        returnToLastPosition();
        updateLastSynStatus();
    }

    private class MessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(final Message message) {
            if (message.what == MSG_UPDATE_LIST_VIEW) {
                reloadDocumentList(message.arg1 == 1);
                updateLastSynStatus();
            } else if (message.what == MSG_INVALIDATE_ADAPTER) {
                adapter.invalidate();
            }
            return true;
        }
    }

    /**
     * onScroll keeps recording the latest first row and offset, and only a scroll that reaches
     * idle copies them into the fragment's fields. A fling that never settles therefore leaves the
     * last idle position in place.
     */
    private class ListScrollListener implements AbsListView.OnScrollListener {
        private int firstItem, top;

        @Override
        public void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                listViewPosition = firstItem;
                topPosition = top;
            }
        }

        @Override
        public void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            //store on scroll
            if (visibleItemCount != 0) {
                firstItem = firstVisibleItem;
                final View v = absListView.getChildAt(0);
                // The first child's top is zero or negative when it is partly scrolled off, and
                // setSelectionFromTop reuses that offset to restore the exact pixel position.
                top = v == null ? 0 : v.getTop();
            }
        }
    }

    /**
     * Switches the clicked row to an indeterminate spinner in place of its description; this lasts
     * until the adapter redraws the row.
     */
    private void showProgressBar(final View listItemView) {
        final ProgressBar progressBar = (ProgressBar) listItemView.findViewById(R.id.progress);
        final TextView descriptionTextView = (TextView) listItemView.findViewById(R.id.cm_file_description);
        progressBar.setIndeterminate(true);
        descriptionTextView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Pull-to-refresh is disabled during a search. Each keystroke replaces listItems with search
     * results and a new adapter, and closing the search reloads the current folder.
     */
    private final OnSearchUpdate searchListener = new OnSearchUpdate() {
        @Override
        public void searchStarted() {
            fileList.setPullEnabled(false);
        }

        @Override
        public void searchClosed() {
            fileList.setPullEnabled(true);
            updateListView(currentFolderId);
        }

        @Override
        public void searchTextUpdated(final String text) {
            if (storage != null) {
                listItems = storage.searchItems(text);
                setListAdapter(createListAdapter(listItems));
                updateLastSynStatus();
            }
        }
    };

    /**
     * Opens the content-library settings screen in place of this fragment.
     */
    private final View.OnClickListener settingsListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final FragmentActivity activity = getActivity();
            final FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
            final FragmentTransaction ft = supportFragmentManager.beginTransaction();
            final ContentLibrarySettingFragment contentLibrarySettingFragment = new ContentLibrarySettingFragment();
            UiHelper.replaceFragment(ft, contentLibrarySettingFragment, logger);
        }
    };

}

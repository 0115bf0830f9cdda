/*
 * Shows the details of one content library item and the actions allowed on it. onCreateView
 * injects dependencies, inflates a themed layout, and loads the item from the fragment arguments.
 * It fills the detail fields, picks which action button to show, and marks the item read. A
 * headless WorkerFragment tagged "worker" is found or added in onActivityCreated and later runs
 * the delete off the calling thread. Between onStart and onStop the fragment listens for
 * block-transfer messages to drive a progress bar for this item's file version. In the same window
 * it installs a title-bar trash button that opens one of two delete dialogs.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Date;

import javax.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.contentmanagement.ContentInfoItem;
import net.quaritor.mobicontrol.contentmanagement.ContentLibraryService;
import net.quaritor.mobicontrol.contentmanagement.FileIconType;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.ui.TitleBarManager;
import net.quaritor.mobicontrol.ui.UiHelper;
import net.quaritor.mobicontrol.ui.background.BaseWorkerCallbacks;
import net.quaritor.mobicontrol.ui.background.WorkerException;
import net.quaritor.mobicontrol.ui.background.WorkerFragment;
import net.quaritor.mobicontrol.ui.background.WorkerTask;
import net.quaritor.mobicontrol.ui.dialog.SafeDialog;
import net.quaritor.mobicontrol.util.FileUtils;
import net.quaritor.mobicontrol.util.func.collections.Joiner;

import org.jetbrains.annotations.NotNull;

@edu.umd.cs.findbugs.annotations.SuppressWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
public class ContentLibraryDetailsFragment extends Fragment implements View.OnClickListener, MessageListener, BackKeyOverrideHandler {

    /**
     * Subscribed in onStart and unsubscribed in onStop, so block-transfer messages only arrive
     * while the fragment is started.
     */
    @Inject
    private MessageBus messageBus;
    @Inject
    private ContentLibraryService contentLibraryService;
    @Inject
    private ContentLibraryHelper contentLibraryHelper;
    @Inject
    private Logger logger;

    /**
     * Null when the argument lookup finds no matching item. In that case only the no-file panel is
     * shown, and receive checks for null before comparing ids.
     */
    private ContentInfoItem item;
    /**
     * Assigned in onActivityCreated; deleteOldVersions submits work to it, so deletion needs the
     * activity to have been created.
     */
    private WorkerFragment workerFragment;
    /**
     * A themed wrapper over the application context, used for inflation, for setTextAppearance and
     * for the delete toast.
     */
    private ContextThemeWrapper context;

    private ImageView documentIcon;
    private TextView documentTitle;
    private TextView documentDesc;
    private Button docOpenBtn;
    private Button docDownloadBtn;
    private TextView docExpiredBtn;
    private View descriptionPanel;
    private View versionPanel;
    private TextView docVersion;
    private TextView docSize;
    private TextView docModified;
    private TextView docCategory;
    private TextView docNotBefore;
    private TextView docNotAfter;
    private TextView docDownloadMethod;
    private ProgressBar progressBar;
    private ImageButton versionButton;

    /**
     * A locale-dependent date-only format, so the date fields show no time of day.
     */
    private DateFormat dateFormat;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Must run first, because loadItem and the updateItemReadStatus call below use the
        // injected service.
        BaseApplication.getInjector().injectMembers(this);

        context = new ContextThemeWrapper(getActivity().getApplicationContext(), R.style.MobiControl_ContentManagement);
        // Cloning the inflater makes every view in the layout take the content management theme,
        // not the activity's theme.
        final LayoutInflater themedInflater = inflater.cloneInContext(context);

        final View view = themedInflater.inflate(R.layout.fragment_content_management_details, null);

        dateFormat = android.text.format.DateFormat.getDateFormat(getActivity().getApplicationContext());

        documentIcon = (ImageView) view.findViewById(R.id.document_icon);
        documentTitle = (TextView) view.findViewById(R.id.document_title);
        docOpenBtn = (Button) view.findViewById(R.id.document_open_btn);
        docDownloadBtn = (Button) view.findViewById(R.id.document_download_btn);
        docExpiredBtn = (TextView) view.findViewById(R.id.document_expired);
        docOpenBtn.setOnClickListener(this);
        docDownloadBtn.setOnClickListener(this);

        descriptionPanel = view.findViewById(R.id.description_panel);
        versionPanel = view.findViewById(R.id.version_panel);

        documentDesc = (TextView) view.findViewById(R.id.cm_description_data);
        docVersion = (TextView) view.findViewById(R.id.cm_version_data);
        docSize = (TextView) view.findViewById(R.id.cm_size_data);
        docModified = (TextView) view.findViewById(R.id.cm_modified_data);
        docCategory = (TextView) view.findViewById(R.id.cm_category_data);
        docNotBefore = (TextView) view.findViewById(R.id.cm_not_before_data);
        docNotAfter = (TextView) view.findViewById(R.id.cm_not_after_data);

        docDownloadMethod = (TextView) view.findViewById(R.id.cm_download_method_data);

        progressBar = (ProgressBar) view.findViewById(R.id.file_progress_bar);
        versionButton = (ImageButton) view.findViewById(R.id.version_button);
        versionButton.setOnClickListener(this);

        final View fileDetails = view.findViewById(R.id.file_details_panel);
        final View noFileDetails = view.findViewById(R.id.no_file_panel);

        // The item has to be loaded before choosing which panel is visible, since a null result
        // selects the no-file panel.
        loadItem();

        if (item == null) {
            fileDetails.setVisibility(View.GONE);
            noFileDetails.setVisibility(View.VISIBLE);
        } else {
            fillView(item);
            // Runs every time the view is created, so the item is marked read each time its
            // details are shown.
            contentLibraryService.updateItemReadStatus(item);
            fileDetails.setVisibility(View.VISIBLE);
            noFileDetails.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FragmentManager fm = this.getActivity().getSupportFragmentManager();
        // Reusing an existing "worker" fragment lets a delete that is already running keep its
        // callbacks across view recreation.
        workerFragment = (WorkerFragment) fm.findFragmentByTag("worker");

        if (workerFragment == null) {
            workerFragment = new WorkerFragment();
            fm.beginTransaction().add(workerFragment, "worker").commit();
        }
    }

    /**
     * The "id" key wins when present. Otherwise the item is looked up by "fileId" and
     * "fileVersion", which read as 0 if missing. getArguments() must not be null.
     */
    private void loadItem() {
        if (getArguments().containsKey("id")) {
            final long itemId = getArguments().getLong("id");
            item = contentLibraryService.loadItemById(itemId);
        } else {
            final int fileId = getArguments().getInt("fileId");
            final int fileVersion = getArguments().getInt("fileVersion");
            item = contentLibraryService.loadItemByFileIdAndFileVersion(fileId, fileVersion);
        }
    }

    /**
     * Fills every detail field from the item. It is called again from receive when a download
     * finishes, so the shown data reflects the newly downloaded version.
     */
    private void fillView(final ContentInfoItem item) {
        documentTitle.setText(item.getFriendlyName());
        documentIcon.setImageResource(FileIconType.getIconIdByExt(item.getSourceFile()));
        // Button state is set before the other fields so that a refresh after a download also
        // updates which action is offered.
        updateButton(item);
        final String description = item.getDescription();
        if (TextUtils.isEmpty(description)) {
            descriptionPanel.setVisibility(View.GONE);
        } else {
            descriptionPanel.setVisibility(View.VISIBLE);
            documentDesc.setText(description);
        }

        // getFileModDate is treated as milliseconds since the epoch, as the Date constructor
        // expects.
        docModified.setText(dateFormat.format(new Date(item.getFileModDate())));

        docSize.setText(FileUtils.getFileSizeString(getResources(), item.getFileSize()));

        docVersion.setText(item.getVersionNo());

        // A value of zero or less means no start bound is set, and a dimmed "no data" placeholder
        // is shown instead of a date.
        if (item.getNotBefore() > 0) {
            docNotBefore.setText(dateFormat.format(new Date(item.getNotBefore())));
        } else {
            docNotBefore.setText(R.string.cm_no_data);
            docNotBefore.setTextAppearance(context, R.style.MobiControl_Details_Secondary_TextAppearance_NoData);
        }

        if (item.getNotAfter() > 0) {
            docNotAfter.setText(dateFormat.format(new Date(item.getNotAfter())));
            // Only an existing end date can be highlighted as expiring; a missing end date keeps
            // the no-data style.
            if (item.isExpiring()) {
                docNotAfter.setTextColor(getResources().getColor(R.color.document_expiring_date));
            }
        } else {
            docNotAfter.setText(R.string.cm_no_data);
            docNotAfter.setTextAppearance(context, R.style.MobiControl_Details_Secondary_TextAppearance_NoData);
        }

        docDownloadMethod.setText(item.isOnDemand() ? R.string.cm_download_method_on_demand : R.string.cm_download_method_push);

        // Labels are joined with a comma and a space, so ["HR", "Policies"] shows as "HR,
        // Policies". An empty list shows the dimmed placeholder.
        if (item.getLabels().isEmpty()) {
            docCategory.setText(getActivity().getString(R.string.cm_no_data));
            docCategory.setTextAppearance(context, R.style.MobiControl_Details_Secondary_TextAppearance_NoData);
        } else {
            docCategory.setText(Joiner.on(", ").join(item.getLabels()));
        }
    }

    /**
     * Chooses one of four button states in priority order: expired, then queued, then downloaded,
     * then not downloaded. An expired item shows only the expired label even if it is queued or
     * has a payload.
     */
    private void updateButton(final ContentInfoItem item) {
        if (item.isExpired()) {
            docDownloadBtn.setVisibility(View.GONE);
            docOpenBtn.setVisibility(View.GONE);
            docExpiredBtn.setVisibility(View.VISIBLE);
        } else {
            // A queued download shows the download button disabled, which stops a second download
            // from being requested.
            if (contentLibraryService.isItemQueuedForDownloading(item)) {
                docDownloadBtn.setVisibility(View.VISIBLE);
                docDownloadBtn.setEnabled(false);
                docOpenBtn.setVisibility(View.GONE);
                docExpiredBtn.setVisibility(View.GONE);

            } else {
                docExpiredBtn.setVisibility(View.GONE);
                // With a payload on the device the item can be opened; without one, only download
                // is offered.
                if (item.hasPayload()) {
                    docDownloadBtn.setVisibility(View.GONE);
                    docOpenBtn.setVisibility(View.VISIBLE);
                    docOpenBtn.setEnabled(true);
                } else {
                    docOpenBtn.setVisibility(View.GONE);
                    docDownloadBtn.setVisibility(View.VISIBLE);
                    docDownloadBtn.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listening starts here and stops in onStop, so progress updates are handled only while
        // the fragment is visible.
        messageBus.registerListener("net.quaritor.mobicontrol.block_transfered", this);

        final TitleBarManager titleBarManager = UiHelper.getTitleBarManager(getActivity());
        titleBarManager.setTitle(R.string.cm_doc_details);
        titleBarManager.disableSearchButton();
        titleBarManager.setSettingsButton(R.drawable.ic_trashcan, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The service decides whether deletion is allowed. If it is not, an explanatory
                // dialog is shown instead of the confirmation.
                if (contentLibraryService.isItemDeletable(item)) {
                    startDeleteVersionsDialog();
                } else {
                    startCantDeleteLatestPushVersionDialog();
                }
            }
        });
    }

    private void startCantDeleteLatestPushVersionDialog() {
        final SafeDialog.Builder builder = new SafeDialog.Builder(getActivity());
        builder.setTitle(R.string.cm_dlg_cant_delete_latest_push_version_title)
               .setMessage(R.string.cm_dlg_cant_delete_latest_push_version);
        builder.setPositiveButton(R.string.messagebox_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    private void startDeleteVersionsDialog() {
        final SafeDialog.Builder builder = new SafeDialog.Builder(getActivity());
        builder.setTitle(R.string.cm_dlg_delete_old_versions_title)
               .setMessage(R.string.cm_dlg_delete_old_versions);
        builder.setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int whichButton) {
                // The delete is started before the dialog is dismissed; it runs through the
                // worker, so the dialog does not wait for it.
                deleteOldVersions();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Runs deleteItemFile as a one-shot task on the worker fragment. The callback then refreshes
     * the buttons and shows a toast naming the item.
     */
    private void deleteOldVersions() {
        workerFragment.submitOneshot(new WorkerTask() {
            @Override
            public void execute(@NotNull final Bundle data) throws WorkerException {
                contentLibraryService.deleteItemFile(item);
            }
        }, new BaseWorkerCallbacks() {
            @Override
            public void onAfterExecution(final String tag, @NotNull final Bundle data) {
                // Once the file is deleted the item may no longer have a payload, so the buttons
                // are recomputed and may switch from open to download.
                updateButton(item);
                Toast.makeText(context, context.getString(R.string.cm_delete_old_versions_done, item.getFriendlyName()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        messageBus.unregisterListener("net.quaritor.mobicontrol.block_transfered", this);
    }



    @Override
    public void onClick(final View view) {
        // Buttons are matched by reference against the stored views; clicks from any other view
        // are ignored.
        if (view == docOpenBtn) {
            open();
        } else if (view == docDownloadBtn) {
            download();
        } else if (view == versionButton) {
            switchToVersionFragment();
        }
    }

    private void switchToVersionFragment() {
        final FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The last two animations run when the transaction is popped, so going back slides the
        // pages in the opposite direction.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        UiHelper.replaceFragment(fragmentTransaction, createVersionsFragment(item), logger);
    }

    /**
     * Passes "fileId" and "fileVersion", the same keys that loadItem reads when no "id" is given.
     */
    private static Fragment createVersionsFragment(final ContentInfoItem item) {
        final ContentLibraryVersionsFragment res = new ContentLibraryVersionsFragment();
        final Bundle args = new Bundle();
        args.putInt("fileId", item.getFileId());
        args.putInt("fileVersion", item.getFileVersion());
        res.setArguments(args);
        return res;
    }

    private void open() {
        contentLibraryHelper.openFile(item);
    }

    private void download() {
        // The button is disabled only when the download starts without error, so a failed start
        // leaves it available for a retry.
        final boolean noError = contentLibraryHelper.startDownload(item);
        if (noError) {
            docDownloadBtn.setEnabled(false);
        }
    }

    @Override
    public void receive(final Message message) throws MessageListenerException {
        // Only "apply" actions for the file id and version shown here change the view; all other
        // messages are ignored.
        if (message.isSameDestination("net.quaritor.mobicontrol.block_transfered")) {
            final String action = message.getAction();
            final Bundle extraData = message.getExtraData();
            if ("apply".equals(action)) {
                final int fileId = extraData.getInt("fileId");
                final int fileVersion = extraData.getInt("fileVersion");

                // Only track progress of the file version shown here
                if (item != null && fileId == item.getFileId() && fileVersion == item.getFileVersion()) {
                    final long current = extraData.getLong("current_block");
                    // total_blocks minus one is used as the last block index. For 10 blocks the
                    // bar maximum is 9, and current_block 9 marks the download complete.
                    final long total = extraData.getLong("total_blocks") - 1;

                    // The views are changed inside runOnUiThread, because receive may be called on
                    // a thread other than the UI thread.
                    UiHelper.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setMax((int) total);
                            progressBar.setProgress((int) current);

                            // When the download completes, the bar is hidden and the version panel
                            // returns. The view is refilled so the buttons and fields reflect the
                            // downloaded file.
                            if (current >= total) {
                                progressBar.setVisibility(View.GONE);
                                versionPanel.setVisibility(View.VISIBLE);
                                fillView(item);
                            } else {
                                // While blocks are still arriving, the download button stays
                                // disabled and the progress bar takes the place of the version
                                // panel.
                                docDownloadBtn.setEnabled(false);
                                progressBar.setVisibility(View.VISIBLE);
                                versionPanel.setVisibility(View.GONE);
                            }
                            progressBar.invalidate();
                        }
                    });
                }
            }
        }
    }

    /**
     * Always returns false, so this fragment never reports the back key as handled.
     */
    @Override
    public boolean handleBackKey() {
        return false;
    }
}

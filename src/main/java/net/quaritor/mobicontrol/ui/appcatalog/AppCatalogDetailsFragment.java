/*
 * Shows one app catalog entry, found in storage by the "id" argument, as a list row with a
 * screenshot pager, an HTML description and an optional configure button. Slow work runs on a
 * shared WorkerFragment tagged "worker". The description and screenshots are one-shot tasks, and
 * the configure URI lookup is a tagged task whose callbacks are bound in onAttach and unbound in
 * onDetach. State changes from the message bus arrive only between onStart and onStop; they update
 * the entry and refill the row. onAttach injects members and finds the worker before onCreateView
 * loads the entry, and onActivityCreated starts the loads only when an entry was found.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.appcatalog.AppCatalogEntry;
import net.quaritor.mobicontrol.appcatalog.AppCatalogEntryState;
import net.quaritor.mobicontrol.appcatalog.AppCatalogStorage;
import net.quaritor.mobicontrol.appcatalog.AppCatalogStorageException;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.notification.NotificationMessageManager;
import net.quaritor.mobicontrol.resource.ResourceManagerProcessor;
import net.quaritor.mobicontrol.ui.SashText;
import net.quaritor.mobicontrol.ui.UiHelper;
import net.quaritor.mobicontrol.ui.background.BaseWorkerCallbacks;
import net.quaritor.mobicontrol.ui.background.WorkerException;
import net.quaritor.mobicontrol.ui.background.WorkerFragment;
import net.quaritor.mobicontrol.ui.background.WorkerTask;

import org.jetbrains.annotations.NotNull;

public class AppCatalogDetailsFragment extends Fragment {
	/**
	 * Tag that binds the configure task and its callbacks on the worker fragment.
	 */
	private static final String EXECUTE_CONFIGURE_URI = "exec_configure_uri";
    /**
     * Bundle key written by the description task and read by DescriptionLoadCallbacks.
     */
    private static final String KEY_DESCRIPTION = "description";

	@Inject
	private Logger logger;
    @Inject
    CatalogProcessor catalogProcessor;
    @Inject
    NotificationMessageManager notificationMessageManager;
    @Inject
    private Environment environment;
    @Inject
    private ResourceManagerProcessor resourceManager;
    @Inject
    private MessageBus messageBus;
    @Inject
    private AppCatalogStorage appCatalogStorage;

    /**
     * Fills the single catalog row at the top; it is refilled whenever the entry's state changes.
     */
    private AppCatalogViewHolder uiHolder;

    private ViewPager viewPager;
    private WebView descriptionTextView;
    private SashText sashText;
	/**
	 * Set in onCreateView and left null when the id is missing or not in storage, which is why the
	 * lifecycle methods check it.
	 */
	private AppCatalogEntry item;
	private Button configureButton;
	/**
	 * Assigned in onActivityCreated, after onCreateView has already set the loading text. The
	 * configure intent is started from it.
	 */
	private Context applicationContext;

    private AppCatalogStateChangeListener appCatalogStateChangeListener;

    private WorkerFragment workerFragment;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        logger.debug("[AppCatalogDetailsFragment][onActivityCreated]");

        appCatalogStateChangeListener = new AppCatalogStateChangeListener(getActivity(),
                logger, notificationMessageManager, catalogProcessor, appCatalogStorage, new AppCatalogStateChangeListener.UiUpdater() {
            @Override
            public void onEntryStateChanged(String packageName, AppCatalogEntryState appCatalogEntryState) {
                // Events for other packages are ignored; only a change to the shown entry updates
                // its state and the row.
                if (item.getAppId().equals(packageName)) {
                    item.setState(appCatalogEntryState);
                    updateInstallButtonState();
                }
            }
        });

        applicationContext = getActivity().getApplicationContext();

        // Delivers configure-task callbacks that the worker fragment held as pending, now that the
        // configure button exists.
        if (workerFragment.hasPendingCallbacksFor(EXECUTE_CONFIGURE_URI)) {
            workerFragment.firePendingCallbacksFor(EXECUTE_CONFIGURE_URI);
        }


        // Both loads read the entry, so they are skipped when onCreateView found none and already
        // removed this fragment.
        if (this.item != null) {
            loadScreenshots();
            loadDescription();
        }
    }

    private void loadDescription() {
        workerFragment.submitOneshot(new WorkerTask() {
            @Override
            public void execute(@NotNull Bundle data) throws WorkerException {
                final String description = appCatalogStorage.getDescription(item.getAppId());
                data.putString(KEY_DESCRIPTION, description);
            }
        }, new DescriptionLoadCallbacks());
    }

    private void loadScreenshots() {
        // Shared by the loader task, which fills it, and the callbacks, which copy it into the
        // pager adapter. It is synchronized so that both sides can use it from different threads.
        // Its capacity is sized to the URL count.
        final List<Bitmap> screenshotHolder = Collections.synchronizedList(new ArrayList<Bitmap>(this.item.getScreenShotUrls().size()));
        workerFragment.submitOneshot(
                new ScreenshotLoader(this.item, this.resourceManager, this.environment, this.logger, screenshotHolder),
                new ScreenshotLoadCallbacks(screenshotHolder));
    }

	@Override
    public void onStart() {
        super.onStart();
        logger.debug("[AppCatalogDetailsFragment][onStart]");
        // Paired with the unregister call in onStop, so state updates reach this fragment only
        // while it is started.
        messageBus.registerListener(AppCatalogStateChangeListener.DESTINATIONS, appCatalogStateChangeListener);
    }

	@Override
	public void onResume() {
		super.onResume();
		if (this.item != null) {
			// configureButton exists only when the entry has a configure URI, so the text reset
			// runs only then. It clears any "please wait" or "launching" text left over from
			// earlier.
			if (this.item.hasConfigureUri()) {
				setDefaultConfigureButtonText();
			} 
			updateInstallButtonState();
		}
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Must run before anything else here uses an injected field, such as the logger just
        // below.
        BaseApplication.getInjector().injectMembers(this);

        DownloadAndExecuteConfigureUri executeConfigureUri = new DownloadAndExecuteConfigureUri();
        logger.debug("[AppCatalogDetailsFragment][onAttach");
        // Expects a fragment tagged "worker" in the same fragment manager. The configure callbacks
        // are bound to it under EXECUTE_CONFIGURE_URI.
        workerFragment = (WorkerFragment) getFragmentManager().findFragmentByTag("worker");
        workerFragment.bindListener(EXECUTE_CONFIGURE_URI, executeConfigureUri, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        workerFragment.unbindListener(EXECUTE_CONFIGURE_URI);
        logger.debug("[AppCatalogDetailsFragment][onDetach]");
    }

    @Override
    public void onStop() {
        super.onStop();
        logger.debug("[AppCatalogDetailsFragment][onStop]");
        messageBus.unregisterListener(AppCatalogStateChangeListener.DESTINATIONS, appCatalogStateChangeListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		logger.debug("[AppCatalogDetailsFragment]" +
                "[onCreateView");

		View rootView = null;

        // A missing "id" argument becomes absent, and so does an id with no stored entry. Both
        // lead to the removal branch below.
        Optional<String> itemId = Optional.fromNullable(getArguments().getString("id"));
		Optional<AppCatalogEntry> appEntry;
        if(itemId.isPresent()) {
            appEntry = appCatalogStorage.getItemFromStorage(itemId.get());
        } else {
            appEntry = Optional.absent();
        }

        if (appEntry.isPresent()) {
			this.item = appEntry.get();
			rootView = inflater.inflate(R.layout.fragment_application_catalog_details, null);
			LinearLayout rowDetails = (LinearLayout) rootView.findViewById(R.id.rowEntry);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			View newView = inflater.inflate(R.layout.app_catalog_list_item, null);
            sashText = AppCatalogUiHelper.createSash(getActivity());
            uiHolder = new AppCatalogViewHolder(getActivity(),
                    messageBus,
                    newView,
                    sashText);

			uiHolder.fill(item, 0);
			rowDetails.addView(newView, params);

			this.viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
			this.viewPager.setAdapter(new ScreenShotPagerAdapter());
			this.descriptionTextView = (WebView) rootView.findViewById(R.id.description);
			// Placeholder text until DescriptionLoadCallbacks replaces it with the loaded text.
			updateDescription(getString(R.string.str_loading_description));

			updateConfigure(rootView);
			logDebug("[AppCatalogDetailsFragment][onCreateView]done, pager adapter set");
    		
			// The pager is hidden for non-market apps and for entries without screenshot URLs. The
			// screenshot load in onActivityCreated still runs.
			if (!item.isMarketApp() || !hasScreenShots()) {
				viewPager.setVisibility(View.GONE);
    		}
		} else {
			logger.warn("[AppCatalogDetailsFragment][onCreateView]'item' is null");
            // With no entry, the fragment removes itself and returns a null view.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
		}

		return rootView;
	}

	private void updateConfigure(View rootView) {
		if (item.hasConfigureUri()) {
			rootView.findViewById(R.id.rowConfigure).setVisibility(View.VISIBLE);
			configureButton = (Button) rootView.findViewById(R.id.configureButton);
			configureButton.setOnClickListener(new View.OnClickListener() {
				@Override
                public void onClick(View v) {
                    // Runs on the worker. If storage throws, "uri" is left unset, and
                    // onAfterExecution logs an error instead of launching.
                    workerFragment.submitTask(EXECUTE_CONFIGURE_URI, new WorkerTask() {
                        @Override
                        public void execute(@NotNull Bundle data) throws WorkerException {
                            try {
                                data.putString("uri", appCatalogStorage.getConfigurationUri(item).toString());
                            } catch (AppCatalogStorageException e) {
                                logger.error("[DownloadAndExecuteConfigureUri]exception", e);
                            }
                        }
                    });
                }
			});
		}
    }

    private boolean hasScreenShots() {
		// Based on the URL list, not on how many bitmaps have loaded.
		return !item.getScreenShotUrls().isEmpty();
	}

	private void updateDescription(String descriptionString) {
        // Null or empty text becomes the localized fallback, or a literal English string when no
        // context is available yet.
        if (TextUtils.isEmpty(descriptionString)) {
            descriptionString = applicationContext != null ?
                    applicationContext.getString(R.string.str_no_description_available) : "No description available";
        }

        // For example, "Line one\nLine two" becomes "Line one<br>Line two", so the WebView keeps
        // the line breaks.
        descriptionString = convertLineBrakesToHtmlForm(descriptionString);
        this.descriptionTextView.loadData(descriptionString, "text/html; charset=UTF-8", null);
    }

	private String convertLineBrakesToHtmlForm(@NotNull String description) {
        return description.replace("\n", "<br>");
    }

    private void logDebug(String message) {
		logger.debug("[AppCatDetailsFragment] " +
                message);
	}

	private void setDefaultConfigureButtonText() {
		configureButton.setText(R.string.app_catalog_configure_button);
	}

    private void updateInstallButtonState() {
        UiHelper.runOnUiThread(getActivity(),
                new Runnable() {
                    @Override
                    public void run() {
                        // The posted runnable may run after the fragment has detached, and then
                        // the row is left alone.
                        if (!isDetached()) {
                            uiHolder.fill(item, 0);
                        }
                    }
                });

    }

	private final class ScreenShotPagerAdapter extends PagerAdapter {
        private List<Bitmap> screenShots;

        private ScreenShotPagerAdapter() {
            // Starts empty, so the pager shows no pages until the first screenshot progress
            // arrives.
            this.screenShots = Collections.emptyList();
        }

        private ScreenShotPagerAdapter(List<Bitmap> screenshots) {
            // The shared list is copied, so the count changes only through a new adapter or
            // updateScreenshots, which notifies the pager.
            this.screenShots = Collections.unmodifiableList(new ArrayList<Bitmap>(screenshots));
        }

        /**
         * Takes a snapshot of the shared list. Later additions by the loader do not change
         * getCount until the next update and its notification.
         */
        void updateScreenshots(List<Bitmap> screenShots) {
            this.screenShots = Collections.unmodifiableList(new ArrayList<Bitmap>(screenShots));
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	logDebug("instantiating number " + position);
            View view = View.inflate(container.getContext(), R.layout.screenshot_view, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            imageView.setImageBitmap(this.screenShots.get(position));
            container.addView(view, 0);
            return view;
        }

        @Override
        public int getCount() {
            return this.screenShots.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own root view, which instantiateItem returns.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes the pager rebuild all pages on each
            // notifyDataSetChanged, so newly loaded bitmaps appear.
            return POSITION_NONE;
        }
    }

    private class DownloadAndExecuteConfigureUri extends BaseWorkerCallbacks {
        @Override
        public void onBeforeExecution(String tag, @NotNull Bundle data) {
            super.onBeforeExecution(tag, data);
            // Shows that the task is running; the button text is restored at the end of
            // onAfterExecution.
            configureButton.setText(R.string.app_catalog_configure_button_pleasewait);
            configureButton.setPressed(true);
        }

        @Override
        public void onAfterExecution(String tag, @NotNull Bundle data) {
            super.onAfterExecution(tag, data);
            configureButton.setText(R.string.app_catalog_configure_button_launching);

            // The task leaves "uri" unset when the configuration URI could not be obtained
            final String uriString = data.getString("uri");
            // Parses only when a value is present, because Uri.parse does not accept null.
            final Uri configurationUri = uriString == null ? null : Uri.parse(uriString);
            if (configurationUri == null) {
                logger.error("[AppCatDetails] error downloading configure URI");
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, configurationUri);
                // Needed because the activity is started from the application context rather than
                // from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    applicationContext.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    logger.error("[AppCatDetails] Activity not found to handle intent for configuration URI", ex);
                    final int errorMessageId;
                    // Picks the message by install state: a failed launch if the app is installed,
                    // otherwise a not-installed message.
                    if (item.isAppInstalled()) {
                        errorMessageId = R.string.app_catalog_configure_app_failed;
                    } else {
                        errorMessageId = R.string.app_catalog_configure_app_not_installed;
                    }
                    Toast.makeText(getActivity(), errorMessageId, Toast.LENGTH_LONG).show();
                }
            }
            // Runs after both success and failure, so the button always returns to its normal
            // text.
            setDefaultConfigureButtonText();
        }
    }

    private class DescriptionLoadCallbacks extends BaseWorkerCallbacks {
        @Override
        public void onSuccess(String tag, @NotNull Bundle data) {
            final String desc = data.getString(KEY_DESCRIPTION);
            // A null or empty description goes to the fallback text in updateDescription.
            updateDescription(desc);
        }
    }

    private class ScreenshotLoadCallbacks extends BaseWorkerCallbacks {

        private final List<Bitmap> screenshotHolder;

        private ScreenshotLoadCallbacks(List<Bitmap> screenshotHolder) {
            this.screenshotHolder = screenshotHolder;
        }

        @Override
        public void onProgress(String tag, Bundle data) {
            logger.debug("[AppCatalogDetailsFragment$ScreenshotLoadCallbacks][onProgress] New bitmap available");
            // The adapter set in onCreateView is updated in place with a fresh copy of the bitmaps
            // loaded so far.
            ScreenShotPagerAdapter pagerAdapter = (ScreenShotPagerAdapter) viewPager.getAdapter();
            pagerAdapter.updateScreenshots(screenshotHolder);
        }

        @Override
        public void onSuccess(String tag, @NotNull Bundle data) {
            // A new adapter is built from the complete list once loading finishes.
            viewPager.setAdapter(new ScreenShotPagerAdapter(screenshotHolder));
        }
    }
}

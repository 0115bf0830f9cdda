/*
 * Controls a title bar that switches between a normal action bar and a search bar. The constructor
 * looks up the views and wires the search field watcher and the search and back buttons. Callers
 * then set the title and show or hide a settings button and a search button. The states set
 * records which buttons are shown and drives the separator. currentState tracks whether search
 * mode is open and decides whether text updates reach the search listener. Button setters are
 * posted to a handler, while the disable methods act at once.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.EnumSet;

import net.quaritor.mobicontrol.common.R;

public class TitleBarManager {

	private OnSearchUpdate searchListener;
	private String title;

	/**
	 * Holds SEARCH, SETTINGS, both or neither, according to which buttons are shown. An empty set
	 * hides the separator.
	 */
	private final EnumSet<State> states = EnumSet.noneOf(State.class);
	private final View actionBar;
	private final View searchBar;
	private final TextView titleView;
	private final ImageButton settingsButton;
	private final ImageButton searchButton;
	private final View separator;
	private final InputMethodManager imm;
	private final Handler handler;
	private final TextView searchText;
	private final Context context;
	/**
	 * Only ever DEFAULT or SEARCH; SETTINGS is never assigned here.
	 */
	private State currentState;

	public TitleBarManager(final Context context, final View titleView) {
		// Bound to the looper of the thread that constructs this object, which is the thread the
		// posted setters run on.
		handler = new Handler();

		this.context = context;
		actionBar = titleView.findViewById(R.id.main_action_bar);
		searchBar = titleView.findViewById(R.id.search_bar);

		this.titleView = (TextView) titleView.findViewById(R.id.title);
		settingsButton = (ImageButton) titleView.findViewById(R.id.title_settings_button);
		searchButton = (ImageButton) titleView.findViewById(R.id.title_search_button);
		separator = titleView.findViewById(R.id.toolbar_notification_div_right);

		final ImageButton searchBackButton = (ImageButton) titleView.findViewById(R.id.title_search_back_button);
		searchText = (TextView) titleView.findViewById(R.id.title_search_text);

		searchText.addTextChangedListener(searchWatcher);
		searchButton.setOnClickListener(searchClickListener);
		searchBackButton.setOnClickListener(searchBackClickListener);
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		currentState = State.DEFAULT;
	}

	public void setTitle(final String title) {
		this.title = title;
		doSetTitle();
	}

	private void doSetTitle() {
		titleView.setText(title);
	}

	public void resetButtons() {
		disableSearchButton();
		disableSettingsButton();
	}

	public void disableSettingsButton() {
		settingsButton.setVisibility(View.GONE);
		settingsButton.setOnClickListener(null);
		settingsButton.setImageBitmap(null);

		states.remove(State.SETTINGS);
		updateView();
	}


	public void disableSearchButton() {
		searchButton.setVisibility(View.GONE);
		searchButton.setEnabled(false);
		searchButton.setImageBitmap(null);

		searchListener = null;
		// searchListener is cleared before the text, so the watcher forwards no update for this
		// reset.
		searchText.setText("");

		states.remove(State.SEARCH);
		updateView();
	}


	public void setSearchButton(final int iconResource, final OnSearchUpdate listener, final int searchHintResource) {
		// The changes apply only when the handler runs the post. A disable call made in the
		// meantime takes effect first, and the button is shown afterwards.
		handler.post(new Runnable() {
			@Override
			public void run() {
				searchButton.setVisibility(View.VISIBLE);
				searchButton.setEnabled(true);
				searchButton.setImageResource(iconResource);

				// The text is cleared before the new listener is assigned. Any update from this
				// reset goes to the previous listener, if one is set and search mode is open.
				searchText.setText("");
				searchText.setHint(searchHintResource);
				searchListener = listener;

				states.add(State.SEARCH);
				updateView();
			}
		});

	}

	public void setSettingsButton(final int iconResource, final View.OnClickListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				settingsButton.setVisibility(View.VISIBLE);
				settingsButton.setImageResource(iconResource);
				settingsButton.setOnClickListener(listener);

				states.add(State.SETTINGS);
				updateView();
			}
		});
	}

	/**
	 * The separator shows whenever at least one button is active, for example SETTINGS alone.
	 */
	private void updateView() {
		if (states.isEmpty()) {
			separator.setVisibility(View.GONE);
		} else {
			separator.setVisibility(View.VISIBLE);
		}
	}

	private final View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			actionBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_left_fast));
			searchBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_right_fast));

			actionBar.setVisibility(View.GONE);
			searchBar.setVisibility(View.VISIBLE);

			currentState = State.SEARCH;
			// Focus and the keyboard request are posted so they run after the search bar becomes
			// visible.
			handler.post(new Runnable() {
				@Override
				public void run() {
					searchText.requestFocus();
					imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
				}
			});
			// The listener is null after disableSearchButton, so it is checked before use.
			if (searchListener != null) {
				searchListener.searchStarted();
			}
		}
	};

	private final View.OnClickListener searchBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			searchBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_left_fast));
			actionBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_right_fast));

			// The animations start first; cancelSearchMode then swaps visibility, hides the
			// keyboard and notifies the listener.
			cancelSearchMode();
		}
	};

	/**
	 * Returns true when the back press was used to leave search mode, telling the caller not to
	 * handle it further.
	 */
	public boolean handleBackKey() {
		if (currentState == State.SEARCH) {
			cancelSearchMode();
			return true;
		}
		return false;
	}

	public boolean isInSearchMode() {
		return currentState == State.SEARCH;
	}

	public void cancelSearchMode() {
		actionBar.setVisibility(View.VISIBLE);
		searchBar.setVisibility(View.GONE);

		currentState = State.DEFAULT;

		// Hides the keyboard through the search field's window token.
		imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

		if (searchListener != null) {
			searchListener.searchClosed();
		}
	}

	public String getTitle() {
		return title;
	}

	private final TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		}

		@Override
		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
		}

		@Override
		public void afterTextChanged(final Editable s) {
			// Text changes outside search mode are not forwarded, such as the resets in
			// setSearchButton and disableSearchButton.
			if (searchListener != null && currentState == State.SEARCH) {
				searchListener.searchTextUpdated(s.toString());
			}
		}
	};



	public void setTitle(final int titleResId) {
		title = context.getString(titleResId);
		doSetTitle();
	}

	static enum State {
		DEFAULT, SEARCH, SETTINGS
	}

}

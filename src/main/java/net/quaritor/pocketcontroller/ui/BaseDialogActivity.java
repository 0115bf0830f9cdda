/*
 * Gives dialog-style activities a common skeleton. onCreate inflates base_dialog_activity with no
 * window title and caches the title, introduction and content views plus the content and button
 * layouts. Subclasses call super.onCreate first, then fill the text through the setters and append
 * buttons. The cached views are null until onCreate has run, so every setter, getter and addButton
 * call depends on that order.
 */
package net.quaritor.pocketcontroller.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.pocketcontroller.R;

public abstract class BaseDialogActivity extends Activity {

	public enum Orientation {
		VERTICAL, HORIZONTAL
	};

	private LinearLayout buttonLayout;
	private LinearLayout contentLayout;
	private TextView contentTextView;
	private TextView introductionTextView;
	private TextView titleTextView;

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content;
		// otherwise it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.base_dialog_activity);

		buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);

		contentTextView = (TextView) findViewById(R.id.content);
		introductionTextView = (TextView) findViewById(R.id.introduction);
		titleTextView = (TextView) findViewById(R.id.title);
	}

	/**
	 * Injects dependencies into the instance as soon as it is constructed, before any lifecycle
	 * callback runs.
	 */
	protected BaseDialogActivity() {
		BaseApplication.getInjector().injectMembers(this);
	}

	/**
	 * The orientation applies to the whole button row, so the last call decides the layout for all
	 * buttons. HORIZONTAL only switches the row. VERTICAL also gives this button wrap-content
	 * size. A null orientation adds the button without touching the row's orientation.
	 */
	public Button addButton(final int resourceId, final Orientation orientation) {
		final Button button = new Button(this);
		button.setText(resourceId);

		if (orientation == Orientation.HORIZONTAL) {
			buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		} else if (orientation == Orientation.VERTICAL) {
			button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			buttonLayout.setOrientation(LinearLayout.VERTICAL);
		}

		buttonLayout.addView(button);

		return button;
	}

	/**
	 * Adds the button with default layout parameters and the row's current orientation. Buttons
	 * appear in the order they are added.
	 */
	public Button addButton(final int resourceId) {
		final Button button = new Button(this);
		button.setText(resourceId);

		buttonLayout.addView(button);

		return button;
	}

	/**
	 * Same as the resource variant, but with literal text.
	 */
	public Button addButton(final String text) {
		final Button button = new Button(this);
		button.setText(text);
		buttonLayout.addView(button);
		return button;
	}

	/**
	 * These accessors return the views cached in onCreate, so they return null if called earlier.
	 */
	public LinearLayout getButtonLayout() {
		return buttonLayout;
	}

	public LinearLayout getContentLayout() {
		return contentLayout;
	}

	public TextView getContentTextView() {
		return contentTextView;
	}

	public TextView getIntroductionTextView() {
		return introductionTextView;
	}

	public TextView getTitleTextView() {
		return titleTextView;
	}

	public void setTitleText(final int resourceId) {
		titleTextView.setText(resourceId);
	}

	public void setTitleText(final String text) {
		titleTextView.setText(text);
	}

	public void setContentText(final int contentResId) {
		contentTextView.setText(contentResId);
	}

	public void setContentText(final String text) {
		contentTextView.setText(text);
	}

	public void setIntroductionText(final int resourceId) {
		introductionTextView.setText(resourceId);
	}

	public void setIntroductionText(final String text) {
		introductionTextView.setText(text);
	}

}

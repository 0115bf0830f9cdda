/*
 * Builds a help dialog by swapping the default content view for three text views. They are an
 * opening message, an underlined bold link whose own text is opened as a URI through ACTION_VIEW,
 * and a closing message with a bold HTML support anchor. A LinkMovementMethod makes that anchor
 * clickable. The OK button finishes the activity with RESULT_OK.
 */
package net.quaritor.pocketcontroller.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.View;
import android.widget.TextView;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.pocketcontroller.R;

public class HelpDialogActivity extends BaseDialogActivity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInjector().injectMembers(this);

		setTitleText(R.string.help_dialog_title);
		
		
		// The default content view is removed so the custom views added next appear alone, in the
		// order added.
		getContentLayout().removeView(getContentTextView());
		
		final TextView mainMessageTextView = new TextView(this);

		mainMessageTextView.setText(R.string.help_dialog_message_1);
		mainMessageTextView.setTextColor(Color.WHITE);
		getContentLayout().addView(mainMessageTextView);
		
		final TextView messageLinkTextView = new TextView(this);
		messageLinkTextView.setText(R.string.help_dialog_desktop_link);
		
		// The same color is used for the support anchor further down, so both links look alike.
		messageLinkTextView.setTextColor(getResources().getColor(R.color.YellowGreen));
		messageLinkTextView.setTypeface(Typeface.DEFAULT_BOLD);
		
		// setPadding takes pixels, so the gap above the link varies with screen density.
		messageLinkTextView.setPadding( 0, 14, 0, 0);
		getContentLayout().addView(messageLinkTextView);
		
		// OR-ing in the underline flag keeps the paint flags the view already had.
		messageLinkTextView.setPaintFlags(messageLinkTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		messageLinkTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The string shown as the link label is also the address parsed into the URI, so
				// that resource must hold a valid URL.
				String linkString =  getResources().getString(R.string.help_dialog_desktop_link).toString();
				final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkString));
				startActivity(browserIntent);
			}
		});
		
		final TextView endMessageTextView = new TextView(this);
		endMessageTextView.setText(R.string.help_dialog_message_2);
		endMessageTextView.setTextColor(Color.WHITE);
		endMessageTextView.setPadding( 0, 16, 0, 0);
		endMessageTextView.setLinkTextColor(getResources().getColor(R.color.YellowGreen));
		getContentLayout().addView(endMessageTextView);
		
		String supportText = getString(R.string.help_dialog_support_text);
		String text =  "<a href=\"http://vendor.example/services/support/pc-for-android/\">" +
				"<b>" + supportText + "</b></a>";
		// The space separates the closing message from the anchor. Html.fromHtml turns the markup
		// into bold text carrying a URL span.
		endMessageTextView.append(" ");
		endMessageTextView.append(Html.fromHtml(text));
		// Without a link movement method the anchor would be drawn but taps on it would do
		// nothing.
		makeLinksFocusable(endMessageTextView);
				
		addButton(R.string.button_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}
	
	/**
	 * Installs the link movement method only if one is not already set and the view allows
	 * clickable links.
	 */
	private void makeLinksFocusable(final TextView view) {
		final MovementMethod m = view.getMovementMethod();
		if ((m == null || !(m instanceof LinkMovementMethod)) && view.getLinksClickable()) {
			view.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
	
}

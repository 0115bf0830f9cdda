package net.quaritor.pocketcontroller.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.agent.AgentVersion;
import net.quaritor.pocketcontroller.R;
import net.quaritor.pocketcontroller.settings.PocketControllerSettings;

public class AboutDialogActivity extends BaseDialogActivity {

	public static final String COUPON_REGEX = "[ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789\\-_]*";

	@Inject
	private PocketControllerSettings settings;

	@Inject
	private AgentVersion version;

	private String couponCode;

	private TextView licenseInformationTextView;

	private boolean validationRequestPending = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The version field must be injected here, before getIntroductionByState reads it a few
		// steps later.
		BaseApplication.getInjector().injectMembers(this);

		setTitleText(R.string.about_dialog_title);
		setIntroductionText(getIntroductionByState());


		// The dialog shows only the title and introduction, so the content view that the base
		// onCreate inflated is taken out of the layout.
		getContentLayout().removeView(getContentTextView());

		addButton(R.string.button_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (validationRequestPending) {
			validationRequestPending = false;
		}

	}


	private String getIntroductionByState() {

		String introContent = getString(R.string.header_title_1) + " " + getString(R.string.header_title_2) + "\n";

		introContent += "Version " + version.getFullVersion() + "\n";

		return introContent + getString(R.string.copyright);
	}

}

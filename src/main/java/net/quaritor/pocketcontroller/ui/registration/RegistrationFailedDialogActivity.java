/*
 * Shows the registration-failed dialog. Its content text view doubles as an underlined, colored
 * link built from the help_dialog_desktop_link string. Tapping the link opens that string as a URI
 * with ACTION_VIEW. The Ok button closes the dialog with RESULT_CANCELED, which
 * RegistrationActivity handles the same way as a completed registration.
 */
package net.quaritor.pocketcontroller.ui.registration;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.quaritor.pocketcontroller.R;
import net.quaritor.pocketcontroller.ui.BaseDialogActivity;

public class RegistrationFailedDialogActivity extends BaseDialogActivity {
    private TextView mainLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.registration_failed_dialog_title);
        setIntroductionText(R.string.registration_failed_dialog_introduction);

        // The base dialog's content text view is reused as the help link instead of holding plain
        // content text.
        mainLink = getContentTextView();
        setupHelpLink();
        addButton(R.string.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    void setupHelpLink() {
        mainLink.setText(R.string.help_dialog_desktop_link);
        mainLink.setTextColor(getResources().getColor(R.color.YellowGreen));
        mainLink.setPaintFlags(mainLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mainLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link text is also the target, so the string resource must hold a complete
                // URI for ACTION_VIEW to find a browser.
                String linkString = getResources().getString(R.string.help_dialog_desktop_link).toString();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkString));
                startActivity(browserIntent);
            }
        });
    }
}

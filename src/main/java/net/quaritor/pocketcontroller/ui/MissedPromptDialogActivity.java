/*
 * Builds a dialog whose body is a custom TextView holding a string resource with one clickable
 * range. Tapping that range closes the dialog with RESULT_OK and opens OptionsActivity, while the
 * OK button only closes it with RESULT_OK. The stock content text view from BaseDialogActivity is
 * swapped out for the custom view, so the layout must exist (after super.onCreate) before it is
 * edited.
 */
package net.quaritor.pocketcontroller.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.pocketcontroller.R;

public class MissedPromptDialogActivity extends BaseDialogActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs after super.onCreate, so nothing injected may be used by the base class's
        // own creation code.
        BaseApplication.getInjector().injectMembers(this);
        setTitleText(R.string.missed_prompt_dialog_title);
        // The base class's plain content view is removed so the span-carrying TextView added below
        // takes its place in the same layout.
        getContentLayout().removeView(getContentTextView());

        ClickableSpan openOptions = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The result is set and finish() requested before the new activity starts; finish
                // only schedules teardown, so startActivity still works from this context.
                setResult(Activity.RESULT_OK);
                finish();
                Intent intent = new Intent(getBaseContext(), OptionsActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing OptionsActivity in the task and
                // drops anything stacked above it, instead of creating a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
        SpannableString mainString = new SpannableString(
                getString(R.string.missed_prompt_dialog_main_text));
        // 197 and 222 are character offsets into the translated resource text; if the string is
        // edited or localized, these must still fall inside it and cover the link words, or
        // setSpan throws or highlights the wrong text.
        mainString.setSpan(openOptions, 197, 222, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 

        TextView mainMessageTextView = new TextView(this);
        mainMessageTextView.setText(mainString);
        mainMessageTextView.setTextColor(0xFFFFFFFF);
        mainMessageTextView.setLinkTextColor(getResources().getColor(R.color.YellowGreen));
        // Without LinkMovementMethod the TextView never routes touches to the ClickableSpan, so
        // the link would show but do nothing.
        mainMessageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        getContentLayout().addView(mainMessageTextView);

        Button okButton = addButton(R.string.button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }
}

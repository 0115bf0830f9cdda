/*
 * Shows company, support contact and terms-and-conditions details, or a placeholder section when
 * none is configured. onCreateView injects dependencies and inflates the layout into the view
 * field. Each onResume reloads the values from storage, chooses which section to show and then
 * fills the company, contact and terms parts. Nested click listeners dial the phone number, open
 * an email composer or open the terms screen. The phone and email listeners show a toast when no
 * app handles the request.
 */
package net.quaritor.mobicontrol.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;

import java.io.File;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.supportinfo.SupportInfoSettingsStorage;
import net.quaritor.mobicontrol.tnc.TcActivity;
import net.quaritor.mobicontrol.tnc.TcStorage;
import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.ImageUtils;

public class SupportFragment extends Fragment {
    @Inject
    private SupportInfoSettingsStorage supportInfoSettingsStorage;
    /**
     * A null value in these fields means the item is not configured, and each update method hides
     * the matching view for null.
     */
    private String companyName;
    private String telNo;
    private String supportEmail;
    private String companyIconPath;
    private String tncAccepted;
    private String tncTitle;
    /**
     * Set by populateSupportInfoFields and read immediately afterwards in onResume.
     */
    private boolean noSupportInfoShown;
    @Inject
    private TcStorage tcStorage;
    private View view;

    /**
     * Size passed to ImageUtils.loadBitmap when the company icon is loaded.
     */
    private static final float ICON_SIZE = 220f;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Members are injected here, before onResume reads the storage fields.
        BaseApplication.getInjector().injectMembers(this);
        view = inflater.inflate(R.layout.fragment_support, null);
        return view;
    }

    /**
     * Reads fresh values on every call, so changes in storage appear on each resume.
     */
    private void populateSupportInfoFields() {
        // support info
        companyName = supportInfoSettingsStorage.getCompanyName();
        telNo = supportInfoSettingsStorage.getSupportPhone();
        companyIconPath = supportInfoSettingsStorage.getCompanyIconPath();

        // tnc info
        final long decisionMillis = tcStorage.getDecisionTimeLong();
        // A decision time of zero means no terms decision was recorded, so the terms fields are
        // not assigned.
        if (decisionMillis != 0) {
            tncAccepted = DateTimeUtils.formatToUserSelectedDateFormat(decisionMillis, getActivity());
            tncTitle = tcStorage.getHeading();
        }

        // email address
        supportEmail = supportInfoSettingsStorage.getSupportEmail();

        // The icon path is not part of this test, so a configured icon alone still shows the
        // placeholder. If only a phone number is set, the full section is shown.
        if (companyName == null && telNo == null && tncAccepted == null && supportEmail == null) {
            noSupportInfoShown = true;
        } else {
            noSupportInfoShown = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        final View noSupportInfoImageAndTextView = view.findViewById(R.id.support_no_image_provided_section);
        final View allSupportInfo = view.findViewById(R.id.all_support_info_section);

        // Must run before the visibility choice, because it sets noSupportInfoShown.
        populateSupportInfoFields();

        if (noSupportInfoShown) {
            noSupportInfoImageAndTextView.setVisibility(View.VISIBLE);
            allSupportInfo.setVisibility(View.GONE);
        } else {
            noSupportInfoImageAndTextView.setVisibility(View.GONE);
            allSupportInfo.setVisibility(View.VISIBLE);

            updateCompanyInformationUI();
            updateSupportContactsUI();
            updateTncInformationUI();
        }

        // The title is set on both branches. getTitleBarManager requires the host activity to be
        // Main.
        UiHelper.getTitleBarManager(getActivity()).setTitle(R.string.support_title);
    }

    private void updateTncInformationUI() {
        // Without a terms decision, the whole "other" section is hidden.
        if (tncAccepted == null) {
            view.findViewById(R.id.support_other_section).setVisibility(View.GONE);
        } else {
            final TextView tncClickable = (TextView) view.findViewById(R.id.support_tnc_clickable);
            // The status label is joined directly to the formatted decision date.
            tncClickable.setText(getString(R.string.tc_status_accepted) + tncAccepted);

            final TextView tncTitleTV = (TextView) view.findViewById(R.id.support_tnc_title);
            tncTitleTV.setText(tncTitle);

            final View tncRow = view.findViewById(R.id.support_tnc_row);
            tncRow.setOnClickListener(new TncClickListener());
        }
    }

    private void updateSupportContactsUI() {
        // If both contacts are missing, the whole details block is hidden. Otherwise each item is
        // shown or hidden on its own: with a phone number and a null email, only the phone row
        // appears.
        if (telNo == null && supportEmail == null) {
            final View suppDetailsView = view.findViewById(R.id.support_details_section);
            suppDetailsView.setVisibility(View.GONE);

        } else {
            final View telSection = view.findViewById(R.id.support_phone_item);
            if (telNo == null) {
                telSection.setVisibility(View.GONE);
            } else {
                // Visibility is set in both directions because the same view is refilled on every
                // resume.
                telSection.setVisibility(View.VISIBLE);
                final TextView telNoTextView = (TextView) view.findViewById(R.id.support_telno_clickable);
                telNoTextView.setText(telNo);
                telNoTextView.setOnClickListener(new TelNoClickListener(telNo));
            }

            final View emailSection = view.findViewById(R.id.support_email_item);
            if (supportEmail == null) {
                emailSection.setVisibility(View.GONE);
            } else {
                emailSection.setVisibility(View.VISIBLE);
                emailSection.setClickable(true);
                final TextView emailTextView = (TextView) view.findViewById(R.id.support_email_clickable);
                emailTextView.setText(supportEmail);
                emailTextView.setOnClickListener(new EmailClickListener(supportEmail));
            }
        }
    }

    private void updateCompanyInformationUI() {
        if (companyName != null) {
            final TextView companyNameTextView = (TextView) view.findViewById(R.id.support_company_name);
            companyNameTextView.setText(companyName);
        }

        if (companyIconPath != null) {
            final ImageView companyIcon = (ImageView) view.findViewById(R.id.support_company_image);

            final File imageFile = new File(companyIconPath);
            // The icon loads only if the path names an existing regular file; otherwise the image
            // view keeps its current content.
            if (imageFile.exists() && !imageFile.isDirectory()) {
                final Bitmap bmp = ImageUtils.loadBitmap(companyIconPath, ICON_SIZE, getActivity());
                companyIcon.setImageBitmap(bmp);
            }
        }

        //nothing to show at all
        if (companyIconPath == null && companyName == null) {
            // Hidden only when neither a name nor an icon path is set. A path to a missing file
            // leaves the image view visible.
            final ImageView companyIcon = (ImageView) view.findViewById(R.id.support_company_image);
            companyIcon.setVisibility(View.GONE);
        }
    }

    private void showToast(final int stringResourceId) {
        Toast.makeText(getActivity().getApplicationContext(), stringResourceId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts ACTION_CALL with a tel URI built from the number, which places the call directly
     * rather than opening the dialer.
     */
    class TelNoClickListener implements View.OnClickListener {
        private static final String TEL_URI_PREFIX = "tel";
        private final String telNo;

        TelNoClickListener(final String telNo) {
            this.telNo = telNo;
        }

        @Override
        public void onClick(final View view) {
            try {
                Uri uri = Uri.fromParts(TEL_URI_PREFIX, telNo, null);
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(uri);
                startActivity(intent);
            } catch (ActivityNotFoundException activityNotFoundException) {
                showToast(R.string.phone_app_not_found);
            }
        }
    }

    class TncClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            startActivity(new Intent(view.getContext(), TcActivity.class));
        }
    }

    /**
     * Opens an ACTION_SEND composer with the stored address as the recipient and plain/text as the
     * MIME type.
     */
    class EmailClickListener implements View.OnClickListener {
        private final String emailAddr;
        private static final String MIME_TYPE = "plain/text";

        EmailClickListener(final String emailAddr) {
            this.emailAddr = emailAddr;
        }

        @Override
        public void onClick(final View view) {
            try {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType(MIME_TYPE);
                // EXTRA_EMAIL takes an array of recipient addresses, here with a single entry.
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailAddr});

                startActivity(emailIntent);
            } catch (ActivityNotFoundException activityNotFoundException) {
                showToast(R.string.email_app_not_found);
            }
        }
    }
}

/*
 * Shows a single message, looked up by the "id" argument, with its body and date, plus a title-bar
 * trash button that deletes it after confirmation and then pops the back stack. Injection happens
 * at the start of onCreateView, before the service is used. When the service has no item for the
 * id, a "no message" panel is shown instead and messageItem stays null, so confirming a delete
 * does nothing. The trash button is added when the view is created and removed in onStop.
 */
package net.quaritor.mobicontrol.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.base.Optional;

import java.text.DateFormat;

import javax.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.messagecenter.MessageCenterService;
import net.quaritor.mobicontrol.ui.dialog.SafeDialog;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;

@edu.umd.cs.findbugs.annotations.SuppressWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
public class MessageDetailsFragment extends Fragment {

    private View messageDetailsView;

    @Inject
    private MessageCenterService messageCenterService;

    /**
     * Null when the lookup in onCreateView found nothing; the delete handler checks for this.
     */
    private MessageEntryItem messageItem;

    @Override
    public void onResume() {
        super.onResume();

        UiHelper.getTitleBarManager(getActivity()).setTitle(R.string.message_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Must come before messageCenterService.getItem below, which needs the injected service.
        BaseApplication.getInjector().injectMembers(this);
        // Inflating through this wrapper applies the MobiControl_ContentManagement style to the
        // details layout.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity().getApplicationContext(), R.style.MobiControl_ContentManagement);
        LayoutInflater themedInflater = inflater.cloneInContext(wrapper);
        // Inflated with no parent, so the fragment manager attaches the returned view itself.
        messageDetailsView = themedInflater.inflate(R.layout.fragment_message_details, null);

        TitleBarManager titleBarManager = UiHelper.getTitleBarManager(getActivity());
        titleBarManager.setTitle(R.string.message_title);
        // Removes buttons set by the previous screen before adding this screen's trash button.
        titleBarManager.resetButtons();
        titleBarManager.setSettingsButton(R.drawable.ic_trashcan, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDoYouWishToDelete();
            }
        });

        View messagePanel = messageDetailsView.findViewById(R.id.message_details_panel);
        View noMessagePanel = messageDetailsView.findViewById(R.id.no_message_panel);

        // Requires arguments carrying the "id" key, as set by
        // MessageCenterFragment.createMessageDetailsFragment.
        String messageId = getArguments().getString("id");
        Optional<MessageEntryItem> messageItemMaybe = messageCenterService.getItem(messageId);
        // Exactly one of the two panels is visible: the message panel when the item exists,
        // otherwise the no-message panel.
        if(messageItemMaybe.isPresent())
        {
            messageItem = messageItemMaybe.get();
            messagePanel.setVisibility(View.VISIBLE);
            noMessagePanel.setVisibility(View.GONE);
            fillView(messageItem);
        } else
        {
            messagePanel.setVisibility(View.GONE);
            noMessagePanel.setVisibility(View.VISIBLE);
        }

        return messageDetailsView;
    }

    private void fillView(MessageEntryItem message) {
        TextView textView = (TextView) messageDetailsView.findViewById(R.id.message_body);
        // Each view is filled only if the layout contains it, so a missing view is skipped rather
        // than failing.
        if(textView!=null) {
            textView.setText(message.getText());
        }

        TextView textViewDate = (TextView) messageDetailsView.findViewById(R.id.message_date_time);
        if(textViewDate!=null){
            // Formats using a long date style and a medium time style in the device's default
            // locale.
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
            String timeDate = df.format(message.getDate());
            textViewDate.setText(timeDate);
        }
    }

    private void showDoYouWishToDelete() {
        SafeDialog.Builder builder = new SafeDialog.Builder(getActivity());

        builder.setMessage(R.string.str_do_you_want_to_delete_message);
        builder.setTitle(R.string.app_name);
        builder.setIcon(R.drawable.icon);

        builder.setPositiveButton(R.string.messagebox_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When no message was found, OK performs no delete and no navigation.
                if(messageItem!=null){
                    messageCenterService.deleteMessage(messageItem.getId());
                    // Leaves the details screen after the delete so the removed message is no
                    // longer displayed.
                    getFragmentManager().popBackStack();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Removes the trash button so it does not remain on the next screen.
        UiHelper.getTitleBarManager(getActivity()).resetButtons();
    }

}

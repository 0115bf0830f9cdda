/*
 * Shows the message center's list of messages, opens a details screen when an entry is tapped, and
 * puts a trash button in the title bar that clears every message after the user confirms.
 * Injection runs in onActivityCreated, so the injected service and logger are null until then. The
 * list adapter is rebuilt from messageCenterService.getMessages() on activity creation, on every
 * resume and after a clear-all, rather than being kept in sync incrementally. onResume adds the
 * trash button and onStop removes it.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagecenter.MessageCenterService;
import net.quaritor.mobicontrol.ui.dialog.SafeDialog;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;
import net.quaritor.mobicontrol.ui.views.MessagesAdapter;

@edu.umd.cs.findbugs.annotations.SuppressWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
public class MessageCenterFragment extends ListFragment {

    /**
     * Application context, assigned in onActivityCreated and used only to build MessagesAdapter
     * instances.
     */
    private Context context;

    private MessagesAdapter messagesAdapter;

    @Inject
    private MessageCenterService messageCenterService;

    private ListView messagesListView;

    @Inject
    private Logger logger;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_center, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        context = getActivity().getApplicationContext();

        // Must run before populateMessagesListView, which reads the injected messageCenterService.
        BaseApplication.getInjector().injectMembers(this);

        populateMessagesListView();

        // messagesListView is assigned inside populateMessagesListView, so the listener can only
        // be attached after that call.
        messagesListView.setOnItemClickListener(new MessageOnClickListener());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the adapter so changes made while this screen was hidden appear on return, such
        // as a message deleted on the details screen.
        populateMessagesListView();

        UiHelper.getTitleBarManager(getActivity()).setTitle(R.string.message_center_title);

        // Clears any buttons left by the previous screen before adding this screen's trash button.
        UiHelper.getTitleBarManager(getActivity()).resetButtons();
        UiHelper.getTitleBarManager(getActivity()).setSettingsButton(R.drawable.ic_trashcan, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no messages there is nothing to delete, so the tap shows no dialog.
                if (!messageCenterService.getMessages().isEmpty()) {
                    showDoYouWishToDeleteAll();
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();

        // The title bar buttons are cleared so the trash button does not stay on the next screen;
        // onResume sets it again.
        UiHelper.getTitleBarManager(getActivity()).resetButtons();
    }

    private void populateMessagesListView() {
        // getListView needs the view from onCreateView to exist, which holds from
        // onActivityCreated onward.
        messagesListView = getListView();
        messagesAdapter = new MessagesAdapter(context, messageCenterService.getMessages());
        setListAdapter(messagesAdapter);
    }

    private void showMessageDetails(MessageEntryItem message) {

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        UiHelper.replaceFragment(ft, createMessageDetailsFragment(message), logger);
    }

    private MessageDetailsFragment createMessageDetailsFragment(MessageEntryItem message) {
        MessageDetailsFragment detailsFragment = new MessageDetailsFragment();

        Bundle arguments = new Bundle();
        // The key "id" must match the key MessageDetailsFragment reads from its arguments.
        arguments.putString("id", message.getId());
        detailsFragment.setArguments(arguments);
        return detailsFragment;
    }

    private void showDoYouWishToDeleteAll() {
        SafeDialog.Builder builder = new SafeDialog.Builder(getActivity());

        builder.setMessage(R.string.str_do_you_want_to_delete_all_messages);
        builder.setTitle(R.string.app_name);
        builder.setIcon(R.drawable.icon);

        builder.setPositiveButton(R.string.messagebox_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                messageCenterService.clearMessages();
                // Posts a rebuild of the list from the now-cleared service data onto the UI
                // thread.
                UiHelper.runOnUiThread(getActivity(), new UpdateMessagesRunnable());
                dialog.dismiss();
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

    private class MessageOnClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cast relies on MessagesAdapter returning MessageEntryItem objects from
            // getItemAtPosition.
            showMessageDetails((MessageEntryItem) parent.getItemAtPosition(position));
        }

    }

    private class UpdateMessagesRunnable implements Runnable {

        @Override
        public void run() {
            // Builds a fresh adapter from the service's current list instead of notifying the old
            // one, so the list shows exactly what remains after clearMessages.
            messagesAdapter = new MessagesAdapter(context, messageCenterService.getMessages());
            messagesListView.setAdapter(messagesAdapter);
            messagesAdapter.notifyDataSetChanged();
            messagesListView.invalidate();
        }

    }
}

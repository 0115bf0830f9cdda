/*
 * Shows the event journal grouped by day in an expandable list, with every group kept expanded and
 * not collapsible. A journal listener rebuilds the grouping on the UI thread whenever the journal
 * changes. The listener is added in onStart and removed in onStop. A button starts a debug report
 * dump. While the fragment is resumed, debug-report bus messages are turned into action ordinals
 * and posted to a Handler, which shows a toast and logs the outcome.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.debug.DebugReport;
import net.quaritor.mobicontrol.debug.DebugReportAction;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.event.EventMessage;
import net.quaritor.mobicontrol.event.OnJournalChangeListener;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.util.DateTimeUtils;

@edu.umd.cs.findbugs.annotations.SuppressWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
public class EventLogFragment extends Fragment {

    @Inject
    private EventJournal journal;

    @Inject
    private MessageBus messageBus;

    @Inject
    private Context context;

    private FragmentActivity activity;
    private OnJournalChangeListener messageListener;
    private ExpandableListView expandableListView;
    private EventLogAdapter eventLogAdapter;
    private Button btnExportDebugReport;

    /**
     * The Handler binds to the looper of the thread that creates the fragment. Each message
     * carries a DebugReportAction ordinal in what.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            handleActionEvent(msg);
            return true;
        }
    });

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_event_log, container, false);
        // The activity is cached here for the view lookups in onActivityCreated.
        activity = getActivity();
        
        // The title bar is updated only when the host is Main.
        if(activity instanceof Main){
        	TitleBarManager titleBarManager = 
        			((Main)activity).getTitleBarManager();
        	
        	titleBarManager.setTitle(R.string.str_tab_log);
        	titleBarManager.resetButtons();
        }
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new listener is made on each start and stored so that onStop removes the same
        // instance.
        messageListener = new OnJournalChangeListener() {

            @Override
            public void journalChanged() {
                //do UI updates on UI thread
                UiHelper.runOnUiThread(getActivity(), new Runnable(){

                    @Override
                    public void run() {
                        // Rebuilds the whole day grouping from the journal and hands it to the
                        // adapter, which re-sorts its keys. A new day's group is expanded like the
                        // others, since groups can't be opened by a click.
                        eventLogAdapter.setItems(getAllEvents());
                        eventLogAdapter.notifyDataSetChanged();
                        expandAll();
                        expandableListView.invalidate();
                    }
                });
            }
        };

        // By this point onActivityCreated has run the injection and built the adapter, so journal
        // and eventLogAdapter are set.
        journal.addListener(messageListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        journal.removeListener(messageListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering on pause pairs with the registration in onResume, so report messages are
        // handled only while the fragment is resumed.
        messageBus.unregisterListener("net.quaritor.mobicontrol.send.debug.report", debugMsgHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
        messageBus.registerListener("net.quaritor.mobicontrol.send.debug.report", debugMsgHandler);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fields are injected here, not in onCreateView. Injected fields are therefore null until
        // this callback has run.
        BaseApplication.getInjector().injectMembers(this);

        // The list is looked up through the activity, because the fragment's view is attached by
        // now.
        expandableListView = (ExpandableListView) activity.findViewById(R.id.event_list);
        Drawable drawable = activity.getResources().getDrawable(R.drawable.empty_indicator);
        // The empty indicator hides the expand arrow, which matches groups that cannot collapse.
        expandableListView.setGroupIndicator(drawable);
        
        populateEventsListView();
        expandAll();
        
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				
				// Returning true consumes every group click, so an expanded group never collapses.
				return true;
			}});
        
        btnExportDebugReport = (Button)getActivity().findViewById(R.id.btnExportDebugReport);
        btnExportDebugReport.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            	// The button stays disabled until a REPORT_SENT or REPORT_FAILED action enables it
            	// again.
            	v.setEnabled(false);
                createDump();
            }
        });
    }
    
    private void expandAll(){
    	// The group count is read from the list's current adapter on each pass, so the loop
    	// follows the latest setItems.
    	for(int i = 0; i < expandableListView.getExpandableListAdapter().getGroupCount(); i++){
    		expandableListView.expandGroup(i);
    	}    
    }

    private void populateEventsListView() {
        eventLogAdapter = new EventLogAdapter(context, getAllEvents());
        expandableListView.setAdapter(eventLogAdapter);
        eventLogAdapter.notifyDataSetChanged();
        expandableListView.invalidate();
    }


    /**
     * Events are keyed by the milliseconds of their date-only value. Two messages at 09:00 and
     * 17:30 on the same day share one key and one list, and each list keeps the journal's
     * iteration order.
     */
    private Map<Long, List<EventMessage>> getAllEvents() {
        final Map<Long, List<EventMessage>> eventMap = new HashMap<>();

        final Collection<EventMessage> eventMessages = journal.getAll();
        
        for (final EventMessage eventMessage : eventMessages) {
        	Date dateWithoutTime = DateTimeUtils.getDateOnly(eventMessage.getDate());
        	Long key = dateWithoutTime.getTime();
        	List<EventMessage> list = eventMap.get(key);
            if (list == null) {
                list = new ArrayList<>();
                eventMap.put(key, list);
            }
            list.add(eventMessage);
        }
        
        return eventMap;
    }

    private void createDump(){
        final DebugReport debugReport = new DebugReport(getString(R.string.agent_debug_report));
        debugReport.dump();
    }
    
    private final MessageListener debugMsgHandler = new MessageListener() {
        @Override
        public void receive(net.quaritor.mobicontrol.messagebus.Message msg) throws MessageListenerException {
            // Action names that do not map to a DebugReportAction are ignored. A known action goes
            // to the Handler as its ordinal, so handleActionEvent runs on the Handler's looper.
            final Optional<DebugReportAction> actionOptional = DebugReportAction.forName(msg.getAction());
            if(actionOptional.isPresent()) {
                handler.sendEmptyMessage(actionOptional.get().ordinal());
            }
        }
    };

    private void handleActionEvent(Message msg) {
        // from turns the ordinal in what back into the action.
        final Optional<DebugReportAction> action = DebugReportAction.from(msg.what);
        
        if(action.isPresent()) {
            // REPORT_SENDING only shows a toast. The sent and failed cases also log to the journal
            // and enable the button again. An unmatched case leaves message empty, and a toast is
            // still shown.
            String message = "";
            switch (action.get()) {
                case REPORT_SENDING:
                    message = context.getString(R.string.str_toastExportDebugReport_Processing);
                    break;
                case REPORT_SENT:
                    message = context.getString(R.string.str_toastExportDebugReport_Success);
                    journal.infoEvent(message);
                    btnExportDebugReport.setEnabled(true);
                    break;
                case REPORT_FAILED:
                    message = context.getString(R.string.str_toastExportDebugReport_Failed);
                    journal.errorEvent(message);
                    btnExportDebugReport.setEnabled(true);
                    break;
                default:
                    break;
            }
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
        
    }

}

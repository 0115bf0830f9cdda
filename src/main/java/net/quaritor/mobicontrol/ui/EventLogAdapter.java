/*
 * Adapts a map of day keys to event lists for an ExpandableListView. Each group is one day, shown
 * as a date row, and each child is one event message with its time, text and type icon. The day
 * keys are copied into an array sorted newest first, and that array maps group positions to map
 * keys. setItems rebuilds the array, so callers must notify the view afterwards. Group and child
 * rows share one layout and one cached view holder.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.event.EventMessage;
import net.quaritor.mobicontrol.event.EventMessageType;

public class EventLogAdapter extends BaseExpandableListAdapter {
    /**
     * The holder caches the row's three views. Its apply overloads fill the row either as a day
     * header or as a single event.
     */
    private static final class EventHolder {
        private final java.text.DateFormat dateFormat;
        private final TextView textViewTime;
        private final TextView textViewMessage;
        private final ImageView eventLogIcon;

        private EventHolder(final View v, final java.text.DateFormat dateFormat) {
            this.dateFormat = dateFormat;
            textViewTime = (TextView) v.findViewById(R.id.text_view_time);
            textViewMessage = (TextView) v.findViewById(R.id.text_view_message);
            eventLogIcon = (ImageView) v.findViewById(R.id.event_log_icon);
        }

        void apply(final EventMessage item) {
            textViewTime.setText(item.getTime());
            textViewMessage.setText(item.getMessage());
            final int resId = convertMessageTypeToImageResId(item.getType());
            eventLogIcon.setImageResource(resId);
        }

        /**
         * In a header row the long is the day's epoch milliseconds, formatted as a date. The
         * message is blanked and the icon is set to resource -1.
         */
        void apply(final Long item) {
            textViewTime.setText(dateFormat.format(new Date(item)));
            textViewMessage.setText("");
            eventLogIcon.setImageResource(-1);
        }
    }

    private final Context context;
    private Map<Long, List<EventMessage>> items;
    /**
     * This array holds the map's keys in descending order, and the index is the group position. It
     * must be rebuilt whenever items changes.
     */
    private Long[] events;

    public EventLogAdapter(final Context context,
                           final Map<Long, List<EventMessage>> items) {
        super();
        this.context = context;
        this.items = items;
        sortGroupKeys(items);
    }

    public void setItems(final Map<Long, List<EventMessage>> items) {
        this.items = items;
        sortGroupKeys(items);
    }

    private void sortGroupKeys(final Map<Long, List<EventMessage>> items) {
        // toArray fills this presized array in place, so sorting the array returned by toArray
        // sorts events itself. For example, keys 100, 300 and 200 become 300, 200, 100.
        events = new Long[items.size()];

        // sort day keys newest first
        Arrays.sort(items.keySet().toArray(events), new Comparator<Long>() {
            @Override
            public int compare(Long lhs, Long rhs) {
                // Taking the signum of the long difference keeps the result at -1, 0 or 1. Casting
                // a large long difference straight to int could flip its sign.
                return (int) Math.signum(rhs - lhs);
            }
        });
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        return items.get(events[groupPosition]).size();
    }

    @Override
    public Object getGroup(final int groupPosition) {
        return events[groupPosition];
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        return items.get(events[groupPosition]).get(childPosition);
    }

    @Override
    public long getGroupId(final int groupPosition) {
        // The group id is the day key itself.
        return (Long) getGroup(groupPosition);
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        // The child id is the event's timestamp in milliseconds.
        return ((EventMessage) getChild(groupPosition, childPosition)).getDate().getTime();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View v, final ViewGroup parent) {
        EventHolder eh;

        // A recycled row already holds its holder in the tag. A fresh row is inflated and tagged
        // once.
        if (v == null) {
            v = View.inflate(context, R.layout.log_event, null);

            // The date format follows the device's locale and date settings.
            eh = new EventHolder(v, DateFormat.getDateFormat(context));

            v.setTag(eh);
        } else {
            eh = (EventHolder) v.getTag();
        }

        eh.apply((Long) getGroup(groupPosition));

        return v;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View v,
                             final ViewGroup parent) {
    	EventHolder eh;
        
    	if (v == null) {
            v = View.inflate(context, R.layout.log_event, null);

            eh = new EventHolder(v, DateFormat.getDateFormat(context));

            v.setTag(eh);
        } else {
            eh = (EventHolder) v.getTag();
        }

        eh.apply((EventMessage) getChild(groupPosition, childPosition));

        return v;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return false;
    }
    
    private static int convertMessageTypeToImageResId(EventMessageType type){
    	switch(type){
    	case EVENT_LOG_ERROR: return R.drawable.icon_evenlog_error;
    	case EVENT_LOG_INFO: return R.drawable.icon_evenlog_info;
    	case EVENT_LOG_WARNING: return R.drawable.icon_evenlog_warning;
    	// Any type other than the three mapped ones throws, which aborts the row bind.
    	default: throw new InvalidParameterException("wrong type");
    	}
    }
}

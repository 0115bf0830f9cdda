package net.quaritor.mobicontrol.ui.views;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.quaritor.mobicontrol.common.R;

/**
 * Message center rows: the text and the date it arrived.
 */
public class MessagesAdapter extends ArrayAdapter<MessageEntryItem> {

    private final LayoutInflater layoutInflater;

    public MessagesAdapter(final Context context, final List<MessageEntryItem> messages) {
        super(context, R.layout.message_list_item, messages);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View view = convertView == null ? layoutInflater.inflate(R.layout.message_list_item, parent, false) : convertView;
        final MessageEntryItem message = getItem(position);
        ((TextView) view.findViewById(R.id.message_text)).setText(message.getText());
        ((TextView) view.findViewById(R.id.message_date)).setText(
                DateFormat.getDateFormat(getContext()).format(message.getDate()) + " "
                        + DateFormat.getTimeFormat(getContext()).format(message.getDate()));
        return view;
    }
}

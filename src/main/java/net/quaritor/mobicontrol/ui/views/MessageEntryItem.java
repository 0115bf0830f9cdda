package net.quaritor.mobicontrol.ui.views;

import java.util.Date;

/**
 * One message of the message center: the text a script showed, when, whether the user saw it,
 * and the box's timeout and type.
 */
public class MessageEntryItem {

    private String id;
    private final String text;
    private final Date date;
    private boolean read;
    private final int timeout;
    private final int type;

    public MessageEntryItem(final String text, final Date date, final boolean read, final int timeout, final int type) {
        this.text = text;
        this.date = date;
        this.read = read;
        this.timeout = timeout;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public Date getDate() {
        return date;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(final boolean read) {
        this.read = read;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getType() {
        return type;
    }
}

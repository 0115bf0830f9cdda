/*
 * Keeps an in-memory, newest-first list of timestamped info, warning and error messages and
 * notifies registered listeners after every addition. Messages arrive either as plain strings or
 * as Android string resource ids formatted with arguments, and all of them go through the private
 * add method, which prepends, trims and then notifies. Reads and additions synchronize on the
 * journal itself, while the listener set has its own lock, so listeners can be added or removed
 * without waiting for the journal.
 */
package net.quaritor.mobicontrol.event;

import android.content.Context;

import com.google.inject.Inject;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * Idea of this class is to keep track of logged events and notify listeners on changes.
 * 
 */
public class EventJournal {

	/**
	 * The trim loop removes entries only while the last index is greater than this value, so the
	 * list settles at 21 entries, indices 0 through 20.
	 */
	private static final int EVENT_LOG_SIZE = 20;
    /**
     * Extras key under which a parcelled EventMessage travels on the message bus; LogEventListener
     * reads it back with this key.
     */
    public static final String LOG_MESSAGE = "message";

	public static final String LOG_TYPE = "type";

	/**
	 * Guarded by synchronizing on the set itself rather than on the journal; being a HashSet, the
	 * same listener added twice is stored and notified once.
	 */
	private final Set<OnJournalChangeListener> listeners;

	/**
	 * Newest entry at index 0; guarded by the journal's own monitor.
	 */
	private final List<EventMessage> events;

    private final Context context;

	@Inject
	public EventJournal(@NotNull Context context) {
        this.context = context;
        events = new LinkedList<EventMessage>();
		listeners = new HashSet<OnJournalChangeListener>();
	}
	
	public void errorEvent(String strEvent) {
		add(EventMessageType.EVENT_LOG_ERROR, strEvent);
	}
	
	public void infoEvent(String strEvent) {
		add(EventMessageType.EVENT_LOG_INFO, strEvent);
	}
	
	public void warningEvent(String strEvent) {
		add(EventMessageType.EVENT_LOG_WARNING, strEvent);
	}

    /**
     * Looks up the string resource eventId and formats it with values as format arguments, so a
     * resource "Ran %1$s" with "sync" is logged as "Ran sync".
     */
    public void errorEvent(final int eventId, final Object... values) {
        String strEvent = context.getResources().getString(eventId, values);
        errorEvent(strEvent);
    }

    public void infoEvent(final int eventId, final Object... values) {
        String strEvent = context.getResources().getString(eventId, values);
        infoEvent(strEvent);
    }

    public void warningEvent(final int eventId, final Object... values) {
        String strEvent = context.getResources().getString(eventId, values);
        warningEvent(strEvent);
    }

	
	private synchronized void add(EventMessageType type, String message){
		final Date time = new Date();
		EventMessage msg = new EventMessage(type,time,message);
		// Prepending keeps index 0 as the most recent entry, which get and getAll expose.
		events.add(0,msg);
		
		// Example: adding the 22nd entry gives size 22 and last index 21 > 20, so index 21 is
		// removed; at size 21 the last index is 20 and the loop stops.
		int lastItemIndex = events.size() - 1;
		while(lastItemIndex > EVENT_LOG_SIZE){
			events.remove(lastItemIndex);
			lastItemIndex = events.size() - 1;
		}
		
		final List<OnJournalChangeListener> snapshot;
		// Callbacks run on a copy taken under the set's lock, so a listener that adds or removes
		// listeners inside journalChanged does not disturb this iteration.
		synchronized (listeners) {
			snapshot = new LinkedList<OnJournalChangeListener>(listeners);
		}
		for(OnJournalChangeListener listener: snapshot){
			if(listener != null){
				listener.journalChanged();
			}
		}
	}
	
	
	public synchronized int size(){
		return events.size();
	}
	
	/**
	 * Index 0 is the newest entry; an index outside 0..size()-1 makes the list throw
	 * IndexOutOfBoundsException.
	 */
	public synchronized EventMessage get(int location){
		return events.get(location);
	}

	public synchronized Collection<EventMessage> getAll() {
		// Returns a copy, so callers can iterate without holding the journal lock and later
		// additions do not appear in it.
		return new LinkedList<EventMessage>(events);
	}
	
	/**
     * Adds a listener for update messages.
     * 
     * @param listener listener used to process messages.
     */
    public void addListener(OnJournalChangeListener listener){
    	Assert.notNull(listener, "listener parameter can't be null.");
    	synchronized (listeners) {
    		listeners.add(listener);
    	}
    }
    
    /**
     * Removes a listener used to receive updates.
     * 
     * @param listener listener to remove.
     */
    public void removeListener(OnJournalChangeListener listener){
    	synchronized (listeners) {
    		listeners.remove(listener);
    	}
    }
}

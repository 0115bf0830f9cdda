/*
 * Journal entry holding a severity, a timestamp and a text, which can travel between Android
 * components as a Parcelable. The parcel layout is the type's ordinal, then the message, then the
 * time in milliseconds, and the private Parcel constructor reads the same fields in the same
 * order, so the two must change together.
 */
package net.quaritor.mobicontrol.event;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * class represents event log entry
 * 
 */
public class EventMessage implements Parcelable {

	public static final Parcelable.Creator<EventMessage> CREATOR = new Parcelable.Creator<EventMessage>(){

		@Override
		public EventMessage createFromParcel(Parcel in) {
			return new EventMessage(in);
		}

		@Override
		public EventMessage[] newArray(int size) {
			return new EventMessage[size];
		}
		
	};
		
    private final EventMessageType type;
    private final Date time;
    private final String message;

    /**
     * Formats only the time of day in 24-hour form, e.g. 14:05:09, with no date part.
     */
    private static final SimpleDateFormat DATE_TIME_FMT = new SimpleDateFormat("HH:mm:ss");

    public EventMessage(final EventMessageType type, final Date time, final String message){
        this.type = type;
        // Copies the caller's Date so that changing it later does not alter this entry.
        this.time = new Date(time.getTime());
        this.message = message;
    }
    
    private EventMessage(Parcel in){
    	// The ordinal indexes values(), so reordering EventMessageType constants changes what
    	// already-parcelled entries decode to.
    	type = EventMessageType.values()[in.readInt()];
    	message = in.readString();
    	time = new Date(in.readLong());
    }

    @Override
    public String toString() {
        return type + "|" + time + "|" + message;
    }

    public EventMessageType getType() {
        return type;
    }

    public String getTime() {
        return DATE_TIME_FMT.format(time);
    }

    public String getMessage() {
        return message;
    }
    
    public Date getDate(){
    	return time;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(type.ordinal());
		parcel.writeString(message);
		parcel.writeLong(time.getTime());		
	}
}

package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.contentmanagement.ContentInfoItem;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Message to define content information.
 * 
 * 
 */
public class CommContentInfoMsg extends CommMsgBase {

	private List<ContentInfoItem> items = new ArrayList<ContentInfoItem>();
	private int result;
	private int flags;

	private static final int CONTINUE = 1;
	
	/**
	 * Constructs a default CommContentInfoMsg, which can be used to parse data
	 * from the transport and delegate to another thread.
	 * 
	 * @param logger
	 *            The logger
	 */
	@Inject
	public CommContentInfoMsg(final Logger logger) {
		super(logger, CONTENT_INFO_MSG);
	}
	
	@Override
	public String toString() {
		
		StringBuffer buf = new StringBuffer();

		buf.append("CommContentInfoMsg"); //$NON-NLS-1$
		
		for (final ContentInfoItem item: items) {
			buf.append("\n"); //$NON-NLS-1$
			buf.append(item.toString());
		}

		return buf.toString();
	}

	@Override
	protected boolean deserialize(final SotiDataBuffer buf) throws IOException {
		// Clearing first stops a second parse from appending to items left by the first. A count
		// of zero or less yields an empty list.
		items.clear();
		result = buf.readInt();
		flags = buf.readInt();
		
		final int count = buf.readInt();

		for (int i = 0; i < count; i++) {
			final ContentInfoItem rec = CommContentInfoUtils.deserializeContentInfo(buf);
			
			items.add(rec);
		}
		
		return true;	
	}

	@Override
	protected boolean serialize(final SotiDataBuffer buf) throws IOException {
		buf.writeInt(result);
		buf.writeInt(flags);
		buf.writeInt(items.size());

		for (final ContentInfoItem item: items) {
			CommContentInfoUtils.serializeContentInfo(buf, item);
		}

		return true;	
	}
	
	/**
	 * Gets the list of content record items
	 * 
	 * @return List of ContentInfoItem.
	 */
	public List<ContentInfoItem> getList() {
		return items;
	}

	
	/**
	 * Sets the list of content record items
	 * 
	 * @param result
	 *            List of ContentInfoItem.
	 */
	public void setList(final List<ContentInfoItem> result) {
		items = result;
	}
	
	/**
	 * This is the last info message in the series
	 * 
	 * @return boolean.
	 */
	public boolean isLastInfoMessage() {
		return (flags & CONTINUE) == 0;
	}
	
}

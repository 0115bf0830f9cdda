/*
 * Builds and carries a device notification message of kind DEVICE_NOTIFY_MSG, made of a notify
 * type, a device id and a key-value config holding log text, a numeric "type" and an event code.
 * The constructors fill the config. serialize writes the type, the device id and the serialized
 * config in that order, and deserialize reads them back in the same order, so the two must stay in
 * step.
 */
package net.quaritor.comm;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.KeyValueString;

public class CommNotifyMsg extends CommMsgBase
{
    private NotifyType type;
    private String deviceId;
    private final KeyValueString config = new KeyValueString();
    /**
     * Stored as the config's "type" entry when a constructor takes no notification type.
     */
    private static final int DEFAULT_TYPE = 2;


    public CommNotifyMsg(Logger logger, String message, String devId, McEvent messageType, NotifyType type)
    {
        super(logger, DEVICE_NOTIFY_MSG);
        this.type = type;
        deviceId = devId;
        config.addString("log", message);
        config.addInt("type", DEFAULT_TYPE);
        config.addInt("event", messageType.toInt());
    }

    public CommNotifyMsg(Logger logger, String message, String devId, McEvent messageType, NotifyType type, int notificationType)
    {
        super(logger, DEVICE_NOTIFY_MSG);
        this.type = type;
        deviceId = devId;
        config.addString("log", message);
        config.addInt("type", notificationType);
        config.addInt("event", messageType.toInt());
    }


    public CommNotifyMsg(Logger logger, String devId, KeyValueString config, NotifyType notifyType)
    {
        super(logger, DEVICE_NOTIFY_MSG);
        type = notifyType;
        deviceId = devId;
        // Copies the given entries into this message's own config instead of keeping the caller's
        // object.
        this.config.append(config);
    }


    public CommNotifyMsg(Logger logger, String message, String devId, McEvent messageType)
    {

        // Uses EVENT_LOG as the notify type, which in turn stores DEFAULT_TYPE as "type".
        this(logger, message, devId, messageType, NotifyType.EVENT_LOG);
    }

    public String toString()
    {
        return "CommNotifyMsg [" + config.serialize() + "]";
    }


    protected boolean serialize(SotiDataBuffer buf) throws IOException
    {
        buf.writeInt(type.toInt());
        buf.writeString(deviceId);
        buf.writeString(config.serialize());
        return true;
    }


    protected boolean deserialize(SotiDataBuffer buf) throws IOException
    {
        type = NotifyType.fromInt(buf.readInt());
        deviceId = buf.readString();
        // Fills the existing config object in place, since the field is final.
        config.deserialize(buf.readString());
        return true;
    }

    /**
     * Returns the live config, so changes a caller makes show up in what serialize later writes.
     */
    public KeyValueString getConfig()
    {
        return config;
    }
}

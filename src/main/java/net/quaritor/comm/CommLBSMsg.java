/*
 * Carries location commands in and a location report out. deserialize reads a one-byte command
 * code and, depending on it, a tracking frequency and a timeout. serialize ignores that code and
 * always writes DS_LOCATION followed by the coordinates set through the setters. getTimeout and
 * getFrequency scale the received values for callers.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.logging.Logger;

public class CommLBSMsg extends CommMsgBase
{
    /**
     * Command codes carried in the first byte: DS_LOCATION is only written outbound, the AGENT_
     * codes are only matched on inbound messages.
     */
    public static final int DS_LOCATION = 0x03;
    public static final int AGENT_LOCATE = 0x04;
    public static final int AGENT_START_TRACKING = 0x05;
    public static final int AGENT_STOP_TRACKING = 0x06;
    private static final int ONE_SECOND = 1000;
    private double m_latitude;
    private double m_longitude;
    private float m_altitude;
    private float m_heading;
    private float m_speed;
    private int m_type;
    /**
     * m_timeout and m_nFreq are set only by deserialize and stay 0 until then, or when the command
     * does not carry them.
     */
    private int m_timeout;
    private int m_nFreq;


    public void setLatitude(double lat)
    {
        m_latitude = lat;
    }


    public void setLongitude(double lon)
    {
        m_longitude = lon;
    }


    public void setAltitude(float alt)
    {
        m_altitude = alt;
    }


    public void setHeading(float hdg)
    {
        m_heading = hdg;
    }


    public void setSpeed(float spd)
    {
        m_speed = spd;
    }


    /**
     * Gives names to the three inbound commands for toString; any other code, DS_LOCATION
     * included, gets the UNKNWN text.
     */
    private String typeToStr(int type)
    {
        String s;
        switch (type)
        {
            case AGENT_LOCATE:
                s = "AGENT_LOCATE";
                break;
            case AGENT_START_TRACKING:
                s = "AGENT_START_TRACKING";
                break;
            case AGENT_STOP_TRACKING:
                s = "AGENT_STOP_TRACKING";
                break;
            default:
                s = String.format("UNKNWN [%d]", m_type);
                break;
        }
        return s;
    }


    @Inject
    public CommLBSMsg(Logger logger)
    {
        super(logger, LBS_MSG);
    }


    @Override
    protected boolean deserialize(SotiDataBuffer buf) throws IOException
    {
        m_type = buf.readByte();
        switch (m_type)
        {
            // START_TRACKING reads the frequency and then falls through to read the timeout, so
            // the wire order must be frequency then timeout; LOCATE reads only the timeout, and
            // STOP_TRACKING reads nothing more.
            case AGENT_START_TRACKING:
                m_nFreq = buf.readInt();
            case AGENT_LOCATE:
                m_timeout = buf.readInt();
                break;
        }
        return true;
    }


    @Override
    protected boolean serialize(SotiDataBuffer buf) throws IOException
    {
        buf.writeByte(DS_LOCATION);
        buf.writeDouble(m_latitude);
        buf.writeDouble(m_longitude);
        buf.writeFloat(m_altitude);
        buf.writeFloat(m_heading);
        buf.writeFloat(m_speed);
        return true;
    }


    public int getTimeout()
    {
        // Subtracts a 5000 margin when that stays non-negative: 30000 gives 25000, 3000 gives
        // -2000 so the raw 3000 is kept, and a negative raw value gives 0.
        int timeout = m_timeout - 5 * ONE_SECOND;
        if (timeout < 0)
        {
            timeout = m_timeout;
            if (timeout < 0)
            {
                timeout = 0;
            }
        }
        return timeout;
    }


    public int getLBSType()
    {
        return m_type;
    }


    public int getFrequency()
    {
        // Scales the received value by 1000, so 10 gives 10000.
        return m_nFreq * ONE_SECOND;
    }


    @Override
    public String toString()
    {
        return String.format("CommLBSMsg [%s]", typeToStr(m_type));
    }

}

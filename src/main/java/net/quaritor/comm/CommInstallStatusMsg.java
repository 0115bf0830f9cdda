/*
 * Builds and parses the install-status message that reports the outcome for one or more packages.
 * Both constructors end in the type constructor, which marks the message as a request, and the
 * device-id one also fixes the type to INSTALL_STATUS_MSG. Each addPackage call freezes one
 * package's fields into a key-value string and appends it to a list. serialize writes the device
 * id as a key-value string, then one nested buffer holding every entry in call order. deserialize
 * reads strings until the buffer is exhausted.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.jetbrains.annotations.Nullable;

public class CommInstallStatusMsg extends CommMsgBase
{
    private static final String CMD = "Cmd";
    private static final String CONTAINER_ID = "ContainerId";
    private static final String MESSAGE = "Msg";
    private static final String PCK = "Pck";
    private static final String PKG_ID = "PkgId";
    private static final String STATUS = "Status";
    private String m_sDeviceId;
    /**
     * One serialized key-value string per addPackage call, kept in call order; only deserialize
     * clears it.
     */
    private final List<String> m_packages = new ArrayList<>();


    @Inject
    public CommInstallStatusMsg(Logger logger, String deviceId)
    {
        // The delegated constructor sets the type and clears the response and notify flags; the
        // device id is assigned afterwards.
        this(logger, INSTALL_STATUS_MSG);
        m_sDeviceId = deviceId;
    }

    @Inject
    public CommInstallStatusMsg(Logger logger, int nType)
    {
        super(logger, nType);
        setRequest();
    }


    public void addPackage(String packageName, String pckId, int nStatus, String cmd, Container container)
    {

        // A null errorMessage means the entry gets no Msg key.
        addPackage(packageName, pckId, nStatus, cmd, container, null);
    }

    public void addPackage(String packageName, String pckId, int nStatus, String cmd, Container container,
                           @Nullable String errorMessage)
    {
        KeyValueString ks = new KeyValueString();
        ks.addString(PCK, packageName);
        ks.addString(PKG_ID, pckId);
        ks.addInt(STATUS, nStatus);
        
        // The ContainerId key is added only for non-device containers, so device-level entries
        // omit it; Cmd and Msg are likewise added only when non-null.
        if (!container.isDevice())
        {
            ks.addString(CONTAINER_ID, container.getId());
        }

        if (cmd != null)
        {
            ks.addString(CMD, cmd);
        }

        if (errorMessage != null)
        {
            ks.addString(MESSAGE, errorMessage);
        }

        // The entry is stored as text at this point, so later changes to the container or
        // arguments do not alter it.
        m_packages.add(ks.toString());
    }


    @Override
    protected boolean serialize(SotiDataBuffer buf) throws IOException
    {
        KeyValueString keys = new KeyValueString();
        // The device id goes under the key "ID" and precedes all package entries.
        keys.addString("ID", m_sDeviceId);
        buf.writeString(keys.toString());

        SotiDataBuffer sdb = new SotiDataBuffer();
        for (Iterator iterator = m_packages.iterator(); iterator.hasNext(); )
        {
            String pkg = (String) iterator.next();
            sdb.writeString(pkg);
        }
        sdb.rewind();
        buf.writeBuffer(sdb);
        return true;
    }


    @Override
    protected boolean deserialize(SotiDataBuffer buf) throws IOException
    {
        // The first string becomes the device id; every following string is taken as one package
        // entry.
        m_sDeviceId = buf.readString();
        m_packages.clear();
        // Entries are read until the buffer runs out and reading fails.
        try
        {
            // The loop only ends when readString throws, so an exhausted buffer is the normal way
            // out.
            while (true)
            {
                String packageEntry = buf.readString();
                m_packages.add(packageEntry);
            }
        } catch (IOException e)
        {
            // The ending IOException is expected, so it is logged at debug level and the method
            // still returns true, with an empty list if no entries followed.
            getLogger().debug("[pack][%s][deserialize] - %s", this.getClass().getSimpleName(), e.getMessage());
        }

        return true;
    }


    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("[pack]CommInstallStatusMsg{");
        sb.append("packages=").append(m_packages);
        sb.append('}');
        return sb.toString();
    }
}

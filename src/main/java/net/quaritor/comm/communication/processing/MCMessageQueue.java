package net.quaritor.comm.communication.processing;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.inject.Inject;

import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Outgoing queue: accepts messages only while a connection is active; each one is framed on the
 * caller's thread.
 */
public class MCMessageQueue implements OutgoingConnection {
    private final BlockingQueue<SotiDataBuffer> queue = new LinkedBlockingQueue<>();
    private final Logger logger;
    private volatile boolean active;

    @Inject
    public MCMessageQueue(final Logger logger) {
        Assert.notNull(logger, "logger parameter can't be null.");
        this.logger = logger;
    }

    @Override
    public boolean sendMessage(final CommMsgBase msg) throws IOException {
        final SotiDataBuffer buffer = new SotiDataBuffer();
        msg.store(buffer);
        logger.debug("[MCMessageQueue][sendMessage] - %s", msg);
        return sendBuffer(buffer);
    }

    @Override
    public boolean sendNotify(final CommMsgBase msg) throws IOException {
        msg.setNotify();
        return sendMessage(msg);
    }

    @Override
    public boolean sendBuffer(final SotiDataBuffer buffer) throws IOException {
        if (!active) {
            logger.warn("[MCMessageQueue][sendBuffer] - not connected, message dropped");
            return false;
        }
        return queue.offer(buffer);
    }

    @Override
    public SotiDataBuffer take() throws InterruptedException {
        return queue.take();
    }

    @Override
    public void activate() {
        active = true;
    }

    @Override
    public void deactivate() {
        active = false;
    }

    @Override
    public void clear() {
        queue.clear();
    }
}

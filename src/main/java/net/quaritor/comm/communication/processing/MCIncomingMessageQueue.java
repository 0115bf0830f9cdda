package net.quaritor.comm.communication.processing;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.inject.Singleton;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * The one queue between the connected state's reader and the {@link IncomingMessageProcessor}.
 */
@Singleton
public class MCIncomingMessageQueue implements IncomingMessageQueue {
    private final BlockingQueue<SotiDataBuffer> queue = new LinkedBlockingQueue<>();

    @Override
    public void put(final SotiDataBuffer message) throws InterruptedException {
        queue.put(message);
    }

    @Override
    public SotiDataBuffer take() throws InterruptedException {
        return queue.take();
    }
}

/*
 * Wraps a connected socket so that a write blocking longer than the socket's SO timeout gets cut
 * off. A guard thread started in the constructor meets each writer at startLatch, then waits at
 * most the timeout on writeLatch, which the writer reaches after flushing. If the writer is late,
 * the guard interrupts it, closes the socket so the blocked write fails, and stops. After that,
 * every write throws IOException. Reads go straight to the input stream and rely only on the
 * socket's own read timeout, and close stops the guard before closing the socket.
 */
package net.quaritor.comm.communication.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * The type Mc guarded socket.
 */
public final class MCGuardedSocket implements GuardedSocket {

    private final Socket socket;
    private final InputStream inputStream;
    private final OutputStream outputStream;
    private final Logger logger;
    /**
     * Both barriers have two parties, the guard and one writer, so each write is one start
     * handshake followed by one finish handshake.
     */
    private final CyclicBarrier startLatch;
    private final CyclicBarrier writeLatch;
    private final BlockGuard guard;
    private final Thread guardingThread;

    /**
     * New instance guarded socket.
     *
     * @param socket the socket
     * @param logger the logger
     * @return the guarded socket
     * @throws IOException the io exception
     */
    public static GuardedSocket newInstance(final Socket socket, final Logger logger) throws IOException {
        // A zero SO timeout would make the guard's timed wait expire at once and close the socket
        // on the first write. An unconnected socket would fail when the constructor asks for its
        // streams.
        Assert.notNull(socket, "Parameter 'socket' cannot be null");
        Assert.state(socket.getSoTimeout() != 0, "Socket should have SO timeout set");
        Assert.state(socket.isConnected(), "Socket should be connected");
        return new MCGuardedSocket(socket, logger);
    }


    @Override
    public String toString() {
        return "MCGuardedSocket{" +
                "socket=" + socket +
                "hash=" + socket.hashCode() +
                '}';
    }

    private MCGuardedSocket(final Socket socket, final Logger logger) throws IOException {
        this.socket = socket;
        this.inputStream = socket.getInputStream();
        this.outputStream = socket.getOutputStream();
        this.logger = logger;
        this.startLatch = new CyclicBarrier(2);
        this.writeLatch = new CyclicBarrier(2);
        // The write limit is the same SO timeout in milliseconds; for example, a socket with a
        // 30000 ms timeout allows each write 30 seconds before the guard closes it.
        this.guard = new BlockGuard(startLatch, writeLatch, socket.getSoTimeout(), this.logger);
        this.guard.setSocket(socket);
        this.guardingThread = new Thread(guard);
        // The guard runs from construction on, and whichever side reaches startLatch first waits
        // for the other.
        this.guardingThread.start();
    }

    @Override
    public int read(final byte[] buffer, int offset, int length) throws IOException {
        return inputStream.read(buffer, offset, length);
    }

    @Override
    public void write(final byte[] buffer, int offset, int length) throws IOException {
        // The guard thread ends after a timeout, a broken barrier or close(), so once it is gone
        // the write is refused rather than sent without a guard.
        if (guardingThread.isAlive() && !guardingThread.isInterrupted()) {
            try {
                // The writer is recorded before the barrier, so the guard knows which thread to
                // interrupt once both have passed startLatch.
                guard.setWriterThread(Thread.currentThread());
                startLatch.await(); // signal that we are about to start writing
            } catch (InterruptedException e) {
                logger.error("[MCGuardedSocket][write] Interrupted, while waiting on barrier", e);
                throw new IOException("Write thread interrupted " + e.getMessage(), e);
            } catch (BrokenBarrierException e) {
                logger.error("[MCGuardedSocket][write] Barrier broken", e);
                throw new IOException("Write thread barrier broken " + e.getMessage(), e);
            }

            outputStream.write(buffer, offset, length);
            outputStream.flush();

            try {
                // If the guard's timed wait already expired, its TimeoutException broke this
                // barrier; the writer then gets BrokenBarrierException here and only logs it.
                writeLatch.await(); // Signal that we are done writing
            } catch (InterruptedException ignored) {
                // Restores the interrupt flag so callers can still see that the thread was
                // interrupted.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                logger.warn("[MCGuardedSocket][write] Interrupted, while waiting on barrier", e);
            }
        } else {
            logger.error("[MCGuardedSocket][write]This is a concurency problem that should be investigated.\nOne legal case is Interruptexception");
            throw new IOException("Write guard is not running, data was not written");
        }
    }

    @Override
    public void close() throws IOException {

        // stopping the blocking thread here
        if (guardingThread.isAlive())  {
            guardingThread.interrupt();
            try {
                // A thread joining itself would block forever, so a close() called from the guard
                // thread only interrupts it.
                if (guardingThread != Thread.currentThread()){
                    guardingThread.join();
                }
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }

        // Skipped when the guard has already closed the socket after a timeout.
        if(!socket.isClosed()) {
            socket.close();
        }
    }

    private static final class BlockGuard implements Runnable {

        private volatile Thread writerThread;
        private volatile Socket socket;
        private final CyclicBarrier startLatch;
        private final CyclicBarrier writeLatch;
        private final int timeout;
        private final Logger logger;

        private BlockGuard(final CyclicBarrier startLatch,
                           final CyclicBarrier writeLatch,
                           final int timeout,
                           final Logger logger) {
            this.startLatch = startLatch;
            this.writeLatch = writeLatch;
            this.timeout = timeout;
            this.logger = logger;
        }

        @Override
        public void run() {
            // Runs once per write until close() interrupts it, or until a timeout or a broken
            // barrier ends it.
            while (!Thread.currentThread().isInterrupted()) {

                try {
                    startLatch.await(); // Wait until something is writing

                    // Is true only when the writer missed writeLatch within the timeout; a writer
                    // arriving in time resets the cycle for the next write.
                    final boolean timedOut = hasTimeoutPassed();
                    if (timedOut) {
                        // interrupt the blocked writer, close the socket to unblock it and stop guarding
                        writerThread.interrupt();
                        try {
                            // Closing the socket is what unblocks a stuck write, because
                            // interrupting a thread does not end a blocking java.net socket write.
                            socket.close();
                        } catch (IOException e) {
                            logger.warn("[MCGuardedSocket$BlockGuard][run] Failed to close socket", e);
                        }
                        // Once tripped, the guard stops for good, so later writes see a dead
                        // thread and throw.
                        break;
                    }
                } catch (InterruptedException e) {
                    break;
                } catch (BrokenBarrierException e) {
                    break;
                }
            }
        }

        private boolean hasTimeoutPassed() throws InterruptedException {
            boolean hasTimeOutRun = false;
            try {
                // A timed-out await also breaks this barrier for the writer, which is why the
                // writer's final await catches every exception.
                writeLatch.await(timeout, TimeUnit.MILLISECONDS); // Wait timeout for writing to be finished
            } catch (BrokenBarrierException e) {
                // A broken barrier counts as no timeout, so the loop goes on instead of closing
                // the socket.
                logger.debug("[MCGuardedSocket$BlockGuard][hasTimeoutPassed] Barrier broken.");
            } catch (TimeoutException e) {
                hasTimeOutRun = true;
                logger.debug("[MCGuardedSocket$BlockGuard][hasTimeoutPassed] Write timed out");
            }
            return hasTimeOutRun;
        }

        public void setWriterThread(final Thread thread) {
            this.writerThread = thread;
        }

        private void setSocket(final Socket socket) {
            this.socket = socket;
        }
    }
}

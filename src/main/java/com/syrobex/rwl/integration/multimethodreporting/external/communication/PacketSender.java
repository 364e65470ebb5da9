package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Cancellable;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.SocketException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Writes calls, responses, disconnects and keep-alives to the stream from one pooled thread.
 * Callers block until the matching response arrives.
 */
public class PacketSender implements Cancellable {
    /**
     * After 1000 ms with nothing queued, a KeepAlive is written. This is also the longest time
     * disconnect waits for its packet to be written.
     */
    private static final int KEEP_ALIVE_MS = 1000;
    /**
     * A call waits at most 60000 ms, one minute, for its response.
     */
    private static final int ACTION_CALL_TIMEOUT_MS = 60000;
    private final ObjectOutputStream mOut;

    // Keep track of the Objects we want to write out to the IVC.exe. We use a BlockingQueue since
    // other may want to write to it.
    private final BlockingQueue mToSend = new LinkedBlockingDeque();

    // Keep track of the CallableResults. Mapped by their RPC ID
    private final Map mPendingResults = new ConcurrentHashMap();
    
    private boolean mStarted;
    private final CountDownLatch mDisconnectLatch = new CountDownLatch(1);
    private volatile Thread mThread;
    private volatile boolean mCancelled;

    public PacketSender(ObjectOutputStream out) {
        mOut = out;
    }

    /**
     * Blocks the caller until a response, a disconnect or the timeout. Responses are delivered by
     * the receiver thread, so calling this on that thread waits out the full timeout.
     */
    public Serializable doAction(Action action) throws ExecutionException,
            InterruptedException,
            Connection.DisconnectException,
            Connection.TimeoutException {

        // Give the action the ability to receive a response easily.
        final CallResponse response = new CallResponse(action);
        // Holds the same lock as cancel, so a call is either rejected or fully registered and
        // queued. It is registered before it is queued, so a reply cannot arrive before its entry
        // exists.
        synchronized (this) {

            // This method could be called at a point in time where the object output stream
            // may or may not have been closed yet. The exception we throw in the case that we
            // can't write out the Packet is a subclass of IOException.
            if (mCancelled) {
                throw new Connection.DisconnectException("This packet sender has disconnected or been closed");
            }
            // Keep track of the Call, so we can map the Response coming in back to the original
            // Call data by its RPC ID.
            mPendingResults.put(response.getRpcId(), response);

            // Add the packet to our buddy, PacketSender thread, so it can be written out.
            if (!mToSend.add(response)) {

                // If the action can't be queued, the caller is doing something wrong.
                throw new IllegalStateException ("Could not add an Action to the mSenderSync. " +
                                                    "Action: " + action + " " +
                                                    "Class: " + action.getClass().getName());
            }     
        }

        // Lets wait for a response ... synchronous!

        try {
            // On timeout the entry is still removed in finally, so a late response is only logged
            // as having no call.
            if (!response.waitForResult(ACTION_CALL_TIMEOUT_MS)) {
                // Since the call was successfully added to the queue, the IVC should
                // respond ... so if we timeout, lets just assume the user disconnected or
                // the VIewer froze.
                throw new Connection.TimeoutException
                    ("Timeout waiting for server to send a response to " + action.getClass().getName());
            }
            // If the there is a disconnect while we are waiting for a result
            if (mCancelled) {
                // After a disconnect, pending callers wake with a null result. This check turns
                // that into a DisconnectException instead of returning null.
                throw new Connection.DisconnectException("This sender disconnected");
            }
            // May be null for actions that return nothing.
            return response.get();
        } finally {
            // Removal runs even on timeout or interrupt, so the map holds only calls that are
            // still being waited on.
            synchronized (this) {
                // make sure we don't have a leak if the user doesn't want our result anymore
                // because of a shutdown
                mPendingResults.remove(response.getRpcId());
            }
        }
    }

    /**
     * Responses are queued without registration, since no reply to them is expected.
     */
    public void sendResponse(Response response) {
        mToSend.add(response);
    }

    // Tells the other side that we're done making action calls.
    public void disconnect() {
        // Queued behind anything already waiting, so earlier calls and responses are written
        // first.
        mToSend.add (new Disconnect());

        // Wait a small amount of time for the sender thread to write out the Disconnect packet.
        try {
            // Returns after at most 1000 ms whether or not the packet was written. The latch is
            // also released when the sender thread stops.
            mDisconnectLatch.await(KEEP_ALIVE_MS, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e) {
            // restore interrupt bit
            Thread.currentThread().interrupt();
        }
    }

    /**
     * This needs to be called by some object that's receiving data from the IVC.exe
     */
    public void receiveResponse (Response response) {
        if (mPendingResults == null) {
            throw new IllegalStateException("We aren't expecting a reply.");
        }
        // Matched by RPC id. A response whose caller already timed out finds no entry and is only
        // logged.
        final CallResponse pending = (CallResponse) mPendingResults.get(response.getRpcId());
        if (pending == null) {
            DebugManager.getDefault().printError("Got response for no call! rpcId: " + response.getRpcId());
            return;
        }
        // A Response never holds both a result and a throwable, so exactly one of these is set.
        if (response.isException()) {
            pending.setException(response.getThrowable());
        } else {
            pending.setResult(response.getResult());
        }
    }
    
    private synchronized void setThread(Thread thread) {
        mThread = thread;
    }

    /**
     * May be called only once; after it, the stream is written only from the pooled thread.
     */
    public void start() {
        if (mStarted) {
            throw new IllegalStateException("Already started.");
        }
        mStarted = true;
        CallableUtilities.getDefaultThreadCache().execute(new Runnable() {
            @Override
            public void run() {
                // Recorded so that cancel can interrupt this thread while it waits on the queue.
                setThread(Thread.currentThread());
                Thread.currentThread().setName("PacketSender thread.");
                try {
                    doLoop();
                }
                finally {
                    // Stop this sender
                    cancel();
                    setThread (null);

                    // If the queue was disconnected, make sure the other
                    // thread knows we're done
                    if (mDisconnectLatch.getCount() != 0) {
                        mDisconnectLatch.countDown();
                    }
                    synchronized (this) {
                        // Release any clients who may be waiting for a response.
                        // Or else they don't know when to exit.
                        for (final CallResponse callResult : (Collection<CallResponse>) mPendingResults.values()) {
                                // Waiting callers wake with a null result. Because cancel has
                                // already set the flag, doAction reports this as a disconnect.
                                callResult.setResult(null);
                        }
                    }
                }
            }

            private void doLoop() {
                try {
                    while (true) {

                        // If cancelled, then end
                        synchronized (this) {
                            if (mCancelled) {
                                return;
                            }
                        }
    
                        // Waits up to KEEP_ALIVE_MS. An interrupt from cancel ends the loop
                        // through InterruptedException.
                        Object call = mToSend.poll(KEEP_ALIVE_MS, TimeUnit.MILLISECONDS);
                        // An empty poll means 1000 ms passed idle. The KeepAlive write also
                        // reveals a dead connection by failing.
                        if (call == null) { //This mean that we waited KEEP_ALIVE_MS without getting a call
                            // Ensure that the server is alive and we still have a connection
                            writeObject(new KeepAlive());
                            continue;
                        }
                        if (call instanceof Response) {
                            final Response packet = (Response) call;
                            writeObject(packet);
                            continue;
                        } else if (call instanceof Disconnect) {
                            // The Disconnect is written and the waiting caller released. The loop
                            // keeps running until cancel or a write failure.
                            writeObject(call);
                            mDisconnectLatch.countDown();
                            continue;
                        }
                        // Anything else in the queue is a CallResponse from doAction. Only its
                        // action and RPC id go on the wire.
                        final CallResponse result = (CallResponse) call;
                        final Call packet = new Call(result.getAction(), result.getRpcId()); 
                        writeObject (packet);
                    }
                }
                catch (SocketException e) {
                    // If the socket is closed, just let the thread exit. No need to disconnect
                    // For whatever reason our client wants to close the socket or stop this thread.
                    DebugManager.getDefault().printTrace("Socket was closed.");
                }
                catch (InterruptedException e) {
                    // Similar to the SocketException case. This happens when this sender is
                    // cancelled. It's imperative that this thread exits gracefully.
                    DebugManager.getDefault().printTrace(PacketSender.class.getName() + " " +
                                                        "sender thread got an interrupt. Closing...");
                } catch (IOException e) {

                    // The other side is gone; just exit.
                   DebugManager.getDefault().printException("Client detected the server disconnected!", e);
                } 
            }

            private void writeObject(Object obj) throws IOException {
                // Flush sends the packet at once. Reset clears the stream's back-reference table,
                // so it does not keep growing and later objects are written afresh rather than as
                // references to earlier copies.
                mOut.writeObject(obj);
                mOut.flush();
                mOut.reset();
            }           
        });
    }

    @Override
    public void cancel() {
        synchronized (this) {
            // Repeated calls return here, so only the first call interrupts the sender thread.
            if (mCancelled) {
                return ;
            }
            mCancelled = true;
            if (mThread != null) {
                // Breaks the sender thread out of its queue poll.
                mThread.interrupt();
            }
        }
    }
  
}

/*
 * Reads packets from an object stream on a pooled background thread and routes them: calls go to
 * the PacketListerner, responses go to the PacketSender so a waiting doAction can finish, and
 * keep-alives are dropped. The listener and sender must both be set before start, which may run
 * only once. The loop ends on a Disconnect packet, on a stream failure, or after cancel on the
 * next packet read. After it ends, the listener is told of the disconnect unless the receiver was
 * cancelled.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Cancellable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.SocketException;

public class PacketReceiver implements Cancellable {
    private final ObjectInputStream mIn;
    /**
     * Guards against a second start; only start sets it.
     */
    private boolean mStarted;
    private PacketListerner mPacketListener;
    private PacketSender mPacketSender;
    /**
     * Volatile because cancel runs on another thread while the reading thread checks it.
     */
    private volatile boolean mCancelled;

    public PacketReceiver(ObjectInputStream in) {
        mIn = in;
    }
    
    public void setListener(PacketListerner listener) {
        mPacketListener = listener;
    }
    
    public void setPacketSender(PacketSender sender) {
        mPacketSender = sender;
    }
    
    public void start() {
        if (mPacketSender == null) {
            throw new IllegalStateException("Need a Packet Listener.");
        }
        if (mPacketListener == null) {
            throw new IllegalStateException("Need a Packet Listener.");
        }
        if (mStarted) {
            throw new IllegalStateException("Already started.");
        }
        mStarted = true;
        CallableUtilities.getDefaultThreadCache().execute(new Runnable () {
            @Override
            public void run() {
                Thread.currentThread().setName("PacketReceiever thread.");
                try {
                    // Receive a message from the IVC (or our client)
                    while (true) {
                        // Blocks here; an object that arrives after cancel is dropped by the check
                        // below.
                        Serializable obj = (Serializable) mIn.readObject();
                        if (mCancelled) {
                            DebugManager.getDefault().printTrace("User cancelled PacketReceiever.");
                            return;
                        }
                        // Keep-alives only show that the peer is still writing, since PacketSender
                        // writes one after a second with nothing queued, so they are skipped.
                        if (obj instanceof KeepAlive) {
                            continue;
                        } else if (obj instanceof Call) {
                            mPacketListener.receiveCall((Call) obj);
                        }
                        else if (obj instanceof Response) {
                            mPacketSender.receiveResponse((Response) obj);
                        } else if (obj instanceof Disconnect) {
                            final Disconnect packet = (Disconnect) obj;
                            handleDisconnect(packet);
                            break;
                        } else {
                            // Objects outside the packet protocol end the thread with an exception
                            // that none of the catches below handle, so the disconnect handling
                            // after the loop does not run for them. Protocol subtypes with no
                            // branch are only logged.
                            if (!(obj instanceof ProtocolPacket)) {
                                throw new IllegalStateException (
                                        "Unexepected class type: " + obj.getClass().getCanonicalName() + ". " +
                                        "Expecting class type: " + Action.class.getCanonicalName());
                            }
                            DebugManager.getDefault().
                            printTrace("Unknown ProtocolPacket subclass: " + obj.getClass().getName());
                        }
                    }

                } catch (SocketException e) {
                    // The socket is closed. For whatever reason our client wants to close the
                    // socket or stop this thread.
                    DebugManager.getDefault().printTrace("Socket was closed.");

                } catch (IOException e) {
                    // Once cancelled, stream failures are expected and not logged.
                    if (!mCancelled) {
                        // If we aren't getting any more responses from the IVC.exe, just exit.
                        // This thread will die without cleaning any of the state up. The best
                        // we can do is let the other side know so it can clean itself up.
                        DebugManager.getDefault().printException("Client detected the server disconnected!", e);
                    }
                } catch (ClassNotFoundException e) {
                    DebugManager.getDefault().printException("Client is referencing some class I've not heard of.", e);
                }
                // Reached after the Disconnect break as well as after the catches; unless
                // cancelled, the listener gets receiveDisconnect with a null packet.
                if (!mCancelled) {
                    handleDisconnect(null);
                }
            }
        });
    }
    private void handleDisconnect(Disconnect packet) {
        mPacketListener.receiveDisconnect(packet);
    }
    
    @Override
    public void cancel() {
        // Only sets the flag; the stream is not closed here, so the reader thread stays in
        // readObject until more data or an error arrives.
        if (mCancelled) {
            return;
        }
        mCancelled = true;
    }
}

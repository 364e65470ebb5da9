/*
 * Writes dictation messages to a file off the calling thread. Building the message and writing it
 * both happen on a worker, and the listener is invoked through the event-thread invoker.
 */
package com.syrobex.rwl.integration;

import com.syrobex.tools.lib.concurrent.BoundedExecutor;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.file.MessageWriter;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class AsynchronousMessageDispatcher implements MessageDispatcher {

    /**
     * Static with a bound of one, so every instance shares one queue and message writes run one at
     * a time.
     */
    private static final Executor EXECUTOR = new BoundedExecutor(1);

    @Override
    public void writeMessage(final File destinationFile, final DictationMessageFactory messageFactory,
                             CallListener callListener) {
        CallableUtilities.executeAsync(new Callable() {
            @Override
            public Object call() throws Exception {
                // createMessage runs here on the worker thread. A failure from it or from the
                // write goes to the call listener rather than to the caller of writeMessage.
                MessageWriter.writeMessage(destinationFile, messageFactory.createMessage());
                return null;
            }
        }, callListener, Invoker.EVENT_THREAD_INVOKER, EXECUTOR);
    }
}

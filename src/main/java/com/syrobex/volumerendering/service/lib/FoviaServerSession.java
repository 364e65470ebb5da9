/*
 * A server-side session over a blocking channel, with fixed 8192-byte read and write buffers for
 * its simple stream. init starts a native session on that stream, and destroy runs the base
 * cleanup once.
 */
package com.syrobex.volumerendering.service.lib;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.volumerendering.service.protocol.FoviaSession;

import java.util.concurrent.atomic.AtomicBoolean;

public final class FoviaServerSession extends FoviaSession {

	private static final int SIMPLE_STREAM_READ_BUFFER_SIZE = 8192;
	private static final int SIMPLE_STREAM_WRITE_BUFFER_SIZE = 8192;

	private AtomicBoolean mClosed = new AtomicBoolean(false);
	private AtomicBoolean mInit = new AtomicBoolean(false);

	public FoviaServerSession(FoviaSession.BlockingCommunicationChannelProvider communicationChannelProvider) {
		super(communicationChannelProvider, SIMPLE_STREAM_READ_BUFFER_SIZE, SIMPLE_STREAM_WRITE_BUFFER_SIZE);
	}

	public void init() {
		mInit.set(true);
		startNewSession(getCustomSimpleStreamPtr());
	}

	public void destroy( ) {

		// compareAndSet lets the body run at most once, even if destroy is called repeatedly or
		// from several threads.
		if (mClosed.compareAndSet(false, true)) {

			DebugManager.getDefault().printAlways("FoviaServerSession.destroy()");

			super.destroy();

			// The custom simple stream is deleted here only when init was never called.
			if (!mInit.get()) {
				deleteCustomSimpleStream();
			}
		}
	}

	private static native void startNewSession(long customSimpleStreamPtr);
}

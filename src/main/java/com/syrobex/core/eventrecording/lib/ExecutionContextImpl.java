/*
 * Fixes the identity of one execution context when it is built: a random UUID from the injected
 * IdGenerator, the injected process id, and the thread that runs the constructor. The getters only
 * return these values, which never change afterwards.
 */
package com.syrobex.core.eventrecording.lib;

import com.google.inject.Inject;
import com.syrobex.common.eventrecording.lib.ExecutionContext;
import com.syrobex.common.utilities.lib.IdGenerator;
import com.syrobex.common.utilities.lib.ProcessId;

import java.util.UUID;

public class ExecutionContextImpl implements ExecutionContext {

    private final UUID mId;
    private final int mPid;
    private final Thread mThread;

    @Inject
    ExecutionContextImpl(final IdGenerator idGenerator, @ProcessId final int pid) {
        mId = idGenerator.defaultRandomUuid();
        mPid = pid;
        mThread = Thread.currentThread();
    }

    @Override
    public UUID getId() {
        return mId;
    }

    @Override
    public int getPid() {
        return mPid;
    }

    @Override
    public Thread getThread() {
        return mThread;
    }
}

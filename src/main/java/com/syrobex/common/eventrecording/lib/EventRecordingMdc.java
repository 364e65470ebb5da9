package com.syrobex.common.eventrecording.lib;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;

/**
 * What the event recorder knows of the context an event happens in: the application, and per
 * thread the execution context and the traceable entity being serviced.
 */
public class EventRecordingMdc {

    private final ThreadLocal<TraceableEntity> mTraceableEntity;
    private final ThreadLocal<ExecutionContext> mExecutionContext;
    /**
     * volatile makes a context registered by one thread visible to every other thread without
     * locking.
     */
    private volatile ApplicationContext mApplicationContext;

    @Inject
    EventRecordingMdc(final ThreadLocal<TraceableEntity> traceableEntity,
            final ThreadLocal<ExecutionContext> executionContext) {
        // A null ThreadLocal fails with NullPointerException at construction, not at first use.
        mTraceableEntity = Preconditions.checkNotNull(traceableEntity);
        mExecutionContext = Preconditions.checkNotNull(executionContext);
    }

    /**
     * Null until the application registers its context.
     */
    public ApplicationContext getApplicationContext() {
        return mApplicationContext;
    }

    public void registerApplicationContext(final ApplicationContext applicationContext) {
        // Null is rejected. A later call replaces the earlier context.
        mApplicationContext = Preconditions.checkNotNull(applicationContext);
    }

    /**
     * The calling thread's context, made on its first use in that thread.
     */
    public ExecutionContext getExecutionContext() {
        return mExecutionContext.get();
    }

    /**
     * The entity the calling thread services, or null.
     */
    public TraceableEntity getTraceableEntity() {
        return mTraceableEntity.get();
    }

    public void registerTraceableEntity(final TraceableEntity traceableEntity) {
        // Null is rejected here, so clearing goes through removeTraceableEntity.
        mTraceableEntity.set(Preconditions.checkNotNull(traceableEntity));
    }

    /**
     * Returns the entity the calling thread serviced, or null, and forgets it.
     */
    public TraceableEntity removeTraceableEntity() {
        final TraceableEntity traceableEntity = mTraceableEntity.get();
        // remove drops the thread's entry rather than keeping a null in it.
        mTraceableEntity.remove();
        return traceableEntity;
    }

    /**
     * Forgets the calling thread's state, so nothing leaks into the next task of a reused thread.
     */
    public void clean() {
        mTraceableEntity.remove();
        // After remove, the next getExecutionContext in this thread makes a fresh context.
        mExecutionContext.remove();
    }
}

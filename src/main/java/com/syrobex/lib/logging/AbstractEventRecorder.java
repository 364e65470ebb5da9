/*
 * Supplies default behaviour for an event recorder: every argument-building overload hands off to
 * one shared static factory, and every lifecycle, tracing and remote-command hook does nothing
 * unless a subclass overrides it. The one real logic is thread creation. newThreadFactory renames
 * threads made by the JDK default factory and passes its factory through
 * wrapWithExecutionContextEmission, which runs emitExecutionContextStart and
 * emitExecutionContextEnd around each task. Because those hooks are called dynamically, a subclass
 * that overrides them gets its own reporting on every thread these factories create.
 */
package com.syrobex.lib.logging;

import com.google.common.base.Preconditions;
import com.syrobex.core.eventrecording.lib.DomainValue;
import com.syrobex.core.eventrecording.lib.EmitterArgumentFactoryImpl;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.TraceableEntity;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;
import com.syrobex.core.eventrecording.lib.EventRecordingDomain;
import com.syrobex.core.eventrecording.lib.NamedValue;
import com.syrobex.core.eventrecording.lib.RemoteEntity;

import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Base recorder: builds argument values and makes every lifecycle and tracing hook a no-op, so
 * subclasses override only what they report.
 */
public abstract class AbstractEventRecorder
    implements EventRecorder {
    /**
     * Static, so one factory serves all instances and subclasses; no overload adds logic of its
     * own before delegating.
     */
    private static final EmitterArgumentFactoryImpl ARGUMENTS = new EmitterArgumentFactoryImpl();

    /**
     * Name-keyed overloads return NamedValue; Java picks the overload at compile time, so an int
     * literal reaches the int version rather than being boxed into the Object one.
     */
    public NamedValue newArgument(final String name, final Object argument) {
        return ARGUMENTS.newArgument(name, argument);
    }

    public NamedValue newArgument(final String name, final int argument) {
        return ARGUMENTS.newArgument(name, argument);
    }

    public NamedValue newArgument(final String name, final long argument) {
        return ARGUMENTS.newArgument(name, argument);
    }

    public NamedValue newArgument(final String name, final boolean argument) {
        return ARGUMENTS.newArgument(name, argument);
    }

    public NamedValue newArgument(final String name, final float argument) {
        return ARGUMENTS.newArgument(name, argument);
    }

    public NamedValue newArgument(final String name, final double argument) {
        return ARGUMENTS.newArgument(name, argument);
    }

    /**
     * Domain-keyed overloads mirror the name-keyed ones above but return DomainValue.
     */
    public DomainValue newArgument(final EventRecordingDomain domain, final Object argument) {
        return ARGUMENTS.newArgument(domain, argument);
    }

    public DomainValue newArgument(final EventRecordingDomain domain, final int argument) {
        return ARGUMENTS.newArgument(domain, argument);
    }

    public DomainValue newArgument(final EventRecordingDomain domain, final long argument) {
        return ARGUMENTS.newArgument(domain, argument);
    }

    public DomainValue newArgument(final EventRecordingDomain domain, final boolean argument) {
        return ARGUMENTS.newArgument(domain, argument);
    }

    public DomainValue newArgument(final EventRecordingDomain domain, final float argument) {
        return ARGUMENTS.newArgument(domain, argument);
    }

    public DomainValue newArgument(final EventRecordingDomain domain, final double argument) {
        return ARGUMENTS.newArgument(domain, argument);
    }

    /**
     * The amount and unit are wrapped together and stored as one value under the name.
     */
    public NamedValue newArgument(final String name, final long amount, final Enum unit) {
        return ARGUMENTS.newArgument(name, amount, unit);
    }

    public DomainValue newArgument(final EventRecordingDomain domain, final long amount, final Enum unit) {
        return ARGUMENTS.newArgument(domain, amount, unit);
    }

    /**
     * Empty here, but the two context hooks below are still invoked around every task on threads
     * from wrapWithExecutionContextEmission, so overriding them takes effect there.
     */
    public void emitApplicationStart() {
    }

    public void emitApplicationStop() {
    }

    public void emitExecutionContextStart() {
    }

    public void emitExecutionContextEnd() {
    }

    /**
     * Returns null; callers of this base must accept no entity.
     */
    public TraceableEntity serviceNewTraceableEntity(final UUID uuid) {
        return null;
    }

    public void serviceTraceableEntity(final TraceableEntity usage) {
    }

    public void abandonTraceableEntity() {
    }

    public void serviceRemoteCommand(final RemoteEntity command) {
    }

    public void emitRemoteCommandCreation(final RemoteEntity command) {
    }

    public void emitRemoteCommandCreation(final ProtobufAndMetadata command) {
    }

    public void emitRemoteCommandServicing(final ProtobufAndMetadata command) {
    }

    /**
     * Threads named after the description, each emitting a context start and end around its task.
     */
    public ThreadFactory newThreadFactory(final String threadDescription) {
        // Obtained once per call, so all threads from the returned factory share this default
        // factory's pool and thread numbering.
        final ThreadFactory threads = Executors.defaultThreadFactory();
        return wrapWithExecutionContextEmission(new ThreadFactory() {
            public Thread newThread(final Runnable runnable) {
                final Thread thread = threads.newThread(runnable);
                // Keeps the default name in brackets; for example, description "worker" and
                // default name "pool-1-thread-1" give "worker [pool-1-thread-1]".
                thread.setName(threadDescription + " [" + thread.getName() + "]");
                return thread;
            }
        });
    }

    /**
     * Each created thread emits a context start before its task and a context end afterwards, even
     * when the task throws.
     */
    public ThreadFactory wrapWithExecutionContextEmission(final ThreadFactory factory) {
        // Rejected at wrap time so a null factory fails here rather than on the first thread
        // creation.
        Preconditions.checkNotNull(factory);
        return new ThreadFactory() {
            public Thread newThread(final Runnable runnable) {
                // The wrapper runs on the new thread itself, not the caller of newThread, so both
                // hooks see that thread as current.
                final Runnable decorated = new Runnable() {
                    public void run() {
                        emitExecutionContextStart();
                        try {
                            runnable.run();
                        }
                        finally {
                            // The task's exception still propagates after this, so the thread ends
                            // with the same failure it would have had unwrapped.
                            emitExecutionContextEnd();
                        }
                    }
                };
                // The inner factory receives the wrapped runnable, so any naming or settings it
                // applies, such as the renaming above, still hold.
                return factory.newThread(decorated);
            }
        };
    }
}

package com.syrobex.common.eventrecording.lib;

import com.syrobex.common.utilities.lib.ProtobufAndMetadata;
import com.syrobex.core.eventrecording.lib.EmitterArgument;
import com.syrobex.core.eventrecording.lib.EmitterArgumentFactory;
import com.syrobex.core.eventrecording.lib.EventTag;

import java.util.UUID;
import java.util.concurrent.ThreadFactory;

/**
 * Records the events of the core libraries; the recorder is also its own argument factory.
 */
public interface EventRecorder extends EmitterArgumentFactory {

    EventRecorder tag(EventTag... tags);

    /**
     * semanticUid is a fixed identifier per call site; the narrative holds numbered placeholders
     * such as {1}.
     */
    void info(String semanticUid, String narrative, EmitterArgument<?>... arguments);

    void info(String semanticUid, Throwable throwable, String narrative, EmitterArgument<?>... arguments);

    /**
     * The same semanticUid and placeholder rules as info apply.
     */
    void warn(String semanticUid, String narrative, EmitterArgument<?>... arguments);

    void warn(String semanticUid, Throwable throwable, String narrative, EmitterArgument<?>... arguments);

    /**
     * The same semanticUid and placeholder rules as info apply.
     */
    void error(String semanticUid, String narrative, EmitterArgument<?>... arguments);

    void error(String semanticUid, Throwable throwable, String narrative, EmitterArgument<?>... arguments);

    void emitApplicationStart();

    void emitApplicationStop();

    /**
     * Threads from newThreadFactory emit this and the end around each task.
     */
    void emitExecutionContextStart();

    void emitExecutionContextEnd();

    /**
     * Threads of the factory emit an execution context start and end around their task.
     */
    ThreadFactory newThreadFactory(String threadDescription);

    TraceableEntity serviceNewTraceableEntity(UUID classId);

    void serviceTraceableEntity(TraceableEntity traceableEntity);

    void abandonTraceableEntity();

    void emitRemoteCommandCreation(ProtobufAndMetadata command);

    void emitRemoteCommandServicing(ProtobufAndMetadata command);
}

/*
 * Recording interface that also acts as an argument factory. info, warn and error each take an
 * event id string, a message and arguments, with or without a throwable. tag returns an
 * EventRecorder for the given tags, so calls can be chained. Other methods emit application and
 * execution-context start and end markers, wrap a ThreadFactory for that emission, and handle
 * traceable entities and remote commands, either serviced or created.
 */
package com.syrobex.core.eventrecording.lib;

import java.util.UUID;
import java.util.concurrent.ThreadFactory;

public interface EventRecorder extends EmitterArgumentFactory {

   EventRecorder tag(EventTag... tags);

   void info(String eventId, String message, EmitterArgument<?>... arguments);

   void info(String eventId, Throwable throwable, String message, EmitterArgument<?>... arguments);

   void error(String eventId, String message, EmitterArgument<?>... arguments);

   void error(String eventId, Throwable throwable, String message, EmitterArgument<?>... arguments);

   void warn(String eventId, String message, EmitterArgument<?>... arguments);

   void warn(String eventId, Throwable throwable, String message, EmitterArgument<?>... arguments);

   void emitApplicationStart();

   void emitApplicationStop();

   void emitExecutionContextStart();

   void emitExecutionContextEnd();

   ThreadFactory wrapWithExecutionContextEmission(ThreadFactory threadFactory);

   TraceableEntity serviceNewTraceableEntity(UUID typeId);

   void serviceTraceableEntity(TraceableEntity traceableEntity);

   void abandonTraceableEntity();

   void serviceRemoteCommand(RemoteEntity remoteCommandEntity);

   void emitRemoteCommandCreation(RemoteEntity remoteCommandEntity);
}

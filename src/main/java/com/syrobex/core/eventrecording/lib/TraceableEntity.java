/*
 * Entity with instance and class ids that collects argument values, plus the remote commands it
 * created and the ones it serviced.
 */
package com.syrobex.core.eventrecording.lib;

import java.util.UUID;

public interface TraceableEntity {

   UUID getId();

   UUID getClassId();

   <T> void addValue(EmitterArgument<T> argument);

   void addCreatedRemoteCommand(RemoteEntity remoteEntity);

   void addServicedRemoteCommand(RemoteEntity remoteEntity);
}

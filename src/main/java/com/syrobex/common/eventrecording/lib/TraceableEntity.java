/*
 * An entity traced by its id and class id, which gathers recorded argument values and the remote
 * commands it created or serviced.
 */
package com.syrobex.common.eventrecording.lib;

import com.syrobex.core.eventrecording.lib.EmitterArgument;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;

import java.util.UUID;

public interface TraceableEntity {

    UUID getId();

    UUID getClassId();

    <T> void addValue(EmitterArgument<T> value);

    void addCreatedRemoteCommand(ProtobufAndMetadata command);

    void addServicedRemoteCommand(ProtobufAndMetadata command);
}

package com.syrobex.common.utilities.lib;

import com.google.protobuf.Descriptors.Descriptor;

import java.util.Optional;
import java.util.UUID;

/**
 * The protobuf messages an application knows, by the wire ids of their protocol and command.
 */
public interface MessageRegistry {

    /**
     * Empty when no command of this protocol wire id has this command wire id.
     */
    Optional<Descriptor> getDescriptorByCommandIds(int protocolWireId, int commandWireId);

    /**
     * The loadable message whose type id is the given one.
     */
    Optional<Descriptor> getDescriptorByLoadableMessageUuid(UUID type);
}

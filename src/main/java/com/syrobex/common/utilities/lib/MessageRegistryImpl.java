/*
 * Builds two lookup tables once, in the constructor, by walking each given file, its imports
 * first, and every message and nested message in them. A message is indexed as a command only when
 * its file has protocol options and it has command options. It is indexed as a loadable message
 * when it carries a loadable type id. The two lookups then only read these maps.
 */
package com.syrobex.common.utilities.lib;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FileDescriptor;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 * The messages of the given .proto files and of the files they import: a command by the protocol
 * wire id of its file and its own command wire id, a loadable message by its type id. An
 * application registers the files of the protocols it speaks, for example
 * {@code new MessageRegistryImpl(DbStructures.getDescriptor())}.
 */
public class MessageRegistryImpl implements MessageRegistry {

    private final Map<Long, Descriptor> mCommands = Maps.newHashMap();
    private final Map<UUID, Descriptor> mLoadableMessages = Maps.newHashMap();

    public MessageRegistryImpl(final FileDescriptor... files) {
        final Set<FileDescriptor> registered = Sets.newHashSet();
        for (final FileDescriptor file : files) {
            register(file, registered);
        }
    }

    private void register(final FileDescriptor file, final Set<FileDescriptor> registered) {
        // Set.add is false for a file already walked, so a file imported by several others, or
        // passed twice, is indexed once.
        if (!registered.add(file)) {
            return;
        }
        for (final FileDescriptor dependency : file.getDependencies()) {
            register(dependency, registered);
        }
        // Null marks a file without protocol options; its messages then never enter the command
        // table.
        final Integer protocol = file.getOptions().hasExtension(CommonStructures.protocolOptions)
                ? file.getOptions().getExtension(CommonStructures.protocolOptions).getProtocolWireId() : null;
        for (final Descriptor message : file.getMessageTypes()) {
            register(message, protocol);
        }
    }

    private void register(final Descriptor message, final Integer protocol) {
        if (protocol != null && message.getOptions().hasExtension(CommonStructures.commandOptions)) {
            // On a duplicate key the later put wins. Because imports are walked first, a file's
            // own message replaces one from a file it imports.
            mCommands.put(key(protocol, message.getOptions().getExtension(CommonStructures.commandOptions)
                    .getCommandWireId()), message);
        }
        if (message.getOptions().hasExtension(CoreOptions.loadableMessageUuid)) {
            // UUID.fromString throws IllegalArgumentException on a malformed id, which fails the
            // constructor.
            mLoadableMessages.put(UUID.fromString(message.getOptions().getExtension(CoreOptions.loadableMessageUuid)),
                    message);
        }
        // Nested types use the protocol of their enclosing file.
        for (final Descriptor nested : message.getNestedTypes()) {
            register(nested, protocol);
        }
    }

    private static Long key(final int protocolWireId, final int commandWireId) {
        // The protocol goes in the high 32 bits and the command in the low 32. The mask stops a
        // negative command id from sign-extending over the protocol. For example, protocol 2 and
        // command 5 give 0x0000000200000005, and protocol 2 and command -1 give
        // 0x00000002FFFFFFFF.
        return ((long) protocolWireId << 32) | (commandWireId & 0xffffffffL);
    }

    @Override
    public Optional<Descriptor> getDescriptorByCommandIds(final int protocolWireId, final int commandWireId) {
        return Optional.ofNullable(mCommands.get(key(protocolWireId, commandWireId)));
    }

    @Override
    public Optional<Descriptor> getDescriptorByLoadableMessageUuid(final UUID type) {
        return Optional.ofNullable(mLoadableMessages.get(type));
    }
}

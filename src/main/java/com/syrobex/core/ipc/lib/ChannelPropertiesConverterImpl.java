/*
 * Converts property messages into Netty option maps by copying each field that is set into a fresh
 * HashMap under the matching ChannelOption; unset fields are left out of the map. The conversions
 * nest: the Oio server form merges the server form, which merges the shared channel properties,
 * and the client side nests the same way. Each layer merges its inner map first, then adds its own
 * keys. An allocator is named by class name and created by reflection; if creation fails, the
 * allocator option is dropped.
 */
package com.syrobex.core.ipc.lib;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.syrobex.core.ipc.lib.IpcStructures.ChannelProperties;
import com.syrobex.core.ipc.lib.IpcStructures.OioServerSocketChannelProperties;
import com.syrobex.core.ipc.lib.IpcStructures.OioSocketChannelProperties;
import com.syrobex.core.ipc.lib.IpcStructures.ServerSocketChannelProperties;
import com.syrobex.core.ipc.lib.IpcStructures.SocketChannelProperties;

import io.netty.buffer.ByteBufAllocator;
import io.netty.channel.ChannelOption;

import java.util.Map;

/**
 * Default implementation of {@link ChannelPropertiesConverter} that converts
 * properties to the corresponding {@link io.netty.channel.ChannelOption} / {@link
 * java.net.SocketOption}
 *
 */
class ChannelPropertiesConverterImpl implements ChannelPropertiesConverter {
    /**
     * Merges the nested server options first, then adds SO_TIMEOUT, which only the Oio form
     * carries.
     */
    @Override
    public Map<ChannelOption<?>, Object> convertServerProperties(final OioServerSocketChannelProperties properties) {
        final Map<ChannelOption<?>, Object> channelOptions = Maps.newHashMap();
        // Each has-check keeps unset fields out of the map. A message with no fields set yields an
        // empty map, never null.
        if (properties.hasServerSocketProperties()) {
            channelOptions.putAll(convertServerProperties(properties.getServerSocketProperties()));
        }
        if (properties.hasTimeout()) {
            channelOptions.put(ChannelOption.SO_TIMEOUT, properties.getTimeout());
        }
        return channelOptions;
    }

    @Override
    public Map<ChannelOption<?>, Object> convertServerProperties(final ServerSocketChannelProperties properties) {
        final Map<ChannelOption<?>, Object> channelOptions = Maps.newHashMap();
        if (properties.hasChannelProperties()) {
            channelOptions.putAll(convertChannelProperties(properties.getChannelProperties()));
        }
        // Backlog, address reuse and receive buffer size are server-socket options, added on top
        // of the general channel options.
        if (properties.hasBacklog()) {
            channelOptions.put(ChannelOption.SO_BACKLOG, properties.getBacklog());
        }
        if (properties.hasReuseAddress()) {
            channelOptions.put(ChannelOption.SO_REUSEADDR, properties.getReuseAddress());
        }
        if (properties.hasReceiveBufferSize()) {
            channelOptions.put(ChannelOption.SO_RCVBUF, properties.getReceiveBufferSize());
        }
        return channelOptions;
    }

    @Override
    public Map<ChannelOption<?>, Object> convertClientProperties(final SocketChannelProperties properties) {
        // Values are passed on exactly as stored in the message; no range check is done here.
        final Map<ChannelOption<?>, Object> channelOptions = Maps.newHashMap();
        if (properties.hasChannelProperties()) {
            channelOptions.putAll(convertChannelProperties(properties.getChannelProperties()));
        }
        if (properties.hasKeepAlive()) {
            channelOptions.put(ChannelOption.SO_KEEPALIVE, properties.getKeepAlive());
        }
        if (properties.hasReuseAddress()) {
            channelOptions.put(ChannelOption.SO_REUSEADDR, properties.getReuseAddress());
        }
        // Each client socket option is added only when its field is set, so an absent field leaves
        // that ChannelOption out of the result.
        if (properties.hasSoLinger()) {
            channelOptions.put(ChannelOption.SO_LINGER, properties.getSoLinger());
        }
        if (properties.hasTcpNoDelay()) {
            channelOptions.put(ChannelOption.TCP_NODELAY, properties.getTcpNoDelay());
        }
        if (properties.hasReceiveBufferSize()) {
            channelOptions.put(ChannelOption.SO_RCVBUF, properties.getReceiveBufferSize());
        }
        if (properties.hasSendBufferSize()) {
            channelOptions.put(ChannelOption.SO_SNDBUF, properties.getSendBufferSize());
        }
        if (properties.hasTrafficClass()) {
            channelOptions.put(ChannelOption.IP_TOS, properties.getTrafficClass());
        }
        if (properties.hasAllowHalfClosure()) {
            channelOptions.put(ChannelOption.ALLOW_HALF_CLOSURE, properties.getAllowHalfClosure());
        }
        return channelOptions;
    }

    /**
     * Mirrors the Oio server form: the nested socket options first, then the timeout.
     */
    @Override
    public Map<ChannelOption<?>, Object> convertClientProperties(final OioSocketChannelProperties properties) {
        final Map<ChannelOption<?>, Object> channelOptions = Maps.newHashMap();
        if (properties.hasSocketProperties()) {
            channelOptions.putAll(convertClientProperties(properties.getSocketProperties()));
        }
        if (properties.hasTimeout()) {
            channelOptions.put(ChannelOption.SO_TIMEOUT, properties.getTimeout());
        }
        return channelOptions;
    }

    /**
     * Options common to server and client channels; both plain converters merge this map before
     * adding their own keys.
     */
    private Map<ChannelOption<?>, Object> convertChannelProperties(final ChannelProperties properties) {
        final Map<ChannelOption<?>, Object> channelOptions = Maps.newHashMap();
        if (properties.hasConnectTimeoutMs()) {
            channelOptions.put(ChannelOption.CONNECT_TIMEOUT_MILLIS, properties.getConnectTimeoutMs());
        }
        if (properties.hasWriteSpinCount()) {
            channelOptions.put(ChannelOption.WRITE_SPIN_COUNT, properties.getWriteSpinCount());
        }
        // If the named allocator cannot be created, the result is absent and ALLOCATOR is left out
        // of the map rather than failing the conversion.
        if (properties.hasByteBufAllocator()) {
            final Optional<ByteBufAllocator> byteBufAllocator =
                newByteBufAllocator(properties.getByteBufAllocator());
            if (byteBufAllocator.isPresent()) {
                channelOptions.put(ChannelOption.ALLOCATOR, byteBufAllocator.get());
            }
        }
        if (properties.hasAutoRead()) {
            channelOptions.put(ChannelOption.AUTO_READ, properties.getAutoRead());
        }
        if (properties.hasWriteBufferLowWaterMark()) {
            channelOptions.put(ChannelOption.WRITE_BUFFER_LOW_WATER_MARK, properties.getWriteBufferLowWaterMark());
        }
        if (properties.hasWriteBufferHighWaterMark()) {
            channelOptions.put(ChannelOption.WRITE_BUFFER_HIGH_WATER_MARK, properties.getWriteBufferHighWaterMark());
        }
        return channelOptions;
    }

    /**
     * Loads the class by name and calls its no-argument constructor through newInstance. A missing
     * class, an abstract class or one without an accessible no-argument constructor yields absent.
     * A class that loads but is not a ByteBufAllocator fails the cast with a ClassCastException,
     * which is not caught.
     */
    private Optional<ByteBufAllocator> newByteBufAllocator(final String byteBufAllocator) {
        try {
            return Optional.of((ByteBufAllocator) Class.forName(byteBufAllocator).newInstance());
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            return Optional.absent();
        }
    }
}

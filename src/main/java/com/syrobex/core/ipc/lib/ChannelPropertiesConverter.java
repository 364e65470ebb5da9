/*
 * Declares conversion of server and client channel property messages, each in a plain and an Oio
 * form, into maps from Netty ChannelOption to option value.
 */
package com.syrobex.core.ipc.lib;

import com.syrobex.core.ipc.lib.IpcStructures.OioServerSocketChannelProperties;
import com.syrobex.core.ipc.lib.IpcStructures.OioSocketChannelProperties;
import com.syrobex.core.ipc.lib.IpcStructures.ServerSocketChannelProperties;
import com.syrobex.core.ipc.lib.IpcStructures.SocketChannelProperties;

import io.netty.channel.ChannelOption;

import java.util.Map;

/**
 * Abstraction of {@link io.netty.channel.ChannelOption} / {@link java.net.SocketOption} option
 * generation from properties objects
 *
 */
public interface ChannelPropertiesConverter {
    /**
     * The Oio forms wrap a plain form and may add a socket timeout.
     */
    Map<ChannelOption<?>, Object> convertServerProperties(OioServerSocketChannelProperties properties);

    Map<ChannelOption<?>, Object> convertServerProperties(ServerSocketChannelProperties properties);

    Map<ChannelOption<?>, Object> convertClientProperties(SocketChannelProperties properties);

    Map<ChannelOption<?>, Object> convertClientProperties(OioSocketChannelProperties properties);
}

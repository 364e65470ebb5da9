/*
 * Binds a Netty in-JVM server channel to a local address. key() builds the Guice key under which
 * an acceptor is bound for a given binding annotation.
 */
package com.syrobex.core.ipc.lib;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import io.netty.channel.local.LocalAddress;
import io.netty.channel.local.LocalServerChannel;

import java.lang.annotation.Annotation;

public interface LocalAcceptor<T extends LocalServerChannel> {

    T bind(LocalAddress address) throws AddressBindException;

    /**
     * The wildcard type literal lets the key match an acceptor of any server channel subtype.
     */
    public static Key<LocalAcceptor<?>> key(Class<? extends Annotation> bindingAnnotationType) {
        return Key.get(new TypeLiteral<LocalAcceptor<?>>(){}, bindingAnnotationType);
    }
}

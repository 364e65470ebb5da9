/*
 * Netty channel group for accepted channels, tagged with the acceptor annotation it was created
 * for, which getAnnotation returns so that groups can be told apart.
 */
package com.syrobex.core.ipc.lib;

import com.google.inject.Inject;

import io.netty.channel.EventLoopGroup;
import io.netty.channel.group.DefaultChannelGroup;

import java.lang.annotation.Annotation;

public final class DefaultAcceptorChannelGroup
extends DefaultChannelGroup
implements AnnotatedChannelGroup {

    private static final String CHANNEL_GROUP_SUFFIX = "-AcceptorChannels";

    private final Class<? extends Annotation> mAnnotation;

    @Inject
    public DefaultAcceptorChannelGroup(
            @AcceptorName
            Class<? extends Annotation> name,
            @WorkerEventLoop EventLoopGroup eventLoopGroup) {
        // An annotation with simple name Control yields the group name Control-AcceptorChannels;
        // one executor taken from the worker loop serves the group's futures.
        super(name.getSimpleName() + CHANNEL_GROUP_SUFFIX, eventLoopGroup.next());
        mAnnotation = name;
    }

    @Override
    public Class<? extends Annotation> getAnnotation() {
        return mAnnotation;
    }

}

package com.syrobex.volumerendering.service.protocol;

import org.jboss.netty.buffer.ChannelBuffer;

public interface MessageConsumer {

    /**
     * Consume a message
     * @param message
     */
    void consume(ChannelBuffer message);
    /**
     * Releases whatever the consumer holds; after this, no more messages should be passed to
     * consume.
     */
    void destroy();

}

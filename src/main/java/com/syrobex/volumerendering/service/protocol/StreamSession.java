/*
 * Defines what each stream session supplies: the stream type it serves, the consumer for its
 * inbound messages, and init and destroy hooks.
 */
package com.syrobex.volumerendering.service.protocol;

public interface StreamSession
{
    StreamType getStreamType();
    MessageConsumer getMessageConsumer();
    void destroy();
    void init();
}

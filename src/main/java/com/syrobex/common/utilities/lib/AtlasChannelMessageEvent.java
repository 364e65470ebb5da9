package com.syrobex.common.utilities.lib;

/**
 * An event on a channel carrying a message and its metadata.
 */
public interface AtlasChannelMessageEvent {

    ProtobufAndMetadata getMessageEvent();
}

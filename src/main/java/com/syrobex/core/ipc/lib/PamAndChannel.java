package com.syrobex.core.ipc.lib;

import com.syrobex.common.utilities.lib.ProtobufAndMetadata;

import io.netty.channel.Channel;

/**
 * Encapsulates a Protobuf and Metadata message plus the channel it was sent over. 
 *
 */
public class PamAndChannel {
    private final ProtobufAndMetadata mPam;
    private final Channel mChannel;

    /**
     * Neither argument is checked, so either getter may return null.
     */
    public PamAndChannel(ProtobufAndMetadata pam, Channel channel) {
        mPam = pam;
        mChannel = channel;
    }

    public ProtobufAndMetadata getPam() {
        return mPam;
    }

    public Channel getChannel() {
        return mChannel;
    }
}

/*
 * Assisted-inject factory that builds a ChannelGroupCloser for one given AnnotatedChannelGroup.
 */
package com.syrobex.core.utilities.lib;

import com.syrobex.core.ipc.lib.AnnotatedChannelGroup;

public interface ChannelGroupCloserFactory {

    public ChannelGroupCloser newCloser(AnnotatedChannelGroup channelGroup);
}

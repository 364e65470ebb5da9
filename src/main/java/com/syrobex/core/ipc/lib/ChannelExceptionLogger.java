/*
 * Reports a Throwable together with the Channel it concerns.
 */
package com.syrobex.core.ipc.lib;

import io.netty.channel.Channel;

public interface ChannelExceptionLogger {
  void log( Channel channel, Throwable throwable );
}

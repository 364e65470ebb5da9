package com.syrobex.core.ipc.lib;

import io.netty.channel.group.ChannelGroup;

import java.lang.annotation.Annotation;

/**
 * Allows different channel groups to be identified when used in DI
 * 
 */

public interface AnnotatedChannelGroup extends ChannelGroup {
  /**
   * Returns the binding annotation that tells this group apart from others when it is injected.
   */
  Class<? extends Annotation> getAnnotation();
}

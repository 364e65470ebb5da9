/*
 * An assisted-inject factory for channel future listeners. BaseIpcModule binds the key annotated
 * ThrowOnFailureListener to ThrowOnFailureListenerImpl, which receives the given Channel as its
 * assisted argument.
 */
package com.syrobex.core.ipc.lib;

import com.google.inject.BindingAnnotation;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface ChannelFutureListenerFactory {

  @BindingAnnotation
  @Target( { ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD } )
  @Retention( RetentionPolicy.RUNTIME )
  @interface ThrowOnFailureListener {
  }

  @ThrowOnFailureListener
  ChannelFutureListener newExceptionFiringListener( Channel channel );

}

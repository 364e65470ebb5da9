/*
 * A no-op AsynchNotificationActor: both response hooks return absent, and selectOnResponseSent
 * returns an empty immutable list, so a subclass overrides only the hooks it uses.
 */
package com.syrobex.core.ipc.lib;

import com.google.common.base.Optional;
import com.google.protobuf.Message;

import java.util.Collections;
import java.util.List;

public class AsynchNotificationActorAdapter implements AsynchNotificationActor {

  @Override
  public Optional<Message> responseSent( ServiceInvocationContext.ServiceInvocationResponseBundle responseBundle ) {
    return Optional.absent();
  }

  @Override
  public Optional<Message> responseReceived( RpcResponseEvent response ) {
    return Optional.absent();
  }

  @Override
  public List<MessageWriter> selectOnResponseSent( ServiceInvocationContext.ServiceInvocationResponseBundle responseBundle ) {
    return Collections.emptyList();
  }

}

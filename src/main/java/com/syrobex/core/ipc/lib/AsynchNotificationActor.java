package com.syrobex.core.ipc.lib;

import com.google.protobuf.Message;
import com.syrobex.core.db.messaging.lib.MessageBusDatabase;

import java.util.List;

/**
 * Interface implemented to provide notification beans that will be written asynchronously to a server's message bus
 * 
 */
public interface AsynchNotificationActor extends NotificationActor {

  /**
   * Returns the writers to run once a response is sent; each writes one message to the message
   * bus.
   */
  List<MessageWriter> selectOnResponseSent( ServiceInvocationContext.ServiceInvocationResponseBundle bundle );

  @FunctionalInterface
  public interface MessageWriter {

    void writeAsynchMessage( MessageBusDatabase.MessageBusApi api, Message msg ) throws IpcException;
  }

}

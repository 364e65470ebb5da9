package com.syrobex.core.ipc.lib;

import com.syrobex.core.db.messaging.lib.MessageBusDatabase.MessageBusApi;
import com.syrobex.core.ipc.lib.ServiceInvocationContext.ServiceInvocationResponseBundle;

/**
 * A contract that can send a synchronous or asynchronous notification, depending on the RPC that took place.
 */
public interface NotificationActors {

    /**
     * Sends an asynchronous notification for any response sent (reply) for an RPC.
     * 
     * @param api
     *            the message bus API
     * @param responseBundle
     *            the response bundle sent (reply) for an RPC
     * @throws IpcException
     *             if the sending of the notification failed for any reason
     */
    void sendAsynchNotificationOnResponseSent(MessageBusApi api, ServiceInvocationResponseBundle responseBundle)
            throws IpcException;

    /**
     * Sends a synchronous notification for any response sent (reply) for an RPC.
     * 
     * @param responseBundle
     *            the response bundle sent (reply) for an RPC
     */
    void sendSynchNotificationOnResponseSent(ServiceInvocationResponseBundle responseBundle);

    /**
     * Sends a synchronous notification for any response received (reply) for an RPC.
     * 
     * @param responseEvent
     *            the response bundle received (reply) for an RPC
     */
    void sendSynchNotificationOnResponseReceived(RpcResponseEvent responseEvent);
}

/*
 * Notification actor that also picks which invocation contexts to act on when a response is sent
 * or received.
 */
package com.syrobex.core.ipc.lib;

import java.util.List;

public interface SynchNotificationActor extends NotificationActor {
	List<ServiceInvocationContext> selectOnResponseSent(ServiceInvocationContext.ServiceInvocationResponseBundle responseBundle);
	List<ServiceInvocationContext> selectOnResponseReceived(RpcResponseEvent responseEvent);
}

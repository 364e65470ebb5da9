/*
 * Turns one incoming invocation channel event into a response bundle; the Guava Optional return
 * lets a handler produce none.
 */
package com.syrobex.core.ipc.lib;

import com.google.common.base.Optional;
import com.syrobex.core.ipc.lib.ServiceInvocationContext.ServiceInvocationChannelEvent;
import com.syrobex.core.ipc.lib.ServiceInvocationContext.ServiceInvocationResponseBundle;

public interface RpcCommandHandler {

    Optional<ServiceInvocationResponseBundle> handleRequest(ServiceInvocationChannelEvent event);

}

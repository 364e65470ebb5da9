/*
 * Names a JDK reflection InvocationHandler type for RPC invocation; it adds no members.
 */
package com.syrobex.core.ipc.lib;

import java.lang.reflect.InvocationHandler;

public interface RpcInvocationHandler extends InvocationHandler {

}

/*
 * Does nothing by default: both notification methods return absent and both selectors return an
 * empty list, so subclasses override only the callbacks they need.
 */
package com.syrobex.core.ipc.lib;

import com.google.common.base.Optional;
import com.google.protobuf.Message;

import java.util.Collections;
import java.util.List;

public class SynchNotificationActorAdapter implements SynchNotificationActor {

	@Override
	public Optional<Message> responseSent(ServiceInvocationContext.ServiceInvocationResponseBundle responseBundle) {
		return Optional.absent();
	}

	@Override
	public Optional<Message> responseReceived(RpcResponseEvent responseBundle) {
		return Optional.absent();
	}

	@Override
	public List<ServiceInvocationContext> selectOnResponseSent(ServiceInvocationContext.ServiceInvocationResponseBundle responseBundle) {
		// Collections.emptyList is immutable, so callers must not add to the returned list.
		return Collections.emptyList();
	}

	@Override
	public List<ServiceInvocationContext> selectOnResponseReceived(RpcResponseEvent responseEvent) {
		return Collections.emptyList();
	}

}

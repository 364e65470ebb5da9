/*
 * Declares a linker that must first be given a dictation manager tracker and a root UI component,
 * plus a ready-made instance whose linking is delegated entirely to OrderLinker.IDENTITY.
 */
package com.syrobex.rwl.orderlinking;

import com.syrobex.rwl.dictation.DictationSystemManagerTracker;
import com.syrobex.worklist.integration.OrderId;

import java.awt.Component;

public interface OrderLinkingManager extends OrderLinker {
	/**
	 * Fallback whose init ignores both arguments, so it can be used with no setup.
	 */
	public static OrderLinkingManager NULL_INSTANCE = new OrderLinkingManager() {

		public void init(DictationSystemManagerTracker inManagerTracker, Component inRootComponent) {
		}

		public LinkedOrders link(OrderId inStartingOrderId) {
			return OrderLinker.IDENTITY.link(inStartingOrderId);
		}

		public boolean isIdentityLinker() {
			return OrderLinker.IDENTITY.isIdentityLinker();
		}
		
	};

	public void init(DictationSystemManagerTracker inManagerTracker, Component inRootComponent);
}

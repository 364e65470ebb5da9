/*
 * Keeps a StepModelList in step with the protocol repository: when a private or public item
 * changes, the steps built from that item are rebuilt, and all other events are ignored.
 */
package MelvaVo;

import com.syrobex.viewer.layout.protocol.persistence.ProtocolItemRepositoryEvent;

public class ProtocolItemChangeListener implements ProtocolItemRepositoryListener {
	final public StepModelList stepModelList;

	ProtocolItemChangeListener(StepModelList stepModelList) {
		this.stepModelList = stepModelList;
	}

	public void onItemEvent(KeyedSet item, ProtocolItemRepositoryEvent event) {
		switch (event) {
			case PRIVATE_ITEM_CHANGED:
			case PUBLIC_ITEM_CHANGED:
				stepModelList.replaceStepsFor(item);
		}
	}

	@Override
	public void onRepositoryEvent(Identified identified, final ProtocolItemRepositoryEvent event) {
		// The cast expects every repository object to be a KeyedSet; any other type throws
		// ClassCastException.
		onItemEvent((KeyedSet)identified, event);
	}
}

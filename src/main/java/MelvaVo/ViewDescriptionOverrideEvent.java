/*
 * An event whose source is a selectable item and which carries a study context as its payload.
 */
package MelvaVo;

import java.util.EventObject;

public class ViewDescriptionOverrideEvent extends EventObject {
	private final StudyContext payload;

	public ViewDescriptionOverrideEvent(SelectableItem source, StudyContext payload) {
		super(source);
		this.payload = payload;
	}

	public StudyContext getPayload() {
		return payload;
	}
}

package MelvaVo;

import java.util.EventObject;

/**
 * Event whose source is the SelectableItem and which carries a StudyContext.
 */
public class ViewerEvent8 extends EventObject {
	private final StudyContext payload;

	public ViewerEvent8(SelectableItem source, StudyContext payload) {
		super(source);
		this.payload = payload;
	}

	public StudyContext getPayload() {
		return payload;
	}
}

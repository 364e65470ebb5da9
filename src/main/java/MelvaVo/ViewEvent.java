package MelvaVo;

import java.util.EventObject;

public class ViewEvent extends EventObject {
	
	public ViewEvent(ToolContext topic) {
		super(topic);
	}
	
	public ToolContext getTopic() {
		// The source is the topic passed to the constructor, so this cast holds.
		return (ToolContext)getSource();
	}
}

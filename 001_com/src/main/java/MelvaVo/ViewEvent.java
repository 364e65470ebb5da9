package MelvaVo;

import java.util.EventObject;

public class ViewEvent extends EventObject {
	
	public ViewEvent(HelpTopic topic) {
		super(topic);
	}
	
	public HelpTopic getTopic() {
		return (HelpTopic)getSource();
	}
}

package MelvaVo;

import java.util.EventObject;

public class DisplayEvent extends EventObject {

	public DisplayEvent(SeriesKey2 key) {
		super(key);
	}

	public SeriesKey2 getKey() {		
		return (SeriesKey2)getSource();
	}
}

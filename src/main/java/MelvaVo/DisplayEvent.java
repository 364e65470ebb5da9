/*
 * Event whose source is the DatasetKey it reports, returned by getKey.
 */
package MelvaVo;

import java.util.EventObject;

public class DisplayEvent extends EventObject {

	public DisplayEvent(DatasetKey key) {
		super(key);
	}

	public DatasetKey getKey() {		
		return (DatasetKey)getSource();
	}
}

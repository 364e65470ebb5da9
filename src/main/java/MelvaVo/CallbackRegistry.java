/*
 * Holds ChatPanelListener objects and calls one listener method on each of them per notify method;
 * closeAll runs onConnect on each listener and then empties the list.
 */
package MelvaVo;

import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

public class CallbackRegistry {
	private final List listeners = Lists.newArrayList();
	
	public void addListener(ChatPanelListener listener)
	{
		listeners.add(listener);
	}
	
	public void removeListener(ChatPanelListener listener)
	{
		listeners.remove(listener);
	}

	public void notifyHidden() {
		// Each loop walks a fresh copy of the list, so a listener that adds or removes listeners
		// during its callback cannot break the iteration.
		for(Iterator it=Lists.newArrayList(listeners).iterator();it.hasNext();)
		{
			((ChatPanelListener)it.next()).onRefresh();
		}
	}

	public void notifyShown() {
		for(Iterator it=Lists.newArrayList(listeners).iterator();it.hasNext();)
		{
			((ChatPanelListener)it.next()).onDisconnect();
		}
	}
	
	public void closeAll()
	{
		for(Iterator it=Lists.newArrayList(listeners).iterator();it.hasNext();)
		{
			((ChatPanelListener)it.next()).onConnect();
		}
		
		listeners.clear();
	}
}

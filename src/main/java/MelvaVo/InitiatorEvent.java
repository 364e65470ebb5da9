/*
 * An EventObject whose source is a panel and which also carries an arbitrary initiator object;
 * toString prints both.
 */
package MelvaVo;

import java.util.EventObject;

import javax.swing.JPanel;

public class InitiatorEvent extends EventObject
{
	private final Object initiator;
	
	


	public InitiatorEvent(JPanel jpanel, Object obj)
	{
		super(jpanel);
		initiator = obj;
	}




	public Object getInitiator()
	{
		return initiator;
	}




	public String toString()
	{
		return getClass().getName() + ": source = " + source + ", initiator = " + initiator;
	}
}

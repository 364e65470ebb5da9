/*
 * Event whose source is the DisplaySettings passed in, which getSource returns.
 */
package MelvaVo;

import java.util.EventObject;

public class NotificationEvent extends EventObject
{
	public NotificationEvent( DisplaySettings displaySettings )
	{
		super( displaySettings );
	}
}

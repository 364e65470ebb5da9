/*
 * Stand-in for the ezjcom COM bridge (a vendor SDK with no public package): the AWT component
 * that hosts an ActiveX control. Without a COM runtime it stays an empty panel.
 */
package ezjcom;

import java.awt.Panel;

public class JComActiveXContainer extends Panel
{
	private JComObject mActiveX;

	public void setActiveX(JComObject activeX) throws JComException
	{
		mActiveX = activeX;
	}

	public JComObject getActiveX()
	{
		return mActiveX;
	}
}

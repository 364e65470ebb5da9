/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.anymodaleditctrl2;

import ezjcom.JComActiveXObject;
import ezjcom.JComException;
import ezjcom.JComObject;

public class CdsEditorCtrl extends JComActiveXObject
{
	public CdsEditorCtrl() throws JComException
	{
		throw new JComException("Object creation failed for COM object \"CdsEditorCtrl\"");
	}

	public void addJComEventListener(_ICdsEditorEvents listener) throws JComException
	{
		_JComAddEventListener(listener);
	}

	public JComObject getICdsEditorCtrlDispatch() throws JComException
	{
		return this;
	}
}

/*
 * Carries only the keep-alive event's source, cast to String, and rebuilds a KeepAliveEvent from
 * it.
 */
package com.syrobex.viewer.dicomstorage.event.transferobject;

import MelvaVo.KeepAliveEvent;

public class KeepAliveEventTransferObject1
{
	private String mSource;

	public KeepAliveEventTransferObject1()
	{
	}

	public KeepAliveEventTransferObject1(KeepAliveEvent event)
	{
		mSource = (String) event.getSource();
	}

	public KeepAliveEvent readResolve()
	{
		return new KeepAliveEvent(mSource);
	}
}

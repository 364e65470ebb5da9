/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.cds.service.jobcontrol;

import java.net.URL;
import javax.xml.rpc.ServiceException;

public class WSJobControlImplServiceLocator
{
	public WSJobControlImpl getJobControl(URL portAddress) throws ServiceException
	{
		throw new ServiceException("No M*Modal CDS server is reachable: " + portAddress);
	}
}

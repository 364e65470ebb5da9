/*
 * Exposes a ProtocolRepository's connection, session, user and preference data through
 * ItemAccessor, mostly by forwarding each call straight to the delegate; a few values come from
 * singletons or class constants instead.
 */
package MelvaVo;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import com.google.common.collect.Lists;

public class ConnectionInfoAdapter implements ItemAccessor
{
	private final ProtocolRepository delegate;

	public ConnectionInfoAdapter(ProtocolRepository delegate)
	{
		this.delegate = delegate;
	}

	@Override
	public URL getBaseUrl()
	{
		return delegate.getServerUrl();
	}

	@Override
	public String getUsername()
	{
		return delegate.getUsername();
	}

	@Override
	public String getSessionId()
	{
		return delegate.getSessionId();
	}

	@Override
	public void setSessionId(String sessionId)
	{
		delegate.setSessionId(sessionId);
	}

	@Override
	public void setPreferencesPersistent(boolean persistent)
	{
		// Saved before the profiles stop saving, and again once they save again.
		delegate.getDisplaySettings().flush();
		// Without a preference manager, only the first flush happens and the persistence setting
		// is left alone.
		if (delegate.getPreferenceManager() != null)
		{
			delegate.getPreferenceManager().setPersistent(persistent);
			delegate.getDisplaySettings().flush();
		}
	}

	@Override
	public String getMacAddress()
	{
		return LicenseFile.getLocalHardwareId();
	}

	@Override
	public String getClientVersion()
	{
		return ProtocolRepository.CLIENT_VERSION;
	}

	public String getPassword()
	{
		return delegate.getPassword();
	}

	public void setPassword(String password)
	{
		delegate.setPassword(password);
	}

	public int getTimeout()
	{
		return delegate.getUser().getSessionId().getTimeout();
	}

	public boolean isExternal()
	{
		// Unboxes the delegate's Boolean proxy type.
		return delegate.getProxyType().booleanValue();
	}

	public String getDisplayName()
	{
		// Both names go through %s, so an empty first and last name give " ". That counts as
		// blank, and the username is returned instead.
		String demographics = String.format("%s %s",
		        delegate.getUser().getFirstName(),
		        delegate.getUser().getLastName());

		return !StringUtils.isBlank(demographics)
				? demographics
				: delegate.getUsername();
	}

	public String getDescription()
	{
		return delegate.getAlias();
	}

	public String getServerVersion()
	{
		return delegate.getNotifier().getPacsVersion();
	}

	public String getType()
	{
		return ProtocolRepository.CLIENT_ID;
	}

	public void closeAllViews()
	{
		// Closes the controller of every viewer the delegate lists. Each close takes its viewer off
		// that list, so a copy is walked.
		for (Object next : new ArrayList(delegate.getViewers()))
		{
			Viewer viewer = (Viewer)next;
			viewer.setUpContent();
		}
	}

	public void clearMessages()
	{
		WorkflowService.getInstance().closeSession(delegate);
	}

	public List getDisplays()
	{
		// Copies the ErrorLogger singleton's messages into a new list, so changes to the returned
		// list do not reach the logger.
		return Lists.newArrayList(ErrorLogger.getInstance().getMessages());
	}

	@Override
	public String toString()
	{
		// getTimeout reaches through the delegate's user and its session id, so building this text
		// needs both to be present.
		return String.format("BaseUrl=[%s] Username=[%s] Timeout=[%d] External=[%s]", getBaseUrl(), getUsername(), getTimeout(), Boolean.toString(isExternal()));
	}
}

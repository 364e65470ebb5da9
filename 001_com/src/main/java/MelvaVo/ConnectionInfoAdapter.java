package MelvaVo;

import java.net.URL;
import java.util.List;

import org.apache.commons.lang.StringUtils;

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
	public String getPassword()
	{
		return delegate.getPassword();
	}

	@Override
	public void setPassword(String password)
	{
		delegate.setPassword(password);
	}

	@Override
	public int getTimeout()
	{
		return delegate.getTimeout();
	}

	@Override
	public boolean isExternal()
	{
		return delegate.isExternal();
	}

	@Override
	public String getDisplayName()
	{
		// With both names empty this is " ", which isBlank treats as blank, so the username is
		// shown instead.
		String demographics = String.format("%s %s",
		        delegate.getPatient().getFirstName(),
		        delegate.getPatient().getLastName());

		return !StringUtils.isBlank(demographics)
				? demographics
				: delegate.getUsername();
	}

	@Override
	public String getDescription()
	{
		return delegate.getDescription();
	}

	@Override
	public String getServerVersion()
	{
		return delegate.getServerVersion();
	}

	@Override
	public String getType()
	{
		// The same type for every delegate.
		return ProtocolRepository.TYPE;
	}

	@Override
	public void closeAllViews()
	{
		// Closes the controller of every viewer the delegate lists.
		for (Object next : delegate.getViewers())
		{
			Viewer viewer = (Viewer)next;
			viewer.getController().close();
		}
	}

	@Override
	public void clearMessages()
	{
		// Clearing messages closes the delegate's workflow session.
		WorkflowService.getInstance().closeSession(delegate);
	}

	@Override
	public List getDisplays()
	{
		return delegate.getLogEntries();
	}

	@Override
	public String toString()
	{
		// The password is not included.
		return String.format("BaseUrl=[%s] Username=[%s] Timeout=[%d] External=[%s]", getBaseUrl(), getUsername(), getTimeout(), Boolean.toString(isExternal()));
	}
}

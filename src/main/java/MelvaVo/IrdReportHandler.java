/*
 * RIS configuration with the id "Ird". It builds the open-report command as "OPENREPORT " followed
 * by the second argument, and builds the expected acknowledgement from the host name.
 * createDefaultFrameExtender builds an IrdViewExtension from the frame's context and the RIS
 * preferences that this context holds for this configuration.
 */
package MelvaVo;

/**
 * RIS configuration for Ird, which opens reports through OPENREPORT commands
 */
public class IrdReportHandler extends RisConfig
{
	private final static String SOURCE_ID = "Ird";

	public IrdReportHandler()
	{
		super(SOURCE_ID, new PairNameFormatter()
		{
			@Override
			public String format(final String versionedConfiguration, final String hostnameSettings)
			{
				final StringBuilder constructString;

				constructString = new StringBuilder();
				constructString.append("OPENREPORT ");
				constructString.append(hostnameSettings);
				return constructString.toString();
			}
		}, new PairNameResolver()
		{
			@Override
			public String resolve(final String _messageSource, final String _hostName)
			{
				// The host name is trimmed and lower-cased, e.g. " HOST1 " gives "ack:openreport
				// host1".
				return "ack:openreport " + _hostName.trim().toLowerCase();
			}
		});
	}

	@Override
	public String getDisplayName()
	{
		return SOURCE_ID;
	}

	@Override
	public HelpView createDefaultFrameExtender(final VersionedConfiguration versionedConfig, final Viewer mainFrame)
	{
		final ProtocolRepository busReference;
		final RisPreferences lookupBus;

		busReference = mainFrame.getContext();
		lookupBus = (RisPreferences)busReference.getHandlerFor(this);

		return new IrdViewExtension(busReference, lookupBus);
	}

	public PatientAccessionOrderListener resolve(final SocketConnector messageSender)
	{
		return null;
	}

	@Override
	public PatientAccessionOrderListener createMonitor(final AbstractMessageSender sender)
	{
		return resolve((SocketConnector) sender);
	}
}

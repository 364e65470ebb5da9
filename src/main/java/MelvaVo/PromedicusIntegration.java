/*
 * Registers a frame extension named "Promedicus". Its command is an ActionSource, and it adds a
 * ProMedicusMenu to viewer frames only.
 */
package MelvaVo;

public class PromedicusIntegration extends ApplicationFrameExtender
{
	public PromedicusIntegration()
	{
		super("Promedicus");
	}

	@Override
	public HelpController createCommand(final ProtocolRepository repository)
	{
		return new ActionSource(repository, this);
	}

	@Override
	public HelpView createDefaultFrameExtender(final VersionedConfiguration parameters, final Viewer viewer)
	{
		// Other frame types get null, meaning no extender. parameters must be an ActionSource, the
		// type createCommand produces.
		if (viewer.getFrameType() != FrameType.VIEWER)
			return null;
		return new ProMedicusMenu(viewer, (ActionSource) parameters);
	}

	@Override
	public String getDisplayName()
	{
		return "Pro Medicus Integration";
	}
}

/*
 * A plugin, reported as disabled, that adds a MammographyViewerExtension only to Viewer sources
 * whose window type is FrameType.VIEWER. Its command registers an ImageLoader listener when
 * created and unregisters it on release.
 */
package MelvaVo;

public class MammographyLayoutProtocols extends ToolPlugin {

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public HelpController createCommand(final ProtocolRepository protocolRepository) {
		return new HelpController(protocolRepository) {
			private final ImageLoader imageLoader = new ImageLoader(protocolRepository);
			{
				imageLoader.registerListener();
			}

			@Override
			public void release() {
				imageLoader.unregisterListener();
			}
		};
	}

	@Override
	public HelpView createView(final HelpSource source_) {
		return ((source_ instanceof Viewer) && (source_.getWindowType() == FrameType.VIEWER)) ? new MammographyViewerExtension((Viewer) source_) : null;
	}

	@Override
	public String getDisplayName() {
		return "Mammography Sequence Layout Protocols";
	}
}

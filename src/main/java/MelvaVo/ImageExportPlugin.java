/*
 * Registers the image export tool: it reports its display name and disabled state, builds export
 * menu items for tool contexts and creates an ExportModel per protocol repository.
 */
package MelvaVo;

/**! Provides the image export plugin.
 */
public class ImageExportPlugin extends ToolPlugin
{
	@Override
	public String getDisplayName() {
		return exportName;
	}
	
	@Override
	public boolean isEnabled() {
		return false;
	}
	
	@Override
	public HelpView createView( HelpSource interest ) {
		// Only ToolContext sources get export menu items.
		if( !(interest instanceof ToolContext) ) { return null; }
		return new ExportMenuItems( (ToolContext)interest );
	}
	
	@Override
	public HelpController createCommand( ProtocolRepository repository ) {
		return new ExportModel( repository );
	}
	
	private static final String exportName = "Image Export";
}

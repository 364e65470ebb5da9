/*
 * Plugs DICOM printing into the tool framework. It builds the view extension that matches the kind
 * of help source it is given and creates one DicomPrintTool command per protocol repository, while
 * findController fetches the tool already registered as a repository service.
 */
package MelvaVo;

import Viewer.DicomPrint.Composer.PrintComposerFrame;
import Viewer.DicomPrint.Composer.PrintComposerFrameExtender;

public class DicomPrintPlugin extends ToolPlugin
{
	@Override
	public String getDisplayName() {
		return "DICOM Print";
	}
	
	@Override
	public boolean isEnabled() {
		return false;
	}
	
	@Override
	public HelpView createView( HelpSource interest ) {
		
		if( interest instanceof Viewer ) {
			return new DicomPrintViewerExtension( (Viewer)interest, this );
		}
		
		if ( interest instanceof PrintComposerFrame )
		{
			return new PrintComposerFrameExtender( (PrintComposerFrame)interest );
		}

		if ( interest instanceof SearchFrame )
		{
			return new PrintToFilmMenuExtension( (SearchFrame) interest, this );
		}
		
		// Any other kind of source gets no extension.
		return null;
	}
	
	@Override
	public HelpController createCommand( ProtocolRepository repository ) {
		return new DicomPrintTool( repository );
	}

	public HelpController findController( ProtocolRepository repository ) {
		return repository.getService( DicomPrintTool.class );
	}
}

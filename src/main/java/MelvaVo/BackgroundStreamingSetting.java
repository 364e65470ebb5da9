/*
 * Turns background stream reading on or off as realtime activity starts and stops, consulting a
 * boolean setting in the first workflow session's control file.
 */
package MelvaVo;

import com.syrobex.lib.controlfile.ControlFile;

import java.util.List;

public class BackgroundStreamingSetting implements RealtimeListener
{
	private static final String backgroundStreamingKey = "enableBackgroundStreamingDuringRealtimeActivity";
	
	@Override
	public void onRealtimeChanged( boolean realtime ) {
		// Outside realtime, streaming is on. During realtime it follows the setting; for example,
		// realtime with no sessions gives false.
		boolean enable = !realtime || isStreamingAllowed();
		StreamReaderManager.getInstance().setEnabled( enable );
	}
	
	private static boolean isStreamingAllowed() {
		List sessions = WorkflowService.getInstance().getSessions();
		if( sessions.isEmpty() ) { return false; }
		return readStreamingSetting( ((ProtocolRepository)sessions.get( 0 )).getControlFile() );
	}
	
	private static boolean readStreamingSetting( ControlFile controlFile ) {
		try {
			return controlFile.GetBooleanValue( "MelvaVo", backgroundStreamingKey );
		} catch( NumberFormatException e ) {
			// A value that cannot be parsed also counts as disabled.
			return false;
		}
	}
}

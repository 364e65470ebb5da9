/*
 * Factory contract that creates a Viewer for the given load request type.
 */
package MelvaVo;

import com.syrobex.viewer.mainframe.load.LoadRequestType;

public interface ViewerProvider {
	public Viewer createViewer(LoadRequestType requestType);
}

/*
 * Exposes the MasterDetailPanel that an implementation provides to callers.
 */
package MelvaVo;

import GuiUtilities.Table.MasterDetailPanel;

public abstract interface MasterDetailProvider
{
	public abstract MasterDetailPanel getPanel();
}

/*
 * Shows information panes as tabs, with each interface call passed directly to the JTabbedPane
 * method for the tab at that index. There is no pane limit and nothing is persisted, so
 * restoreUISettings does nothing.
 */
package DrariNix.Gui;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

public class TabbedInformationArea extends JTabbedPane implements InformationArea
{
	public void addPane(String title, Icon icon, Component paneComponent)
	{
		addTab(title, icon, paneComponent);
	}

	public void enableInformationPane(int paneIndex, boolean enable)
	{
		setEnabledAt(paneIndex, enable);
	}

	public void setPaneIcon(int index, Icon icon)
	{
		setIconAt(index, icon);
	}

	public void setSelectedPane(int index)
	{
		setSelectedIndex(index);
	}

	public void setPaneToolTip(int index, String toolTipText)
	{
		setToolTipTextAt(index, toolTipText);
	}

	public void restoreUISettings()
	{
	}
}

/*
 * Holds titled panes with icons, addressed by index, so ReportsPane can switch between split and
 * tabbed layouts through one set of calls.
 */
package DrariNix.Gui;

import java.awt.Component;

import javax.swing.Icon;

public abstract interface InformationArea
{
  public abstract void addPane(String title, Icon icon, Component component);

  public abstract void enableInformationPane(int index, boolean enabled);

  public abstract void setPaneIcon(int index, Icon icon);

  public abstract void setSelectedPane(int index);

  public abstract void setPaneToolTip(int index, String toolTip);

  public abstract void restoreUISettings();
}

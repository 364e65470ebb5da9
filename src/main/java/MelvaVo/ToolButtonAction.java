/*
 * A viewer tool button that holds its tool type, cursor and icon name, with the owning frame
 * extender supplying its description.
 */
package MelvaVo;

import java.awt.Cursor;

import javax.swing.ImageIcon;

public class ToolButtonAction extends ViewerTool {
  public final VersionResolver toolType;
  public final Cursor cursor;
  public final String iconName;
  public final MarkupFrameExtender owner;

  public ToolButtonAction(MarkupFrameExtender owner, String id,
                          VersionResolver toolType, Cursor cursor, String iconName) {
    super(id);
    this.owner = owner;
    this.toolType = toolType;
    this.cursor = cursor;
    this.iconName = iconName;
  }

  public VersionResolver getResolver() {
    return toolType;
  }

  public Cursor getCursor() {
    return cursor;
  }

  /**
   * The icon is loaded and scaled to 18 by 18 pixels on each call rather than kept in a field.
   */
  public ImageIcon getIcon() {
    return IconLoader.getScaledIcon(iconName, 18, 18);
  }

  /**
   * The title of the owner's tools, so that toString reads "Linear Measurement Tool (Measurement Tools)".
   */
  public String getDescription() {
    return owner.getMenuTitle();
  }
}

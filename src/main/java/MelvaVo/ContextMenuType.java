/*
 * Two shared constants, default and alternate, passed to ContextMenuHelper.buildMenu to choose a
 * menu.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;

public class ContextMenuType
  extends MenuType
{
  public static final ContextMenuType DEFAULT_TYPE = new ContextMenuType();
  public static final ContextMenuType ALTERNATE_TYPE = new ContextMenuType();
}

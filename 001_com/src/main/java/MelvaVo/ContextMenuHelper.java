package MelvaVo;

import GuiUtilities.Util.MinimalMenuInterface;

/**
 * Forwards menu building to FrameContext and returns whatever it returns.
 */
public class ContextMenuHelper
{
  private final FrameContext menuBuilder;
  
  public ContextMenuHelper(FrameContext menuBuilder)
  {
    this.menuBuilder = menuBuilder;
  }
  
  public boolean buildMenu(ContextMenuType menuType, MinimalMenuInterface menu)
  {
    return this.menuBuilder.buildMenu(menuType, menu);
  }
}

package MelvaVo;

import GuiUtilities.Util.MinimalMenuInterface;

/**
 * Forwards menu building to the search frame's extensions and returns whatever they return.
 */
public class ContextMenuHelper
{
  private final SearchFrame menuBuilder;
  
  public ContextMenuHelper(SearchFrame menuBuilder)
  {
    this.menuBuilder = menuBuilder;
  }
  
  public boolean buildMenu(ContextMenuType menuType, MinimalMenuInterface menu)
  {
    return this.menuBuilder.addMenu(menuType, menu);
  }
}

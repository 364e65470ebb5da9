/*
 * Builds four rotate and flip items from factory methods and uses them in two ways. The popup gets
 * the items after the target's own entries, and toolbars get the bare actions. Each item wraps a
 * RotateAction or FlipAction bound to the same target.
 */
package MelvaVo;

import GuiUtilities.Util.MinimalMenuInterface;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Popup of rotate and flip items for a ToolContext target; the target's own ROTATE_FLIP entries come
 * first.
 */
public class RotateFlipMenu extends JPopupMenu implements MinimalMenuInterface {
  /**
   * Rotate and flip actions for use by toolbars.
   * @param rotatedComponent target of the actions
   * @return the list of the actions
   */
  public static List getRotateFlipActions(ToolContext rotatedComponent) {
    // The order here is rotate left, rotate right, flip horizontal, flip vertical, which differs
    // from the popup's flips-first order. Each item is built only to take its action.
    List actionList = new ArrayList();

    actionList.add(createRotateLeftItem(rotatedComponent).getAction());
    actionList.add(createRotateRightItem(rotatedComponent).getAction());
    
    actionList.add(createFlipHorizontalItem(rotatedComponent).getAction());
    actionList.add(createFlipVerticalItem(rotatedComponent).getAction());
    return actionList;
  }

  private ToolContext rotationTarget;

  public RotateFlipMenu(ToolContext rotationTarget) {
    super(Messages.localize("RotateFlipMenu.RotateAndFlip.Menu.Label"));

    this.rotationTarget = rotationTarget;
    buildMenu();
  }

  private void buildMenu() {
    // Clears first, so a repeated build does not duplicate entries.
    removeAll();
    // The target adds its own ROTATE_FLIP entries first, with this popup as the menu interface.
    rotationTarget.addMenu(MenuCategory.ROTATE_FLIP, this);

    add(createFlipHorizontalItem(rotationTarget));
    add(createFlipVerticalItem(rotationTarget));

    add(createRotateLeftItem(rotationTarget));
    add(createRotateRightItem(rotationTarget));
  }

  private static ActionMenuItem createRotateRightItem(ToolContext rotationTarget) {
    // The left and right items both build RotateAction from the target alone; only the id, label
    // and icon differ. The flip items follow the same pattern with FlipAction.
    return new ActionMenuItem(
            "ROTATE-RIGHT-90",
            Messages.localize("RotateFlipMenu.RotateRight.MenuItem.Label"),
            IconLoader.getIcon("rotate-right-90.png"),
            0, new RotateAction(rotationTarget));
  }

  private static ActionMenuItem createFlipVerticalItem(ToolContext rotationTarget) {
    return new ActionMenuItem(
            "FLIP-VERTICAL",
            Messages.localize("RotateFlipMenu.FlipVertical.MenuItem.Label"),
            IconLoader.getIcon("flip-vertically.png"),
            0, new FlipAction(rotationTarget));
  }

  private static ActionMenuItem createRotateLeftItem(ToolContext rotationTarget) {
    return new ActionMenuItem(
            "ROTATE-LEFT-90",
            Messages.localize("RotateFlipMenu.RotateLeft.MenuItem.Label"),
            IconLoader.getIcon("rotate-left-90.png"),
            0, new RotateAction(rotationTarget));
  }

  private static ActionMenuItem createFlipHorizontalItem(ToolContext rotationTarget) {
    return new ActionMenuItem(
            "FLIP-HORIZONTAL",
            Messages.localize("RotateFlipMenu.FlipHorizontal.MenuItem.Label"),
            IconLoader.getIcon("flip-horizontally.png"),
            0, new FlipAction(rotationTarget));
  }

  @Override
  public void show(Component invoker, int x, int y) {
    // Refreshes the UI delegates before each show, so the popup follows a look-and-feel change
    // made after it was built.
    SwingUtilities.updateComponentTreeUI(this);
    super.show(invoker, x, y);
  }
}

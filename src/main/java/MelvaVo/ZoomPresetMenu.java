/*
 * Popup zoom menu rebuilt from scratch every time it is shown. It first registers itself under the
 * ZOOM category, then adds a same-size action followed by presets from 25% to 300% in 25% steps.
 * The 100% entry is set off by separators and is the only one with the Ctrl+0 accelerator.
 */
package MelvaVo;

import GuiUtilities.Util.MinimalMenuInterface;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class ZoomPresetMenu extends JPopupMenu implements MinimalMenuInterface {

    private ToolContext owner;
    private static final double MAX_ZOOM_PERCENT = 300.0;
    private static final double ZOOM_STEP_PERCENT = 25.0;


    public ZoomPresetMenu(ToolContext owner) {
        super(Messages.localize("ZoomPresetMenu.Menu.Label"));
        this.owner = owner;
    }

    /**
     * removeAll comes first so that repeated shows do not duplicate items.
     */
    private void rebuildMenu() {
        removeAll();
        owner.addMenu(MenuCategory.ZOOM, this);

        this.add(new ActionMenuItem("ZOOM-SAME-SIZE",
                Messages.localize("ZoomPresetMenu.ApplySameSizeToAll.MenuItem.Label"),
                IconLoader.getIcon("zoom.png"),
                0, new ZoomAction(this.owner)));

        addSeparator();

        // Twelve presets (25, 50, ... 300); multiples of 25 are exact doubles, so the comparison
        // with 100 is reliable.
        for (double presetZoom = ZOOM_STEP_PERCENT; presetZoom <= MAX_ZOOM_PERCENT; presetZoom += ZOOM_STEP_PERCENT) {
            ImageIcon icon = null;
            if (presetZoom != 100) {
                // Non-100 presets get a placeholder icon, and the factor is the percentage over
                // 100, for example 75 giving 0.75.
                icon = IconLoader.getIcon("null.png");
                // set the menu items
                this.add(new ActionMenuItem("ZOOM-PRESETS",
                        String.valueOf((int) presetZoom) + "%",
                        icon,
                        0, new ZoomAction(this.owner, presetZoom / 100)));
            } else {
                this.addSeparator();
                icon = IconLoader.getIcon("zoom-1.png");
                this.add(new ActionMenuItem(ActionBuilder.createAction("ZOOM-PRESETS",
                        String.valueOf((int) presetZoom) + "%",
                        icon,
                        null, KeyStroke.getKeyStroke(KeyEvent.VK_0, InputEvent.CTRL_DOWN_MASK, true),
                        new ZoomAction(this.owner, presetZoom / 100))));
                this.addSeparator();
            }
        }
    }

    @Override
    public void show(Component invoker, int x, int y) {
        // refresh the menu first...
        rebuildMenu();
        // Applies the current look-and-feel to the newly created items before display.
        SwingUtilities.updateComponentTreeUI(this);
        super.show(invoker, x, y);
    }
}

package MelvaVo;

import java.awt.event.ActionEvent;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Keeps the structured reports item in a viewer's reports menu: each time the menu opens, the item
 * is enabled when the study of the current image has SR documents, and choosing it shows them.
 */
public class ReportsMenuListener implements MenuListener
{
    private final JMenu menu;
    private final ProgressivePriorLoader loader;
    private final ActionMenuItem reportsItem;

    public ReportsMenuListener(JMenu menu, final ProgressivePriorLoader loader)
    {
        this.menu = menu;
        this.loader = loader;
        this.reportsItem = new ActionMenuItem("STRUCTURED-REPORTS", //$NON-NLS-1$
                Messages.localize("ReportsMenuListener.StructuredReports.MenuItem.Label"), null, 0, //$NON-NLS-1$
                new ActionEventHandler()
                {
                    @Override
                    public void handle(ActionEvent event)
                    {
                        // Reads the loader's current study at click time.
                        loader.showCurrentStudy();
                    }
                });
    }

    @Override
    public void menuSelected(MenuEvent e)
    {
        // The item is added on the first opening, and again only if it has left the menu.
        if (reportsItem.getParent() == null)
        {
            menu.add(reportsItem);
        }
        // Checked on every opening, so the item follows the study of the current image.
        reportsItem.setEnabled(loader.hasLoadedStudy());
    }

    @Override
    public void menuDeselected(MenuEvent e)
    {
    }

    @Override
    public void menuCanceled(MenuEvent e)
    {
    }
}

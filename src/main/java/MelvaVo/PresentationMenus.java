/*
 * Builds a Presentation States menu that refills itself each time it opens. menuSelected clears
 * it, asks the manager's host for the current study, and adds one item for each presentation the
 * manager lists under that study's UID. Choosing an item passes that presentation, wrapped by
 * NamedDate.create, to the manager's applyFiltered along with an absent Optional. The menu keeps
 * no list of its own between openings.
 */
package MelvaVo;

import com.google.common.base.Optional;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The viewer's presentation state menu: the saved presentation states of the study it shows,
 * listed when the menu opens; choosing one applies it to the viewer.
 */
public class PresentationMenus
{
    public static JMenu create(final PresentationStateManager manager)
    {
        final JMenu menu = new JMenu("Presentation States");
        menu.addMenuListener(new MenuListener()
        {
            public void menuSelected(MenuEvent e)
            {
                // Clearing first stops items from an earlier opening, possibly for another study,
                // from piling up.
                menu.removeAll();
                SessionStudy study = manager.getHost().getCurrentStudy();
                if (study == null)
                {
                    // With no current study the menu opens empty.
                    return;
                }
                for (Object presentation : manager.getPresentationList(study.getStudyUid()))
                {
                    menu.add(createItem(manager, (StudyPresentation) presentation));
                }
            }

            public void menuDeselected(MenuEvent e)
            {
            }

            public void menuCanceled(MenuEvent e)
            {
            }
        });
        return menu;
    }

    private static JMenuItem createItem(final PresentationStateManager manager, final StudyPresentation presentation)
    {
        // The creator name in parentheses tells apart two states saved for the same series
        // description.
        JMenuItem item = new JMenuItem(presentation.getSeriesDescription() + " (" + presentation.getCreatorName() + ")");
        item.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                manager.applyFiltered(NamedDate.create(presentation), Optional.absent());
            }
        });
        return item;
    }
}

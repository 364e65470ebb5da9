package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * The reformat feature's two items in an image view's header strip. The primary item lays the view
 * out as a reformat in the session's layout mode, in the grid of the monitor holding it; the
 * secondary item turns on the 3D cursor tools, for a view that already takes part in a reformat.
 */
public class ReformatOverlays
{
    private final OverlayItem primaryItem;
    private final OverlayItem secondaryItem;

    public ReformatOverlays(final ImageView view, final AdvancedSession config,
            final ImageViewLayoutStrategy viewHandler, final CreateMenuAction viewSync)
    {
        // The label is shown as given; the marker keeps it out of translation.
        primaryItem = createItem("MPR", new ActionListener() { //$NON-NLS-1$
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Layout mode and grid are read at click time, so session changes and a move to
                // another monitor take effect.
                viewHandler.applyLayout(view, config.getLayoutMode(), LayoutUtils.getViewGrid(view.getDataSource()));
            }
        });
        secondaryItem = createItem("3D Cursor", new ActionListener() { //$NON-NLS-1$
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The cursor tools turn on only for a view the layout strategy accepts; otherwise
                // the click does nothing.
                if (viewHandler.isApplicable(view))
                {
                    viewSync.activate();
                }
            }
        });
    }

    private static OverlayItem createItem(String label, ActionListener listener)
    {
        final JButton button = new JButton(label);
        // Not focusable, so a click leaves the keyboard focus where it was.
        button.setFocusable(false);
        button.addActionListener(listener);
        return new OverlayItem() {
            @Override
            public JComponent getComponent()
            {
                return button;
            }
        };
    }

    public OverlayItem getPrimaryItem()
    {
        return primaryItem;
    }

    public OverlayItem getSecondaryItem()
    {
        return secondaryItem;
    }
}

/*
 * Card that shows a step's image component above its title and reports presses as "selected"
 * action events to its listeners. The selectable item behind it calls back when its selection
 * changes. The card then enables the image component's action model and brightens the title while
 * the item is active. Its preferred size grows with the number of entries in the item's keyed set
 * payload.
 */
package MelvaVo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class StepThumbnailCard extends JPanel
{
    public static final int THUMBNAIL_HEIGHT = 110;
    private static final int THUMBNAIL_WIDTH = 82;
    private static final Color UNSELECTED_TEXT_COLOR = new Color(200, 200, 200);
    private static final Color SELECTED_TEXT_COLOR = Color.white;

    private final SelectableItem series;
    private final java.util.List actionListeners = new ArrayList();
    private final ActionComponent imageComponent;
    private final JLabel titleLabel;

    public StepThumbnailCard(final ActionComponent imageComponent, SelectableItem series)
    {
        this.imageComponent = imageComponent;
        this.series = series;
        setBackground(StepViewFactory.blackColor);
        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent event)
            {
                fireSelected();
            }
        });

        this.series.setListener(createSelectionCallback());

        setLayout(new BorderLayout());
        add(imageComponent.getComponent(), BorderLayout.CENTER);
        imageComponent.getComponent().setBackground(StepViewFactory.blackColor);

        // Strips every mouse listener from the image component, so it runs none of its own press
        // handling and selection comes from the card's listener.
        removeMouseListeners(imageComponent);

        titleLabel = new JLabel(series.getLabel());
        titleLabel.setForeground(UNSELECTED_TEXT_COLOR);
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        add(titleLabel, BorderLayout.SOUTH);
        // set size
        final KeyedSet is = (KeyedSet) this.series.getPayload();
        // The payload must be a KeyedSet, and each entry adds 82 pixels, so 3 entries give 246 by
        // 110. The image component and the card get the same size, so the title shares that
        // 110-pixel height.
        final int width = is.getCount() * THUMBNAIL_WIDTH;
        final Dimension preferred = new Dimension(width, THUMBNAIL_HEIGHT);
        this.imageComponent.getComponent().setPreferredSize(preferred);
        setPreferredSize(preferred);
    }

    public SelectableItem getSeries()
    {
        return series;
    }

    public void removeActionListener(ActionListener listener)
    {
        actionListeners.remove(listener);
    }

    public void addActionListener(ActionListener listener)
    {
        this.actionListeners.add(listener);
    }

    private void fireSelected()
    {
        // Listeners are called on a copy, so one that adds or removes listeners while handling the
        // event does not disturb this loop.
        final java.util.List listenersToNotify = new ArrayList(this.actionListeners);
        for (Iterator iter = listenersToNotify.iterator(); iter.hasNext(); ) {
            final ActionListener listener = (ActionListener) iter.next();
            listener.actionPerformed(new ActionEvent(this, 0, "selected"));
        }
    }


    //////////////////
    /// callback from the Series object when selected
    private SelectionHandler createSelectionCallback()
    {
        return new SelectionHandler()
        {
            @Override
            public void onSelected()
            {
                // Reads the item's active flag rather than assuming a selection, so the same
                // callback also covers deselection.
                setSelected(getSeries().isActive());
            }
        };
    }


    private void setSelected(boolean selected)
    {
        // The image component's action model is enabled only while the card is selected.
        imageComponent.getActionModel().setEnabled(selected);
        if (selected) {
            titleLabel.setForeground(SELECTED_TEXT_COLOR);
        } else {
            titleLabel.setForeground(UNSELECTED_TEXT_COLOR);
        }
    }


    private static void removeMouseListeners(ActionComponent imageComponent)
    {
        final MouseListener[] listeners = imageComponent.getComponent().getMouseListeners();
        for (int i = 0; i < listeners.length; i++) {
            imageComponent.getComponent().removeMouseListener(listeners[i]);
        }
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + ": " + titleLabel.getText();
    }
}

/*
 * A thumbnail-sized LayoutPanel bound to a SelectableItem that reports clicks and shows selection
 * through its border. A mouse press, select or triggerClick sends a "selected" ActionEvent to the
 * registered listeners. Separately, the item's SelectionHandler calls setHighlighted with the
 * item's active state, which swaps in a thicker light-gray border and later restores the earlier
 * one.
 */
package MelvaVo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class SelectablePanel extends LayoutPanel {

    private final SelectableItem model;
    private final List listeners = new ArrayList();
    private Border savedBorder;

    public SelectablePanel(SelectableItem model) {
        this(model, Collections.EMPTY_LIST);
    }

    public SelectablePanel(final SelectableItem model, List selectable) {
        // The item's payload is cast to StudyContext, so an item with any other payload throws
        // ClassCastException here.
        super ( (StudyContext) model.getPayload(), selectable);
        setOpaque(false);
        setBorder(BorderFactory.createLineBorder(StepViewFactory.darkGrayColor, 2));
        setPreferredSize(ViewLibraryPanel.THUMBNAIL_SIZE);
        this.model = model;

        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                SelectablePanel.triggerClick(SelectablePanel.this);
            }
        });

        this.model.setListener(createClickHandler());
    }

    public SelectableItem getModel() {
        return model;
    }

    public void select() {
        notifyListeners();
    }

    public void removeListener(ActionListener listener) {
        listeners.remove(listener);
    }

    public void addListener(ActionListener listener) {
        listeners.add(listener);
    }

    private void notifyListeners() {
        // Iterating over a copy lets a listener add or remove listeners during notification
        // without a ConcurrentModificationException.
        for (Iterator iter = new ArrayList(listeners).iterator(); iter.hasNext();) {
            ActionListener listener = (ActionListener) iter.next();
            listener.actionPerformed(new ActionEvent(this, 0, "selected"));
        }
    }

    private SelectionHandler createClickHandler() {
        return new SelectionHandler() {
            public void onSelected() {
                setHighlighted(modelOf(SelectablePanel.this).isActive());
            }
        };
    }

    public void setHighlighted(boolean selected) {
        Border current = getBorder();
        // setActive runs on every call, so the item's active state follows each highlight change.
        model.setActive(selected);

        if (selected) {
            // The border in use is saved before the light-gray one replaces it, and
            // setHighlighted(false) puts the saved border back.
            savedBorder = current;
            setBorder(BorderFactory.createLineBorder(StepViewFactory.lightGrayColor, 3));
        } else {
            setBorder(savedBorder);
        }

    }

    public static void triggerClick(SelectablePanel p) {
        p.notifyListeners();
    }

    public static SelectableItem modelOf(SelectablePanel p) {
        return p.model;
    }

}

/*
 * Handles a point on an image view by showing, at that point, a combo-box popup of the label
 * options the layer offers for the source's current spine label. Choosing an option hides the
 * popup, stores the new label on the source, repaints the view's overlay and reports the new and
 * previous labels to the layer.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.google.common.collect.ImmutableList;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.plaf.basic.BasicComboPopup;

public class ComboBoxPopupAction
    implements PointHandler
{
    private final SpineLabelingLayer layoutProvider;

    @Override
    public void handlePoint(final SpineLabelingSource labelProvider, final ImageView view, final Point2D point)
    {
        final JComboBox labelField = this.createComboBox(this.layoutProvider.getLabelOptions(labelProvider.getSpineLabelState()));
        labelField.setBackground(Color.BLACK);
        labelField.setForeground(Color.WHITE);
        final JPopupMenu popup = new BasicComboPopup(labelField);
        popup.setOpaque(false);
        // Captured before the listener is attached, so the layer's callback gets the label that
        // was in effect when the popup opened.
        final SpineLabel oldState = labelProvider.getSpineLabelState();
        // Cleared before the listener is attached so clearing is not applied as a choice; with no
        // prior selection, the first choice then fires only a selection event and no deselection.
        labelField.setSelectedItem(null);
        labelField.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent event) {
                popup.setVisible(false);
                final SpineLabel newState = (SpineLabel)event.getItem();
                applySelection(newState);
            }

            private void applySelection(final SpineLabel newState) {
                labelProvider.setSpineLabelState(newState);
                ImageViewKeyListener.repaintOverlay(view, labelProvider.getSpineLabelInfo());
                ComboBoxPopupAction.getProvider(ComboBoxPopupAction.this).onLabelChanged(newState, oldState);
            }
        });
        // The point's coordinates are truncated to whole pixels, e.g. 10.8 becomes 10.
        popup.show(view, (int)point.getX(), (int)point.getY());
    }

    public ComboBoxPopupAction(final SpineLabelingLayer layoutProvider) {
        this.layoutProvider = layoutProvider;
    }

    private JComboBox createComboBox(final ImmutableList labelOptions) {
        return new JComboBox<>(new Vector(labelOptions));
    }

    public static SpineLabelingLayer getProvider(final ComboBoxPopupAction action) {
        return action.layoutProvider;
    }
}

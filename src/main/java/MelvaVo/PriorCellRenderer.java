/*
 * Renders a prior-study list entry as a label with its name and a small color swatch, taken from
 * the order status provider for that study. Null entries get an empty cell. After the selection
 * colors are applied, matched priors get a brighter foreground and unmatched priors a darker one.
 * Font and icon sizes follow the given scale factor.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManager;
import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

public class PriorCellRenderer extends ListCellRendererBase {

    private final OrderStatusProvider colorPolicy;
    private final ScaleFactor scaleFactor;

    public PriorCellRenderer(final OrderStatusProvider colorPolicy, final ScaleFactor scaleFactor) {
        this.colorPolicy = colorPolicy;
        this.scaleFactor = scaleFactor;
    }

    @Override
    public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected,
            final boolean cellHasFocus) {
        if (value == null) {
            return createEmptyCell(scaleFactor, list, isSelected);
        }
        // Non-null values must be PriorItem; anything else fails with ClassCastException.
        final PriorItem priorItem = (PriorItem) value;
        final JLabel item = createLabel(priorItem);
        ComboBoxFactory.applySelectionColors(item, list, isSelected);
        // Adjusts the foreground already set by the selection colors, so these two steps must stay
        // in this order.
        if (priorItem.isMatched()) {
            item.setForeground(item.getForeground().brighter());
        } else {
            item.setForeground(item.getForeground().darker());
        }
        return item;
    }

    @Override
    public JLabel createLabel(final Named named) {
        final JLabel item = new JLabel();
        item.setOpaque(true);
        item.setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
        item.setText(named.getName());
        // Without a prior, the swatch uses the label's own background color.
        Color color = item.getBackground();
        final SessionStudy prior = ((PriorItem) named).getPrior();
        if (prior != null) {
           color = colorPolicy.getColor(new SimpleOrderId(prior));
        }
        // The swatch is two thirds as wide as the scaled text height, using integer division: a
        // height of 16 gives a 10 by 16 swatch.
        int size = scaleFactor.scale(item.getFontMetrics(item.getFont()).getHeight());
        item.setIcon(createColorIcon(2 * size / 3, size, color));
        ResolutionManager.setFontAndIconSize(item, scaleFactor);
        return item;
    }

    /**
     * Paints a black rectangle with the color filled one pixel inside it, so the swatch keeps a
     * one-pixel black border.
     */
    private static Icon createColorIcon(final int width, final int height, final Color color) {
        return new Icon() {
            private final int height_ = height;
            private final int width_ = width;
            private final Color color_ = color;

            @Override
            public int getIconHeight() {
                return height_;
            }

            @Override
            public int getIconWidth() {
                return width_;
            }

            @Override
            public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
                // Draws on a copy of the graphics and disposes it, leaving the caller's color
                // unchanged.
                final Graphics2D g2d = (Graphics2D) g.create();
                g2d.setColor(Color.BLACK);
                g2d.fillRect(x, y, getIconWidth(), getIconHeight());
                g2d.setColor(color_);
                g2d.fillRect(x + 1, y + 1, getIconWidth() - 2, getIconHeight() - 2);
                g2d.dispose();
            }

        };
    }

}

/*
 * Draws one line of overlay text for a message with an optional state icon. It computes the text
 * through the overlay, from the current series and image or, when prior details are shown, from
 * the comparison series and image. Painting fills the highlight and mismatch backgrounds and
 * records the line's rectangle as the overlay bounds, and as the click bounds when the overlay
 * applies. It then draws shadowed text, an underline for the selected overlay and a tinted icon on
 * the side set by the position's offset. measure and drawAt share iconWidth and hasStateText, so
 * icon width is counted in both size and layout.
 */
package MelvaVo;

import GuiUtilities.LookAndFeel.Theme.SyrobexTheme;
import GuiUtilities.LookAndFeel.Theme.ThemeUtils;
import GuiUtilities.Util.GuiUtilities;

import StringUtilities.StringCheck;

import com.syrobex.lib.imaging.ImageId;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Dimension2D;

import javax.swing.ImageIcon;

public class PriorAccessionTextRenderer implements LayoutItem {
    
    private final ViewerTextOverlay overlay;
    private final ChatMessage message;

    public PriorAccessionTextRenderer(ChatMessage message, ViewerTextOverlay overlay) {
        this.message = message;
        this.overlay = overlay;
    }

    @Override
    public Dimension2D measure(Graphics2D g2d) {
        // Width is the text plus the icon; if the text has no height but a state icon exists, the
        // font ascent is used, and with neither the height is 0.
        Dimension2D dim = ChatMessage.measureText(g2d, text());
        double height = dim.getHeight() > 0 ? dim.getHeight() : 
            (hasStateText() ? fontAscent(g2d) : 0);
        return DimensionUtils.create(dim.getWidth() + iconWidth(g2d), height);
    }

    private String text() {
        ImageSeries series = ChatMessage.getSeries(message);
        // Image id 0 and the plain series are the defaults, and they are also passed as the
        // comparison pair when prior details are hidden.
        ImageId imageId = new ImageId(0);

        ImageSeries lSeries = series; // Use series, since it is a fallback value.
        ImageId lImageId = imageId;
 
        // Use the prior details when they are to be shown.
        if (message.getContext().isShowPriorDetails()) {
            imageId = ChatMessage.getImageId(message);

            lSeries = ChatMessage.getComparisonSeries(message);
            lImageId = ChatMessage.getComparisonImageId(message);
        }
        return overlay.formatValue(message, series, imageId, lSeries, lImageId).trim();
    }

    @Override
    public void paint(Graphics2D g2d, OverlayPosition position, double x, double y) {
        overlay.onActivated(message);

        // Draws on a copy so that the color changes made below do not leak into the caller's
        // Graphics2D; the copy is disposed even if drawing throws.
        Graphics2D copy = (Graphics2D) g2d.create();
        try {
            drawAt(copy, position, (int) x, (int) y);
        } finally {
            copy.dispose();
        }
    }

    private void drawAt(Graphics2D g2d, OverlayPosition pos, int startX, int startY) {
        int metricsAscent = g2d.getFontMetrics().getAscent();
        int adjLeft = startX;
        // Text is drawn on a baseline one ascent below the top edge.
        int y = startY + metricsAscent;
        Dimension2D lineDim = measure(g2d);

        // Widen the line slightly so that the entire text fits.
        int lineWidth = ( int ) Math.ceil( lineDim.getWidth() * 1.04);
        
        Rectangle r = new Rectangle((startX - 3), startY, lineWidth, 
                (int) lineDim.getHeight() + 1);
        if (ChatMessage.isHighlighted(message, overlay)) {
            g2d.setColor(ChatMessage.getHighlightColor(message));
            g2d.fill(r);
            g2d.setColor(ThemeUtils.getThemeColor("Prior.Overlay.Font.Color", Color.BLACK));
        }

        // Runs after the highlight fill, so a mismatch color paints over the highlight.
        fillBackground(g2d, r);

        // Overlay bounds are always recorded, but click bounds only when the overlay applies, and
        // in that case the text color is brightened twice.
        ChatMessage.getOverlayBounds(message).put(overlay, r);
        // Register a bounding rectangle as needed.
        if (overlay.isApplicable(message)) {
            ChatMessage.getClickBounds(message).put(overlay, r);
            g2d.setColor(g2d.getColor().brighter().brighter());
        }

        String text = text();
        // A negative offset puts the icon on the left and shifts the text right by its width;
        // otherwise the icon sits at the right edge and the underline stops before it.
        boolean leftAligned = pos.getOffset() < 0;
        int lineEnd;
        if (!leftAligned) {
            lineEnd = r.x + r.width - iconWidth(g2d);
        } else {
            adjLeft += iconWidth(g2d);
            lineEnd = r.x + r.width;
        }
        
        GuiUtilities.drawShadowedText(text, g2d, adjLeft, y);
        if (isSelected()) {
            g2d.drawLine(adjLeft, y + 1, lineEnd, y + 1);
        }


        drawIcon(g2d, r, startY, leftAligned);
    }

    private void fillBackground(Graphics2D g2d, Rectangle r) {
        if (ChatMessage.isMismatchHighlight(message, overlay)) {
            Color mismatchColor;
            // The current study uses the theme's mismatch color.
            if (message.getPriorStatus().getMatchResult() == OrderMatchResult.CURRENT_STUDY) {
                // The current study uses the theme's mismatch color; any other match result uses
                // the message's highlight color.
                mismatchColor = SyrobexTheme.getCurrentAccessionOrPatientIdMismatchColor();
            } else {
                mismatchColor = ChatMessage.getHighlightColor(message);
            }
            g2d.setColor(mismatchColor);
            g2d.fill(r);
            g2d.setColor(ThemeUtils.getThemeColor("Prior.Overlay.Font.Color", Color.BLACK));
        }
    }

    private boolean isSelected() {
        return ChatMessage.getSelectedOverlay(message) == overlay;
    }

    private void drawIcon(Graphics2D g2d, Rectangle r, double y, boolean leftAligned) {
        if (!hasStateText()) {
            return;
        }
        int iconSize = iconWidth(g2d);
        int metricsAscent = fontAscent(g2d);
        int adjX = leftAligned ? r.x : r.x + r.width - iconSize;
        // The icon is tinted with the current text color and is about 1.1 ascents tall, drawn 10%
        // of the ascent below the top; with ascent 20 it is 22 px high and sits 2 px down.
        Image icon = IconLoader.getTintedIcon(stateText(),
                iconSize, metricsAscent + (int) (metricsAscent * 0.1), g2d.getColor());
        g2d.drawImage(icon, adjX, (int) Math.floor(y) + (int) (metricsAscent * 0.1), null);
    }

    private int iconWidth(Graphics2D g2d) {
        if (!hasStateText()) {
            return 0;
        }
        ImageIcon icon = IconLoader.getIcon(stateText());
        // Scales the icon to the font ascent, so a 24x16 icon at ascent 12 gets scale 0.75 and
        // width 18.
        double scale = fontAscent(g2d) / (double) icon.getIconHeight();
        return (int) Math.ceil(icon.getIconWidth() * scale);
    }

    private String stateText() {
        // The state text depends on whether this overlay is selected, so the icon can change with
        // selection.
        return overlay.formatForState(message, isSelected());
    }

    private static int fontAscent(Graphics2D g2d) {
        return g2d.getFontMetrics().getAscent();
    }

    private boolean hasStateText() {
        return !StringCheck.isStringBlank(stateText());
    }
}

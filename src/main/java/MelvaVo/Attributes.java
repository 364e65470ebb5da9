package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.rendering.ViewPortFontScaler;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The text overlay of one image viewport: the corner texts chosen in the overlay settings, the text
 * rows of the graphic providers, the values that layouts and tools attach to overlay elements (by
 * key) and the colour indicators of the view. Where each element was drawn is kept for the tool
 * tips.
 */
public class Attributes {
    /** Key of the indicator whose colour frames the view. */
    public static final Object FRAME_COLOR = new Object();

    /**
     * Pixels between the texts and the edge of the view, and the gap between indicator squares.
     */
    private static final int MARGIN = 4;
    /**
     * Fixed identity context with antialiasing and fractional metrics, so the ascent does not
     * depend on the graphics being painted.
     */
    private static final FontRenderContext FONT_CONTEXT = new FontRenderContext(null, true, true);

    private final ImageViewport viewport;
    private final OverlaySettings settings;
    private final boolean quiet;
    private final PriorStatusProvider priorStatus;
    private final Map values = new HashMap();
    /**
     * Insertion order is the left-to-right order of the indicator squares.
     */
    private final Map indicators = new LinkedHashMap();
    /**
     * Drawing order; getDescriptionAt asks the elements in this order.
     */
    private final Map bounds = new LinkedHashMap();
    private List items = new ArrayList();
    private final RenderableCollection renderables = new RenderableCollection();
    private final List overlayLayers = new ArrayList();

    /**
     * @param quiet blank values are left out instead of shown as a dash.
     */
    public Attributes(ImageViewport viewport, OverlaySettings settings, boolean quiet, PriorStatusProvider priorStatus) {
        this.viewport = viewport;
        this.settings = settings;
        this.quiet = quiet;
        this.priorStatus = priorStatus;
    }

    /**
     * The same overlay for another viewport: settings, attached values and indicators are shared.
     */
    public static Attributes copyFor(Attributes attributes, ImageViewport viewport) {
        // The maps are copied, so later setAttribute or setIndicator calls on one overlay do not
        // reach the other. Items, overlay layers and renderables start empty.
        Attributes copy = new Attributes(viewport, attributes.settings, attributes.quiet, attributes.priorStatus);
        copy.values.putAll(attributes.values);
        copy.indicators.putAll(attributes.indicators);
        return copy;
    }

    /** The measurement layers drawn on this overlay, each with its tool. */
    public RenderableCollection getRenderableCollection() {
        return renderables;
    }

    public ImageViewport getViewport() {
        return viewport;
    }

    public SeriesHeader getSeriesHeader() {
        return viewport.getImageModel().getSeriesHeader();
    }

    public boolean isQuiet() {
        return quiet;
    }

    public PriorStatusProvider getPriorStatus() {
        return priorStatus;
    }

    public double getZoom() {
        return viewport.getEffectiveAbsoluteZoom();
    }

    /**
     * Size of the decoded image over the size received; 1 when nothing compressed was received.
     */
    public double getCompressionRatio() {
        CachedImage image = viewport.getCurrentDisplayData();
        long compressedSize = image.getCompressedSize();
        // A non-positive compressed size would divide by zero or give a negative ratio. For
        // example, 10,000,000 decoded bytes from 2,000,000 received gives 5.0.
        return compressedSize <= 0 ? 1.0 : (double) image.getSize() / compressedSize;
    }

    public WindowLevel getWindowLevel() {
        return viewport.getDisplayParameters().getWindowLevel();
    }

    public String formatDate(Date date) {
        return date == null ? "" : settings.getDateFormat().format(date);
    }

    public String formatTime(Date date) {
        return date == null ? "" : settings.getTimeFormat().format(date);
    }

    /**
     * The value attached to an overlay element or other key, or null.
     */
    public ValueSnapshot getContext(Object key) {
        return (ValueSnapshot) values.get(key);
    }

    /**
     * Attaches a value to a key; null removes it.
     */
    public void setAttribute(Object key, ValueSnapshot value) {
        if (value == null) {
            values.remove(key);
        }
        else {
            values.put(key, value);
        }
    }

    public void setIndicator(Object key, ColorIndicator indicator) {
        // A key set again keeps its first place in the order. A null indicator is stored but
        // skipped when painting.
        indicators.put(key, indicator);
    }

    /**
     * Adds a painter drawn beside the indicators whenever its canPaint holds for this overlay.
     */
    public void addOverlayLayer(OverlayPainter painter) {
        overlayLayers.add(painter);
    }

    public Color getColor() {
        return settings.getTextColor();
    }

    /**
     * Side of an indicator: the size of the overlay font.
     */
    public double getSize() {
        return getFont().getSize2D();
    }

    public double getScaledSize(double factor) {
        return factor * getSize();
    }

    public double getAscent() {
        return getFont().getLineMetrics("X", FONT_CONTEXT).getAscent();
    }

    public void setItems(List items) {
        // Copied so that later changes to the caller's list do not change what is painted.
        this.items = new ArrayList(items);
    }

    /**
     * Frames the view in the colour of the frame indicator while it is active.
     */
    public void paintBackground(Graphics2D g, boolean enabled) {
        ColorIndicator frame = (ColorIndicator) indicators.get(FRAME_COLOR);
        if (!enabled || frame == null || !frame.isActive()) {
            return;
        }
        Rectangle area = viewport.getClipBounds();
        // A copy, so the colour and stroke stay off the caller's graphics. It is disposed in
        // finally.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setColor(frame.getColor());
            g2.setStroke(new BasicStroke(2.0f));
            // The 2-pixel stroke is centred on the rectangle. Insetting by 1 and shrinking by 3
            // keeps it inside the area: for a width of 100 the lines lie at 1 and 98 and cover 0
            // to 99.
            g2.drawRect(area.x + 1, area.y + 1, area.width - 3, area.height - 3);
        }
        finally {
            g2.dispose();
        }
    }

    /**
     * Draws the corner texts (only when the settings show the overlay, unless drawAll), the
     * providers' rows and the active indicators.
     */
    public void paint(Graphics2D g, boolean drawAll) {
        // Only elements drawn by this paint answer tool tips. With the corner texts hidden, none
        // do.
        bounds.clear();
        Rectangle area = viewport.getClipBounds();
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setFont(getFont());
            g2.setColor(settings.getTextColor());
            // Without a valid image no corner texts are drawn, but the indicators still are.
            if ((drawAll || settings.isVisible()) && viewport.hasValidImage()) {
                NameFormatter group = ModalityRegistry.forModality(viewport.getImageModel().getModality());
                // The corners by OverlayHint position: top left, top right, lower right, lower left.
                List[] corners = new List[] {formatLines(settings.getTopLeftOverlay(group)),
                        formatLines(settings.getTopRightOverlay(group)),
                        formatLines(settings.getLowerRightOverlay(group)), new ArrayList()};
                // Item lines follow the settings' lines of their corner, and the lower left corner
                // holds items only. A position outside 0 to 3 throws. Item lines carry no element,
                // so they get no tool tip.
                for (Iterator it = items.iterator(); it.hasNext();) {
                    OverlayDescriptor item = (OverlayDescriptor) it.next();
                    addLines(corners[item.getHint().getPosition()], null, item.getText());
                }
                drawColumn(g2, corners[0], area, false, false);
                drawColumn(g2, corners[1], area, true, false);
                drawColumn(g2, corners[2], area, true, true);
                drawColumn(g2, corners[3], area, false, true);
            }
            // Indicators are painted even when the overlay is hidden by the settings.
            paintIndicators(g2, area);
        }
        finally {
            g2.dispose();
        }
    }

    /**
     * Maps image coordinates onto the screen, so what is drawn next is placed on the image.
     */
    public void applyTransform(Graphics2D g, ImageViewTransform transform) {
        // This concatenates onto g itself, so everything drawn later with g is in image
        // coordinates.
        g.transform(transform.getConverter().getSliceToScreenTransform());
    }

    /**
     * The tool tip of the overlay element drawn under the point, or null.
     */
    public String getDescriptionAt(Point point) {
        // The first element whose rectangle holds the point and whose description is not null
        // wins. A null lets a later overlapping element answer.
        for (Iterator it = bounds.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            if (((Rectangle) entry.getValue()).contains(point)) {
                String description = ((ViewerTextOverlay) entry.getKey()).formatAtPoint(this, point);
                if (description != null) {
                    return description;
                }
            }
        }
        return null;
    }

    /**
     * Where the tool's annotation label is drawn on the screen, or null when it has none.
     */
    public Rectangle getBoundsFor(Graphics2D g, Measurement tool) {
        if (!(tool instanceof AbstractMeasurement) || ((AbstractMeasurement) tool).getLabelAnnotation() == null) {
            return null;
        }
        return ((AbstractMeasurement) tool).getLabelAnnotation().getBounds(g, viewport.createScreenTransform());
    }

    /**
     * Forgets where the overlay's elements were drawn; they are placed again on the next paint.
     */
    public void invalidate(Graphics2D g, boolean all) {
        // getDescriptionAt returns null until the next paint fills the bounds again.
        bounds.clear();
    }

    private Font getFont() {
        // Scaled to the current panel size on every call, so getSize and getAscent follow
        // resizing.
        return ViewPortFontScaler.getScaledFont(viewport.getPanelSize(), settings.getFontSize(), Font.PLAIN, false);
    }

    /**
     * Pairs of (overlay element or null, text line) for the elements of one corner; an element
     * is given by itself or by its name.
     */
    private List formatLines(List elements) {
        List lines = new ArrayList();
        ImageSeries series = viewport.getImageModel();
        ImageId imageId = viewport.getPrimaryImageId();
        for (Iterator it = elements.iterator(); it.hasNext();) {
            Object element = it.next();
            // Unknown names are skipped.
            ViewerTextOverlay overlay = element instanceof ViewerTextOverlay
                    ? (ViewerTextOverlay) element : AttributeLabels.lookup(String.valueOf(element));
            if (overlay == null) {
                continue;
            }
            // Called on every paint, before the value is formatted.
            overlay.onActivated(this);
            addLines(lines, overlay, overlay.formatValue(this, series, imageId, series, imageId));
        }
        return lines;
    }

    private void addLines(List lines, ViewerTextOverlay overlay, String text) {
        // A null text counts as one empty line. The -1 keeps trailing empty parts, so "a\n\nb"
        // gives "a", "" and "b". In quiet mode the blank one is dropped.
        String[] parts = (text == null ? "" : text).split("\n", -1);
        for (int i = 0; i < parts.length; i++) {
            if (quiet && parts[i].trim().length() == 0) {
                continue;
            }
            lines.add(new Object[] {overlay, parts[i]});
        }
    }

    private void drawColumn(Graphics2D g, List lines, Rectangle area, boolean alignRight, boolean fromBottom) {
        FontMetrics metrics = g.getFontMetrics();
        int lineHeight = metrics.getHeight() + settings.getLineSpacing();
        // From the bottom, the block starts its full height above the margin. For example, 3 lines
        // of height 15 with spacing 2 start 4 + 51 pixels above the lower edge.
        int y = fromBottom ? area.y + area.height - MARGIN - lines.size() * lineHeight : area.y + MARGIN;
        for (Iterator it = lines.iterator(); it.hasNext();) {
            Object[] line = (Object[]) it.next();
            String text = (String) line[1];
            int width = metrics.stringWidth(text);
            int x = alignRight ? area.x + area.width - MARGIN - width : area.x + MARGIN;
            // y is the top of the line, and the text is drawn on its baseline.
            g.drawString(text, x, y + metrics.getAscent());
            if (line[0] != null) {
                // An element with several lines keeps only the rectangle of its last line, since
                // put replaces the earlier one.
                bounds.put(line[0], new Rectangle(x, y, width, metrics.getHeight()));
            }
            y += lineHeight;
        }
    }

    /**
     * The active indicators other than the frame colour, as squares along the middle of the lower
     * edge, then the overlay layers that can paint.
     */
    private void paintIndicators(Graphics2D g, Rectangle area) {
        int size = (int) Math.round(getSize());
        // The squares start at the middle and run to the right.
        int x = area.x + area.width / 2;
        int y = area.y + area.height - MARGIN - size;
        for (Iterator it = indicators.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            ColorIndicator indicator = (ColorIndicator) entry.getValue();
            // The frame colour is drawn as the border by paintBackground, not as a square.
            if (entry.getKey() == FRAME_COLOR || indicator == null || !indicator.isActive()) {
                continue;
            }
            g.setColor(indicator.getColor());
            g.fillRect(x, y, size, size);
            x += size + MARGIN;
        }
        for (Iterator it = overlayLayers.iterator(); it.hasNext();) {
            OverlayPainter painter = (OverlayPainter) it.next();
            if (painter.canPaint(this)) {
                // Each painter takes one slot of an indicator's width, whatever it draws.
                painter.paint(this, g, x, y);
                x += size + MARGIN;
            }
        }
    }
}

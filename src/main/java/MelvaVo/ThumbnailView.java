/*
 * A Swing tile that paints one image's overlay through an OverlayRenderer, shows an HTML tooltip
 * with patient and series details, and selects its image on a left click by firing ImageIdEvent on
 * the shared dispatcher. Every tile on that dispatcher receives the event: the one whose id
 * matches flashes a blue border for FLASH_DURATION, and the others stop any flash of their own
 * that is still running. Outside a flash the border follows two flags set by setEnabled and
 * setActive. Overlay changes trigger a repaint, and drag steps on the tile set the renderer's
 * alpha.
 */
package MelvaVo;

import GuiUtilities.Event.EventDispatcher;
import GuiUtilities.Event.EventListener;
import GuiUtilities.LookAndFeel.Theme.SyrobexTheme;
import GuiUtilities.Util.GuiUtilities;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.syrobex.lib.imaging.series.PersistentImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;

/**
 * Thumbnail tile for one image. It listens for ImageIdEvent on the shared dispatcher and flashes
 * blue when its own image is picked.
 */
public class ThumbnailView extends AbstractBorderedItem {

    /**
     * Gray is 2 px wide; orange and blue are 3 px.
     */
    private static final Border grayBorder = BorderFactory.createLineBorder(Color.LIGHT_GRAY, 2);
    private static final Border orangeBorder = BorderFactory.createLineBorder(Color.ORANGE, 3);
    private static final Border blueBorder = BorderFactory.createLineBorder(SyrobexTheme.SYROBEX_LIGHT_BLUE, 3);

    /**
     * Milliseconds.
     */
    private static final int FLASH_DURATION = 500;

    /**
     * Its persistent id is compared against the id in every ImageIdEvent.
     */
    private final ImageKey imageHandle;
    private final EventDispatcher eventDispatcher;
    private final DateTextFormatter viewerContext;
    
    private final OverlayRenderer renderer;
    private final JComponent panel;
    /**
     * Kept so dispose removes the same instance that the constructor registered.
     */
    private final EventListener imageChangeListener;
    private final OverlayChangeListener repaintListener;

    /**
     * Null until the first flash; handed back to setTemporaryBorder on the next flash and replaced
     * by what it returns.
     */
    private Timer flashTimer;
    /**
     * Set by setActive and shows the gray border; the field names are the reverse of the setter
     * names.
     */
    private boolean selected = false;
    /**
     * Set by setEnabled and shows the orange border.
     */
    private boolean active = false;

    public ThumbnailView(ImageKey imageHandle, SessionSeries stack, EventDispatcher eventDispatcher,
                         DateTextFormatter viewerContext, OverlayRenderer renderer) {
        super(stack);
        this.imageHandle = Preconditions.checkNotNull(imageHandle);
        this.eventDispatcher = Preconditions.checkNotNull(eventDispatcher);
        this.viewerContext = Preconditions.checkNotNull(viewerContext);
        this.renderer = Preconditions.checkNotNull(renderer);
        // The panel must exist before the mouse listener, drag handler and border are attached,
        // since getComponent returns it.
        panel = createPanel();
        panel.addMouseListener(createMouseListener());
        imageChangeListener = createSelectionListener();
        // Every thumbnail on this dispatcher receives each ImageIdEvent, including the ones it
        // fires itself.
        eventDispatcher.addListener(ImageIdEvent.class, imageChangeListener);
        repaintListener = createRepaintListener();
        renderer.addListener(repaintListener);
        // Drag steps on the tile are fed to the renderer as alpha values.
        StackDragHandler.install(getComponent(), createIndexListener());
        // Sets the initial border from the default flags.
        updateBorder();
    }


    private StepListener createIndexListener() {
        return new StepListener() {

            public void onStep(int step) {
                // A step of 0 is rejected with IllegalArgumentException.
                Preconditions.checkArgument(step != 0);
                // The step value is passed straight through as the alpha.
                renderer.setAlpha(step);
            }

        };
    }

    private OverlayChangeListener createRepaintListener() {
        return new OverlayChangeListener() {

            public void onOverlayChanged() {
                // Repaints the tile whenever the renderer reports a changed overlay.
                getComponent().repaint();
            }

        };
    }

    private JComponent createPanel() {
        JComponent pane = new JPanel() {

            @Override
            public void paintComponent(Graphics g) {
                // Painting uses the inset bounds, leaving a 1 px margin on each side.
                Rectangle bounds = paintBounds();
                // Nothing is painted when the panel is 2 px or less in either direction.
                if (bounds.getWidth() <= 0 || bounds.getHeight() <= 0) {
                    return;
                }
                ThumbnailView.this.paint((Graphics2D) g, bounds);
            }

            private Rectangle paintBounds() {
                // A 1 px inset on each side. For example, a 100x80 panel gives (1, 1, 98, 78).
                return new Rectangle(1, 1, getWidth() - 2, getHeight() - 2);
            }

            @Override
            public String getToolTipText(MouseEvent event) {
                // The text is rebuilt on every request, so it reflects the current view state.
                return createTooltipText();
            }


            @Override
            public Point getToolTipLocation(MouseEvent event) {
                // Shows the tooltip just below the tile, at its left edge.
                return new Point(0, getSize().height);
            }
        };
        // A non-null text registers the panel with ToolTipManager, so the overridden
        // getToolTipText is asked for the real text.
        pane.setToolTipText("");
        return pane;
    }

    private MouseListener createMouseListener() {
        return new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent event) {
                // Only the left button selects.
                if (!SwingUtilities.isLeftMouseButton(event)) return;
                // The tile fires its own id; its listener receives it as well, which starts its
                // own flash.
                eventDispatcher.fireEvent(new ImageIdEvent(getImageId()));
            }
        };
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    @Override
    public PersistentImageId getImageId() {
        return imageHandle.toPersistentImageId();
    }

    /**
     * setActive drives the gray border and setEnabled drives the orange one.
     */
    @Override
    public void setActive(boolean selected) {
        this.selected = selected;
        updateBorder();
    }

    @Override
    public void setEnabled(boolean active) {
        this.active = active;
        updateBorder();
    }

    private EventListener createSelectionListener() {
        return new EventListener() {

            public void eventReceived(EventObject event) {
                // The cast holds because the listener is registered for ImageIdEvent only.
                ImageIdEvent idEvent = (ImageIdEvent) event;
                selectImage(ThumbnailView.this, idEvent.getImageId());
            }

        };
    }

    private void handleSelection(PersistentImageId newImage) {
        // When another image is chosen, any running flash is stopped and the normal border comes
        // back.
        if (!getImageId().equals(newImage)) {
            // Only a running flash is cancelled, and the flag border is put back at once rather
            // than waiting for the timeout.
            if (flashTimer != null && flashTimer.isRunning()) {
                flashTimer.stop();
                updateBorder();
            }
            return;
        }
        // When its own image is chosen, the tile flashes blue for FLASH_DURATION, then onTimeout
        // restores the normal border.
        flashBorder(blueBorder, FLASH_DURATION);
    }

    private void updateBorder() {
        // The orange border wins over the gray one.
        if (active) {
            // With both flags false the tile gets the superclass's DEFAULT_BORDER.
            getComponent().setBorder(orangeBorder);
        } else if (selected) {
            getComponent().setBorder(grayBorder);
        } else {
            getComponent().setBorder(DEFAULT_BORDER);
        }
    }

    private void flashBorder(Border border, final int duration) {
        // At timeout the border is rebuilt from the flags as they stand then, not as they were
        // when the flash began.
        Runnable onTimeout = new Runnable() {

            public void run() {
                updateBorderOf(ThumbnailView.this);
            }
        };
        // The previous timer is passed in and the returned one stored, so a later selection of
        // another image can stop it.
        flashTimer = GuiUtilities.setTemporaryBorder(getComponent(), flashTimer, border, duration, onTimeout);
    }

    private String createTooltipText() {
        // Entries are keyed by persistent image id; this tile's own entry supplies the index and
        // the frame count.
        ImmutableMap<PersistentImageId, ImageStateEntry> map = getViewState().getImageEntries();
        ImageStateEntry handle = map.get(getImageId());
        SeriesHeader header = getViewState().getSeriesHeader();
        String patientName = header.getPatientName();
        String patientId = header.getPatientId();
        String modality = header.getSeriesModality();
        String accession = header.getStudyAccessionNumber();
        String seriesDescription = header.getSeriesDescription();
        int seriesNumber = getViewState().getSeriesNumber();
        int frameCount = handle.getCount();

        // For example, "CT #3 - 2" when the map has several entries and the index is 1. With a
        // single entry it is "CT #3".
        String seriesStr = modality + " #" + seriesNumber + formatImageSuffix(map.size(), handle.getIndex());

        // Each row is a left-aligned header cell and a value cell, both padded with two
        // non-breaking spaces.
        String key0 = "&nbsp;&nbsp;<th align=\"left\">";
        String key1 = "&nbsp;&nbsp;</th>";
        String value0 = "<td>&nbsp;&nbsp;";
        String value1 = "&nbsp;&nbsp;</td>";
        String row0 = "<tr>";
        String row1 = "</tr>";

        StringBuilder sb = new StringBuilder();

        // Six rows in this order: Name, ID, Accession, Series, Series Description, Number of
        // Images.
        sb.append("<html><body><table cellpadding=\"0\" cellspacing=\"0\" border =\"0\" style =\"text-align: left;width:100%\"><tbody>")
            .append(row0)
            .append(key0).append("Name")
            .append(key1)
            .append(value0).append(patientName)
            .append(value1)
            .append(row1)
            .append(row0)
            .append(key0).append("ID")
            .append(key1)
            .append(value0).append(patientId)
            .append(value1)
            .append(row1)
            .append(row0)
            .append(key0).append("Accession")
            .append(key1)
            .append(value0).append(accession)
            .append(value1)
            .append(row1)
            .append(row0)
            .append(key0).append("Series")
            .append(key1)
            .append(value0).append(seriesStr)
            .append(value1)
            .append(row1)
            .append(row0)
            .append(key0).append("Series Description")
            .append(key1)
            .append(value0).append(seriesDescription)
            .append(value1)
            .append(row1)
            .append(row0)
            .append(key0).append("Number of Images")
            .append(key1)
            .append(value0).append(frameCount)
            .append(value1)
            .append(row1)
            .append("</tbody>").append("</table>").append("</body>");

        return sb.toString();
    }

    private static String formatImageSuffix(int total, int index) {
        // Converts the zero-based index to one-based, and adds nothing for a series of one.
        return ((total > 1) ? " - " + (index + 1) : "");
    }

    /**
     * Also called by the panel's paintComponent with the inset bounds.
     */
    public void paint(Graphics2D g2d, Rectangle bounds) {
        renderer.paintOverlay(g2d, bounds);
    }

    @Override
    public String toString() {
        return "ThumbnailView for " + imageHandle.toString();
    }

    @Override
    public void dispose() {
        // Removing the dispatcher listener stops this tile from reacting to later selections; the
        // renderer is then reset.
        eventDispatcher.removeListener(ImageIdEvent.class, imageChangeListener);
        renderer.reset();
    }

    /**
     * Static accessors give other code reach into this tile's private renderer, tooltip text,
     * dispatcher, selection handling and border update.
     */
    public static OverlayRenderer getRenderer(ThumbnailView view) {
        return view.renderer;
    }

    public static String getTooltipText(ThumbnailView view) {
        return view.createTooltipText();
    }

    public static EventDispatcher getEventDispatcher(ThumbnailView view) {
        return view.eventDispatcher;
    }

    /**
     * Runs the same path as a received ImageIdEvent: flash on a matching id, otherwise cancel a
     * running flash.
     */
    public static void selectImage(ThumbnailView view, PersistentImageId newImage) {
        view.handleSelection(newImage);
    }

    /**
     * Used by the flash timeout to restore the flag border.
     */
    public static void updateBorderOf(ThumbnailView view) {
        view.updateBorder();
    }


}

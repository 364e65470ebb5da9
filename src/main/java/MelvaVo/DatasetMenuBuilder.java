/*
 * Fills a Swing menu with one display item per image entry of each session series. Each item is
 * labelled by series number, modality and description, carries an icon showing whether the image
 * is on screen and, when handling is enabled in the viewer model, whether it was viewed, and runs
 * a DisplayDatasetAction for its image. A Predicate on the series header decides which series
 * contribute items; the no-argument constructor accepts all.
 */
package MelvaVo;

import com.google.common.collect.ImmutableMap;
import com.syrobex.lib.imaging.series.PersistentImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.tools.lib.PredicateUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JMenu;

import org.apache.commons.collections.Predicate;

public abstract class DatasetMenuBuilder implements MenuProvider {
    private static final int MAX_MARKER_SIZE = 10;
    private static final int ICON_GAP = 5;

    /**
     * Tested against the series header, so it includes or excludes all entries of one series
     * together.
     */
    private Predicate filter;

    public DatasetMenuBuilder(final Predicate filter) {
        this.filter = filter;
    }

    public DatasetMenuBuilder() {
        this(PredicateUtils.TRUE);
    }

    /**
     * Every element must be a SessionSeries. All elements are processed even after one returns true,
     * because addMenuItem runs before the OR.
     */
    public boolean addMenuItems(final Viewer window, final JMenu menu, final Collection elements) {
        boolean itemAdded = false;
        for (final Object element : elements) {
            final boolean created = addMenuItem(window, menu, (SessionSeries) element);
            itemAdded = itemAdded || created;
        }
        return itemAdded;
    }

    /**
     * An item is added for every entry that passes the filter; the returned flag is true only when
     * at least one of those images can be selected on screen, not merely when an item was added.
     */
    private boolean addMenuItem(final Viewer window, final JMenu menu, final SessionSeries state) {
        boolean itemAdded = false;
        final ImmutableMap<PersistentImageId, ImageStateEntry> entry = state.getImageEntries();
        for (final Map.Entry<PersistentImageId, ImageStateEntry> mapEntry : entry.entrySet()) {
            final PersistentImageId persistentImageId = mapEntry.getKey();
            final ImageStateEntry imageEntry = mapEntry.getValue();
            final SeriesHeader header = state.getSeriesHeader();
            if (!filter.evaluate(header)) {
                continue;
            }

            final String menuText = buildMenuLabel(state, entry.size(), imageEntry.getIndex());
            final boolean eyeShown = window.getModel().isHandlingEnabled();
            boolean viewed = false;
            boolean selected = false;

            ImageSeries seriesInfo = null;
            // The NOT_USED marker has no image to look up, so such entries are never counted as
            // viewed or selected.
            if (persistentImageId != PersistentImageId.NOT_USED) {
                seriesInfo = PersistentImageIds.findImage(state, persistentImageId);
            }
            if (seriesInfo != null) {
                if (eyeShown) {
                    viewed = seriesInfo.isViewed();
                }
                selected = canSelect(window, seriesInfo);
                itemAdded |= selected;
            }

            final ImageIcon icon = getStatusIcon(eyeShown, selected, viewed);
            // Entries without a real persistent id are addressed by their index; otherwise -1 is
            // passed and the persistent id identifies the image.
            final int imageIndex = (persistentImageId == PersistentImageId.NOT_USED) ? imageEntry.getIndex() : -1;
            final DisplayDatasetAction menuAction = new DisplayDatasetAction(window, state.getSeriesUid(), imageIndex, persistentImageId);
            menu.add(new ActionMenuItem("DISPLAY-DATASET", menuText, icon, 0, menuAction));
        }
        return itemAdded;
    }

    public static String buildMenuLabel(final SessionSeries state, final int totalImages, final int order) {
        final StringBuffer menuText = new StringBuffer();
        String dateStr = "";
        // The suffix is one-based and only shown for series with several images: series 5 with
        // three images, order 0, modality MG and description Left gives "#5-1 : MG : Left"; with
        // one image it gives "#5 : MG : Left".
        if (totalImages > 1) {
            dateStr = '-' + Integer.toString(order + 1); // TODO: [Enhancement] I18N
        }
        menuText.append("#").append(state.getSeriesNumber()).append(dateStr).append(" : ").append(state.getSeriesHeader().getSeriesModality()).append(" : ").append(state.getDescription());
        return menuText.toString();
    }

    private boolean canSelect(final Viewer window, final ImageSeries item) {
        final ViewingArea area = window.getImageLayout();
        if (area == null) {
            return false;
        }

        // Empty and volume-based series never count as selectable, even if the layout shows them.
        if (item.isEmpty() || item.isVolumeBased()) {
            return false;
        }
        return area.containsSeries(item);
    }

    private ImageIcon getStatusIcon(final boolean eyeOn, final boolean onScreen, final boolean viewed) {
        final ImageIcon viewedIcon = IconLoader.getIcon("viewed.png");
        final ImageIcon viewedSmallIcon = IconLoader.getIcon("viewed_small.png");
        final ImageIcon eyeIcon = IconLoader.getIcon("on-screen-eye.png");
        final ImageIcon blankIcon = IconLoader.getIcon("null-16.png");

        // On screen shows the eye, otherwise a blank icon; if viewed status is shown and the image
        // was viewed, an on-screen image gets the viewed icon with the eye drawn over it and an
        // off-screen one the small viewed icon.
        ImageIcon icon = onScreen ? eyeIcon : blankIcon;
        if (eyeOn && viewed) {
            if (onScreen) {
                icon = overlayIcons(viewedIcon, eyeIcon);
            }
            else {
                icon = viewedSmallIcon;
            }
        }
        return icon;
    }

    public ImageIcon getColoredStatusIcon(final boolean eyeOn, final boolean onScreen, final boolean viewed, final Color color) {
        return withColorMarker(getStatusIcon(eyeOn, onScreen, viewed), color);
    }

    private ImageIcon withColorMarker(final ImageIcon icon, final Color color) {
        // For a 16x16 icon the marker is min(10, 16) = 10, the result 16 + 5 + 10 = 31 wide, and
        // the square sits at x = 21, y = (16 - 10) / 2 = 3; icons shorter than 10 get a marker as
        // tall as themselves.
        int markerSize = Math.min(MAX_MARKER_SIZE, icon.getIconHeight());
        final BufferedImage result = new BufferedImage(
                icon.getIconWidth() + ICON_GAP + markerSize,
                icon.getIconHeight(),
                BufferedImage.TYPE_4BYTE_ABGR
        );
        final Graphics g = result.getGraphics();

        g.setColor(new Color(0, 0, 0, 0));  // clear
        g.fillRect(0, 0, result.getWidth(), result.getHeight());
        g.drawImage(icon.getImage(), 0, 0, null);

        // colored square to the right of the icon, vertically centered
        g.setColor(color);
        g.fillRect(icon.getIconWidth() + ICON_GAP,
                   (icon.getIconHeight() - markerSize) / 2,
                   markerSize,
                   markerSize);

        return new ImageIcon(result);
    }

    private ImageIcon overlayIcons(final ImageIcon icon1, final ImageIcon icon2) {
        final Image image1 = icon1.getImage();
        final Image image2 = icon2.getImage();

        // The result takes the first icon's size, so any part of the second icon beyond it is cut
        // off.
        final BufferedImage result = new BufferedImage(icon1.getIconWidth(), icon1.getIconHeight(), BufferedImage.TYPE_4BYTE_ABGR);
        final Graphics g = result.getGraphics();
        g.drawImage(image1, 0, 0, null);
        g.drawImage(image2, 0, 0, null);
        return new ImageIcon(result);
    }
}

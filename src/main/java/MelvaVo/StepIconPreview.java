/*
 * Builds a small preview by painting the icons of a list of step options into one transparent
 * image, and wraps it in a component that stretches the image to fit inside a two-pixel border.
 * Each icon is placed by a grid position looked up in a shared static map, which StepPosition
 * instances fill as they are constructed. Options without an entry fall back to a default position
 * and log a warning. Icons are measured first, so that the canvas height is four times the first
 * icon's height.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.viewer.layout.protocol.StepOption;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class StepIconPreview {

    /**
     * StepPosition's constructor registers itself here, so this map must be declared before the
     * two constants below. Otherwise it would still be null when they are built during class
     * initialisation.
     */
    private static final Map<StepOption, StepPosition> positions = new HashMap<StepOption, StepPosition>();
    /**
     * Arguments are vertical 3 and horizontal 0, which put the icon on the bottom row, centred
     * horizontally.
     */
    private static final StepPosition MAMMOGRAPHY_POSITION = new StepPosition(StepOption.MAMMOGRAPHY_CAD, 3, 0);
    private static final StepPosition MAGNIFICATION_POSITION = new StepPosition(StepOption.QUARTER_MAGNIFICATION, 3, 2);

    /**
     * Fallback x 1 and y 2 both hit the default branches of the offset methods, so icons without a
     * position go to the top-left corner.
     */
    private static final int FALLBACK_X = 1;
    private static final int FALLBACK_Y = 2;

    private static final Dimension PREVIEW_SIZE = new Dimension(128, 64);

    private final JComponent component;

    /**
     * <p>Constructor for StepIconPreview.</p>
     *
     * @param options a {@link java.util.List} object.
     * @param scaleFactor a double.
     */

    public StepIconPreview(List<StepOption> options, final double scaleFactor) {
        Image renderedImage = null;
        // An empty list leaves the image null, and the component then paints nothing inside its
        // border.
        if (!options.isEmpty()) {
            renderedImage = renderImage(options, scaleFactor);
        }
        final Image renderedImageFinal = renderedImage;
        // Holds the image built once here and, on each paint, draws it scaled to the current size
        // minus insets using bilinear interpolation.
        component = new JComponent() {
            private final Image image;

            {
                image  = renderedImageFinal;
                setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            }

            @Override
            public void paintComponent(Graphics g) {
                super.paintComponent(g);
                if (image == null) {
                    return;
                }
                // Paints on a copy of the Graphics so the interpolation hint does not leak into
                // other painting; the copy is disposed afterwards.
                Graphics2D g2 = (Graphics2D)g.create();
                g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

                Insets insets = getInsets();
                g2.drawImage(image, 0 + insets.left, 0 + insets.top,
                             getWidth() - (insets.left + insets.right), getHeight() - (insets.bottom + insets.top), null);
                g2.dispose();
            }
        };
    }

    /**
     * <p>Getter for the field <code>component</code>.</p>
     *
     * @return a {@link javax.swing.JComponent} object.
     */
    public JComponent getComponent() {
        return component;
    }

    private static ImageIcon loadIcon(StepOption option) {
        return ImageIconFactory.getInstance().getIcon(option);
    }

    private static void drawStepIcon(Image image, StepOption option) {
        ImageIcon icon = loadIcon(option);
        if (icon == null) {
            return;
        }
        int x = FALLBACK_X; // Default fallback position
        int y = FALLBACK_Y;
        StepPosition stepPosition = positions.get(option);
        if (stepPosition != null) {
            x = stepPosition.getHorizontal();
            y = stepPosition.getVertical();
        } else {
            DebugManager.getDefault().printWarning("Cannot find position for option" + option + ". Using fallback ( "
                                                   + x + ", " + y + " ).");
        }
        drawIconAt(image, icon, x, y);
    }

    private static void drawIconAt(Image image, ImageIcon icon, int x, int y) {
        // Offsets depend only on the grid code and the image and icon sizes. For example, a
        // 20-pixel-wide icon at x 0 in a 128-pixel-wide image starts at 64 - 10 = 54.
        int offsetX = horizontalOffset(x, image.getWidth(null), icon.getIconWidth());
        int offsetY = verticalOffset(y, image.getHeight(null), icon.getIconHeight());
        Graphics2D g2 = (Graphics2D)image.getGraphics();
        g2.drawImage(icon.getImage(), offsetX, offsetY, null);
        g2.dispose();
    }

    /**
     * Only row 3 is handled specially, aligning the icon's bottom with the image's bottom. Every
     * other row draws at the top.
     */
    private static int verticalOffset(int y, int imageHeight, int iconHeight) {
        switch (y) {
            case 3:
                return imageHeight - iconHeight;
            default:
                return 0;
        }
    }

    /**
     * Column 0 centres the icon and column 4 aligns it to the right edge. Any other column draws
     * at the left.
     */
    private static int horizontalOffset(int x, int imageWidth, int iconWidth) {
        switch (x) {
            case 0:
                return imageWidth / 2 - iconWidth / 2;
            case 4:
                return imageWidth - iconWidth;
            default:
                return 0;
        }
    }

    private Image renderImage(List<StepOption> options, double scaleFactor) {
        Dimension dimension = measureIcons(options);
        // Null when no option has an icon, so the preview stays empty.
        if (dimension == null) {
            return null;
        }
        // Height is four reference-icon heights, and width is that height times scaleFactor. For
        // example, 16-pixel icons with scaleFactor 2 give a 128 by 64 image.
        int side = dimension.height * 4;
        BufferedImage img = new BufferedImage((int)(side * scaleFactor), side, BufferedImage.TYPE_4BYTE_ABGR);
        for (StepOption option : options) {
            drawStepIcon(img, option);
        }
        return img;
    }

    private Dimension measureIcons(List<StepOption> options) {
        Dimension reference = null;
        for (StepOption option : options) {
            ImageIcon icon = loadIcon(option);
            if (icon == null) {
                continue;
            }
            // The first icon that loads sets the reference size. Later icons of other heights only
            // log a warning and are still drawn at their own size.
            if (reference == null) {
                reference = new Dimension(icon.getIconWidth(), icon.getIconHeight());
            } else if (icon.getIconHeight() != reference.height) {
                DebugManager.getDefault().printWarning("The step options icons are not the same height. "
                                                       + "Some icons might look deformed.");
            }
        }
        return reference;
    }

    /**
     * <p>Getter for the field <code>positions</code>.</p>
     *
     * @return a {@link java.util.Map} object.
     */
    public static Map getPositions() {
        // Returns the live map, not a copy, so StepPosition can register into it.
        return positions;
    }
}

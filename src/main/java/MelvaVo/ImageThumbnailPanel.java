/*
 * Shows a thumbnail of the image view that was selected in the tool context when the panel was
 * built. A private copy of that view exists only while the panel has an ancestor, and painting
 * does nothing without it. One path copies the source's zoom, pan and aspect ratio, then scales
 * off-screen buffers to fit the panel. The other renders the reset view straight at the fitted
 * size.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class ImageThumbnailPanel extends JPanel
{
    private final int MAX_SIZE = 1000000;
    /**
     * Off-screen buffer that the private view paints into; it is replaced only when it is narrower
     * or shorter than the view.
     */
    private Image cachedImage;
    private Image scaledImage = null;
    /**
     * View size at the last buffer paint; null makes refreshBuffer repaint the buffer.
     */
    private Dimension lastSize;
    private ImageView imageView;
    private final ToolContext displayArea;
    private final ImageView sourceImageView;
    private boolean fitToPanel;
    private boolean actualSize;

    public ImageThumbnailPanel(ToolContext displayArea)
    {
        this.displayArea = displayArea;
        // The source view is captured once, so later selection changes do not reach this panel.
        sourceImageView = this.displayArea.getImageLayout().getSelectedSeriesView().getCurrentView();
        setPreferredSize(new Dimension(200, 200));
        setBackground(Color.LIGHT_GRAY);
        setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        addAncestorListener(new AncestorListener()
        {
            public void ancestorAdded(AncestorEvent event)
            {
                imageView = findImageView();
                // Repaint now, because paintComponent returns early while the view is null.
                repaint();
            }

            public void ancestorRemoved(AncestorEvent event)
            {
                imageView.release();
                imageView = null;
            }

            public void ancestorMoved(AncestorEvent event)
            {
            }
        });
    }

    public void setDisplayOptions(boolean fitToPanel, boolean actualSize)
    {
        this.fitToPanel = fitToPanel;
        this.actualSize = actualSize;
        repaint();
    }

    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        if (imageView == null)
        {
            return;
        }
        if (fitToPanel)
        {
            paintImage(g);
        }
        else
        {
            paintFitted(g);
        }
        // The callback clears lastSize and cachedImage, so the next paint makes refreshBuffer
        // create and repaint a fresh buffer.
        imageView.getRenderContext().setRenderCallback(new RepaintListener()
        {
            public void onRepaint()
            {
                lastSize = null;
                cachedImage = null;
                repaint();
            }
        });
    }

    private ImageView findImageView()
    {
        return ImageUtil.renderView(sourceImageView, displayArea);
    }

    private void paintFitted(Graphics g)
    {
        Dimension size = ComponentUtilities.getAspectCorrectedSize(sourceImageView.getRenderContext().getImageParameters());
        Dimension fitted = fitDimension(size);
        Point point = centerPoint(fitted);
        // The translation is undone after rendering so that later painting in this panel is not
        // offset.
        g.translate(point.x, point.y);
        imageView.setSize(fitted);
        ComponentUtilities.resetViewToImage(imageView);
        imageView.getRenderContext().renderImage((Graphics2D) g, fitted);
        g.translate(-point.x, -point.y);
    }

    public void paintImage(Graphics g)
    {
        boolean dirty = false;
        Dimension imageSizeAspectRatioCorrected = ComponentUtilities
            .getAspectCorrectedSize(sourceImageView.getRenderContext().getImageParameters());
        imageView.setSize(actualSize
            ? imageSizeAspectRatioCorrected
            : ComponentUtilities.getDimensionsForArea(ComponentUtilities.getAspectRatio(sourceImageView, fitToPanel),
                MAX_SIZE));
        imageView.zoom(sourceImageView.getRenderContext().getRelativeZoom());
        imageView.pan(sourceImageView.getRenderContext().getPanX(), sourceImageView.getRenderContext().getPanY());
        imageView.getRenderContext().setScreenAspectRatio(sourceImageView.getRenderContext().getScreenAspectRatio());

        boolean rebuffered = refreshBuffer();

        // A repainted buffer forces the scaled copy to be redrawn as well.
        dirty |= rebuffered;

        Dimension intermediateSize = imageView.getSize();
        Dimension finalSize = fitDimension(intermediateSize);
        int width = finalSize.width;
        int height = finalSize.height;
        if (scaledImage == null || scaledImage.getHeight(null) != height || scaledImage.getWidth(null) != width)
        {
            scaledImage = createImage(width, height);
            dirty = true;
        }
        if (dirty)
        {
            // Only the part of the buffer that the view covers, from (0,0) to its size minus one,
            // is scaled onto the whole scaled image, because the buffer may be larger than the
            // view.
            scaledImage.getGraphics().drawImage(cachedImage,
                0, 0, width - 1, height - 1,
                0, 0, intermediateSize.width - 1, intermediateSize.height - 1,
                null);
        }
        Point point = centerPoint(finalSize);
        g.drawImage(scaledImage, point.x, point.y, null);
    }

    private boolean refreshBuffer()
    {
        if (cachedImage == null || cachedImage.getWidth(null) < imageView.getWidth()
            || cachedImage.getHeight(null) < imageView.getHeight())
        {
            cachedImage = createImage(imageView.getWidth(), imageView.getHeight());
        }

        // Painting is skipped while the view size is unchanged; the repaint callback clears
        // lastSize to force a repaint.
        if (lastSize != null && lastSize.equals(imageView.getSize()))
        {
            return false;
        }

        Graphics g2d = cachedImage.getGraphics();
        imageView.paintComponent(g2d);
        lastSize = imageView.getSize();
        return true;
    }

    private Dimension fitDimension(Dimension size)
    {
        // The smaller axis ratio keeps the aspect ratio and fits both ways, e.g. 400x200 in a
        // 200x200 panel gives a scale of 0.5 and a result of 200x100 (truncated).
        double scale = Math.min((double) getWidth() / size.width, (double) getHeight() / size.height);
        int width = (int) (size.width * scale);
        int height = (int) (size.height * scale);
        return new Dimension(width, height);
    }

    private Point centerPoint(Dimension size)
    {
        // Top-left offset that centres the size, e.g. 200x100 in 200x200 gives (0, 50).
        return new Point(getWidth() / 2- size.width / 2, getHeight() / 2 - size.height / 2);
    }
}

package MelvaVo;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The target viewport window: while a study is dragged, a picture of the viewer's image layout
 * near the pointer, so that the user sees the layout that lies on another screen.
 */
public class PopupPanel extends JPanel
{
    private BufferedImage picture;

    /**
     * @param area the image layout shown
     * @param maxSize the larger side of the screen the popup is on, which bounds either side
     */
    public PopupPanel(ViewingArea area, int maxSize)
    {
        JComponent layout = area.getPanel();
        // BufferedImage rejects a zero width or height, which a layout not yet laid out reports.
        int width = Math.max(1, layout.getWidth());
        int height = Math.max(1, layout.getHeight());
        picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = picture.createGraphics();
        layout.paint(g);
        g.dispose();
        // The picture only ever shrinks. For example, a 2000x1000 layout with maxSize 1200 gives a
        // scale of 0.6 and a 1200x600 popup.
        double scale = Math.min(1.0, maxSize / (double) Math.max(width, height));
        setPreferredSize(new Dimension((int) (width * scale), (int) (height * scale)));
        setBorder(BorderFactory.createRaisedBevelBorder());
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        // After dispose the picture is null, and only the border and background are painted.
        if (picture != null)
        {
            // The picture is stretched to the panel's current size.
            g.drawImage(picture, 0, 0, getWidth(), getHeight(), null);
        }
    }

    /** Lets go of the picture. */
    public void dispose()
    {
        picture = null;
    }
}

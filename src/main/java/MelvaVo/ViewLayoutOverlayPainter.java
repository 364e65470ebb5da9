/*
 * Paints a series label overlay into a cell of the given size. It first lays a dark fill over the
 * whole cell or only its lower-right triangle, then a translucent grid of the context's grid size.
 * Over that it draws the icon of the layout the policy gives, or the context's title when the
 * policy gives none. The policy's side also chooses the corner the overlay reports. Fills and the
 * icon are drawn on copies of the graphics, while the grid is drawn on the caller's graphics
 * directly.
 */
package MelvaVo;

import GuiUtilities.Image.RenderingUtilities;

import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JTextPane;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class ViewLayoutOverlayPainter implements BaseOverlayRenderer
{
    private static final Color backgroundColor = new Color(0x30, 0x30, 0x30);
    /**
     * Grey with an alpha of 0x50, so whatever is below shows through the grid lines.
     */
    private static final Color gridColor = new Color(0x80, 0x80, 0x80, 0x50);
    private static final Color textColor = Color.WHITE;

    private final ViewLayoutPolicy overlayProvider;

    public ViewLayoutOverlayPainter(ViewLayoutPolicy overlayProvider)
    {
        this.overlayProvider = overlayProvider;
    }

    @Override
    public void paintOverlay(Graphics2D g, int width, int height, StudyContext context, ScaleFactor scaleFactor)
    {
        // A context with a series label gets the full fill and a highlighted one only the
        // triangle. A context that is neither gets no fill, so the grid and label go straight over
        // what is below.
        if (ViewStates.hasSeriesLabel(context))
        {
            // Fill the whole background.
            fillBackground(g, width, height);
        }
        else if (ViewLayoutOverlayPainter.isHighlighted(context))
        {
            // Fill only the lower-right triangle.
            fillCorner(g, width, height);
        }

        // Draw a grid to represent the grid-size of the series label.
        GridSize gridSize = context.getGrid().getSize();
        drawGrid(g, gridSize, width, height);

        StudyLayout layout = this.overlayProvider.getPrimaryLayout(context);
        // A layout without an icon draws nothing here: the title text is drawn only when the
        // policy gives no layout at all.
        if (layout != null)
        {
            if (layout.getIcon() != null)
            {
                drawLayoutIcon(layout, g, width, height);
            }
        }
        else
        {
            drawText(g, width, height, context, scaleFactor);
        }
    }

    @Override
    public Corner getOverlayInfo(StudyContext context)
    {
        // The left side maps to the south-east corner and the right side to south-west; a null or
        // any other side falls back to south-east.
        Side side = this.overlayProvider.getSide(context);
        if (side == Side.LEFT)
        {
            return Corner.SOUTH_EAST;
        }

        if (side == Side.RIGHT)
        {
            return Corner.SOUTH_WEST;
        }

        return Corner.SOUTH_EAST;
    }

    private static void fillBackground(Graphics g, int width, int height)
    {
        // Drawing on a copy keeps the colour change from reaching the caller's graphics, and
        // dispose releases the copy.
        Graphics2D bg = (Graphics2D)g.create();
        bg.setColor(backgroundColor);
        bg.fillRect(0, 0, width, height);
        bg.dispose();
    }

    private static void fillCorner(Graphics g, int width, int height)
    {
        Polygon shape = new Polygon(new int[] {0, width, width}, new int[] {height, 0, height}, 3);
        Graphics2D cg = (Graphics2D)g.create();
        cg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        cg.setColor(backgroundColor);
        cg.fill(shape);
        cg.dispose();
    }

    private static void drawLayoutIcon(StudyLayout layout, Graphics g, int width, int height)
    {
        Graphics2D ig = (Graphics2D)g.create();

        // For example, a 200x100 icon (aspect 2) in a 300x120 cell gives iw 240 and ih 150,
        // clamped to 120. It is drawn 240x120 at x 0, or at x 60 when aligned RIGHT.
        double aspect = (double)layout.getIcon().getIconWidth() / layout.getIcon().getIconHeight();

        // Fit by width
        int iw = (int)(height * aspect);
        if (iw > width)
        {
            iw = width;
        }

        // Fit by height
        int ih = (int)(width / aspect);
        if (ih > height)
        {
            ih = height;
        }

        int ix = ViewLayoutOverlayPainter.computeImageX(iw, layout.getAlignment(), width);
        int iy = (height - ih) / 2;

        ig.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        ig.drawImage(layout.getIcon().getImage(), ix, iy, iw, ih, null);
        ig.dispose();
    }

    public static void drawText(Graphics2D g, final int width, final int height, StudyContext context, ScaleFactor scaleFactor)
    {
        // Use this off-screen component to prepare the font.
        final int min = scaleFactor.scale(9); // Minimum font size.
        final int tol = scaleFactor.scale(4); // Border inset.
        final String text = context.getTitle();
        final JTextPane area = new JTextPane();
        area.setSize(width, height);
        area.setBorder(BorderFactory.createEmptyBorder(tol, tol, tol, tol));
        area.setText(text);
        area.setForeground(textColor);
        area.setEditable(false);
        area.setOpaque(false);

        // Center aligned.
        MutableAttributeSet attribs = area.getInputAttributes();
        StyleConstants.setAlignment(attribs, StyleConstants.ALIGN_CENTER);
        StyleConstants.setBold(attribs, false);

        // Emboldened title.
        StyledDocument doc = area.getStyledDocument();
        SimpleAttributeSet attr = new SimpleAttributeSet();
        StyleConstants.setBold(attr, true);
        int titleEnd = text.indexOf('\n');
        titleEnd = titleEnd < 0 ? text.length() : titleEnd;
        doc.setCharacterAttributes(0, titleEnd, attr, false);

        // Start from the default button font size.
        int size = scaleFactor.scale(new JButton().getFont().getSize());
        // Size changes go into attribs and take effect only once they are applied to the
        // paragraphs with setParagraphAttributes.
        StyleConstants.setFontSize(attribs, size);
        doc.setParagraphAttributes(0, doc.getLength() - 1, attribs, false);

        // Reduce font size until it fits in our view.
        boolean fits;
        // Shrinks the text by one point per pass and stops as soon as the preferred height fits or
        // the size reaches min. Text still too tall at min stays at min; for example, a scaled
        // start of 12 with min 9 allows at most three steps.
        do
        {
            area.revalidate();
            fits = area.getPreferredSize().height <= height;
            if (!fits)
            {
                StyleConstants.setFontSize(attribs, --size);
                doc.setParagraphAttributes(0, doc.getLength() - 1, attribs, false);
            }
        }
        while (!fits && size > min);

        // Word fitting runs only when height fitting stopped above min; at min, the sizes already
        // applied stay.
        if (size > min)
        {
            // Reduce font size until every word fits on a line in bold.
            boolean disjoint;
            FontRenderContext frc = g.getFontRenderContext();
            int length = width - 2 * tol;
            // Splitting on each single whitespace character means newlines also split words, and
            // runs of spaces give empty words, which measure zero wide.
            String[] words = text.split("\\s");
            // A word once found to fit is not measured again, since the font only gets smaller.
            boolean[] test = new boolean[words.length];
            while (true)
            {
                disjoint = true;
                Font f = doc.getFont(attribs).deriveFont(Font.BOLD);
                for (int i = 0; i < words.length; i++)
                {
                    if (test[i])
                    {
                        continue;
                    }

                    // Each word is measured in bold at the current size against the width inside
                    // both insets. The first word that is too wide lowers the size by one and
                    // restarts the pass with the new font.
                    test[i] = f.getStringBounds(words[i], frc).getWidth() < length;
                    disjoint = disjoint && test[i];
                    if (!test[i])
                    {
                        StyleConstants.setFontSize(attribs, --size);
                        doc.getFont(attribs);
                        break;
                    }
                }

                // disjoint stays true only for a pass in which every untested word fit. The loop
                // also stops at min and applies the size reached, even if some word still
                // overflows.
                if (disjoint || size <= min)
                {
                    // Apply whatever compromise we've made between overflow and size.
                    doc.setParagraphAttributes(0, doc.getLength() - 1, attribs, false);
                    break;
                }
            }
        }

        // Render the pane without double buffering.
        RenderingUtilities.setDoubleBuffered(area, false);
        RenderingUtilities.renderOffScreen(g, area, width, height);
    }

    private static void drawGrid(Graphics2D g, GridSize size, int width, int height)
    {
        // These settings go to the caller's graphics, not a copy, and stay set after this returns.
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setPaint(gridColor);

        int columns = size.getColumns();
        int rows = size.getRows();

        // Integer spacing: width 100 with 3 columns gives dColumn 33 and lines at 33 and 66, so
        // the last cell takes the remainder; a single column draws no line.
        int dColumn = width / columns;
        for (int column = 1; column < columns; column++)
        {
            g.drawLine(column * dColumn, 0, column * dColumn, height);
        }

        int dRow = height / rows;
        for (int row = 1; row < rows; row++)
        {
            g.drawLine(0, row * dRow, width, row * dRow);
        }
    }

    private static int computeImageX(int imageWidth, Side side, int width)
    {
        // Only RIGHT aligns the icon to the right edge; null or any other side draws it at x 0.
        return (side != null && side.equals(Side.RIGHT)) ? (width - imageWidth) : 0;
    }

    private static boolean isHighlighted(StudyContext context)
    {
        return context.getSource() == PriorKeys.MOST_RECENT;
    }

}

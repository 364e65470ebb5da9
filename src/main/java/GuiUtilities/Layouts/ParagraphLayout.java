package GuiUtilities.Layouts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays components out in paragraphs, like a form. A component added with NEW_PARAGRAPH (and the
 * first component) starts a paragraph and stands in the label column; the components added
 * after it follow on the same line, to the right of the label column. NEW_LINE starts a new line
 * of the paragraph, under the first component after the label. STRETCH_H follows on the line and
 * takes all the width that is left.
 */
public class ParagraphLayout implements LayoutManager2
{
    /**
     * Constraints are compared with equals, so any Integer of the same value works. Any other
     * constraint means the component follows on the line.
     */
    public static final Integer NEW_PARAGRAPH = Integer.valueOf(1);
    public static final Integer NEW_LINE = Integer.valueOf(2);
    public static final Integer STRETCH_H = Integer.valueOf(3);

    private final int mHMargin;
    private final int mVMargin;
    private final int mHGapLabel;
    private final int mVGapParagraph;
    private final int mHGapComponent;
    private final int mVGapLine;
    /**
     * Only components added with a non-null constraint are kept here.
     */
    private final Map<Component, Object> mConstraints = new HashMap<Component, Object>();

    public ParagraphLayout()
    {
        // Margins 10, label gap 12, paragraph gap 11, component gap 4, line gap 4.
        this(10, 10, 12, 11, 4, 4);
    }

    /**
     * @param hMargin space left and right of everything
     * @param vMargin space above and below everything
     * @param hGapLabel space between the label column and the rest
     * @param vGapParagraph space between paragraphs
     * @param hGapComponent space between the components on a line
     * @param vGapLine space between the lines of a paragraph
     */
    public ParagraphLayout(int hMargin, int vMargin, int hGapLabel, int vGapParagraph, int hGapComponent, int vGapLine)
    {
        mHMargin = hMargin;
        mVMargin = vMargin;
        mHGapLabel = hGapLabel;
        mVGapParagraph = vGapParagraph;
        mHGapComponent = hGapComponent;
        mVGapLine = vGapLine;
    }

    public void addLayoutComponent(Component comp, Object constraints)
    {
        if (constraints != null)
        {
            mConstraints.put(comp, constraints);
        }
    }

    public void addLayoutComponent(String name, Component comp)
    {
    }

    public void removeLayoutComponent(Component comp)
    {
        mConstraints.remove(comp);
    }

    /** One line: its label (on a paragraph's first line), its components, and whether it starts a paragraph. */
    private static class Line
    {
        /**
         * Null on lines begun by NEW_LINE.
         */
        Component label;
        boolean paragraph;
        final List<Component> components = new ArrayList<Component>();
        Component stretched;
    }

    private List<Line> lines(Container parent)
    {
        List<Line> lines = new ArrayList<Line>();
        Line line = null;
        for (Component c : parent.getComponents())
        {
            // Hidden components take no space and start nothing, even when marked NEW_PARAGRAPH.
            if (!c.isVisible())
            {
                continue;
            }
            Object constraint = mConstraints.get(c);
            // The first visible component starts a paragraph whatever its constraint. The label is
            // kept apart from the line's components.
            if (line == null || NEW_PARAGRAPH.equals(constraint))
            {
                line = new Line();
                line.paragraph = true;
                line.label = c;
                lines.add(line);
                continue;
            }
            // A NEW_LINE line has no label and is not a paragraph, so the gap above it is the line
            // gap.
            if (NEW_LINE.equals(constraint))
            {
                line = new Line();
                lines.add(line);
            }
            line.components.add(c);
            // If several components on one line are marked STRETCH_H, only the last one stretches.
            if (STRETCH_H.equals(constraint))
            {
                line.stretched = c;
            }
        }
        return lines;
    }

    private int labelWidth(List<Line> lines)
    {
        int width = 0;
        for (Line line : lines)
        {
            if (line.label != null)
            {
                // The label column is as wide as the widest label of all paragraphs, so every
                // paragraph's content starts at the same x.
                width = Math.max(width, line.label.getPreferredSize().width);
            }
        }
        return width;
    }

    private int lineHeight(Line line)
    {
        int height = line.label == null ? 0 : line.label.getPreferredSize().height;
        for (Component c : line.components)
        {
            height = Math.max(height, c.getPreferredSize().height);
        }
        return height;
    }

    private int gapAbove(Line line, int index)
    {
        // No gap above the first line; the margin covers it.
        return index == 0 ? 0 : line.paragraph ? mVGapParagraph : mVGapLine;
    }

    public Dimension preferredLayoutSize(Container parent)
    {
        List<Line> lines = lines(parent);
        int labelWidth = labelWidth(lines);
        int contentWidth = 0;
        int height = 0;
        for (int i = 0; i < lines.size(); i++)
        {
            Line line = lines.get(i);
            int width = 0;
            for (Component c : line.components)
            {
                // Gaps come only between components: three components 50 wide make 50 + 4 + 50 + 4
                // + 50 = 158.
                width += (width == 0 ? 0 : mHGapComponent) + c.getPreferredSize().width;
            }
            contentWidth = Math.max(contentWidth, width);
            height += gapAbove(line, i) + lineHeight(line);
        }
        Insets insets = parent.getInsets();
        // Width is insets, both margins, the label column, the label gap and the widest line. The
        // label gap is counted even when no line has components.
        return new Dimension(insets.left + insets.right + 2 * mHMargin + labelWidth + mHGapLabel + contentWidth,
            insets.top + insets.bottom + 2 * mVMargin + height);
    }

    /**
     * Minimum equals preferred, so this layout never asks to shrink.
     */
    public Dimension minimumLayoutSize(Container parent)
    {
        return preferredLayoutSize(parent);
    }

    public Dimension maximumLayoutSize(Container target)
    {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void layoutContainer(Container parent)
    {
        Insets insets = parent.getInsets();
        List<Line> lines = lines(parent);
        int labelWidth = labelWidth(lines);
        int left = insets.left + mHMargin;
        int right = parent.getWidth() - insets.right - mHMargin;
        int y = insets.top + mVMargin;
        for (int i = 0; i < lines.size(); i++)
        {
            Line line = lines.get(i);
            y += gapAbove(line, i);
            int height = lineHeight(line);
            if (line.label != null)
            {
                Dimension d = line.label.getPreferredSize();
                // Labels are right aligned in the label column and centred on the line's height.
                line.label.setBounds(left + labelWidth - d.width, y + (height - d.height) / 2, d.width, d.height);
            }
            int x = left + labelWidth + mHGapLabel;
            for (Component c : line.components)
            {
                Dimension d = c.getPreferredSize();
                // The stretched component reaches the right edge but is never narrower than
                // preferred. Components after it start past its stretched width.
                int width = c == line.stretched ? Math.max(d.width, right - x) : d.width;
                // Centred on the line, rounding down: a 20 high component on a 25 high line sits 2
                // pixels down.
                c.setBounds(x, y + (height - d.height) / 2, width, d.height);
                x += width + mHGapComponent;
            }
            y += height;
        }
    }

    public float getLayoutAlignmentX(Container target)
    {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target)
    {
        return 0.5f;
    }

    /**
     * Nothing is cached, since every size is worked out afresh, so there is nothing to throw away.
     */
    public void invalidateLayout(Container target)
    {
    }
}

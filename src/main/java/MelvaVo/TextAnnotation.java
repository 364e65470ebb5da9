/*
 * Editable multi-line text overlay anchored at a data position, with a caret kept as a line index
 * and a character offset that the insert, delete and move methods update together. Each draw
 * stores the transform it was given and recomputes the screen-space text bounds. isOnOutline and
 * drawHandle read those stored values, so hit tests return false until a draw has happened.
 * updateView marks the annotation dirty, meaning it is being edited: draw then adds a dark
 * background and a red caret. onRelease clears that state, after which a selected annotation with
 * text shows a handle instead. Line arrays are copied on the way in and out.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.rendering.renderableobject.RenderableText;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class TextAnnotation extends AbstractOverlay
{
    /**
     * Colour of the caret drawn while editing.
     */
    private static final Color highlightColor = Color.red;
    /**
     * The caret indices always point into this array; insertLine and removeLine replace it with a
     * resized copy.
     */
    private String[] lines;

    /**
     * Screen-space box around the text, null until draw or getBounds runs; drawHandle and
     * isOnOutline read it unpadded and pad it themselves.
     */
    private Rectangle2D textBounds = null;
    private Rectangle screenBounds = null;
    /**
     * Transform from the most recent draw; isOnOutline needs it to map data positions to the
     * screen.
     */
    private ImageViewTransform coordinateMapper = null;
    /**
     * Created on the first updateView and reused, so later views reattach the same handler.
     */
    private ImageViewHandler viewListener = null;
    private int lineIndex = 0;
    /**
     * Offset within lines[lineIndex], kept between 0 and that line's length inclusive.
     */
    private int caretIndex = 0;
    private boolean freshlyCreated = true;
    private final boolean showHandle;

    /**
     * Starts with one empty line and clears freshlyCreated, so canEdit returns true even though
     * the text is blank.
     */
    public TextAnnotation(Coordinate4D dataPosition)
    {
        this(dataPosition, new String[]{""});
        freshlyCreated = false;
    }

    public TextAnnotation(Coordinate4D dataPosition, String[] lines)
    {
        this(dataPosition, lines, true);
    }

    public TextAnnotation(Coordinate4D dataPosition, String[] lines, boolean showHandle)
    {
        // Lines are copied so later changes to the caller's array do not reach the annotation; the
        // outline becomes the active control point, which setPosition requires before it moves
        // anything.
        setAnchorPosition(dataPosition);
        this.lines = copyArray(lines);
        this.showHandle = showHandle;
        setActiveControlPoint(TOOL_OUTLINE);
        setVisible(true);
    }

    /**
     * Screen bounds, the stored transform, the view listener and freshlyCreated are not carried
     * over, so the copy must be drawn before it can be hit-tested.
     */
    public TextAnnotation(TextAnnotation textAnnotation)
    {
        super(textAnnotation);
        this.lines = copyArray(textAnnotation.lines);
        Rectangle2D r = textAnnotation.textBounds;
        this.textBounds = r == null ? null : (Rectangle2D) r.clone();
        this.lineIndex = textAnnotation.lineIndex;
        this.caretIndex = textAnnotation.caretIndex;
        this.showHandle = textAnnotation.showHandle;
    }

    @Override
    public Measurement copy()
    {
        return new TextAnnotation(this);
    }

    public Rectangle getScreenBounds()
    {
        return screenBounds;
    }

    /**
     * Screen point of the anchor, used as the text origin for the bounds and the caret.
     */
    private Point2D mapPoint(ImageViewTransform t)
    {
        return t.worldToScreen(getPosition());
    }

    @Override
    public RenderableLayer measure(Graphics2D g, ImageViewTransform t)
    {
        RenderableLayer displayables = new RenderableLayer(getPosition());
        String[] lines = getLines();
        if (containsText(lines))
        {
            Point2D textDisplayPoint = t.worldToSlice(getPosition());
            displayables.addRenderable(new RenderableText(textDisplayPoint, true, lines));
            displayables.setSelected(isSelected());
            displayables.setHighlighted(isHighlighted());
        }
        return displayables;
    }

    @Override
    public void draw(Graphics2D g, ImageViewTransform t)
    {
        this.coordinateMapper = t;
        textBounds = computeTextBounds(g, t);
        screenBounds = getBounds(g, t);
        if (isDirty())
        {
            drawBackground(g);
        }
        setupGraphics(g);
        measure(g, t).draw(g, t);
        if (isDirty())
        {
            drawCaret(g, t);
        }
        if (!isDirty() && isSelected() && containsText(getLines()))
        {
            drawHandle(g);
        }
    }

    /**
     * Requires textBounds from a prior draw; fillSquare receives the left edge minus half the
     * handle size and the bottom edge plus half the size, e.g. bounds x=100, y=50, height 20 with
     * size 8 gives 96 and 74.
     */
    public void drawHandle(Graphics2D g)
    {
        if(!showHandle)
            return;
        Rectangle2D r = textBounds;
        setPaintFor(g, getActiveControlPoint());
        float width = Measurement.getScaledLineWidth(g);
        GraphicsUtilities.fillSquare(g, r.getX() - getHandleSize(width)/2, r.getY() + r.getHeight() + getHandleSize(width)/2, getHandleSize(width));
    }

    private void drawCaret(Graphics2D g, ImageViewTransform t)
    {
        Font font = g.getFont();
        FontRenderContext context = g.getFontRenderContext();
        String line = getLines()[lineIndex];
        // TextLayout rejects an empty string, so an empty line is measured as a single space,
        // which still yields a caret at offset 0.
        line = line.length() == 0 ? " " : line;
        TextLayout textLayout = new TextLayout(line, font, context);
        Shape[] caretShapes = textLayout.getCaretShapes(caretIndex);
        Point2D pos = mapPoint(t);
        double h = font.getMaxCharBounds(context).getHeight();
        AffineTransform transform = g.getTransform();
        g.translate(pos.getX(), pos.getY() + (lineIndex * h));
        g.setColor(highlightColor);
        // The first caret shape is the strong caret; the saved transform is restored straight
        // after so later drawing is not offset.
        g.draw(caretShapes[0]);
        g.setTransform(transform);
    }

    private void drawBackground(Graphics2D g)
    {
        g.setColor(Color.DARK_GRAY);
        g.fill(getTextBounds());
        // Resets the paint after the dark-gray fill so the outline uses the normal overlay colour.
        setupGraphics(g);
        g.draw(getTextBounds());
    }

    private Rectangle2D getTextBounds()
    {
        return pad(textBounds);
    }

    public Rectangle2D computeTextBounds(Graphics2D g, ImageViewTransform t)
    {
        return RenderableText.computeTextBoundingBox(g, mapPoint(t), getLines());
    }

    @Override
    public int getControlPointCount()
    {
        return 0;
    }

    @Override
    public EditModeItem getControlPoint(int index)
    {
        return TOOL_OUTLINE;
    }

    @Override
    public void moveTo(Coordinate4D dataPosition)
    {
        // Only an invisible annotation can be placed; every constructor shown makes it visible, so
        // this throws unless visibility was cleared elsewhere.
        if (isVisible())
        {
            throw new IllegalStateException("Cannot add new points once the tool is complete");
        }
        setPosition(dataPosition);
        setVisible(true);
    }

    @Override
    public boolean isOnOutline(Coordinate4D dataPosition, double dataTolerance)
    {
        // The hit test is done in screen space against the padded text box, and blank text can
        // never be hit.
        if (coordinateMapper != null && hasNonBlankText())
        {
            Point2D screenPoint = coordinateMapper.worldToScreen(dataPosition);
            return pad(textBounds).contains(screenPoint);
        }
        return false;
    }

    @Override
    public void setPosition(Coordinate4D dataPosition)
    {
        // After onRelease sets NO_CONTROL_POINT, moves are ignored until the outline becomes
        // active again.
        if (getActiveControlPoint() != TOOL_OUTLINE)
        {
            return;
        }
        translate(dataPosition);
    }

    @Override
    public Coordinate4D getPositionOf(EditModeItem controlPoint)
    {
        return getPosition();
    }

    @Override
    public Coordinate4D projectPosition(Coordinate4D positionInLockedPrimaryCoordinates)
    {
        return positionInLockedPrimaryCoordinates;
    }

    @Override
    public Rectangle getBounds(Graphics2D g, ImageViewTransform t)
    {
        textBounds = computeTextBounds(g, t);
        // Adds a margin: a padded box (100, 50, 60, 20) becomes (90, 40, 100, 60); the casts
        // truncate fractional coordinates.
        Rectangle2D r = pad(textBounds);
        return new Rectangle((int) r.getX() - 10, (int) r.getY() - 10, (int) r.getWidth() + 40, (int) r.getHeight() + 40);
    }

    @Override
    public boolean isUsable()
    {
        // Usable only while being edited, that is, between updateView and onRelease.
        if (isDirty())
        {
            return true;
        }
        return false;
    }

    @Override
    public void updateView(ImageView view, boolean active)
    {
        setDirty(true);
        if (viewListener == null)
        {
            viewListener = new ImageViewHandler(this);
        }
        viewListener.attach(view);
    }

    @Override
    public void onRelease()
    {
        // Ends editing: stops listening to the view and drops the active control point so the
        // annotation can no longer be dragged.
        setDirty(false);
        if(viewListener != null)
            viewListener.detach();
        freshlyCreated = true;
        setActiveControlPoint(NO_CONTROL_POINT);
    }

    public void moveCaretLeft()
    {
        if (caretIndex > 0)
        {
            caretIndex--;
        }
        else if (lineIndex > 0)
        {
            lineIndex--;
            caretIndex = lines[lineIndex].length();
        }
    }

    public void moveCaretRight()
    {
        // At the end of a line the caret wraps to the start of the next one; at the end of the
        // last line it stays put.
        if (caretIndex >= lines[lineIndex].length())
        {
            if (lineIndex >= lines.length - 1)
            {
                return;
            }
            lineIndex++;
            caretIndex = 0;
        }
        else
        {
            caretIndex++;
        }
    }

    public void moveLineUp()
    {
        if (lineIndex <= 0)
        {
            return;
        }
        lineIndex--;
        // Keeps the offset within the new line: offset 7 on "abcdefg" moving to "abc" becomes 3.
        clampCaret();
    }

    public void moveLineDown()
    {
        if (lineIndex >= lines.length - 1)
        {
            return;
        }
        lineIndex++;
        clampCaret();
    }

    public void moveCaretToLineStart()
    {
        caretIndex = 0;
    }

    public void moveCaretToLineEnd()
    {
        caretIndex = lines[lineIndex].length();
    }

    private void clampCaret()
    {
        if (caretIndex > lines[lineIndex].length())
        {
            caretIndex = lines[lineIndex].length();
        }
    }

    public void insertChar(char character)
    {
        String line = lines[lineIndex];
        // For "ab" with the caret at 1, inserting 'x' gives "axb", and moveCaretRight moves the
        // caret to 2, just after the new character.
        lines[lineIndex] = line.substring(0, caretIndex) + character + line.substring(caretIndex);
        moveCaretRight();
    }

    public void insertLine()
    {
        int n = lines.length;
        String[] temp = new String[n + 1];
        // Copies lines up to and including the current one, leaves slot lineIndex+1 empty, and
        // shifts the rest down by one; the split below fills that slot.
        System.arraycopy(lines, 0, temp, 0, lineIndex + 1);
        System.arraycopy(lines, lineIndex + 1, temp, lineIndex + 2, n - lineIndex - 1);
        lines = temp;
        String line = lines[lineIndex];
        // For "hello" with the caret at 2 this yields "he" and "llo", and the caret moves to
        // offset 0 of "llo".
        if (caretIndex < line.length())
        {
            lines[lineIndex] = line.substring(0, caretIndex);
            lines[lineIndex + 1] = line.substring(caretIndex);
        }
        else
        {
            lines[lineIndex + 1] = "";
        }
        lineIndex++;
        moveCaretToLineStart();
    }

    /**
     * The parameter shadows the field, so the field lineIndex is not changed here; callers adjust
     * it themselves.
     */
    private void removeLine(int lineIndex)
    {
        int n = lines.length;
        String[] temp = new String[n - 1];
        System.arraycopy(lines, 0, temp, 0, lineIndex);
        if (lineIndex < n - 1)
        {
            System.arraycopy(lines, lineIndex + 1, temp, lineIndex, n - lineIndex - 1);
        }
        lines = temp;
    }

    public void backspace()
    {
        if (caretIndex == 0)
        {
            if (lineIndex == 0)
            {
                return;
            }
            caretIndex = lines[lineIndex - 1].length();
            lines[lineIndex - 1] = new StringBuilder().append(lines[lineIndex - 1]).append(lines[lineIndex]).toString();
            removeLine(lineIndex);
            lineIndex--;
        }
        else
        {
            // The offset is saved first because moveCaretLeft decrements it before the character
            // before the old offset is removed.
            int cIndex = caretIndex;
            moveCaretLeft();
            String s = lines[lineIndex];
            lines[lineIndex] = s.substring(0, cIndex - 1) + s.substring(cIndex);
        }
    }

    public void deleteChar()
    {
        // At the end of a line the next line is joined on and the caret stays where it is; at the
        // end of the last line nothing happens.
        if (caretIndex >= lines[lineIndex].length())
        {
            if (lineIndex == lines.length - 1)
            {
                return;
            }
            lines[lineIndex] = new StringBuilder().append(lines[lineIndex]).append(lines[lineIndex + 1]).toString();
            removeLine(lineIndex + 1);
        }
        else
        {
            String s = lines[lineIndex];
            lines[lineIndex] = s.substring(0, caretIndex) + s.substring(caretIndex + 1);
        }
    }

    public boolean hasText()
    {
        return containsText(lines);
    }

    /**
     * A null array, null entries and whitespace-only lines all count as having no text.
     */
    public static boolean containsText(String[] lines)
    {
        if (lines == null)
        {
            return false;
        }
        for (int i = 0; i < lines.length; i++)
        {
            if (lines[i] != null && lines[i].trim().length() > 0)
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean canEdit()
    {
        // True if there is visible text, if the annotation is not yet visible, or if
        // freshlyCreated is false.
        return  hasNonBlankText() || (!isVisible() || !freshlyCreated);
    }

    public void insertText(String s)
    {
        // Each character goes through insertChar, so a newline is stored inside the line rather
        // than starting a new one.
        for (int i = 0; i < s.length(); i++)
        {
            insertChar(s.charAt(i));
        }
    }

    /**
     * Returns a copy, so changing the result does not change the annotation.
     */
    public String[] getLines()
    {
        return copyLines();
    }

    public boolean hasNonBlankText()
    {
        return containsText(getLines());
    }

    public String[] copyLines()
    {
        return copyArray(lines);
    }

    public static String[] copyArray(String[] array)
    {
        if (array == null)
        {
            return null;
        }
        String[] copy = new String[array.length];
        System.arraycopy(array, 0, copy, 0, array.length);
        return copy;
    }

    public void setLines(String[] lines)
    {
        // The caret indices are left as they are.
        this.lines = copyArray(lines);
    }

    @Override
    public String getName()
    {
        return "Text Annotation";
    }

    @Override
    public String describe()
    {
        // Produces "| line1 | line2 | position: …" and appends it after the superclass
        // description.
        StringBuilder b = new StringBuilder();
        for(int i = 0; i < copyLines().length; i++)
        {
            b.append("| ").append(copyLines()[i]).append(" ");
        }
        b.append("| position: ").append(formatCoordinate(getPosition()));
        return super.describe() + " " + b;
    }

    public boolean isFreshlyCreated()
    {
        return freshlyCreated;
    }

    public void setFreshlyCreated(boolean freshlyCreated)
    {
        this.freshlyCreated = freshlyCreated;
    }

    @Override
    public void setAnchorPosition(Coordinate4D position2)
    {
        super.setAnchorPosition(position2);
    }
}

package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.transform.Coordinate4D;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * An arrow with a text annotation.
 * 
 * <p>
 * This is a composite tool consisting of an {@link ArrowAnnotation} and a
 * {@link TextAnnotation}. The two are connected at the tail of the arrow and
 * special rules are established to maintain the connections during all
 * operations.
 */
public class ArrowTextAnnotation extends ArrowAnnotation
{
    /**
     * Identifies the text part of the tool when it is being edited.
     */
    private static final EditModeItem ARROW_TEXT_TYPE = new EditModeItem(
        "simple-annotation-outline", EditModeItem.TRANSLATE);

    /**
     * The text annotation component of this tool.
     */
    private TextAnnotation arrow;

    /**
     * Vector from the tail of the arrow to the text box anchor point. Ensures
     * that the links remain when the arrow tail is moved.
     */
    private Coordinate4D textOffset = Coordinate4D.ZERO_COORD;

    /**
     * Context from where the annotation was created. If not null, the view
     * may be updated when the position changes.
     */
    private final ToolContext viewerContext;

    /**
     * 
     * Constructor for a newly created annotation.
     * 
     * @param startPoint location of the starting point
     * @param context context from where the annotation is created; if not null,
     *        the view is updated as the annotation is moved
     */
    public ArrowTextAnnotation(Coordinate4D startPoint, ToolContext context)
    {
        super(startPoint);

        this.viewerContext = context;

        this.arrow = new TextAnnotation(startPoint);
        // Places the text box at the tail plus the offset. With the zero offset that is the tail
        // itself.
        resetTextPosition();
    }

    /**
     * 
     * Constructor for an annotation read from a DICOM file.
     * 
     * @param startPoint location of arrow's tail
     * @param arrowVector vector of the arrow
     * @param textIn text
     * @param textOffsetIn vector from the tail of the arrow to the anchor
     *        point of the text box.
     * @param context context from where the annotation is created; if not null,
     *        the view is updated as the annotation is moved
     */
    public ArrowTextAnnotation(Coordinate4D startPoint,
                               Coordinate4D arrowVector, String[] textIn,
                               Coordinate4D textOffsetIn, ToolContext context)
    {
        super(startPoint, arrowVector);

        this.viewerContext = context;

        this.arrow = new TextAnnotation(startPoint, textIn);
        // An offset read from the file keeps the text box where it was saved relative to the tail.
        this.textOffset = textOffsetIn;
        resetTextPosition();
    }

    /**
     * 
     * Constructor. Creates a copy of the specified annotation.
     * 
     * @param other annotation to copy
     */
    public ArrowTextAnnotation(ArrowTextAnnotation other)
    {
        super(other);

        // The copied text part keeps its own position, so no reset is needed. Sharing the offset
        // object is harmless because this class only ever replaces textOffset, never changes it in
        // place.
        this.arrow = new TextAnnotation(other.arrow);
        this.viewerContext = other.viewerContext;
        this.textOffset = other.textOffset;
    }

    /**
     * 
     * Get the text for display.
     * 
     * @return text lines
     */
    public String[] getTextLines()
    {
        return this.arrow.getLines();
    }

    /**
     * 
     * Get the text offset.
     * 
     * @return offset
     * 
     * @see #textOffset
     */
    public Coordinate4D getTextOffset()
    {
        // Returns a copy so callers cannot change the stored offset.
        return new Coordinate4D(this.textOffset);
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see MelvaVo.ArrowAnnotation#copy()
     */
    @Override
    public Measurement copy()
    {
        return new ArrowTextAnnotation(this);
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see MelvaVo.ArrowAnnotation#draw(java.awt.Graphics2D,
     *      MelvaVo.ImageViewTransform)
     */
    @Override
    public void draw(Graphics2D g, ImageViewTransform xf)
    {
        super.draw(g, xf);
        // The text is drawn after the arrow, so it appears on top.
        this.arrow.draw(g, xf);
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see MelvaVo.ArrowAnnotation#measure(java.awt.Graphics2D,
     *      MelvaVo.ImageViewTransform)
     */
    @Override
    public RenderableLayer measure(Graphics2D g, ImageViewTransform xf)
    {
        RenderableLayer items = super.measure(g, xf);

        // Add in the renderables of the text part
        items.addRenderables(this.arrow.measure(g, xf).getRenderables());

        return items;
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see MelvaVo.ArrowAnnotation#setSelected(boolean, boolean)
     */
    @Override
    public void setSelected(boolean flag, boolean isDual)
    {
        super.setSelected(flag, isDual);
        this.arrow.setSelected(flag);
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see MelvaVo.ArrowAnnotation#isDirty()
     */
    @Override
    public boolean isDirty()
    {
        // Only the text part's state is reported, so arrow changes alone do not make the tool
        // dirty.
        return this.arrow.isDirty();
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see MelvaVo.ArrowAnnotation#updateView(Viewer.Gui.ViewingArea.ImageView,
     *      boolean)
     */
    @Override
    public void updateView(ImageView view, boolean isSharedTool)
    {
        // Only the text part is updated, and only when the tool is selectable. The shared-tool
        // flag is not passed on.
        if (isSelectable()) {
            this.arrow.updateView(view, false);
        }
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see MelvaVo.ArrowAnnotation#onRelease()
     */
    @Override
    public void onRelease()
    {
        // Only the text part receives the release; the arrow's own onRelease is not called.
        this.arrow.onRelease();
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see MelvaVo.ArrowAnnotation#moveTo(com.syrobex.lib.imaging.transform.Coordinate4D)
     */
    @Override
    public void moveTo(Coordinate4D pos)
    {
        super.moveTo(pos);

        // When a context was given, update its active view for the moved
        // annotation
        if (isSelectable() && this.viewerContext != null) {
            // Refreshes the context's active view after the move.
            updateView(this.viewerContext.getSelectedImageView(), false);
        }
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see MelvaVo.ArrowAnnotation#getBounds(java.awt.Graphics2D,
     *      MelvaVo.ImageViewTransform)
     */
    @Override
    public Rectangle getBounds(Graphics2D g, ImageViewTransform xf)
    {
        // Bounds cover both the arrow and the text box.
        return super.getBounds(g, xf).union(this.arrow.getBounds(g, xf));
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see MelvaVo.ArrowAnnotation#isOnOutline(com.syrobex.lib.imaging.transform.Coordinate4D,
     *      double)
     */
    @Override
    public boolean isOnOutline(Coordinate4D pos, double delta)
    {
        return (super.isOnOutline(pos, delta) || this.arrow.isOnOutline(pos, delta));
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see MelvaVo.ArrowAnnotation#getPositionOf(MelvaVo.EditModeItem)
     */
    @Override
    public Coordinate4D getPositionOf(EditModeItem part)
    {
        if (ARROW_TEXT_TYPE == part) {
            // The text part's position is its outline position.
            return this.arrow.getPositionOf(TOOL_OUTLINE);
        } else {
            return super.getPositionOf(part);
        }
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see MelvaVo.ArrowAnnotation#locatePoint(com.syrobex.lib.imaging.transform.Coordinate4D,
     *      double)
     */
    @Override
    public EditModeItem locatePoint(Coordinate4D pos, double delta)
    {
        EditModeItem toolPart;
        // The text box is tested first, so where it overlaps the arrow a hit selects the text
        // part.
        if (this.arrow.isOnOutline(pos, delta)) {
            toolPart = ARROW_TEXT_TYPE;
        } else {
            toolPart = super.locatePoint(pos, delta);
        }
        return toolPart;
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see MelvaVo.ArrowAnnotation#setActiveControlPoint(MelvaVo.EditModeItem,
     *      com.syrobex.lib.imaging.transform.Coordinate4D)
     */
    @Override
    public void setActiveControlPoint(EditModeItem part, Coordinate4D pos)
    {
        if (ARROW_TEXT_TYPE == part) {
            // The text part also takes the control point so its next setPosition moves the whole
            // box. Super still records the part as active for setPosition.
            this.arrow.setActiveControlPoint(TOOL_OUTLINE, pos);
        }
        super.setActiveControlPoint(part, pos);
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see MelvaVo.ArrowAnnotation#setPosition(com.syrobex.lib.imaging.transform.Coordinate4D)
     */
    @Override
    public void setPosition(Coordinate4D pos)
    {
        EditModeItem part = getActiveControlPoint();
        // Nothing moves unless a control point is active.
        if (part == NO_CONTROL_POINT) {
            return;
        }

        if (ARROW_TEXT_TYPE == part) {
            // Dragging the text moves only the box and records the new offset. The arrow stays
            // where it is.
            updateTextOffset(pos);
        } else {
            super.setPosition(pos);

            // Move the text box along with the arrow
            resetTextPosition();
        }
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see MelvaVo.ArrowAnnotation#getName()
     */
    @Override
    public String getName()
    {
        return "Arrow Text Annotation";
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see MelvaVo.ArrowAnnotation#describe()
     */
    @Override
    public String describe()
    {
        StringBuilder str = new StringBuilder();

        // Each text line gets a "| " prefix. Offset, position and half vector follow, all appended
        // after the base description.
        for (int i = 0; i < getTextLines().length; i++) {
            str.append("| ").append(getTextLines()[i]);
        }

        str.append("| textOffset: ");
        str.append(formatCoordinate(getTextOffset()));
        str.append("| position: ");
        str.append(formatCoordinate(getPosition()));
        str.append("| halfVector: ");
        str.append(formatCoordinate(getVector()));
        return super.describe() + str.toString();
    }

    /**
     * 
     * Move the text box and update the {@link #textOffset}.
     * 
     * @param tail new position of the text box
     */
    private void updateTextOffset(Coordinate4D tail)
    {
        // The offset is the text outline position minus the tail. E.g. a box at (15, 17) with the
        // tail at (10, 20) gives (5, -3).
        this.arrow.setPosition(tail);
        // A new coordinate is taken so minusEquals leaves the text part's position untouched.
        this.textOffset = new Coordinate4D(this.arrow.getPositionOf(TOOL_OUTLINE));
        this.textOffset.minusEquals(getStartPoint());
    }

    /**
     * 
     * Update the position of the text box. This is necessary whenever the arrow
     * is moved.
     * 
     */
    private void resetTextPosition()
    {
        // The box goes to the tail plus the offset. E.g. with an offset of (5, -3) and the tail
        // moved to (30, 40), it lands at (35, 37).
        Coordinate4D newPos = new Coordinate4D(getStartPoint());
        newPos.plusEquals(this.textOffset);
        // The outline is made active first, so setPosition moves the whole box rather than
        // whichever point was last active.
        this.arrow.setActiveControlPoint(TOOL_OUTLINE, this.arrow.getPosition());
        this.arrow.setPosition(newPos);
    }
}

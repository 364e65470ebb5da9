package MelvaVo;

import com.syrobex.lib.imaging.transform.Coordinate4D;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * The spine labeling's reference line: an overlay anchored at a reference point of the series
 * that shows, in each image, what its sampler renders for that image (the labeled levels as
 * lines). A line read back from a saved presentation has no sampler until the labeling
 * controller hands one over, and shows nothing until then.
 */
public class ReferenceLine extends AbstractOverlay implements FilterResult {
    /**
     * Null until a sampler is handed over; measure then yields an empty layer.
     */
    private ImageLayerRenderer sampler;

    public ReferenceLine(Coordinate4D position) {
        this(position, null);
    }

    public ReferenceLine(Coordinate4D position, ImageLayerRenderer sampler) {
        setAnchorPosition(position);
        this.sampler = sampler;
        setVisible(true);
    }

    public ReferenceLine(ReferenceLine other) {
        super(other);
        // The copy gets its own copy of the sampler, not the same object. A null sampler stays
        // null.
        this.sampler = other.sampler == null ? null : other.sampler.copy();
    }

    /** Takes the labeling controller's current sampler; the line has no handler of its own. */
    public void update(PointHandler handler, CoordinateListener listener, PlaneLineLayer layer, ImageLayerRenderer sampler) {
        this.sampler = sampler;
    }

    @Override
    public void handle(PointHandler view, ViewStateListener context, PlaneLineLayer layer, ImageLayerRenderer mainLayer) {
        update(view, context, layer, mainLayer);
    }

    @Override
    public RenderableLayer measure(Graphics2D g2, ImageViewTransform transform) {
        // Built anew on every call, so draw and getBounds follow the current sampler, selection
        // and highlight.
        RenderableLayer lines = new RenderableLayer(getPosition());
        if (sampler != null) {
            // The sampler renders at the transform's image parameters and scale.
            lines.addRenderables(sampler.renderOverlays(transform.getImageParameters(), transform.getScale()));
        }
        lines.setSelected(isSelected());
        lines.setHighlighted(isHighlighted());
        return lines;
    }

    @Override
    public void draw(Graphics2D g2, ImageViewTransform transform) {
        setupGraphics(g2);
        // Draws exactly what measure builds, so the drawing matches getBounds.
        measure(g2, transform).draw(g2, transform);
    }

    @Override
    public Rectangle getBounds(Graphics2D g2, ImageViewTransform transform) {
        return measure(g2, transform).getBounds(g2, transform);
    }

    @Override
    public Measurement copy() {
        return new ReferenceLine(this);
    }

    @Override
    public Coordinate4D getPositionOf(EditModeItem controlPoint) {
        // The line has no control points, so any item resolves to the anchor.
        return getPosition();
    }

    @Override
    public Coordinate4D projectPosition(Coordinate4D position) {
        // Positions are taken unchanged.
        return position;
    }

    /** The line is not picked with the mouse; the labels are. */
    @Override
    public boolean isOnOutline(Coordinate4D coordinate, double hitTolerance) {
        return false;
    }

    @Override
    public int getControlPointCount() {
        return 0;
    }

    @Override
    public EditModeItem getControlPoint(int i) {
        return null;
    }

    @Override
    public String getName() {
        return "Spine reference line";
    }

    @Override
    public void setPosition(Coordinate4D position) {
        // Moves the anchor, unlike moveTo, which ignores the request.
        setAnchorPosition(position);
    }

    /** The reference point stays where the labeling placed it. */
    @Override
    public void moveTo(Coordinate4D position) {
    }

    @Override
    public boolean isUsable() {
        return true;
    }
}

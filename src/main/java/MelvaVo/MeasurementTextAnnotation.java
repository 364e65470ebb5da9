/*
 * A text annotation tied to a Measurement whose label prefixes the displayed text once the
 * annotation is no longer freshly created. Both constructors start it as freshly created, and it
 * cannot be copied, given its own index or relocated.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.transform.Coordinate4D;

public class MeasurementTextAnnotation extends TextAnnotation {
    private static final String SEPARATOR = ") ";
    private final Measurement parentTool;

    public MeasurementTextAnnotation(Measurement parent, Coordinate4D location) {
        super(location);
        this.parentTool = parent;
        setFreshlyCreated(true);
    }

    public MeasurementTextAnnotation(Measurement parent, MeasurementTextAnnotation copyFrom) {
        super(copyFrom.getPosition(), copyFrom.copyLines());
        this.parentTool = parent;
        setFreshlyCreated(true);
    }

    @Override
    public Measurement copy() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setIndex(int index) {
        throw new UnsupportedOperationException("MeasurementText uses the result index of its parent tool");
    }

    @Override
    public boolean isRelocatable() {
        return false;
    }

    /**
     * Example with label "A": while fresh, the stored lines are shown as they are; with no text,
     * the result is ["A"]; with lines ["5 mm", "x"], it is ["A) 5 mm", "x"].
     */
    @Override
    public String[] getLines() {
        if (isFreshlyCreated()) {
            return copyLines();
        }
        if (!hasText()) {
            return new String[] {getParentText()};
        }
        String[] lines = copyLines();
        lines[0] = getParentText() + SEPARATOR + lines[0];
        return lines;
    }

    private String getParentText() {
        return parentTool.getLabel();
    }

    @Override
    public void updateView(ImageView view, boolean isPrinting) {
        super.updateView(view, isPrinting);
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }

    /**
     * Lines that TextAnnotation.containsText rejects are replaced by a single empty line.
     */
    @Override
    public void setLines(String[] lines) {
        if (TextAnnotation.containsText(lines)) {
            super.setLines(lines);
        } else {
            super.setLines(new String[]{""});
        }
    }
}

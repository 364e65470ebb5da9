/*
 * Immutable pair of a section's display text and color, used by the section separators and the
 * section models.
 */
package MelvaVo;

import java.awt.Color;

public class SectionLabel {

    private final String text;
    private final Color color;

    public SectionLabel(String text, Color color) {
        this.text = text;
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    public String getText() {
        return text;
    }

}

package MelvaVo;

import java.awt.Color;

/**
 * Text and colour pair used for section labels; both fields are final.
 */
public class ColoredLabel {

    private final String text;
    private final Color color;

    public ColoredLabel(String text, Color color) {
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

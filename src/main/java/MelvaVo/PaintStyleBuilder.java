/*
 * Collects a start and end colour, width and offset through chained setters and hands them
 * unchanged to a new OutlineDrawStrategy when build is called.
 */
package MelvaVo;

import java.awt.Color;

/**
 * Builder for {@link OutlineDrawStrategy} instances.
 */
public class PaintStyleBuilder {

    /**
     * Any field left unset keeps its Java default, a null colour or a zero width or offset, and
     * build passes that default on as it is.
     */
    private Color startColor;
    private Color endColor;
    private float startWidth;
    private float endWidth;
    private int   startOffset;
    private int   endOffset;

    public PaintStyleBuilder setStartColor(Color startColor) {
        this.startColor = startColor;
        return this;
    }

    public PaintStyleBuilder setEndColor(Color endColor) {
        this.endColor = endColor;
        return this;
    }

    public PaintStyleBuilder setStartWidth(float startWidth) {
        this.startWidth = startWidth;
        return this;
    }

    public PaintStyleBuilder setEndWidth(float endWidth) {
        this.endWidth = endWidth;
        return this;
    }

    public PaintStyleBuilder setStartOffset(int startOffset) {
        this.startOffset = startOffset;
        return this;
    }

    public PaintStyleBuilder setEndOffset(int endOffset) {
        this.endOffset = endOffset;
        return this;
    }

    /**
     * Each call creates a new strategy from the current field values, so the builder can be
     * changed and built again.
     */
    public OutlineDrawStrategy build() {
        return new OutlineDrawStrategy(
                startColor,
                endColor,
                startWidth,
                endWidth,
                startOffset,
                endOffset);
    }
}

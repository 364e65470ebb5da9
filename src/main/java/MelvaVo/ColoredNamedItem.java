/*
 * Holds a fixed name, key and color for an item shown as a colored label. The key is exposed as
 * the label, the name as the tooltip, and a mutable selected flag as visibility; subclasses define
 * how the item applies a broadcast message.
 */
package MelvaVo;

import java.awt.Color;

public abstract class ColoredNamedItem implements ColoredLabel {
    private final String key;
    private final String name;
    private final Color color;
    private boolean selected;
    
    public ColoredNamedItem(String name, String key, Color color) {
        this.name = name;
        this.key = key;
        this.color = color;
        this.selected = false;
    }

    public abstract void apply(BroadcastIQ message);
    
    @Override
    public Color getColor() {
        return this.color;
    }
    
    @Override
    public String getLabel() {
        return key;
    }
    
    @Override
    public String getTooltip() {
        return name;
    }
    
    @Override
    public boolean isVisible() {
        return this.selected;
    }
    
    @Override
    public void setVisible(boolean visible) {
        this.selected = visible;
    }
    
    
    /**
     * Hash and equality use only the key and the name, so items that differ just in color or
     * selection are equal, and two null fields count as matching.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((key == null) ? 0 : key.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Requiring the exact same class means two different subclasses are never equal, even when
        // they share a key and name.
        if (getClass() != obj.getClass()) return false;
        ColoredNamedItem other = (ColoredNamedItem) obj;
        if (key == null) {
            if (other.key != null) return false;
        } else if (!key.equals(other.key)) return false;
        if (name == null) {
            if (other.name != null) return false;
        } else if (!name.equals(other.name)) return false;
        return true;
    }
}

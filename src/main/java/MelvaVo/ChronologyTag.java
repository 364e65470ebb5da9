/*
 * Interns chronology tags by their trimmed text. forTag rejects blank input, trims it, and returns
 * the instance already held in the static registry under that text. If none is held, it builds
 * one, and the constructor records the new instance in the registry. Equality and hash code depend
 * only on the tag text.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import java.util.HashMap;
import java.util.Map;

public final class ChronologyTag
{
    private static final Map tagsRegistry;
    private final String tag;
    
    private ChronologyTag(final String tag) {
        this.tag = tag;
        // Registering here is what lets later forTag calls with the same trimmed text return this
        // same object.
        ChronologyTag.tagsRegistry.put(tag, this);
    }
    
    public String getTag() {
        return this.tag;
    }
    
    @Override
    public String toString() {
        return this.tag;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.tag == null) ? 0 : this.tag.hashCode());
        return result;
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final ChronologyTag other = (ChronologyTag)obj;
        if (this.tag == null) {
            if (other.tag != null) {
                return false;
            }
        }
        else if (!this.tag.equals(other.tag)) {
            return false;
        }
        return true;
    }
    
    public static ChronologyTag forTag(final String tag) {
        if (StringCheck.isStringBlank(tag)) {
            throw new IllegalArgumentException("Chronology tag can not be blank");
        }
        // Trimming before the lookup maps " CT " and "CT" to one instance, and that instance's tag
        // is the trimmed text.
        final String key = tag.trim();
        final ChronologyTag t = (ChronologyTag)ChronologyTag.tagsRegistry.get(key);
        return (t != null) ? t : new ChronologyTag(key);
    }
    
    static {
        tagsRegistry = new HashMap();
    }
}

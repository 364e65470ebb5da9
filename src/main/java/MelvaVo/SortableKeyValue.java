package MelvaVo;

import com.google.common.base.Preconditions;

/**
 * Ordered by value using compareWith, then by key string order. equals and hashCode use the same
 * two fields.
 */
public class SortableKeyValue implements Comparable 
{
    /**
     * Required to be non-null.
     */
    private final String key;
    
    /**
     * Required to be non-null.
     */
    private final RenderPriority value;
    
    public SortableKeyValue(String key, RenderPriority value)
    {
        // A null key or value throws NullPointerException here, so later methods need no null
        // checks.
        this.key = Preconditions.checkNotNull(key);
        this.value = Preconditions.checkNotNull(value);
    }
    
    public RenderPriority getValue()
    {
        return value;
    }
    
    public String getKey()
    {
        return key;
    }
    
    @Override
    public String toString()
    {
        return "[" + value + ", " + key + "]";
    }
    
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + value.hashCode();
        result = prime * result + key.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        
        if (obj == null) return false;
        
        // Requires the exact class, so an instance of a subclass never equals a plain
        // SortableKeyValue.
        if (getClass() != obj.getClass()) return false;
        
        final SortableKeyValue other = (SortableKeyValue) obj;
        if (!value.equals(other.value)) return false;
        else if (!key.equals(other.key)) return false;
        
        return true;
    }

    /**
     * Compares the values first and, if they are equal, the keys.
     * @param o - another SortableKeyValue
     * @return 0 if o is this object, otherwise the result of comparing the values
     *         or, when that is 0, the result of comparing the keys
     */
    public int compareEntries(SortableKeyValue o) {
        if (this == o) {
            return 0;
        }

        int result = value.compareWith(o.value);
        if (result != 0) {
            return result;
        }

        return key.compareTo(o.key);
    }

    /**
     * Delegates to {@link #compareEntries(SortableKeyValue)}.
     */
    @Override
    public int compareTo(Object o)
    {
        // A non-SortableKeyValue argument throws ClassCastException, and a null one throws
        // NullPointerException.
        return compareEntries((SortableKeyValue) o);
    }
    
}

package MelvaVo;

/**
 * Pairs a primary RenderPriority with a secondary key. Ties on the primary key
 * are broken by the secondary key's series UID and then by its hash code.
 */
public class SortKey implements Comparable {
    
    private final RenderPriority primaryKey;
    private final SeriesStreamReader secondaryKey;
    
    public SortKey(SeriesStreamReader key, RenderPriority primaryKey) {
        this.secondaryKey = key;
        this.primaryKey = primaryKey;
    }
    
    public RenderPriority getPrimaryKey() {
        return this.primaryKey;
    } // end method getPrimaryKey()
    
    public SeriesStreamReader getSecondaryKey() {
        return this.secondaryKey;
    } // end getSecondaryKey()
    
    @Override
    public String toString() {
        return "[" + primaryKey + ", " + secondaryKey + "]";
    } // end method toString()
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Null-tolerant like equals, and uses the same two fields, so equal keys always have equal
        // hash codes.
        result = prime * result + ((primaryKey == null) ? 0 : primaryKey.hashCode());
        result = prime * result + ((secondaryKey == null) ? 0 : secondaryKey.hashCode());
        return result;
    } // end method hashCode()
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } // end if (same)
        
        if (obj == null) {
            return false;
        } // end if (null)
        
        if (getClass() != obj.getClass()) {
            return false;
        } // end ifnot (same class)
        
        SortKey other = (SortKey) obj;
        if (this.primaryKey == null) {
            if (other.primaryKey != null) {
                return false;
            } // end if (null)
        } // end if (null)
        else if (!this.primaryKey.equals(other.primaryKey)) {
            return false;
        } // end if
        
        if (this.secondaryKey == null) {
            if (other.secondaryKey != null) {
                return false;
            } // end if (null)
        } // end if (null)
        else if (!this.secondaryKey.equals(other.secondaryKey)) {
            return false;
        } // end if
        
        return true;
    } // end method equals()
    
    @Override
    public int compareTo(Object o) {
        if (this == o) {
            return 0;
        } // end if (same)
        
        // Throws ClassCastException for anything that is not a SortKey. Unlike equals, this needs
        // both keys of both objects to be non-null.
        final SortKey other = (SortKey) o;

        // Order is decided first by RenderPriority.compareWith. Only a result of 0 falls through
        // to the secondary key.
        int ret = primaryKey.compareWith(other.primaryKey);
        if(ret != 0) return ret;
        
        ret = secondaryKey.getSeriesUid().compareTo(other.secondaryKey.getSeriesUid());
        // With equal priority and the same series UID, the hash codes separate keys that differ.
        // Otherwise such keys would compare as 0 and could collapse in a sorted collection.
        if(ret == 0) ret = secondaryKey.hashCode() - other.secondaryKey.hashCode();
        return ret;
    } // end method compareTo()
} // end class SortKey

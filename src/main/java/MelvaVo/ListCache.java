/*
 * Stores immutable lists under string keys in a Guava concurrent map so several threads can share
 * one cache; getList returns null for a key that was never stored.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.Map;

public class ListCache
{
    private Map entries;
    
    public ListCache() {
        this.entries = Maps.newConcurrentMap();
    }
    
    /**
     * The concurrent map rejects a null key or list with a NullPointerException, and storing under
     * an existing key replaces the earlier list.
     */
    public void putList(final String s, final ImmutableList list) {
        this.entries.put(s, list);
    }
    
    public ImmutableList getList(final String s) {
        return (ImmutableList)this.entries.get(s);
    }
    
    public boolean hasList(final String s) {
        return this.entries.containsKey(s);
    }
}

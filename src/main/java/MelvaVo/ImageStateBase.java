/*
 * Insertion-ordered map from spine labels to 4D coordinates. A hash map holds the values and a
 * list keeps first-insertion order; the methods that add or drop keys update both, so getKeys,
 * getLast and size follow the list.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrobex.lib.imaging.transform.Coordinate4D;

import java.util.List;
import java.util.Map;

public abstract class ImageStateBase
{
    private final Map   valuesByKey = Maps.newHashMap( );
    private final List  orderedKeys = Lists.newArrayList( );

    public      ImageStateBase( ) {
    }
    /**
     * Copies entries and order from another state; the coordinate objects themselves are shared,
     * not cloned.
     */
    public	ImageStateBase( ImageStateBase imageState ) {
        valuesByKey.putAll( imageState.valuesByKey );
        orderedKeys.addAll( imageState.orderedKeys );
	}
    /**
     * A new key goes to the end of the order; putting an existing key again only replaces its
     * value and keeps its position.
     */
    public synchronized void    put( SpineLabel key, Coordinate4D value ) {
        if( !valuesByKey.containsKey( key ) )
            orderedKeys.add( key  );

        valuesByKey.put( key, value );
    }
    public synchronized boolean remove( SpineLabel key ) {
		valuesByKey.remove( key );
		// Returns whether the key was in the order list.
		return orderedKeys.remove( key );
    }
    public synchronized Coordinate4D get( SpineLabel key ) {
		return (Coordinate4D)valuesByKey.get( key );
    }
    public synchronized ImmutableList   getKeys( ) {
        return ImmutableList.copyOf( orderedKeys );
    }
    public int                      size( ) {
    	return orderedKeys.size();
    }
    public synchronized void        replace( SpineLabel item, SpineLabel replacement ) {
		// The item takes the replacement's value and position, and leaves any place it had. If the
		// replacement is absent, the item maps to null and the order is unchanged.
		valuesByKey.put( item, valuesByKey.remove( replacement ) );

		// Example: with keys [A, B, C], replace(A, C) gives A the value of C and drops C's entry.
		// It then removes A to get [B, C], inserts A at C's index 1 for [B, A, C] and deletes C,
		// ending at [B, A].
		if( orderedKeys.contains( replacement ) && !item.equals( replacement ) )
			orderedKeys.remove( item );
		int position = orderedKeys.indexOf( replacement );
		if( position >= 0 ) {
			orderedKeys.add( position, item );
			orderedKeys.remove( position + 1 );
		}
    }
    public synchronized SpineLabel      getLast( ) {
        if( orderedKeys.size( ) > 0 )
            return (SpineLabel)orderedKeys.get( orderedKeys.size( ) - 1 );

        // An empty state answers with the NULL_LABEL sentinel rather than null.
        return SpineLabelSet.NULL_LABEL;
    }
    /**
     * Changes only the values of keys already present; it never adds a key, so the order stays
     * intact.
     */
    public synchronized void        updateIfPresent( SpineLabel key, Coordinate4D value ) {
		putIfPresent( valuesByKey, key, value );
    }
    public static void          putIfPresent( Map targets, SpineLabel key, Coordinate4D value ) {
        if( targets.containsKey( key ) )
            targets.put( key, value );
    }
	public boolean isEmpty() {
		return orderedKeys.isEmpty();
	}
}

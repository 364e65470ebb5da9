/*
 * Contract for a store of integer values keyed by ImageKey, with an Optional state lookup,
 * snapshot listing, bulk replacement and clearing.
 */
package MelvaVo;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

public interface ProcessingStateStore
{
    abstract ImmutableList  getItems( );
    abstract Optional       findState( ImageKey key );
    abstract void           setValue( ImageKey key, int value );
    abstract ImmutableMap   getValues( );
    abstract void           replaceValues( ImmutableMap values );
    abstract void           clear( );
}

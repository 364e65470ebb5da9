/*
 * Declares how a keyed set is resolved into a data source view; resolving may throw
 * IllegalArgumentException.
 */
package MelvaVo;

public interface SeriesResolver
{
    DataSourceView resolve(KeyedSet set)
        throws IllegalArgumentException;
}

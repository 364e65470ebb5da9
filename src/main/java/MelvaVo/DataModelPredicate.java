/*
 * Adapts a commons-collections predicate over series headers to a Guava Predicate. Each DataModel
 * is wrapped in a DataModelSeriesHeader before the filter sees it.
 */
package MelvaVo;

import com.google.common.base.Predicate;
import com.syrobex.datamodels.DataModel;

public class DataModelPredicate implements Predicate
{
    public final org.apache.commons.collections.Predicate filter;
    public final RelatedSeriesLoadCallback owner;

    public DataModelPredicate(RelatedSeriesLoadCallback owner, org.apache.commons.collections.Predicate filter)
    {
        this.owner = owner;
        this.filter = filter;
    }

    public boolean matchesLocation(SeriesLocation input)
    {
        // The location's series UID is looked up in the owner's series map. An unknown UID throws
        // IllegalStateException and does not return false.
        DataModel model = (DataModel) (Object) RelatedSeriesLoadCallback.getSeriesMap(owner).get(input.getSeriesUid());
        if (model == null)
        {
            throw new IllegalStateException("Could not find the DataModel series for this SeriesLocation: " + input);
        }
        return filter.evaluate(new DataModelSeriesHeader(model));
    }

    @Override
    public boolean apply(Object input)
    {
        // The owner filters its DataModels.
        return filter.evaluate(new DataModelSeriesHeader((DataModel) input));
    }
}

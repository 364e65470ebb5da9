package MelvaVo;

import com.google.common.base.Predicate;
import com.syrobex.datamodels.DataModel;

/**
 * Adapts a commons-collections filter into a Guava predicate over SeriesLocation.
 */
public class DataModelPredicate implements Predicate
{
    public final org.apache.commons.collections.Predicate filter;
    public final SeriesDataOwner owner;

    public DataModelPredicate(SeriesDataOwner owner, org.apache.commons.collections.Predicate filter)
    {
        this.owner = owner;
        this.filter = filter;
    }

    public boolean matchesLocation(SeriesLocation input)
    {
        DataModel model = (DataModel) SeriesDataOwner.getDataModels(owner).get(input.getSeriesUid());
        if (model == null)
        {
            // A series without a data model throws instead of evaluating to false.
            throw new IllegalStateException("Could not find the DataModel series for this SeriesLocation: " + input);
        }
        return filter.evaluate(new DataModelSeriesHeader(model));
    }

    @Override
    public boolean apply(Object input)
    {
        // Input must be a SeriesLocation, or the cast fails.
        return matchesLocation((SeriesLocation) input);
    }
}

package MelvaVo;

/**
 * What a film box hands an image view to start its data source with once the view is set up.
 */
public interface DataSourceMediator
{
    void activate();
}

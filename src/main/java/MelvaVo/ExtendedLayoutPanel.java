package MelvaVo;

/**
 * Adds nothing to DataSourceRegistryEvent and only passes the registry through.
 */
public class ExtendedLayoutPanel extends DataSourceRegistryEvent
{
   public ExtendedLayoutPanel(DataSourceRegistry dataSourceRegistry)
   {
      super(dataSourceRegistry);
   }
}

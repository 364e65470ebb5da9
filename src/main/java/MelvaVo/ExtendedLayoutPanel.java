package MelvaVo;

/**
 * Adds nothing to ViewerEvent5 and only passes the registry through.
 */
public class ExtendedLayoutPanel extends ViewerEvent5
{
   public ExtendedLayoutPanel(DataSourceRegistry dataSourceRegistry)
   {
      super(dataSourceRegistry);
   }
}

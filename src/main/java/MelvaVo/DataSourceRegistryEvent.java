package MelvaVo;

import java.util.EventObject;

/**
 * A change in the data source registry: its profiles were reloaded (ExtendedLayoutPanel) or a
 * data source's property changed (PropertyChangeNotice). The source is the registry.
 */
public class DataSourceRegistryEvent extends EventObject
{
    public DataSourceRegistryEvent(DataSourceRegistry source)
    {
        // Listeners can cast getSource() back to DataSourceRegistry.
        super(source);
    }
}

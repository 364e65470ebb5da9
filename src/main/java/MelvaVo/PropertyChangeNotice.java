/*
 * A registry event whose source is the DataSourceRegistry passed in; the wrapped change and its
 * locator are set once in the constructor and never reassigned here.
 */
package MelvaVo;

import java.beans.PropertyChangeEvent;

/**
 * Carries a bean property change together with the SeriesLocator it concerns.
 */
public class PropertyChangeNotice extends DataSourceRegistryEvent
{
    private PropertyChangeEvent event;
    private SeriesLocator owner;

    public PropertyChangeNotice(DataSourceRegistry source, SeriesLocator owner, PropertyChangeEvent event)
    {
        // No argument is checked for null, so the getters may return null.
        super(source);
        this.owner = owner;
        this.event = event;
    }

    public PropertyChangeEvent getEvent()
    {
        return event;
    }

    public SeriesLocator getOwner()
    {
        return owner;
    }
}

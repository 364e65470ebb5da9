package MelvaVo;


/**
 * One smart mammography step of the registry: its id's name, its view set (the step definition
 * without options) and whether a step builder lays it out.
 */
public class StepNameInfo
{
    private final LayoutType type;
    private final boolean supported;

    public StepNameInfo(LayoutType type, boolean supported)
    {
        this.type = type;
        this.supported = supported;
    }

    public String getName()
    {
        return type.getName();
    }

    /** Like the simple steps' subtitle, a smart step has no description beyond its name. */
    public String getDescription()
    {
        return "";
    }

    public AbstractViewSet getViewSet()
    {
        // The view set is looked up anew from the layout type on each call.
        return ProtocolStepDefinition.forDefinition(type);
    }

    /** True for the steps that show prior images (the ids ending in _PRIORS). */
    public boolean isDefault()
    {
        // Only the name's suffix is checked, so any id whose name ends in _PRIORS counts.
        return type.getName().endsWith("_PRIORS");
    }

    public boolean isSupported()
    {
        return supported;
    }
}

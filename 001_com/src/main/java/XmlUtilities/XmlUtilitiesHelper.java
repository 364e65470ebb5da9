package XmlUtilities;

/**
 * The name some callers use for {@link XmlUtilities_2}, which holds the helpers.
 */
public class XmlUtilitiesHelper extends XmlUtilities_2
{
    private XmlUtilitiesHelper()
    {
    }
}

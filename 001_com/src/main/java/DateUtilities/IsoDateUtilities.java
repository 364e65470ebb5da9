package DateUtilities;

/**
 * The ISO 8601 formatting of {@link DateUtilities_2}.
 */
public class IsoDateUtilities extends DateUtilities_2
{
    private IsoDateUtilities()
    {
    }
}

package DateUtilities;

/**
 * The date parsing of {@link DateUtilities_2}.
 */
public class DateParseUtilities extends DateUtilities_2
{
    private DateParseUtilities()
    {
    }
}

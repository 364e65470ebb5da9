package HtmlUtilities;

/**
 * The name some callers use for {@link HtmlUtilities_2}, which holds the helpers.
 */
public class HtmlUtilities extends HtmlUtilities_2
{
    private HtmlUtilities()
    {
    }
}

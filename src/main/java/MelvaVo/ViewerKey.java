/*
 * Identifies a series locator together with an optional search refiner. Two keys are equal when
 * their locators are equal and their refiners are both null, the same object, or equal. hashCode
 * uses only the locator, so keys that differ only by refiner share a hash.
 */
package MelvaVo;

public class ViewerKey implements ImageSetSource
{
    private SeriesLocator         key;
    private SearchRefiner qualifier;

    public ViewerKey(final SeriesLocator imageSet)
    {
        // The one-argument form leaves the refiner null.
        this(imageSet, null);
    }

    public ViewerKey(final SeriesLocator imageSet, final SearchRefiner searchQualifier)
    {
        key = imageSet;
        qualifier = searchQualifier;
    }

    public SearchRefiner getQualifier()
    {
        return qualifier;
    }

    public SeriesLocator getImageSet()
    {
        return key;
    }

    public boolean equals(final Object o)
    {
        if (!(o instanceof ViewerKey))
        {
            return(false);
        }

        final ViewerKey other = (ViewerKey)o;

        return(sameQualifier(other.getQualifier(), getQualifier()) &&
               this.getImageSet().equals(other.getImageSet()));
    }

    public int hashCode()
    {
        return(this.getImageSet().hashCode());
    }

    /**
     * Two nulls count as the same, one null against a non-null does not, and otherwise equals
     * decides.
     */
    private boolean sameQualifier(final SearchRefiner left, final SearchRefiner right)
    {
        if (left == right)
        {
            return(true);
        }
        else if ((left == null) || (right == null))
        {
            return(false);
        }

        return left.equals(right);
    }
}

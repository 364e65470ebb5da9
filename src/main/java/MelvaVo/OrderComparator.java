/*
 * Orders SessionSeries objects by study, then key-image series before others, then series number,
 * then series date, and finally series UID. At the number and date levels, a series that lacks the
 * value sorts after one that has it. The private constructor leaves INSTANCE as the only instance.
 */
package MelvaVo;

import com.syrobex.datamodels.dicom.SeriesType;

import java.util.Comparator;
import java.util.Date;

public final class OrderComparator implements Comparator
{
    public static final Comparator INSTANCE = new OrderComparator();

    private OrderComparator()
    {
    }

    public int compareSeries(final SessionSeries lhs, final SessionSeries rhs)
    {
        if (lhs == rhs)
        {
            return 0;
        }

        // compare by order (the series' study)
        int result = lhs.getStudy().compareTo(rhs.getStudy());

        // key image series sort first
        if (result == 0)
        {
            if (isKeyImageSeries(lhs) != isKeyImageSeries(rhs))
            {
                return isKeyImageSeries(lhs) ? -1 : 1;
            }
            result = 0;
        }

        // compare by explicit series number
        if (result == 0)
        {
            // Numbers are compared only when both headers contain element 428.
            final boolean leftHasSeriesNumber = lhs.getSeriesHeader().hasElement(428);
            final boolean rightHasSeriesNumber = rhs.getSeriesHeader().hasElement(428);
            if (leftHasSeriesNumber && rightHasSeriesNumber)
            {
                // The sign of the difference gives the order; series 3 against series 7 gives -4,
                // so 3 comes first.
                result = lhs.getSeriesNumber() - rhs.getSeriesNumber();
            }
            else if (leftHasSeriesNumber)
            {
                return -1;
            }
            else if (rightHasSeriesNumber)
            {
                return 1;
            }
        }

        // compare by series date
        if (result == 0)
        {
            final Date leftSeriesDate = lhs.getSeriesDate();
            final Date rightSeriesDate = rhs.getSeriesDate();

            if ((leftSeriesDate != null) && (rightSeriesDate != null))
            {
                result = leftSeriesDate.compareTo(rightSeriesDate);
            }
            else if (leftSeriesDate != null)
            {
                return -1;
            }
            else if (rightSeriesDate != null)
            {
                return 1;
            }
        }

        // use series uid as a last resort
        if (result == 0)
        {
            // Two series reach this point only when they tie on all earlier keys; they compare
            // equal only when their UIDs match.
            result = lhs.getSeriesUid().compareTo(rhs.getSeriesUid());
        }

        return result;
    }

    private static boolean isKeyImageSeries(final SessionSeries series)
    {
        return SeriesType.IMS_KEY_IMAGE == series.getSeriesHeader().getSeriesType();
    }

    public int compare(final Object lhs, final Object rhs)
    {
        // An argument that is not a SessionSeries throws ClassCastException.
        return compareSeries((SessionSeries)lhs, (SessionSeries)rhs);
    }
}

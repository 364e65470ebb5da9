/*
 * Pairs a non-blank name with a study's series date and time, and compares such pairs with sameAs.
 * create uses the accession number as the name, or the study instance UID when the accession
 * number is blank.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.google.common.base.Preconditions;

import java.util.Date;

public abstract class NamedDate
{
    private final String name;
    private final Date date;

    /**
     * Instances come only from create; a blank name throws IllegalArgumentException, while the
     * date may be null.
     */
    private NamedDate(final String name, final Date date)
    {
        Preconditions.checkArgument(!StringCheck.isStringBlank(name));

        this.name = name;
        this.date = date;
    }

    public static NamedDate create(final StudyPresentation study)
    {
        if (StringCheck.isStringBlank(study.getAccessionNumber()))
        {
            return new NamedDate(study.getStudyInstanceUid(), study.getSeriesDateTime())
            {
            };
        }
        else
        {
            return new NamedDate(study.getAccessionNumber(), study.getSeriesDateTime())
            {
            };
        }
    }

    public final boolean sameAs(final NamedDate other)
    {
        if (this == other)
        {
            return true;
        }

        if (other == null)
        {
            return false;
        }

        // Each create branch builds its own anonymous subclass, so a pair named by accession
        // number never matches one named by UID, even when the strings are equal.
        if (getClass() != other.getClass())
        {
            return false;
        }

        if (!name.equals(other.name))
        {
            return false;
        }

        // A null date on other gives false, even when this date is also null.
        if (other.date == null)
        {
            return false;
        }

        return (other.date.equals(date));
    }
}

package DateUtilities;

/**
 * A DICOM age string (value representation AS): three digits and a unit, such as "045Y".
 * Ages compare by their length in days.
 */
public class DicomAgeString implements Comparable<DicomAgeString>
{
    /** The units of a DICOM age, with their letter and their approximate length in days. */
    public enum AgeUnit
    {
        /**
         * A month is 30.4375 days and a year 365.25, averages that make the conversions
         * approximate.
         */
        DAYS('D', 1.0), WEEKS('W', 7.0), MONTHS('M', 365.25 / 12), YEARS('Y', 365.25);

        private final char mLetter;
        private final double mDays;

        private AgeUnit(char letter, double days)
        {
            mLetter = letter;
            mDays = days;
        }

        public char getLetter()
        {
            return mLetter;
        }

        public double getDays()
        {
            return mDays;
        }
    }

    private final int mValue;
    private final AgeUnit mUnit;

    public DicomAgeString(int value, AgeUnit unit)
    {
        mValue = value;
        mUnit = unit;
    }

    /**
     * The age for a span of days: days under one month, months under one year, years after.
     */
    public static DicomAgeString fromDays(long days)
    {
        // 30 days gives "030D" and 31 days gives "001M".
        if (days < AgeUnit.MONTHS.getDays())
        {
            return new DicomAgeString((int) days, AgeUnit.DAYS);
        }
        if (days < AgeUnit.YEARS.getDays())
        {
            // Truncates: 364 days is 11.96 months, giving "011M".
            return new DicomAgeString((int) (days / AgeUnit.MONTHS.getDays()), AgeUnit.MONTHS);
        }
        // 400 days is 1.09 years, giving "001Y". Values over 999 print with more than three
        // digits, since toString only pads.
        return new DicomAgeString((int) (days / AgeUnit.YEARS.getDays()), AgeUnit.YEARS);
    }

    public int getValue()
    {
        return mValue;
    }

    public AgeUnit getUnit()
    {
        return mUnit;
    }

    public int compareTo(DicomAgeString other)
    {
        // Compares by length in days, so "012M" and "001Y" compare as 0 although equals is false.
        // A sorted set would keep only one of them.
        return Double.compare(mValue * mUnit.getDays(), other.mValue * other.mUnit.getDays());
    }

    public boolean equals(Object o)
    {
        return o instanceof DicomAgeString && ((DicomAgeString) o).mValue == mValue && ((DicomAgeString) o).mUnit == mUnit;
    }

    public int hashCode()
    {
        // Uses the same two fields as equals.
        return mValue * 31 + mUnit.hashCode();
    }

    public String toString()
    {
        String digits = Integer.toString(mValue);
        while (digits.length() < 3)
        {
            digits = "0" + digits;
        }
        return digits + mUnit.getLetter();
    }
}

package DataStructures;

/**
 * A value with a label for the user and a short label for tight places.
 */
public interface LabeledEnum
{
    String getUiLabel();

    String getShortLabel();

    /** Helpers for labeled values. */
    public static class LabeledEnumUtils
    {
        private LabeledEnumUtils()
        {
        }

        /** @return The value's short label, or "" for no value. */
        public static String getShortLabel(LabeledEnum value)
        {
            // Null gives "" so callers can show the label without checking for null.
            return value == null ? "" : value.getShortLabel();
        }
    }
}

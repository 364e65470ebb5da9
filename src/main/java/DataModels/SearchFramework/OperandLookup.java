package DataModels.SearchFramework;

/**
 * Interface for classes that lookup attribute or value strings.
 *
 */
public interface OperandLookup
{
    /**
     * Looks up the local string value for an attribute string, given
     * the object being matched.
     * @param attribute The attribute string.
     * @param subject The object being matched.
     * @return The local string value that the attribute references.
     */
    public String lookupAttribute(String attribute, Object subject);

    /**
     * Looks up the local string value for a value string in the
     * context of an attribute string.
     * @param attribute The attribute string.
     * @param value The value string.
     * @return The local string value.
     */
    public String lookupValue(String attribute, String value);

    /**
     * Determines if an attribute string is supported.
     * @param attribute The attribute string.
     * @return True if supported, false otherwise.
     */
    public boolean isSupportedAttribute(String attribute);

    /**
     * Determines if a value string is supported in the context of an
     * attribute string.
     * @param attribute The attribute string.
     * @param value The value string.
     * @return True if supported, false otherwise.
     */
    public boolean isSupportedValue(String attribute, String value);
}

package DataModels.SearchFramework;

import StringUtilities.StringCheck;

import com.syrobex.datamodels.ModelProperty;

/**
 * A model property that is a searchable attribute in a search source
 *
 */
public class SearchModelProperty extends ModelProperty
{
    private final String mType;

    /**
     * Construct a new search model property.
     *
     * @param attributeName The name of the search attribute on the
     * source.
     * @param type The java type of the attribute, as a class name.
     * @param attributeLabel The internationalized label for the attribute.
     */
    public SearchModelProperty(String attributeName,
                               String type,
                               String attributeLabel)
    {
        // The first ModelProperty argument is always null for search properties.
        super(null, attributeName, attributeLabel);

        mType = type;
    }

    /**
     * Get the java type of the attribute
     *
     * @return The java type.
     */
    public String getType()
    {
        return mType;
    }

    /**
     * Get the search property's value class.
     * @return The class of the search property's value.
     */
    public Class getValueClass()
    {
        try
        {
            // mType must be a fully qualified name that the current class loader can load;
            // primitive names such as "int" fail here.
            return (Class.forName(mType));
        }
        catch (ClassNotFoundException e)
        {
            String msg = "Unknown search attribute type " + mType +
                ". This can only happen if the SearchModelProperty returned " +
                "by the server was not validated!";
            IllegalStateException ise = new IllegalStateException(msg);
            // initCause keeps the ClassNotFoundException as the cause, because this
            // IllegalStateException constructor takes no cause.
            ise.initCause(e);

            throw ise;
        }
    }

    /**
     * Override hashCode to reflect the search attribute.
     * @return The hash code.
     */
    @Override
    public int hashCode()
    {
        // The empty-string prefix makes null fields concatenate as "null" instead of throwing.
        // This stays consistent with equals, because equal fields give equal strings.
        return (""+getName()+getDescription()+getType()).hashCode();
    }
    
    /**
     * Standard equals comparison.
     * @param obj The object.
     * @return True if the objects are SearchModelProperty and have the same
     *  attributes, false if not.
     */
    public boolean equals(Object obj)
    {
        if(!(obj instanceof SearchModelProperty))
            return(false);

        SearchModelProperty modelProperty = (SearchModelProperty)obj;

        return(StringCheck.stringsEqual(getName(), modelProperty.getName()) &&
               StringCheck.stringsEqual(getDescription(), modelProperty.getDescription()) &&
               StringCheck.stringsEqual(getType(), modelProperty.getType()));
    }
}

package BridaRo;

import java.util.List;

/**
 * Java content interface for the content of a match expression.
 * 
 */
public interface XmlMatchType {


    /**
     * Get the value of name property.
     * 
     * @return possible object is
     *     {@link String}
     */
    public String getName();

    /**
     * Set the value of name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String}
     */
    public void setName(String value);

    /**
     * Returns true if the field or property (name) is set in the Jaxb Content.
     * 
     */
    public boolean isSetName();

    /**
     * Unset the Jaxb content for field/property name.
     * 
     */
    public void unsetName();

    /**
     * Get the value of clause property. * Array accessor
     * 
     * @return
     *     returns List of Object
     */
    public List getClause();

    /**
     * Returns true if the field or property (clause) is set in the Jaxb Content.
     * 
     */
    public boolean isSetClause();

    /**
     * Unset the Jaxb content for field/property clause.
     * 
     */
    public void unsetClause();

}

package BridaRo;

/**
 * Java content interface for &quot;Term&quot; element declaration.
 * 
 */
public interface XmlTermType {


    /**
     * Get the value of value property.
     * 
     * @return possible object is
     *     {@link String}
     */
    public String getValue();

    /**
     * Set the value of value property.
     * 
     * @param value
     *     allowed object is
     *     {@link String}
     */
    public void setValue(String value);

    /**
     * Returns true if the field or property (value) is set in the Jaxb Content.
     * 
     */
    public boolean isSetValue();

    /**
     * Unset the Jaxb content for field/property value.
     * 
     */
    public void unsetValue();

    /**
     * Get the value of operator property.
     * 
     * @return possible object is
     *     {@link String}
     */
    public String getOperator();

    /**
     * Set the value of operator property.
     * 
     * @param value
     *     allowed object is
     *     {@link String}
     */
    public void setOperator(String value);

    /**
     * Returns true if the field or property (operator) is set in the Jaxb Content.
     * 
     */
    public boolean isSetOperator();

    /**
     * Unset the Jaxb content for field/property operator.
     * 
     */
    public void unsetOperator();

    /**
     * Get the value of attribute property.
     * 
     * @return possible object is
     *     {@link String}
     */
    public String getAttribute();

    /**
     * Set the value of attribute property.
     * 
     * @param value
     *     allowed object is
     *     {@link String}
     */
    public void setAttribute(String value);

    /**
     * Returns true if the field or property (attribute) is set in the Jaxb Content.
     * 
     */
    public boolean isSetAttribute();

    /**
     * Unset the Jaxb content for field/property attribute.
     * 
     */
    public void unsetAttribute();

}
